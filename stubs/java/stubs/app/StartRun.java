/*
 * What the start command runs inside Robolectric: the launcher, the permission prompt answered
 * "allow", and the screens that follow, each printed and drawn to target/screens/<n>-<screen>.png.
 */
package stubs.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartRun {
    private int shown;

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        System.out.println("Backend stand-in at " + driver.backend.baseUrl() + " knows company \"" + AppDriver.COMPANY
                + "\", user " + AppDriver.USER_NAME + " +" + AppDriver.COUNTRY_CODE + " " + AppDriver.PHONE + " / " + AppDriver.EMAIL);
        Activity splash = driver.startApp();
        System.out.println("Screen 0: SplashActivity (the system splash screen) asks for permissions");
        System.out.println("Permissions asked: " + String.join(", ",
                org.robolectric.Shadows.shadowOf(splash).getLastRequestedPermission().requestedPermissions) + " -> allowed");
        // The permission prompt is answered by granting every requested permission directly,
        // without a dialog, whereas Android shows the system dialog and waits for the user.
        show(driver.allowRequestedPermissions(splash));
        driver.close();
    }

    private void show(Activity activity) throws Exception {
        shown++;
        File png = new File("target/screens/" + shown + "-" + activity.getClass().getSimpleName() + ".png");
        AppDriver.screenshot(activity, png);
        System.out.println("Screen " + shown + ": " + activity.getClass().getSimpleName() + " " + AppDriver.texts(activity));
        System.out.println("  screenshot: " + png.getAbsolutePath());
    }
}
