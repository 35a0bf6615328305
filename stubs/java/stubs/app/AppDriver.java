/*
 * Stand-in for the phone that runs the app: drives SmartBike from its launcher under Robolectric
 * (the Android host here), the way Android would start one activity after another, with the
 * backend stand-in as its server. Used by the start command (StartApp) and by the tests.
 */
package stubs.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvitix.smartBike.ApplicationSettings;
import com.cyvitix.smartBike.CloudInterface;
import com.cyvitix.smartBike.OkHttpSingleton;
import com.cyvitix.smartBike.MainActivity;
import com.cyvitix.smartBike.OTPActivity;
import com.cyvitix.smartBike.R;
import com.cyvitix.smartBike.Network.RetrofitClient;
import com.cyvitix.smartBike.SplashActivity;
import com.hbb20.CountryCodePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.backend.BackendStub;

public class AppDriver {
    public static final String COMPANY = "Acme Cycles";
    public static final String USER_NAME = "Asha Rider";
    public static final int COUNTRY_CODE = 91;
    public static final String PHONE = "9876543210";
    public static final String EMAIL = "asha@acme.example";
    public static final String CENTRAL_SERVER = "central.vendor.example";
    /** The 6-digit PIN logIn() creates. */
    public static final String PIN = "246810";

    public static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStub backend = new BackendStub();
    public int userId;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The started activities that were shown and are not destroyed yet. */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activities of other apps (system settings, maps) that the app asked for. */
    public final List<Intent> outside = new ArrayList<>();
    /** The addresses the app asked of the vendor's central server, as it asked them. */
    public final List<String> centralServerCalls = new ArrayList<>();

