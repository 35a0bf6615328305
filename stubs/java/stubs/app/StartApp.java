/*
 * The start command: runs SmartBike from its launcher on Robolectric (the Android host here) with
 * the backend stand-in, prints what the first screens show and writes screenshots of them to
 * target/screens. Run with `mvn -B -q test-compile exec:exec@start` (see README).
 */
package stubs.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
