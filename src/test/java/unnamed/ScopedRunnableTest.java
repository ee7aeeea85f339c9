/*
 * Checks that run() attaches the given gRPC Context while execute() runs and detaches it
 * afterwards, even when execute() throws. KEY reads ann inside the task and null after it, since
 * the root context holds no value for KEY.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.grpc.Context;
import org.junit.Test;

public class ScopedRunnableTest {
    static final Context.Key<String> KEY = Context.key("user");

    @Test
    public void runsInItsContextAndRestoresTheOldOneEvenOnFailure() {
        String[] seen = new String[1];
        ScopedRunnable task = new ScopedRunnable(Context.ROOT.withValue(KEY, "ann")) {
            @Override
            public void execute() {
                seen[0] = KEY.get();
                throw new IllegalStateException();
            }
        };
        try {
            task.run();
        } catch (IllegalStateException expected) {
        }
        assertEquals("ann", seen[0]);
        assertNull(KEY.get());
    }
}
