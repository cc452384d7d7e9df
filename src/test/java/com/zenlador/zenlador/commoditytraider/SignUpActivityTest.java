/*
 * Tests the SignUpActivity form against the test server. register builds the activity with an
 * idToken extra, fills two text fields and three spinners, and clicks register, leaving any
 * asynchronous work for each test to wait on. A full form must end with news opened for the uid
 * the server holds for that token, and the values sent must appear in the Communication log. A
 * form with any single field empty must show the lost-field dialog and never log a register
 * request.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlador.zenlador.commoditytraider.CommunicationController.AuthoriseController;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.UUID;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Fills the form (spinner positions; 0 is the prompt) and presses register. */
    private static SignUpActivity register(String token, String name, String email, int country, int role, int year) {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class,
                new Intent().putExtra("idToken", token)).setup().get();
        ((EditText) a.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) a.findViewById(R.id.emailEditText)).setText(email);
        ((Spinner) a.findViewById(R.id.countrySpinner)).setSelection(country);
        ((Spinner) a.findViewById(R.id.rolesSpinner)).setSelection(role);
        ((Spinner) a.findViewById(R.id.yearOfBirthSpinner)).setSelection(year);
        a.findViewById(R.id.buttonRegister).performClick();
        return a;
    }

    /** Job 4: a full form registers the token with the chosen values and opens news with the new uid. */
    @Test
    public void registerOpensNewsWithNewUid() {
        // A random token keeps each run's user apart from those of other tests on the same server.
        String token = "token-" + UUID.randomUUID();
        // Spinner positions 1, 2 and 32 are expected to be sent as country Russia, role Trader and
        // year of birth 1985. Changing the spinner arrays moves these values.
        SignUpActivity a = register(token, "Ann Lee", "ann@example.com", 1, 2, 32);
        AppTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // Authorising again with the same token asks the server for the uid it stored, which the
        // opened news screen must carry.
        assertEquals(((AuthoriseController.AuthoriseData) new AuthoriseController(token).communicate()).uid,
                next.getStringExtra("id"));
        assertTrue(a.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Communication").stream().anyMatch(l -> l.msg.contains(token)
                && l.msg.contains("\"name\":\"Ann Lee\"") && l.msg.contains("\"email\":\"ann@example.com\"")
                && l.msg.contains("\"country\":\"Russia\"") && l.msg.contains("\"role\":\"Trader\"")
                && l.msg.contains("\"year_of_birth\":\"1985\"")));
    }

    /** Job 4: an empty text field or an unchosen spinner shows the lost-field dialog and sends nothing. */
    @Test
    public void lostFieldShowsDialogAndSendsNothing() throws Exception {
        // Each row leaves exactly one field empty: a blank name, a blank email, or position 0 (the
        // prompt) in the country, role or year spinner.
        Object[][] forms = {{"", "a@example.com", 1, 1, 1}, {"Ann", "", 1, 1, 1}, {"Ann", "a@example.com", 0, 1, 1},
                {"Ann", "a@example.com", 1, 0, 1}, {"Ann", "a@example.com", 1, 1, 0}};
        for (Object[] f : forms) {
            // Resetting makes getLatestDialog return this form's dialog rather than one left over
            // from an earlier row.
            ShadowDialog.reset();
            SignUpActivity a = register("token-" + UUID.randomUUID(), (String) f[0], (String) f[1],
                    (Integer) f[2], (Integer) f[3], (Integer) f[4]);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.sign_up_lost_field), dialog.getContentView().getText().toString());
        }
        // The serial executor runs tasks in order, so once this task has run, any request queued
        // before it has already been sent and logged.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(20, TimeUnit.SECONDS));
        // A register request would be logged with a message ending in "/register/", so finding
        // none shows that no form was sent.
        assertFalse(ShadowLog.getLogsForTag("Communication").stream().anyMatch(l -> l.msg.endsWith("/register/")));
    }
}
