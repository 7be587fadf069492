/*
 * Runs the app from end to end outside a test suite. main hands its arguments to a JUnit run of
 * Run as system properties and exits with 0 or 1 depending on the result. Run takes the shared
 * BackendServer, creates the manifest's content providers, builds MainActivity, and then follows
 * up to eight started screens, building each from its intent and printing its visible texts. It
 * acts on the start, login, PIN and home screens as they appear, and it stops the server on every
 * way out.
 */
package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.google.android.gms.location.LocationResult;

import in.srplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: not a test. Starts the backend stand-in on a free port, launches MainActivity under
 * Robolectric, follows the screens the app starts (onboarding is skipped with its own Skip button),
 * and prints each screen it reaches: the activity class and its visible texts. Given a mobile and
 * a password it types them at LoginActivity and logs in, so the run goes launch -> login -> home
 * (and a third argument, the PIN, is typed at EnterPIN when the server asks for it).
 *
 * Run (two commands: with a lifecycle phase in the same call, exec.args would also reach the
 * build's own exec step):
 *   mvn -q -o -Dbuild.dir=/tmp/start-build test-compile
 *   mvn -q -o -Dbuild.dir=/tmp/start-build exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.fennotro.StartLauncher -Dexec.args="9876543210 Retail@123"
 */
public final class StartLauncher {

    public static void main(String[] args) {
        // The arguments travel as system properties because JUnitCore builds Run itself and passes
        // it nothing. Missing ones read as empty in run(), which switches the matching step off.
        if (args.length > 0) System.setProperty("start.mobile", args[0]);
        if (args.length > 1) System.setProperty("start.password", args[1]);
        if (args.length > 2) System.setProperty("start.pin", args[2]);
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println("start failed: " + failure.getTrace()));
        // The exit status is 0 only when the JUnit run passed; any failure's trace has already
        // been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric starts an activity only under its runner, so the run is a runner-annotated class. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Run {

        @Test
        public void run() throws Exception {
            // Before ApiUrls is first loaded: the app's base URL names the stand-in on a free port.
            BackendServer server = BackendServer.forApp();
            try {
                // Empty defaults mean no login: the LoginActivity branch needs a non-empty mobile,
                // and the EnterPIN branch needs a non-empty PIN.
                String mobile = System.getProperty("start.mobile", "");
                String password = System.getProperty("start.password", "");
                String pin = System.getProperty("start.pin", "");

                // The system starts the manifest's providers (WorkManager's start-up, Picasso's
                // context, the FileProvider) before the app; Robolectric leaves that to the caller.
                Context app = RuntimeEnvironment.getApplication();
                // This is registered before any activity exists, so the lifecycle callback sees
                // MainActivity resume and the task report shows the app in front.
                TestSession.reportTasks();
                // Each provider class is loaded by name and created with its manifest info. A
                // provider that cannot be loaded stops the run with an exception.
                for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                    Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
                // setup() takes the activity through create, start and resume.
                Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                // At most eight screens are followed, so a chain of screens that keep starting one
                // another still ends.
                for (int step = 0; step < 8; step++) {
                    // This is null after 15 s without a new screen. The current screen is printed
                    // and the run ends, for example when the app stays on the same screen.
                    Intent next = waitForStarted(activity);
                    print(activity);
                    if (next == null) {
                        return;
                    }
                    // The screen goes behind the next one, as on a device.
                    TestSession.behind(activity);
                    // The intent is passed to buildActivity, so the new screen sees the extras the
                    // previous screen put on it.
                    activity = Robolectric.buildActivity(classOf(next), next).setup().get();

                    if (activity instanceof StartActivity) {
                        // Skip leaves onboarding, and the screen it starts is picked up in the
                        // next round of the loop.
                        activity.findViewById(R.id.btnSkip).performClick();
                    } else if (activity instanceof LoginActivity && !mobile.isEmpty()) {
                        LoginActivity login = (LoginActivity) activity;
                        // 20 rounds, about 0.4 s, let the work queued on the main looper run
                        // before the fields are filled in.
                        idle(20);
                        // The login request carries a latitude and longitude (see
                        // TestSession.postLogin), so a fix is supplied before the click.
                        deliverLocation(login);
                        ((EditText) login.findViewById(R.id.txtLoginID)).setText(mobile);
                        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
                        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
                        // The click sends the login. The screen it starts is picked up by
                        // waitForStarted in the next round.
                        login.findViewById(R.id.btnLogin).performClick();
                    } else if (activity instanceof EnterPIN && !pin.isEmpty()) {
                        EnterPIN enterPin = (EnterPIN) activity;
                        // No button is clicked after the PIN is typed; the next round waits for
                        // whatever screen follows.
                        enterPin.otpView.setText(pin);
                    } else if (activity instanceof HomeActivity) {
                        // The balance and the home data arrive one after the other.
                        TextView balance = activity.findViewById(R.id.tvWalletBalance);
                        // This tries up to 500 single rounds, about 10 s, until the balance view
                        // exists and shows something other than 0.00. A real balance of 0.00
                        // simply uses up the whole wait.
                        for (int i = 0; i < 500 && (balance == null || balance.getText().toString().equals("0.00")); i++) {
                            idle(1);
                            balance = activity.findViewById(R.id.tvWalletBalance);
                        }
                        // 50 more rounds, about 1 s, give the home data that follows the balance
                        // time to arrive.
                        idle(50);
                        print(activity);
                        // Home ends the run. This return still passes through finally, which stops
                        // the server.
                        return;
                    }
                }
            } finally {
                // This runs on every path out of the loop, exceptions included.
                server.stop();
            }
        }

        /** A location fix, as the fused provider would report it, through the screen's own callback. */
        static void deliverLocation(LoginActivity login) {
            Location location = new Location("fused");
            location.setLatitude(18.5204);
            location.setLongitude(73.8567);
            // The callback is null until the screen has set it up. A RuntimeException from it is
            // printed and the run carries on.
            if (login.locationCallback != null) {
                try {
                    login.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                } catch (RuntimeException e) {
                    System.out.println("(location callback: " + e + ")");
                }
            }
            // If both fields are still zero, the callback did not fill them, so the fields are
            // written directly. A real fix at exactly 0, 0 would also be overwritten.
            if (login.latitude == 0.0 && login.longitude == 0.0) {
                // No Play services here to run the fused provider: the fix goes to the fields its
                // callback fills.
                login.latitude = location.getLatitude();
                login.longitude = location.getLongitude();
            }
        }

        @SuppressWarnings("unchecked")
        static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
            // Class.forName returns Class<?>, so the cast to an Activity class is unchecked. The
            // name comes from a component-bearing intent the app started.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }

        /** Idles the main looper while replies come, until the screen starts another (at most 15 s). */
        static Intent waitForStarted(Activity activity) throws InterruptedException {
            // 750 rounds of 20 ms give the 15 s limit. Unlike the support classes, this takes each
            // intent with get, so permission requests are consumed as it goes, and it returns null
            // on timeout instead of throwing.
            for (int i = 0; i < 750; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    return next;
                }
                Thread.sleep(20);
            }
            return null;
        }

        /**
         * Each round idles the main looper and then sleeps 20 ms, so replies from other threads
         * can post to the looper.
         */
        static void idle(int rounds) throws InterruptedException {
            for (int i = 0; i < rounds; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        static void print(Activity activity) {
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + activity.getClass().getName());
            for (String text : texts) {
                System.out.println("   " + text);
            }
            // The latest toast is printed with every screen, so the same toast can show up under
            // several screens.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
            }
        }

        static void collect(View view, List<String> texts) {
            // isShown also requires every ancestor to be visible, unlike the getVisibility check
            // in the support classes.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Blank texts are skipped and line breaks flattened, so each text prints on a
                // single line.
                if (text != null && text.toString().trim().length() > 0) {
                    texts.add(text.toString().trim().replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), texts);
                }
            }
        }
    }
}