    /** Starts the backend stand-in with one company and user, and points the app's settings at it. */
    public AppDriver() throws IOException {
        backend.start();
        backend.addTenant(COMPANY);
        userId = backend.addUser(COMPANY, USER_NAME, COUNTRY_CODE, PHONE, EMAIL);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RetrofitClient.BASE_URL_PREF, backend.baseUrl())
                .putString(CloudInterface.IOT_SCHEME_PREF, "http").commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        routeCentralServer();
        // A new app process: what the app keeps in static fields starts afresh, and the bike
        // database helper (a static singleton) opens anew.
        ApplicationSettings.LAST_KNOWN_LATITUDE = "";
        ApplicationSettings.LAST_KNOWN_LONGITUDE = "";
        ApplicationSettings.GEOFENCE_STATUS = "";
        ApplicationSettings.BIKE_STATUS = "";
        ApplicationSettings.STATE_OF_BUTTON = "";
        ApplicationSettings.SESSION_FLAG = true;
        ApplicationSettings.WRITE_AFTER_AUTHORIZE = false;
        ApplicationSettings.TAG_CONNECTED = false;
        ApplicationSettings.START_STOP_BUTTON_CLICKABLE = false;
        ApplicationSettings.STATE_OF_SBM_TAG = "";
        ApplicationSettings.CONNECTED_DEVICE_ADDRESS = "";
        ApplicationSettings.CONNECT_TO_THIS_SBM = null;
    }

    /**
     * The phone's network here: the vendor's central server, which SplashActivity asks for the
     * customer's server over https, resolves to the backend stand-in on this machine, as a hosts
     * entry would; the stand-in speaks plain http.
     */
    private void routeCentralServer() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (CENTRAL_SERVER.equals(request.url().host())) {
                centralServerCalls.add(request.url().toString());
                request = request.newBuilder()
                        .url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(backend.port()).build()).build();
            }
            return chain.proceed(request);
        }).build();
        try {
            Field field = OkHttpSingleton.class.getDeclaredField("client");
            field.setAccessible(true);
            field.set(OkHttpSingleton.getInstance(), client);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void grantPermissions() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** The user allows every permission the activity asked for, and the activity gets the answer. */
    public Activity allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return follow(activity);
    }

    /** Launches SplashActivity as the launcher does and follows the activities it starts. */
    public Activity startApp() {
        Activity splash = launch(new Intent(app, SplashActivity.class));
        idleFor(1600);
        return follow(splash);
    }

    /**
     * Logs the driver's user in as a user would, from the app's start: grants the permissions,
     * starts the app, and on the OTP fetch screen enters the company and phone and taps Send OTP;
     * on the OTP screen enters the OTP the backend made; on the PIN screen enters PIN twice.
     * Returns the MainActivity shown after the login.
     */
    public Activity logIn() {
        grantPermissions();
        Activity shown = startApp();
        if (!(shown instanceof OTPActivity)) {
            throw new IllegalStateException("expected the OTP screen at the start, got " + shown);
        }
        OTPActivity otp = (OTPActivity) shown;
        this.<EditText>view(otp, R.id.customer_edit).setText(COMPANY);
        this.<CountryCodePicker>view(otp, R.id.ccp).setCountryForPhoneCode(COUNTRY_CODE);
        this.<EditText>view(otp, R.id.users_choice_for_login).setText(PHONE);
        view(otp, R.id.otp_send).performClick();
        awaitFragment(otp, "otp input fragment");

        this.<EditText>view(otp, R.id.mobile_edit).setText(backend.lastOtp(userId));
        view(otp, R.id.loginButton).performClick();
        awaitFragment(otp, "pin fragment");

        this.<EditText>view(otp, R.id.pin_edit).setText(PIN);
        this.<EditText>view(otp, R.id.pin_confirm_edit).setText(PIN);
        view(otp, R.id.pinConfirmButton).performClick();
        if (!waitFor(otp::isFinishing, 10_000)) {
            throw new IllegalStateException("the PIN login did not finish: " + ShadowToast.getTextOfLatestToast());
        }
        Activity main = follow(otp);
        if (!(main instanceof MainActivity)) {
            throw new IllegalStateException("expected MainActivity after the login, got " + main);
        }
        return main;
    }

    /** Logs in and waits until the bike list has asked the backend for the user's bikes. */
    public MainActivity logInToBikeList() {
        MainActivity main = (MainActivity) logIn();
        // The list asks for the bikes 500 ms after it shows.
        idleFor(600);
        if (!waitFor(() -> ShadowToast.showedToast("Assigned Bike's Refreshed"), 10_000)) {
            throw new IllegalStateException("the bike list was not refreshed: " + ShadowToast.getTextOfLatestToast());
        }
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + activity.getResources().getResourceEntryName(id) + " shown");
        }
        return (T) view;
    }

    /** Waits until the OTP activity shows the fragment with this tag. */
    private void awaitFragment(OTPActivity otp, String tag) {
        if (!waitFor(() -> {
            Fragment f = otp.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible();
        }, 10_000)) {
            throw new IllegalStateException("no " + tag + " shown: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Creates the activity an intent names, and shows it unless it finished in onCreate; then, as
     * Android does, destroys it (it finished in onCreate) or the shown activities that finished.
     */
    public Activity launch(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).create();
        started.add(controller);
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume();
            // SplashActivity keeps the system splash screen up for as long as it runs, so its own
            // window is never drawn; drawing it would wait for that splash forever.
            if (!(controller.get() instanceof SplashActivity)) {
                controller.visible();
            }
            shown.add(controller);
        } else {
            controller.destroy();
        }
        destroyFinished();
        idle();
        return controller.get();
    }

    /** Pauses, stops and destroys each shown activity that has finished. */
    private void destroyFinished() {
        for (Iterator<ActivityController<? extends Activity>> it = shown.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                controller.pause().stop().destroy();
            }
        }
    }

    /** Starts each activity that the current one asked for, until one stays, and the services asked for. */
    public Activity follow(Activity current) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                outside.add(next);
            } else {
                current = launch(next);
            }
        }
        runStartedServices();
        return current;
    }

    /**
     * Destroys each service the app stopped and creates each service it started, as Android would;
     * a running one gets the command again.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController controller = services.remove(next.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(next).startCommand(0, 1);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        idle();
    }

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper while background work (HTTP calls, tasks) finishes; false on time-out. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts of the shown TextViews (and their hints where empty), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void close() {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get().isDestroyed()) {
                continue;
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // already stopped
            }
        }
        backend.stop();
    }

    /** The phone is rotated: Android destroys the activity and recreates it from its saved state. Returns the new one. */
    public Activity rotate(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return controller.get();
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /** The user leaves the activity (Home) and comes back to it: paused and stopped, then restarted and resumed. */
    public void leaveAndReturn(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop();
                idle();
                controller.restart().resume();
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }
}
