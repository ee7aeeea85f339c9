/*
 * Holds an immutable pair of long bounds that the Firebase proto encoder writes as fields 1 and 2
 * through the @Protobuf tags. Builder collects the bounds, each defaulting to zero, and build
 * makes a new Range from them. EMPTY is built from an untouched builder.
 */
package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

public final class Range {

    public final long lowerBound;
    public final long upperBound;

    public Range(long lowerBound, long upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Protobuf(tag = 1)
    public
    long getLowerBound() {
        return lowerBound;
    }

    @Protobuf(tag = 2)
    public
    long getUpperBound() {
        return upperBound;
    }


    public static final class Builder {
        /**
         * Bounds left unset stay zero, so building without setters gives the same bounds as EMPTY.
         */
        public long lowerBound = 0L;
        public long upperBound = 0L;

        public Builder setLowerBound(long lowerBound) {
            // Setters return the builder so calls can be chained before build.
            this.lowerBound = lowerBound;
            return this;
        }

        public Builder setUpperBound(long upperBound) {
            this.upperBound = upperBound;
            return this;
        }

        /**
         * Each build returns a new instance, so one Builder can produce several Ranges.
         */
        public Range build() {
            return new Range(lowerBound, upperBound);
        }
    }

    /**
     * Shared instance with both bounds set to zero.
     */
    public static final Range EMPTY = newBuilder().build();
}
