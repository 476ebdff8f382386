package br.com.mivivex.connecttef.services;

import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.CANCELADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.NEGADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.RECEBIDA_POS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import app.storage.OperationStore;
import br.com.belveto.android.smartpos.domain.ui.valor.SolicitarValorActivity;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import checkout.Terminal;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import pos.GetNetHolder;
import socket.SocketServer;
import start.Host;
import stubs.backend.BackendServer;

/**
 * The activated terminal at work, as Home and its service run it: requests by Firebase and by the
 * socket, dispatched one at a time, paid or refunded through the payment app, their results
 * delivered by the route each request names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FlowTest {
    static BackendServer backend;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
    final Terminal terminal = (Terminal) ((Injector) app).applicationModule();
    final OperationStore store = terminal.external.getOperationStore();
    final FirebaseDatabase db = FirebaseDatabase.getInstance(null);
    final List<String> online = new CopyOnWriteArrayList<>(), pushed = new CopyOnWriteArrayList<>();
    Host host;
    Socket socket;
    int requests;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * A kept document activates the fresh install; Home then opens the servers, signs in to Firebase and
     * starts the service. As on a new device, the payment SDK and the Firebase user are new (the
     * stand-ins keep an earlier test's), and Wi-Fi comes on once this terminal holds its ports (the
     * watches of earlier tests' services would take them).
     */
    @Before
    public void boot() throws Exception {
        GetNetHolder.adapter = null;
        try {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().build(), app.getString(R.string.id));
        } catch (IllegalStateException e) {
            // made by an earlier test
        }
        FirebaseAuth.getInstance(FirebaseApp.getInstance(app.getString(R.string.id))).signInAnonymously();
        prefs.edit().putString("migration", "52998224725").commit();
        host = new Host();
        host.launch();
        assertTrue(host.run(30000, () -> terminal.connection.listener != null));
        wifi(true);
        follow("operacoes_gerenciadores/G1", s -> {
            online.clear();
            for (DataSnapshot push : s.getChildren()) online.add(push.getChildren().iterator().next().getValue().toString());
        });
    }

    /** Hands each snapshot of a Firebase node to f, on the main thread. */
    void follow(String path, Consumer<DataSnapshot> f) {
        db.getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                f.accept(s);
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
    }

    /**
     * Closes what Home opened, as ConnectTEF.stop does; without Wi-Fi the service's watch, which
     * outlives the test, keeps the servers shut.
     */
    @After
    public void shut() throws Exception {
        if (socket != null) socket.close();
        wifi(false);
        terminal.external.server.encerrarConexao();
        terminal.connection.listRef.removeEventListener(terminal.connection.listener);
        host.close();
    }

    void wifi(boolean on) {
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Waits for the last request to be done, as a manager does before the next one. */
    void idle() throws Exception {
        assertTrue(host.run(10000, () -> store.getCurrentOperation() == null));
    }

    /** A request as a manager writes it: one JSON under a new node of this terminal's list. */
    void firebase(String json) throws Exception {
        idle();
        db.getReference("operacoes_terminais/" + prefs.getString("uuid", "") + "/n" + ++requests).setValue(List.of(json));
    }

    List<String> webService() {
        return backend.sessions.get(prefs.getString("token", "")).operacoes;
    }

    /** Waits for the result of id with that status to arrive on a route. */
    DomainModelIntpos result(List<String> route, String id, DomainModelStatusOperacao status) throws Exception {
        List<DomainModelIntpos> found = new ArrayList<>();
        assertTrue(id + " " + status, host.run(30000, () -> {
            for (String json : route) {
                DomainModelIntpos op = new Gson().fromJson(json, DomainModelIntpos.class);
                if (id.equals(op.getIdentificacao()) && op.getStatusOperacao() == status) return found.add(op);
            }
            return false;
        }));
        return found.get(0);
    }

    @Test
    public void salesAndRefundsAreDispatchedInTurnAndEachResultTakesTheRouteItsRequestNames() throws Exception {
        // a sale by Firebase, for a manager online: approved by the payment app, uploaded for G1
        firebase("{\"identificacao\":\"F1\",\"hash\":\"F1\",\"header\":\"CRT\",\"valorTotal\":\"12,34\",\"tipoTransacao\":\"10\",\"onlineGerenciador\":true,\"uuidGerenciador\":\"G1\"}");
        DomainModelIntpos sale = result(online, "F1", AUTORIZADA_ADIQUIRENTE);
        assertEquals("52998224725", sale.cnpj);
        assertTrue(sale.getFinalizacao().startsWith("F1|"));
        List<Boolean> inbox = new ArrayList<>(); // each request node is removed once handled
        follow("operacoes_terminais/" + prefs.getString("uuid", ""), s -> inbox.add(s.exists()));
        assertTrue(host.run(1000, () -> inbox.equals(List.of(false))));

        // its refund by the socket, for the manager connected there: each result is pushed to it
        socket = new Socket("127.0.0.1", SocketServer.PORT);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
        out.println(new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + ":x:G2");
        assertTrue(in.readLine().endsWith(":" + prefs.getString("serial", null)));
        new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; out.println("ping")) pushed.add(line);
            } catch (Exception e) {
                // closed at the end
            }
        }).start();
        idle();
        out.println("{\"identificacao\":\"C1\",\"hash\":\"C1\",\"header\":\"CNC\",\"valorTotal\":\"12,34\",\"tipoTransacao\":\"10\",\"numeroTransacao\":\""
                + sale.getNumeroTransacao() + "\",\"finalizacao\":\"" + sale.getFinalizacao() + "\",\"conexaoDireta\":true,\"uuidGerenciador\":\"G2\"}");
        assertEquals(sale.getNumeroTransacao(), result(pushed, "C1", CANCELADA_ADIQUIRENTE).getNumeroTransacaoCancelada());

        // a sale with no route goes to the backend; undone (NCN), it is refunded and reported unconfirmed
        firebase("{\"identificacao\":\"N1\",\"hash\":\"N1\",\"header\":\"CRT\",\"valorTotal\":\"5,00\",\"tipoTransacao\":\"20\"}");
        String nsu = result(webService(), "N1", AUTORIZADA_ADIQUIRENTE).getNumeroTransacao();
        firebase("{\"identificacao\":\"U1\",\"hash\":\"N1\",\"header\":\"NCN\",\"numeroTransacao\":\"" + nsu + "\"}");
        assertEquals(nsu, result(webService(), "U1", NAO_CONFIRMADA_ADIQUIRENTE).getNumeroTransacaoCancelada());
        assertTrue(host.run(5000, () -> store.hashStore.getAll().isEmpty() && store.getCurrentOperation() == null));
    }

    @Test
    public void confirmationAdminServiceAndCaptureRequestsRunInTurnAndTheServersFollowTheWifi() throws Exception {
        // CNF frees the slot, so the log request after it is not refused as busy
        firebase("{\"identificacao\":\"K1\",\"header\":\"CNF\"}");
        result(webService(), "K1", RECEBIDA_POS);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        firebase("{\"identificacao\":\"L1\",\"header\":\"ADM\",\"tipoTransacaoADM\":\"05\"}");
        String log = new String(Base64.getDecoder().decode(result(webService(), "L1", AUTORIZADA_ADIQUIRENTE).getTextoEspecialCliente()), UTF_8);
        assertTrue(log.contains("Salvando opera"));
        // the thread that took the request ends with it
        assertTrue(host.run(2000, () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().endsWith("DelayedWorkQueue")))));

        // a sale with no total, the operator not giving one, is declined; a header the terminal does not know is refused
        firebase("{\"identificacao\":\"E1\",\"header\":\"CRT\",\"tipoTransacao\":\"10\"}");
        assertTrue(host.run(10000, () -> host.top() instanceof SolicitarValorActivity));
        host.top().onBackPressed(); // the operator gives up at the amount
        assertEquals("1", result(webService(), "E1", NEGADA_ADIQUIRENTE).getStatusTransacao());
        firebase("{\"identificacao\":\"X1\",\"header\":\"XYZ\"}");
        assertEquals("Operação não suportada", result(webService(), "X1", NEGADA_ADIQUIRENTE).getTextoEspecialOperador());

        // ADM 04 resets the operation files, the operator's queue among them
        firebase("{\"identificacao\":\"Q1\",\"header\":\"CRT\",\"valorTotal\":\"1,00\",\"naoExecutar\":true}");
        assertTrue(host.run(5000, () -> store.pendingStore.contains("Q1")));
        firebase("{\"identificacao\":\"A4\",\"header\":\"ADM\",\"tipoTransacaoADM\":\"04\"}");
        assertEquals("O cache do dispotivo foi redefinido com sucesso!", result(webService(), "A4", AUTORIZADA_ADIQUIRENTE).getTextoEspecialOperador());
        assertFalse(store.pendingStore.contains("Q1"));

        // SRV 2 prints the image it carries
        firebase("{\"identificacao\":\"S2\",\"header\":\"SRV\",\"tipoTransacao\":\"2\",\"base64\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\"}");
        assertEquals("Impressão realizada com sucesso", result(webService(), "S2", AUTORIZADA_ADIQUIRENTE).getTextoEspecialOperador());
        assertTrue(new File(app.getFilesDir(), "printed/1.png").exists());

        // CDP 1 asks the customer's phone on its screen and answers with it
        firebase("{\"identificacao\":\"P1\",\"header\":\"CDP\",\"tipoTransacao\":\"1\"}");
        assertTrue(host.run(10000, () -> host.top() instanceof SolicitarTelefoneActivity));
        Activity screen = host.top();
        assertFalse(host.run(1500, () -> host.top() != screen)); // while it is on top, the dispatch waits
        ((EditText) screen.findViewById(R.id.editTextDadoPessoal)).setText("11987654321");
        screen.findViewById(R.id.buttonContinuar).performClick();
        assertEquals("11987654321", result(webService(), "P1", AUTORIZADA_ADIQUIRENTE).getTextoEspecialOperador());

        // the connection watch: no Wi-Fi closes both servers, Wi-Fi back opens them again
        MiviVexService service = Robolectric.buildService(MiviVexService.class).create().get();
        wifi(false);
        service.checkConnection();
        assertFalse(terminal.external.server.conexaoAtiva());
        assertTrue(refused(3005));
        assertTrue(host.run(5000, () -> refused(SocketServer.PORT))); // let go once its accept thread has left
        wifi(true);
        service.checkConnection();
        assertTrue(terminal.external.server.conexaoAtiva());
        new Socket("127.0.0.1", 3005).close();
    }

    static boolean refused(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return false;
        } catch (ConnectException e) {
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
