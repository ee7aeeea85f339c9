/*
 * Firebase ObjectEncoder singleton for LogEvent values, with one field descriptor named format
 * that carries protobuf tag 1.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

public final class EventEncoder implements ObjectEncoder{

    public static final EventEncoder instance = new EventEncoder();
    public static final FieldDescriptor DESCRIPTOR;

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("format");
        AtProtobuf protoBuilder = new AtProtobuf();
        protoBuilder.tag(1);
        // The descriptor is built once in the static initializer, combining the field name with an
        // AtProtobuf property that holds tag 1.
        DESCRIPTOR = builder.withProperty(protoBuilder.build()).build();
    }

    @Override
    public final void encode(Object object, Object o) {
            LogEvent logEvent= (LogEvent) object;
            ObjectEncoderContext objectEncoderContext=(ObjectEncoderContext) o;

            throw null;

    }
}
