/*
 * Exercises ApiClient against the stub backend, which is started once for the class. The first
 * test takes the client from the application's own graph and expects the stub's refusal text to
 * surface unchanged in an ApiException. The second builds a client aimed at a port with nothing on
 * it.
 */
package api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import br.com.mivivex.core.app.injector.Injector;
import checkout.LogForwarder;
import checkout.Terminal;
import errors.ApiException;
import errors.NetworkException;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Host;
import stubs.backend.BackendServer;

/** The client's mapping of refusals and of an unreachable server, as the app builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApiClientTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void refusalCarriesTheServersMessage() throws Exception {
        ApiClient api = ((Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule()).external.authManager.api;
        try {
            api.fetchLicense("token");
            fail();
        } catch (Exception e) {
            // The class is compared exactly, so a subclass or a wrapping exception fails the test.
            assertEquals(ApiException.class, e.getClass());
            assertEquals("Licença não disponível para este terminal", e.getMessage());
        }
    }

    @Test(expected = NetworkException.class)
    public void nothingListeningIsANetworkFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        // Port 0 asks for any free port; closing the socket at once leaves that port with nothing
        // listening.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String url = System.getProperty("connecttef.baseUrl");
        System.setProperty("connecttef.baseUrl", "http://127.0.0.1:" + port);
        ApiClient api;
        try {
            api = new ApiClient(app.getAssets().open("smartpos.p12"),
                    new LogForwarder(((Terminal) ((Injector) app).applicationModule()).external));
        } finally {
            // The property is restored before the call, so the client must take the base URL while
            // it is being constructed.
            System.setProperty("connecttef.baseUrl", url);
        }
        // The connection is refused before any request goes out, whatever the endpoint.
        api.fetchList("token");
    }
}
