/*
 * Robolectric tests drive the settings screen and the manager-link sign-in screen against a
 * backend stub that is started once for the class and stopped after all its tests. signIn stores a
 * document and logs the terminal in, so the stub holds a session under the returned token.
 * Removing "token" from the preferences afterwards makes the same flows fail with "Não
 * autorizado". The helpers answer, newCode and link each note the latest dialog before acting,
 * wait for a newer one, press a button and return its message. Each test closes its activity and
 * calls stopTerminal in a finally block.
 */
package app.configuracoes.handlers;

import static app.home.HomeScreenTest.await;
import static app.home.HomeScreenTest.stopTerminal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.home.HomeScreenTest;
import br.com.mivivex.coletor.ColetorActivity;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;
import br.com.mivivex.connecttef.adapters.presentation.login.SignInActivity;
import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;
import br.com.mivivex.core.app.injector.Injector;
import checkout.Terminal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.InetAddress;
import java.util.Base64;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import start.Host;
import stubs.backend.BackendServer;

/** Settings and the link to a manager, against the backend replacement on a free local port. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsScreensTest {
    static BackendServer backend;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application is cast to Injector and its module to Terminal, so the tests reach the
     * terminal's collaborators directly.
     */
    final Terminal terminal = (Terminal) ((Injector) app).applicationModule();
    /**
     * This is the preferences file the screens read. The tests write it with commit, so each value
     * is stored before the next step reads it.
     */
    final SharedPreferences prefs = app.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Activates this terminal on the backend, as the gate does; returns the session token. */
    String signIn() throws Exception {
        prefs.edit().putString("DOCUMENTO", "52998224725").commit();
        // The serial is read with an empty default, so login still runs when no serial has been
        // stored yet.
        terminal.external.authManager.login("52998224725", prefs.getString("serial", ""), "A1B2C3");
        // Null when login stored no token; callers use the value as the key into backend.sessions.
        return prefs.getString("token", null);
    }

    /** Waits for a dialog other than the last one, presses its button; returns its message. */
    static String answer(Dialog last, int button, int message) throws Exception {
        // The identity check against last skips a dialog that was already latest before the
        // action. The new dialog must also be showing, or the test fails after 10 s.
        assertTrue(await(10000, () -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message view id is passed in because it differs by dialog: android.R.id.message for
        // a plain AlertDialog, R.id.textViewMensagem for the sign-in screen's layout.
        String text = ((TextView) d.findViewById(message)).getText().toString();
        d.getButton(button).performClick();
        // Idling runs the work the click posted, such as finishing the screen, before the caller
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** The new-code screen (407) answers with code; returns the error shown, or null. */
    String newCode(ActivityController<ConfiguracoesActivity> c, String code) throws Exception {
        // The click must start the new-code screen for result with request code 407, as the next
        // two assertions check.
        c.get().findViewById(R.id.containerAtualizarCodigoAtivacao).performClick();
        IntentForResult ask = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(407, ask.requestCode);
        assertEquals(SolicitarNovoCodigoAtivacaoActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The screen is paused, given the result, then resumed, so the result arrives in the same
        // lifecycle order as on a device.
        c.pause();
        shadowOf(c.get()).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("codigoAtivacao", code));
        c.resume();
        // The dialog that is latest right after resume is taken as the wait dialog, and its
        // closing marks the backend's answer.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(await(10000, () -> !wait.isShowing()));
        // If no newer dialog followed the wait dialog, the code was accepted and null is returned.
        // Otherwise the error dialog is confirmed and its text returned.
        return ShadowDialog.getLatestDialog() == wait ? null : answer(wait, DialogInterface.BUTTON_POSITIVE, android.R.id.message);
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null. For a view
     * that is not a group, the loop condition fails at once.
     */
    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void settingsShowTheTerminalAndItsQrCodeAndSendANewActivationCode() throws Exception {
        // The uuid "U-1" must come back in the QR payload checked below.
        prefs.edit().putString("DOCUMENTO", "52998224725").putString("uuid", "U-1").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setInetAddress(InetAddress.getByName("192.168.1.200"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        ActivityController<ConfiguracoesActivity> c = Robolectric.buildActivity(ConfiguracoesActivity.class).setup();
        ConfiguracoesActivity a = c.get();
        try {
            // the screen hands the terminal its activity; it comes up before any dialog is used here
            assertTrue(await(20000, HomeScreenTest::terminalUp));
            // The QR drawable is set asynchronously after the terminal is up.
            assertTrue(await(5000, () -> a.qrCodeImage.getDrawable() != null));
            String serial = prefs.getString("serial", null);
            assertEquals(serial, a.serialText.getText().toString());
            assertEquals("52998224725", a.cpfCnpjText.getText().toString());
            assertEquals("GETNET", a.redeText.getText().toString());
            assertEquals("192.168.1.200", a.enderecoIpText.getText().toString());
            // The bitmap's ARGB pixels are copied out for the ZXing reader.
            Bitmap qr = ((BitmapDrawable) a.qrCodeImage.getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
            // The QR text is Base64 of JSON. Map.of equality means the payload has exactly the
            // keys numeroSerie and uuid.
            assertEquals(Map.of("numeroSerie", serial, "uuid", "U-1"),
                    new Gson().fromJson(new String(Base64.getDecoder().decode(read)), Map.class));

            // a pasted manager code goes to the sign-in screen, trimmed
            a.findViewById(R.id.containerColarQrCode).performClick();
            // The paste dialog is taken as the latest dialog right after the click.
            AlertDialog paste = (AlertDialog) ShadowDialog.getLatestDialog();
            // The surrounding spaces test the trimming: " QR-1 " must reach the sign-in screen as
            // "QR-1".
            field(paste.getWindow().getDecorView()).setText(" QR-1 ");
            paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent link = shadowOf(a).getNextStartedActivity();
            assertEquals(SignInActivity.class.getName(), link.getComponent().getClassName());
            assertEquals("QR-1", link.getStringExtra("qrcode"));

            // a new code is kept only once the backend has taken it
            String token = signIn();
            // With a live session the code is accepted, and it is stored both in the preferences
            // and on the backend session.
            assertNull(newCode(c, "NOVO34"));
            assertEquals("NOVO34", prefs.getString("codigoAtivacao", null));
            assertEquals("NOVO34", backend.sessions.get(token).codigoAtivacao);
            prefs.edit().remove("token").commit();
            // Without a token the backend rejects the code, and the stored code stays "NOVO34".
            assertEquals("Não autorizado", newCode(c, "NOVO56"));
            assertEquals("NOVO34", prefs.getString("codigoAtivacao", null));
        } finally {
            // Runs even when an assertion fails, so the activity and the terminal's servers are
            // shut down for the next test.
            c.pause().stop().destroy();
            stopTerminal();
        }
    }

    /** Opens the sign-in screen with intent, lets it finish; returns the dialog's message. */
    String link(Intent intent, int result) throws Exception {
        // Captured before the screen is built, so answer waits only for a dialog this screen
        // opens.
        Dialog last = ShadowDialog.getLatestDialog();
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        IntentForResult read = shadowOf(a).getNextStartedActivityForResult();
        // read is null when the screen starts no scanner, as with the pasted "qrcode" extra in the
        // second test.
        if (read != null) {
            assertEquals(ColetorActivity.class.getName(), read.intent.getComponent().getClassName());
            assertTrue(read.intent.getBooleanExtra("coletaUnica", false));
            // The scanner's answer is faked as code "QR-2", which the backend must then receive.
            shadowOf(a).receiveResult(read.intent, Activity.RESULT_OK, new Intent().putExtra("codigo", "QR-2"));
        }
        String text = answer(last, DialogInterface.BUTTON_POSITIVE, R.id.textViewMensagem);
        // After the dialog is confirmed, the screen must be finishing with the expected result
        // code.
        assertTrue(a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
        return text;
    }

    /**
     * Links once with a live session and once without, then recreates the screen before the link's
     * answer is shown.
     */
    @Test
    public void linkingAManagerSendsTheTerminalWithTheReadCodeAndNeedsASession() throws Exception {
        String token = signIn();
        assertEquals("Vinculação realizada com sucesso", link(new Intent(app, SignInActivity.class), Activity.RESULT_OK));
        // conexoes holds the JSON bodies the stub received for this session; index 0 is the
        // successful link.
        JsonObject sent = new Gson().fromJson(backend.sessions.get(token).conexoes.get(0), JsonObject.class);
        assertEquals("QR-2", sent.get("qrCode").getAsString());
        JsonObject device = sent.getAsJsonObject("terminal");
        assertEquals("GETNET", device.get("rede").getAsString());
        assertEquals(prefs.getString("serial", null), device.get("numeroSerie").getAsString());
        assertEquals("52998224725", device.get("CPFCNPJ").getAsString());

        prefs.edit().remove("token").commit();
        Intent pasted = new Intent(app, SignInActivity.class).putExtra("qrcode", "QR-1");
        assertEquals("Não autorizado", link(pasted, Activity.RESULT_CANCELED));
        // The rejected link added nothing, so the session still holds one connection.
        assertEquals(1, backend.sessions.get(token).conexoes.size());

        // a screen recreated before the link answers shows the answer and takes its result
        Dialog last = ShadowDialog.getLatestDialog();
        // The first instance is kept after recreate so that its showSuccess call can arrive late.
        ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class, new Intent(app, SignInActivity.class)).setup();
        SignInActivity first = c.get();
        SignInActivity turned = c.recreate().get();
        first.showSuccess();
        assertEquals("Vinculação realizada com sucesso", answer(last, DialogInterface.BUTTON_POSITIVE, R.id.textViewMensagem));
        // The result code is checked on the recreated instance: the answer is shown and the result
        // lands on the screen that is now current.
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
    }
}
