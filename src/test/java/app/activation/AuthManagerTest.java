/*
 * Drives the real AuthManager from the application graph against the stub backend. It checks what
 * sign-in writes to the preferences and what the backend records. JUnit builds a fresh instance
 * for each test, so each test takes the auth field anew.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.com.mivivex.core.app.injector.Injector;
import app.error.MessageException;
import checkout.Terminal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Host;
import stubs.backend.BackendServer;

/** Sign-in against the backend: the session is stored only on success; later calls carry its token. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AuthManagerTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    final AuthManager auth = ((Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule()).external.authManager;

    @Test
    public void loginStoresTheSessionAndRegisterTokenUsesIt() throws Exception {
        auth.login("52998224725", "SERIAL1", "A1B2C3");
        String token = auth.prefs.getString("token", null);
        // The backend keys sessions by token, so this lookup proves the stored token is the one it
        // issued.
        BackendServer.Session session = backend.sessions.get(token);
        assertEquals("52998224725", session.cpfCnpj);
        assertEquals("SERIAL1", session.numeroSerie);
        assertEquals("A1B2C3", session.codigoAtivacao);
        assertFalse(auth.prefs.getString("posKey", "").isEmpty());
        assertFalse(auth.prefs.getString("posId", "").isEmpty());
        assertFalse(auth.prefs.getString("posUrl", "").isEmpty());

        auth.registerToken("{\"identificacao\":\"1\"}");
        // The registered JSON is recorded verbatim as the first operation of that same session.
        assertEquals("{\"identificacao\":\"1\"}", session.operacoes.get(0));
    }

    @Test
    public void refusedLoginThrowsAndStoresNothing() {
        try {
            // Same serial and code as the success case; only the document differs, so the refusal
            // comes from it.
            auth.login("52998224700", "SERIAL1", "A1B2C3");
            fail();
        } catch (MessageException e) {
            assertFalse(e.getMessage().isEmpty());
        }
        // A refusal must leave no token behind, so no later call can use a half-made session.
        assertNull(auth.prefs.getString("token", null));
    }
}
