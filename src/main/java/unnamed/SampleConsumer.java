/*
 * Receives float sample arrays with their presentation timestamp, and can be closed.
 */
package unnamed;

public interface SampleConsumer {

    void onSamples(long presentationTimestampUs, float[] sampleData);

    void close();
}
