package com.zenlador.zenlador.commoditytraider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.marketserver.MarketServer;
import com.zenlador.zenlador.commoditytraider.CommunicationController.RegisterController;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server replacement started once in-process on a free port, with the
 * app pointed at it, and a wait that runs the main looper while the app's background work ends.
 */
final class AppTestSupport {
    private static MarketServer server;

    private AppTestSupport() {
    }

    static synchronized String startServer() {
        if (server == null) {
            server = MarketServer.start(0);
            System.setProperty("market.server", server.address());
        }
        return server.address();
    }

    /** Registers a new user through the app's own request and gives its uid. */
    static String registerUser(String idToken) {
        startServer();
        RegisterController.RegisterData data = (RegisterController.RegisterData)
                new RegisterController(idToken, "Test User", "user@example.com", "1980",
                        "Russia", "Trader").communicate();
        return data.uid;
    }

    static String newUser() {
        return registerUser("token-" + UUID.randomUUID());
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
