package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowLooper;

/** Runs the host's starts and examples (Robolectric test classes) as programs, and waits on the app's main looper. */
public final class Sandbox {

    /** A state to wait for. */
    public interface Condition {
        boolean met();
    }

    private Sandbox() {
    }

    /** Runs the class's tests; prints each failure's trace and exits non-zero when one failed. */
    public static void run(Class<?> program) {
        Result result = JUnitCore.runClasses(program);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper's posted work until the condition is met or the time is up; returns whether it was met. */
    public static boolean until(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.met()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
