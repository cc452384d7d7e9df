/*
 * Drives SignInActivity under Robolectric through its start-up paths. These are a Google sign-in
 * answered with an account and ID token, a uid already saved in the activity's preferences, an
 * account the server rejects, a cancelled sign-in, and push extras that choose the next screen.
 * setUp starts the test server before every test, so the users created through AppTestSupport can
 * be looked up. signIn must run right after start: it takes the sign-in request launched for a
 * result, feeds back a result, then polls until the activity opens a further screen.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;

import com.afollestad.materialdialogs.*;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** SignInActivity.getPreferences(): named after the activity's local class name. */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SignInActivity", Context.MODE_PRIVATE);
    }

    private static SignInActivity start(Intent intent) {
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    /** Answers the sign-in request with the account and its ID token, and gives the screen opened next. */
    private static Intent signIn(SignInActivity activity, String account, String idToken) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // Robolectric also records an activity started for a result in the plain started queue, so
        // the sign-in request is popped here. Without this, the final getNextStartedActivity would
        // return the sign-in intent instead of the screen opened afterwards.
        shadow.getNextStartedActivity();
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, account)
                        .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken));
        // The polling uses peek so that nothing is consumed, and the following get then returns
        // that same screen.
        AppTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Job 1: sign-in, authorise with the ID token, uid saved, push token sent, news opened with the uid. */
    @Test
    public void firstStartSignsInAuthorisesAndOpensNews() {
        String uid = AppTestSupport.registerUser("id-token-alice");
        SignInActivity activity = start(new Intent());
        Intent next = signIn(activity, "alice", "id-token-alice");
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("id"));
        assertTrue(activity.isFinishing());
        assertEquals(uid, prefs().getString("authorise_uid", null));
        // The push token may be sent after news has already opened, so the test polls for one
        // Communication log line that carries both the token as regid and the new uid.
        String regid = "\"regid\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"";
        AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Communication").stream()
                .anyMatch(l -> l.msg.contains(regid) && l.msg.contains("\"uid\":\"" + uid + "\"")));
    }

    /** Job 2: a saved uid opens news at once, without sign-in. */
    @Test
    public void savedUidSkipsSignIn() {
        String uid = AppTestSupport.newUser();
        // commit writes the preference synchronously, so the value is in place before the activity
        // reads it during setup.
        prefs().edit().putString("authorise_uid", uid).commit();
        SignInActivity activity = start(new Intent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("id"));
        // Exactly one activity was started and it was news, so no sign-in request was made.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /** Job 3: an account the server does not know (errcode 5) goes to sign-up with its token. */
    @Test
    public void unknownAccountOpensSignUp() {
        // No user was registered for this ID token, so the server answers with errcode 5 and the
        // activity must turn to sign-up.
        Intent next = signIn(start(new Intent()), "nobody", "id-token-nobody");
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("id-token-nobody", next.getStringExtra("idToken"));
        // A rejected account must leave no uid saved, otherwise the next start would skip sign-in.
        assertNull(prefs().getString("authorise_uid", null));
    }

    /** Job 1: a failed sign-in shows the error dialog, and Retry asks for sign-in again. */
    @Test
    public void failedSignInOffersRetry() {
        SignInActivity activity = start(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled result with an empty intent stands for any failed sign-in. The dialog is
        // still expected to show the no-internet text.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sign_in_error_no_internet), dialog.getContentView().getText().toString());
        assertFalse(activity.isFinishing());
        // The positive button is Retry, and it must launch a new sign-in request for a result.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    /** Job 5: extra firebase_activity picks the screen and the other extras go along; an unknown one opens news. */
    @Test
    public void pushExtrasRouteToTheirScreen() {
        String uid = AppTestSupport.newUser();
        prefs().edit().putString("authorise_uid", uid).commit();
        // screens and names are parallel arrays; for example, index 1 is "live_price", which must
        // open LivePriceActivity. Index 4, an unknown name, falls back to NewsActivity.
        Class<?>[] screens = {NewsActivity.class, LivePriceActivity.class, PricesActivity.class,
                EventsActivity.class, NewsActivity.class};
        String[] names = {"news", "live_price", "price", "events", "unknown"};
        for (int i = 0; i < names.length; i++) {
            Intent next = shadowOf(start(new Intent().putExtra("firebase_activity", names[i])
                    .putExtra("productId", "wheat"))).getNextStartedActivity();
            assertEquals(names[i], screens[i].getName(), next.getComponent().getClassName());
            assertEquals(uid, next.getStringExtra("id"));
            // The routing extra itself must be dropped, while the other extras are passed on.
            assertFalse(next.hasExtra("firebase_activity"));
            // The productId check covers only the four named screens and is skipped for the
            // unknown case.
            if (i < 4) {
                assertEquals("wheat", next.getStringExtra("productId"));
            }
        }
    }
}
