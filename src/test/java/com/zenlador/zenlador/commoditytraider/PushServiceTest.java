/*
 * Checks under Robolectric that the app's manifest routes the two Firebase push actions to their
 * services, and that each service writes the expected lines to the FIREBASE log tag. resolve
 * builds the intent, limited to the app's own package, and asserts that exactly one service
 * matches it. Each service is then started from the same intent the system would deliver.
 * firebaseLog reduces the shadow log to bare message texts so that whole lists can be compared.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /** The intent for the action, checked to resolve to the service alone. */
    private static Intent resolve(String action, Class<?> service) {
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, found.size());
        assertEquals(service.getName(), found.get(0).serviceInfo.name);
        return intent;
    }

    private static List<String> firebaseLog() {
        return ShadowLog.getLogsForTag("FIREBASE").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Job 6: both push services answer their actions and log the message and the refreshed token. */
    @Test
    public void pushServicesAreRegisteredAndLog() {
        Intent message = resolve("com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class)
                .putExtra("from", "sender-1").putExtra("firebase_activity", "news");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The list must match exactly and in order, so any extra FIREBASE line fails the test. The
        // sender and the remaining extra are expected as separate lines, with the extras shown as
        // a map.
        assertEquals(List.of("From: sender-1", "Message: {firebase_activity=news}"), firebaseLog());
        // The log is cleared here so that the next assertion sees only what the instance-ID
        // service writes.
        ShadowLog.clear();
        Intent refresh = resolve("com.google.firebase.INSTANCE_ID_EVENT", MyFirebaseInstanceIDService.class);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // The expected token is read from FirebaseInstanceId when the assertion runs, so the test
        // holds for whatever token the environment yields.
        assertEquals(List.of("Refreshed token: " + FirebaseInstanceId.getInstance().getToken()), firebaseLog());
    }
}
