/*
 * Checks what the application start sets going, with each test in a new Robolectric application.
 * It covers what boot writes and wires, migration of a kept document, cancellation of an operation
 * left running, the blocked and reactivation gates, the CNPJ check on the way to Home, and crash
 * handling. Tests that need a prior state either seed preferences before Host.launch, or pick an
 * Application subclass with @Config that writes them before super.onCreate runs. Every test that
 * reaches Home ends through stop, which shuts the terminal's server and closes the Host.
 */
package br.com.mivivex.connecttef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import actions.ActivityCallback;
import app.crashreport.CrashHandler;
import app.home.HomeScreenTest;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import checkout.InitThread;
import checkout.PosController;
import checkout.Terminal;
import connect.CnpjAuthTask;
import connect.ConnectViewModel;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Arrays;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import start.Host;
import stubs.backend.BackendServer;

/** The start and what it sets going: boot, migration, close-out, licence gate, device CNPJ check, services, crash. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {
    /**
     * Shared document; its first six digits, "529982", are the activation code expected in the
     * migration test.
     */
    static final String DOC = "52998224725";
    /**
     * Static so one stub backend serves every test in the class.
     */
    static BackendServer backend;

    /** A new process: the crash handler of an earlier test's app (a static) is not carried over. */
    public static class NewProcess extends ConnectTEFApplication {
        @Override
        public void onCreate() {
            // Cleared before super.onCreate so the start runs as in a new process, with no handler
            // left over from an earlier test in the same JVM.
            CrashHandler.instance = null;
            super.onCreate();
        }
    }

    /** An update over an install that kept its document but no token, and left an operation running. */
    public static class Reinstalled extends NewProcess {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the start finds them as an earlier install left
            // them: a document and a message, but no "token".
            getSharedPreferences("mivivex::preferencia_app", MODE_PRIVATE).edit()
                    .putString("DOCUMENTO", DOC).putString("mivivex::mensagem", "velha").commit();
            // An operation stored as still running, which the start is expected to mark as
            // cancelled.
            getSharedPreferences("mivivex::operacao_em_execucao", MODE_PRIVATE).edit()
                    .putString("mivivex::operacao_em_execucao", "{\"identificacao\":\"7\"}").commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Field initialisers run per test instance, after Robolectric built that test's application,
     * so each test sees its own preferences and terminal.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
    final Terminal terminal = (Terminal) ((Injector) app).applicationModule();

    @Test
    public void bootStoresTheDeviceWiresTheTerminalAndStartsIt() {
        // Boot stores a device serial before any screen shows; its value varies by device, so only
        // its presence is checked.
        assertFalse(prefs.getString("serial", "").isEmpty());
        assertEquals("br.com.mivivex.tef", prefs.getString("APPLICATION_ID", null));
        assertEquals("getnet", prefs.getString("rede", null));
        assertEquals("1.0", prefs.getString("VERSION_NAME", null));
        // Checked by identity: the domain and external sides of the terminal must share these
        // exact instances.
        assertSame(terminal.domain.activityLauncher, terminal.external.operationStore.listener);
        assertSame(terminal.external.errorHandler, terminal.domain.receiptBuilder.errorHandler);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The terminal is started on an InitThread bound to this terminal, found by scanning every
        // live thread.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof InitThread && ((InitThread) t).terminal == terminal));
    }

    @Test
    @Config(application = Reinstalled.class)
    public void aKeptDocumentActivatesAgainWithItsFirstSixDigitsAsCode() throws Exception {
        // Before any screen runs, the kept document has been moved to "migration" and the original
        // entries removed.
        assertEquals(DOC, prefs.getString("migration", null));
        assertFalse(prefs.contains("DOCUMENTO") || prefs.contains("mivivex::mensagem"));
        Host host = new Host();
        host.launch();
        // No input is typed: the start activates again from the migration entry on its own and
        // reaches Home.
        assertTrue(host.run(20000, () -> host.top() instanceof HomeActivity));
        assertEquals(DOC, prefs.getString("DOCUMENTO", null));
        // The backend session keyed by the new token holds the code that was sent: the first six
        // characters of DOC.
        assertEquals("529982", backend.sessions.get(prefs.getString("token", "")).codigoAtivacao);
        stop(host);
    }

    @Test
    @Config(application = Reinstalled.class)
    public void anOperationLeftRunningIsCancelledAtStart() {
        // Reinstalled seeded this operation as running; by the time the test body runs, the start
        // has already marked it cancelled with this operator text.
        DomainModelIntpos op = terminal.external.operationStore.getCurrentOperation();
        assertEquals(DomainModelStatusOperacao.OPERACAO_CANCELADA, op.getStatusOperacao());
        assertEquals("Encerramento inesperado da aplicação", op.getTextoEspecialOperador());
    }

    @Test
    public void blockedAccessShowsTheMessageAndEndsTheProcessKeepingTheBlock() throws Exception {
        // apply writes to disk later, but the in-memory values are visible at once, so the launch
        // inside gate reads them.
        prefs.edit().putBoolean("mivivex::acesso_bloqueado", true).putString("mivivex::mensagem", "Bloqueado").apply();
        gate("Bloqueado");
        // The block flag survives the gate, so the next start stops there again.
        assertTrue(prefs.getBoolean("mivivex::acesso_bloqueado", false));
    }

    @Test
    public void reactivationClearsThePreferencesAndEndsTheProcess() throws Exception {
        prefs.edit().putBoolean("mivivex::reativar_aplicacao", true).putString("DOCUMENTO", DOC)
                .putString("mivivex::mensagem", "Reative").apply();
        gate("Reative");
        // Reactivation removes every entry, document included, so the next start behaves as a
        // fresh install.
        assertTrue(prefs.getAll().isEmpty());
    }

    /** The app stops at its gate with message; Continuar ends the process 2 s later (a recorded no-op here). */
    static void gate(String message) throws Exception {
        Host host = new Host();
        host.launch();
        Activity screen = host.top();
        // The stored message appears twice: in the screen's status text and in the dialog.
        assertEquals(message, ((TextView) screen.findViewById(R.id.textViewStatus)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The process is not killed at the click itself, only within the following 5 s.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(host.run(5000, () -> ShadowProcess.wasKilled(Process.myPid())));
        // The same screen stays on top, so the gate neither finishes nor replaces it before the
        // kill.
        assertSame(screen, host.top());
        host.close();
    }

    @Test
    public void anActivatedTerminalPassesTheCnpjCheckToHomeAndStartsItsServices() throws Exception {
        // A stored document plus any non-empty token counts as activated, so the start goes to the
        // CNPJ check rather than the document screen.
        prefs.edit().putString("DOCUMENTO", DOC).putString("token", "t").apply();
        Host host = new Host();
        host.launch();
        assertTrue(host.run(10000, () -> host.top() instanceof HomeActivity));
        assertTrue(host.run(20000, () -> terminal.loadingDialog != null && !terminal.loadingDialog.isShowing()));
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(app.getString(R.string.id)));
        // The signed-in Firebase user's id is what the start stores as "uuid".
        assertEquals(auth.getCurrentUser().getUid(), prefs.getString("uuid", null));
        assertNotNull(terminal.connection.remoteRef);
        assertNotNull(terminal.connection.listener);
        assertTrue(prefs.getBoolean("mivivex::service_awaiting", false));
        // The connection throws unless something is listening on loopback port 3005, so a plain
        // open and close proves that server is up.
        new Socket("127.0.0.1", 3005).close();
        stop(host);
    }

    @Test
    public void aRefusedCnpjIsShownAndTheScreenStays() {
        // Built directly, without Host, so the task's callback lands on a screen the test holds.
        ConnectTEFActivity screen = Robolectric.buildActivity(ConnectTEFActivity.class).create().get();
        // A dynamic proxy on which every SmartPOS method throws this POSException, standing for a
        // device that refuses the CNPJ.
        SmartPOS refusing = (SmartPOS) Proxy.newProxyInstance(SmartPOS.class.getClassLoader(), new Class<?>[]{SmartPOS.class},
                (p, m, a) -> { throw new POSException("CNPJ não autorizado", "1"); });
        PosController pos = terminal.external;
        // Runs synchronously on the test thread with the terminal's own stores, but with the
        // refusing device in place of the real one.
        new CnpjAuthTask(new ConnectViewModel(pos.operationStore, pos.authManager, refusing, pos.syncStore), DOC, new ActivityCallback(screen)).run();
        // Idling the main looper runs anything the callback queued there, so the dialog exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CNPJ não autorizado", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        // A refusal starts no activity, so nothing leaves the start screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(application = NewProcess.class)
    public void aCrashEndsTheProcessAndTheStartScreenRecordsTheReport() throws Exception {
        // Stored so the restart that follows the crash can get as far as Home.
        prefs.edit().putString("DOCUMENTO", DOC).apply();
        Thread worker = new Thread(() -> {
            // Uncaught on a worker thread, so it reaches the default handler that NewProcess's
            // start installed.
            throw new IllegalStateException("falha de teste");
        });
        worker.start();
        worker.join();
        // The kill is recorded before join returns.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Host host = new Host();
        // No launch call here: the start screen is expected to come up from the crash handling
        // alone and carry on to Home.
        assertTrue(host.run(20000, () -> host.top() instanceof HomeActivity));
        // The report is kept under "mivivex::erro" in the operation preferences, not in the app
        // preferences.
        String report = app.getSharedPreferences("mivivex::operacao_em_execucao", Context.MODE_PRIVATE).getString("mivivex::erro", "");
        assertTrue(report.contains("falha de teste"));
        stop(host);
    }

    @Test
    public void aCrashReportWaitsWithTheScreenUpAndTheStartLeavesNoIdleWorker() throws Exception {
        prefs.edit().putString("DOCUMENTO", DOC).putString("token", "t").apply();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The threads alive before setup. Any later thread left WAITING inside getTask, where a
        // ThreadPoolExecutor worker idles for its next task, counts as an idle worker left by the
        // start.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The crash report arrives as an extra on the start screen's intent.
        Intent report = new Intent(app, ConnectTEFActivity.class).putExtra("mivivex::erro", "falha");
        // setup takes the screen through create, start and resume, so it is up when the clock is
        // read.
        ConnectTEFActivity screen = Robolectric.buildActivity(ConnectTEFActivity.class, report).setup().get();
        long shown = System.currentTimeMillis();
        // The elapsed check that follows allows 500 ms of slack under the 3 s wait.
        assertTrue(HomeScreenTest.await(10000, () -> shadowOf(screen).peekNextStartedActivity() != null));
        // the report's 3 s wait comes once the screen is up, not inside its resume
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        // the licence fetch and the CNPJ check end with their workers
        assertTrue(HomeScreenTest.await(10000, () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e ->
                !before.contains(e.getKey()) && e.getKey().getState() == Thread.State.WAITING
                        && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("getTask")))));
    }

    /** Shuts what Home started, as ConnectTEF.stop does, so no server outlives the test. */
    void stop(Host host) throws InterruptedException {
        assertTrue(host.run(20000, () -> terminal.loadingDialog != null && !terminal.loadingDialog.isShowing()));
        // The server is closed before the Host, in the same order the activation test uses.
        terminal.external.server.encerrarConexao();
        host.close();
    }
}
