/*
 * Drives a fresh install end to end under Robolectric against a stub backend started once for the
 * class. Host launches the app, and the test types a document on the document screen, then an
 * activation code, and waits for Home. It reads the "mivivex::preferencia_app" preferences
 * directly to check that only a valid document gets stored. It then checks that the backend's
 * session for the stored token carries that same document. Once Home has loaded, the terminal's
 * servers are shut before Host.close.
 */
package br.com.mivivex.connecttef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;
import br.com.mivivex.connecttef.adapters.presentation.solicitarativacao.SolicitarCodigoAtivacaoActivity;
import br.com.mivivex.core.app.injector.Injector;

import checkout.Terminal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.Host;
import stubs.backend.BackendServer;

/** Activation: the gate of a fresh install, through the app's own start, screens and results. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivationTest {
    /**
     * Static so the one backend serves the whole class; the test reads its sessions map, keyed by
     * the token the app stores.
     */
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
    public void freshInstallAsksDocumentThenCodeAndActivatesOnlyWithAValidDocument() throws Exception {
        Host host = new Host();
        host.launch();
        // A fresh install, with no document stored, lands on the document screen first.
        assertTrue(host.run(5000, () -> host.top() instanceof SolicitarCPFCNPJActivity));
        // Kept so a later check can tell a new instance of the screen from this one staying up.
        Activity first = host.top();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);

        // wrong check digits: no way on; leaving the screen is refused and the gate asks again
        ((EditText) first.findViewById(R.id.editTextDadoPessoal)).setText("52998224700");
        // With check digits that don't match, Continuar stays hidden, so cancelling is the only
        // way off the screen.
        assertEquals(View.GONE, first.findViewById(R.id.buttonContinuar).getVisibility());
        // Cancelling opens a confirmation dialog, and confirming it is refused: the gate brings
        // the document screen back.
        first.findViewById(R.id.buttonCancelarOperacao).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second condition proves a new screen came up, not the first one left in place.
        assertTrue(host.run(5000, () -> host.top() instanceof SolicitarCPFCNPJActivity && host.top() != first));
        // The default "" tells an absent entry apart, so this shows nothing was saved for the
        // refused document.
        assertEquals("", prefs.getString("DOCUMENTO", ""));

        // The same first nine digits with valid check digits; type fails here if Continuar does
        // not appear.
        type(host.top(), "52998224725", R.id.buttonContinuar);
        assertTrue(host.run(5000, () -> host.top() instanceof SolicitarCodigoAtivacaoActivity));
        type(host.top(), "A1B2C3", R.id.buttonAtivar);
        // Activation goes through the stub backend, hence the longer 20 s wait than for screen
        // changes.
        assertTrue(host.run(20000, () -> host.top() instanceof HomeActivity));
        assertEquals("52998224725", prefs.getString("DOCUMENTO", null));
        // The token written to preferences keys the backend session, which must hold exactly the
        // document typed.
        assertEquals("52998224725", backend.sessions.get(prefs.getString("token", "")).cpfCnpj);

        // the terminal then starts its servers; shut them as ConnectTEF.stop does, so none outlives the test
        Terminal terminal = (Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule();
        // Waiting until the loading dialog exists and has closed means the terminal finished
        // starting, so there are servers to shut.
        assertTrue(host.run(20000, () -> terminal.loadingDialog != null && !terminal.loadingDialog.isShowing()));
        terminal.external.server.encerrarConexao();
        host.close();
    }

    /**
     * Used on both screens, which share the editTextDadoPessoal field id. The visibility assertion
     * makes a rejected input fail the test here instead of clicking a hidden button.
     */
    static void type(Activity screen, String text, int button) {
        ((EditText) screen.findViewById(R.id.editTextDadoPessoal)).setText(text);
        assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
        screen.findViewById(button).performClick();
    }
}
