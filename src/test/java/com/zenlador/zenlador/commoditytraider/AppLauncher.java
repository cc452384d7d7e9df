/*
 * Runs the app under Robolectric from its launcher activity to the first screen after sign-in and
 * prints what that screen shows. The in-process server is started unless market.server already
 * names one. The launcher is built from the manifest's launcher entry, and its sign-in request is
 * answered with an account and a token derived from that account. After the landing screen is
 * started and built, the launcher waits until its loading panel is gone and prints every visible
 * non-empty text in tree order.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a user would (README): the manifest's launcher activity, the sign-in answered
 * with the account of system property "account" and an ID token for it, then the screen it lands
 * on, whose text is printed. Not one of the tests: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("market.server") == null) {
            // startServer also sets market.server, so the app then talks to the in-process server.
            AppTestSupport.startServer();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        // setup drives the activity through create, start and resume, so it has already sent its
        // sign-in request.
        Activity signIn = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();

        ShadowActivity shadow = shadowOf(signIn);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The next plain started intent is discarded, so the one read after the wait is the screen
        // started in reply to sign-in.
        shadow.getNextStartedActivity();
        // Without the system property a default account is used. Each account gets its own token
        // string.
        String account = System.getProperty("account", "alice");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, account)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-" + account));
        // The landing screen is started only after background work, so the main looper is run
        // until a started intent appears, for up to AppTestSupport's 20-second limit.
        AppTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);

        Intent landing = shadow.getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(landing.getComponent().getClassName()).asSubclass(Activity.class), landing)
                .setup().get();
        // A screen without a loading panel counts as ready at once; otherwise the wait lasts until
        // the panel is no longer shown.
        AppTestSupport.waitFor(() -> screen.findViewById(R.id.loadingPanel) == null
                || !screen.findViewById(R.id.loadingPanel).isShown());

        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children, so only text that is on
        // screen is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
