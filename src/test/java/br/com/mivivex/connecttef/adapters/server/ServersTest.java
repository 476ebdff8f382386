/*
 * Exercises the terminal's local entry points and result delivery against the app's own
 * OperationStore. These are an HTTP API served by ControllerAdapter at /api/v1/operacao, a socket
 * line protocol with a signed handshake, Firebase requests fed straight into OperationSyncManager,
 * and MiviVexService sending stored results. An accepted operation takes the store's single
 * current slot. A refusal comes back as executada true with statusTransacao "1" and an operator
 * text, and its result is kept in hashStore by hash. naoExecutar charges go to pendingStore and
 * leave the slot alone. Each test binds a port found free just before, and the After step stops
 * whichever server was started.
 */
package br.com.mivivex.connecttef.adapters.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.storage.OperationStore;
import app.storage.OperationStoreTest;
import app.sync.OperationSyncManager;
import br.com.mivivex.connecttef.services.MiviVexService;
import br.com.mivivex.connecttef.adapters.domain.Controller;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import checkout.SignedStamp;
import checkout.Terminal;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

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
import org.robolectric.android.controller.ServiceController;

import socket.SocketServer;
import start.Host;
import stubs.backend.BackendServer;

/** The local HTTP API (ControllerAdapter) and the socket line protocol, each on a free local port; Firebase requests; result delivery. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServersTest {
    /**
     * Static so one stub backend serves the whole class.
     */
    static BackendServer backend;
    final Terminal terminal = (Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule();
    /**
     * The terminal's own store, so the servers under test and the assertions read the same slot
     * and maps.
     */
    final OperationStore store = terminal.external.getOperationStore();
    /**
     * These stay null unless a test starts them, and the After step stops only the ones that are
     * set.
     */
    ControllerAdapter http;
    SocketServer socket;
    int port;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freePort() throws Exception {
        // Binding port 0 makes the OS pick a free port; closing the socket at once releases it for
        // the server under test to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        OperationStoreTest.foreignAppOnTop();
    }

    @After
    public void stop() {
        // Null checks let tests that start only one server, or none, share this teardown.
        if (http != null) http.stopServer();
        if (socket != null) socket.close();
    }

    /**
     * Sends one request to the operation endpoint, adding a JSON body only when one is given. It
     * fails unless the status is 200, so refusals must also come back as 200 with a JSON body. The
     * reply is parsed into an untyped Map, where Gson gives booleans as Boolean and numbers as
     * Double; that is why the tests compare with true and false objects.
     */
    Map<?, ?> call(String method, String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/v1/operacao?" + query).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Only writes the body; the request goes out when getResponseCode reads the response.
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), UTF_8), Map.class);
    }

    Map<?, ?> sale(String json) throws Exception {
        // In these tests tipoOperacao 0 is a sale, 1 a cancellation, and 4 removes a queued
        // charge.
        return call("POST", "tipoOperacao=0", json);
    }

    void startHttp() throws Exception {
        // Built on the terminal's own error handler, store and launcher, so requests land in the
        // slot the tests read.
        http = new ControllerAdapter(terminal.external.errorHandler, store, terminal.domain.activityLauncher);
        http.startServer(port);
    }

    @Test
    public void saleGoesIntoTheSlotAndIsPolledAsInProgress() throws Exception {
        startHttp();
        // Accepted but not executed: the reply says executada false, and the slot holds the sale
        // as received, with header CRT and a hash equal to its identificacao.
        Map<?, ?> r = sale("{\"identificacao\":\"A1\",\"valorTotal\":10.5}");
        assertEquals(false, r.get("executada"));
        DomainModelIntpos op = store.getCurrentOperation();
        assertEquals("CRT", op.getHeader());
        assertEquals("A1", op.getHash());
        assertEquals(DomainModelStatusOperacao.RECEBIDA_POS, op.getStatusOperacao());
        // Polling the same identificacao while the sale is in progress still answers from the
        // slot.
        assertEquals(false, call("GET", "identificacao=A1", null).get("executada"));
    }

    @Test
    public void incompleteRequestsAndUnknownOperationsAreRefused() throws Exception {
        startHttp();
        // A missing identificacao, a zero value and a non-numeric parcel count are each refused
        // before reaching the slot. Because A2 was refused, the later GET finds nothing.
        assertRefused("Identificação não informada.", sale("{\"valorTotal\":10}"));
        assertRefused("Valor da transação não informado", sale("{\"identificacao\":\"A2\",\"valorTotal\":0}"));
        assertRefused("Quantidade de parcelas inválida", sale("{\"identificacao\":\"A3\",\"valorTotal\":10,\"quantidadeParcelas\":\"3x\"}"));
        assertRefused("Operação não encontrada", call("GET", "identificacao=A2", null));
        assertNull(store.getCurrentOperation());
    }

    @Test
    public void cancellationTakesItsTransactionTypeAsANumberAsTheSaleDoes() throws Exception {
        startHttp();
        // The tipoTransacao sent as the JSON number 10 is stored as the string "10".
        call("POST", "tipoOperacao=1", "{\"identificacao\":\"C9\",\"valorTotal\":10,\"tipoTransacao\":10,\"numeroTransacao\":\"N1\",\"finalizacao\":\"F|C|A\"}");
        assertEquals("10", store.getCurrentOperation().getTipoTransacao());
    }

    @Test
    public void busyTerminalRefusesASaleButQueuesAndUnqueuesNaoExecutarCharges() throws Exception {
        startHttp();
        sale("{\"identificacao\":\"A1\",\"valorTotal\":10}");
        // A1 holds the slot, so B1 is refused, and its refusal is stored as a result under B1's
        // hash.
        assertRefused("Terminal ocupado, tente novamente mais tarde", sale("{\"identificacao\":\"B1\",\"valorTotal\":10}"));
        assertEquals(DomainModelStatusOperacao.NEGADA_ADIQUIRENTE, result("B1").getStatusOperacao());
        assertEquals("A1", store.getCurrentOperation().getIdentificacao());

        // naoExecutar skips the busy check and queues the charge instead of taking the slot.
        assertEquals(false, sale("{\"identificacao\":\"C1\",\"valorTotal\":5,\"naoExecutar\":true}").get("executada"));
        assertTrue(store.pendingStore.contains("C1"));
        // Sending only the identificacao with tipoOperacao 4 removes C1 from the queue and leaves
        // A1 in the slot.
        call("POST", "tipoOperacao=4", "{\"identificacao\":\"C1\"}");
        assertFalse(store.pendingStore.contains("C1"));
        assertEquals("A1", store.getCurrentOperation().getIdentificacao());
    }

    DomainModelIntpos result(String hash) {
        // Reads the result stored under a hash; an absent entry gives null, which Gson turns into
        // a null model.
        return new Gson().fromJson(store.hashStore.getString(hash, null), DomainModelIntpos.class);
    }

    void firebase(String json) {
        // Goes straight to the handler for incoming Firebase requests, with no network involved.
        OperationSyncManager.handleIncoming(terminal.connection, new Gson().fromJson(json, DomainModelIntpos.class));
    }

    @Test
    public void firebaseRequestsWhileBusyAreRefusedUnlessTheyOverrideResetTheCacheOrAreQueued() {
        // B1 takes the empty slot, so B2 arrives while the terminal is busy and is refused.
        firebase("{\"identificacao\":\"B1\",\"hash\":\"B1\",\"header\":\"CRT\"}");
        firebase("{\"identificacao\":\"B2\",\"hash\":\"B2\",\"header\":\"CRT\"}");
        assertEquals("Terminal ocupado, tente novamente mais tarde", result("B2").getTextoEspecialOperador());
        firebase("{\"identificacao\":\"Q1\",\"hash\":\"Q1\",\"header\":\"CRT\",\"naoExecutar\":true}");
        assertTrue(store.pendingStore.contains("Q1"));
        assertEquals("B1", store.getCurrentOperation().getIdentificacao());

        // sobreporOperacao replaces the current operation, and the displaced B1 is recorded as
        // cancelled by the user.
        firebase("{\"identificacao\":\"B3\",\"hash\":\"B3\",\"header\":\"CRT\",\"sobreporOperacao\":true}");
        assertEquals("B3", store.getCurrentOperation().getIdentificacao());
        assertEquals("Operação cancelada pelo usuário", result("B1").getTextoEspecialOperador());
        // The ADM request with tipoTransacaoADM "04" takes the slot even though B3 holds it.
        firebase("{\"identificacao\":\"A4\",\"hash\":\"A4\",\"header\":\"ADM\",\"tipoTransacaoADM\":\"04\"}");
        assertEquals("A4", store.getCurrentOperation().getIdentificacao());
    }

    @Test
    public void aResultTheBackendRefusesStaysToBeSentAgainAndADeliveredOneIsAnsweredFromTheHistory() throws Exception {
        // The service is only created, so processPendingTransactions is called by hand rather than
        // by its schedulers.
        ServiceController<MiviVexService> running = Robolectric.buildService(MiviVexService.class).create();
        MiviVexService service = running.get();
        // no route: sent to the backend, which refuses a terminal with no session; an unreadable
        // entry and that refused one do not hold back the next
        String result = "{\"identificacao\":\"W1\",\"hash\":\"W1\",\"statusOperacao\":\"AUTORIZADA_ADIQUIRENTE\",\"historico\":\"AUTORIZADA_ADIQUIRENTE||\",\"executada\":true}";
        // W0 cannot be parsed, and W1 is a completed result. W2 is the same result with
        // conexaoAlternativa true added as its first field.
        store.hashStore.edit().putString("W0", "?").putString("W1", result).putString("W2", result.replace("W1", "W2").replace("{", "{\"conexaoAlternativa\":true,")).commit();
        service.processPendingTransactions();
        // After a second pass W1 is still there, so a refused entry stays across retries, while W2
        // is gone.
        service.processPendingTransactions();
        assertTrue(store.hashStore.contains("W1"));
        assertFalse(store.hashStore.contains("W2"));

        // an HTTP request's result is not sent (its client polls): done at once, the poll then finds it in the history
        store.hashStore.edit().clear().commit();
        startHttp();
        sale("{\"identificacao\":\"A1\",\"valorTotal\":10}");
        DomainModelIntpos sale = store.getCurrentOperation();
        // Turned off before the status update, so the authorised sale counts as done at once.
        sale.setAguardarConfirmacao(false);
        store.updateStatus(sale, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
        service.processPendingTransactions();
        // Nothing is left in hashStore to send, yet the GET below still finds the result.
        assertTrue(store.hashStore.getAll().isEmpty());
        Map<?, ?> r = call("GET", "identificacao=A1", null);
        assertEquals(true, r.get("executada"));
        assertEquals("AUTORIZADA_ADIQUIRENTE", r.get("statusOperacao"));

        // a stopped service ends its schedulers
        running.startCommand(0, 1).destroy();
        assertTrue(service.historyExecutor.isShutdown() && service.connectionExecutor.isShutdown() && service.transactionExecutor.isShutdown());
    }

    /**
     * Checks that a reply has the refusal shape: executada true, statusTransacao "1" and the given
     * operator text.
     */
    static void assertRefused(String text, Map<?, ?> r) {
        assertEquals(true, r.get("executada"));
        assertEquals("1", r.get("statusTransacao"));
        assertEquals(text, r.get("textoEspecialOperador"));
    }

    /**
     * Formats the local time minus ageMillis as ddMMyyyyHHmmss, the first field of a handshake
     * line; 120_000 ms makes a stamp two minutes old.
     */
    String stampNow(long ageMillis) {
        return new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date(System.currentTimeMillis() - ageMillis));
    }

    @Test
    public void handshakeRefusesMalformedOrStaleLinesAndAnswersAGoodOneWithTheSignedStamp() throws Exception {
        // The handshake is signed for the serial "SERIAL-1", and operations go to a Controller on
        // the same store.
        socket = new SocketServer(port, new SignedStamp(terminal, "SERIAL-1"), new Controller(store, terminal.domain.activityLauncher));
        socket.start();
        assertTrue(socket.running);
        // The three refusals are a line with no separator, a fresh stamp with only two fields, and
        // a stale stamp with all three fields. Each gets one line starting with the expected
        // prefix, and then the connection is closed, so the next read is null.
        for (String[] refusal : new String[][]{{"sem separador", "Requisi"}, {stampNow(0) + ":x", "Acesso negado"}, {stampNow(120_000) + ":x:T", "Tempo de conex"}}) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                BufferedReader in = open(s, refusal[0]);
                assertTrue(in.readLine().startsWith(refusal[1]));
                assertNull(in.readLine());
            }
        }
        // Refused connections are never added to the client list.
        assertTrue(socket.clients.isEmpty());

        try (Socket s = new Socket("127.0.0.1", port)) {
            // A good line is a fresh stamp, a middle field and the client's token.
            BufferedReader in = open(s, stampNow(0) + ":x:TOKEN");
            // The reply is stamp, Base64 signature and serial, joined by colons; the stamp format
            // itself contains no colon.
            String[] stamp = in.readLine().split(":");
            assertEquals("SERIAL-1", stamp[2]);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            // The certificate comes from a PKCS12 keystore in the app's assets, opened with an
            // empty password; the signature over the stamp field is checked with SHA256withRSA.
            keys.load(RuntimeEnvironment.getApplication().getAssets().open("smartpos.p12"), new char[0]);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.getCertificate("security"));
            signature.update(stamp[0].getBytes(UTF_8));
            assertTrue(signature.verify(Base64.getDecoder().decode(stamp[1])));
            // The token from the handshake line is kept on the client that sent it.
            assertEquals("TOKEN", socket.clients.get(0).clientToken);

            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // The next line read is parsed as the operation's reply, so the ping leaves no line
            // ahead of it.
            out.println("ping");
            // valorTotal is sent as a string with a comma as the decimal mark.
            out.println("{\"identificacao\":\"S1\",\"header\":\"CRT\",\"valorTotal\":\"1,00\"}");
            DomainModelIntpos reply = new Gson().fromJson(in.readLine(), DomainModelIntpos.class);
            assertEquals(DomainModelStatusOperacao.RECEBIDA_POS, reply.getStatusOperacao());
            assertEquals("S1", store.getCurrentOperation().getIdentificacao());
        }
        // a client that hangs up is dropped
        for (int i = 0; i < 50 && !socket.clients.isEmpty(); i++) Thread.sleep(100);
        // The loop polls up to 50 × 100 ms = 5 s for the server to notice the closed socket and
        // drop the client.
        assertTrue(socket.clients.isEmpty());
    }

    static BufferedReader open(Socket s, String firstLine) throws Exception {
        // The 5 s read timeout makes a missing reply throw instead of hanging the test.
        s.setSoTimeout(5000);
        // With autoflush on, println sends the first line at once, before any reply is awaited.
        new PrintWriter(s.getOutputStream(), true).println(firstLine);
        return new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
    }
}
