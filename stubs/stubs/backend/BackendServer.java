// Stand-in for the vendor's backend REST API (/api/v1/terminal/...), which is not reachable here:
// a small working replacement on NanoHTTPD, plain Java, kept in memory. /ativar signs a terminal
// in and opens a session; /licensa is the licence server and refuses (403) whatever it is sent;
// the other endpoints need a session token. Files of an optional media folder are listed as
// adverts and served under /media/.
// Run: java -cp <classes and jars> stubs.backend.BackendServer <port> [mediaDir]
// Tests: new BackendServer(0, null).start(), getListeningPort(), stop().
package stubs.backend;

import app.validation.TextUtils;

import br.com.mivivex.core.domain.model.ApiModelPublicidade;
import br.com.mivivex.core.domain.model.ApiModelSessao;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendServer extends NanoHTTPD {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String PREFIX = "/api/v1/terminal/";

    /** What one activated terminal sent, by session token. */
    public static final class Session {
        public final String numeroSerie;
        public final String cpfCnpj;
        public volatile String codigoAtivacao;
        public final List<String> conexoes = new CopyOnWriteArrayList<>();
        public final List<String> operacoes = new CopyOnWriteArrayList<>();

        Session(String numeroSerie, String cpfCnpj, String codigoAtivacao) {
            this.numeroSerie = numeroSerie;
            this.cpfCnpj = cpfCnpj;
            this.codigoAtivacao = codigoAtivacao;
        }
    }

    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final File mediaDir;
    private final Gson gson = new Gson();

    /** Port 0 takes a free port; mediaDir may be null (no adverts). */
    public BackendServer(int port, File mediaDir) {
        super(port);
        this.mediaDir = mediaDir;
    }

    public static void main(String[] args) throws IOException {
        final BackendServer server = new BackendServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Backend stand-in listening on port " + server.getListeningPort());
    }

    @Override
    public Response serve(IHTTPSession request) {
        final String uri = request.getUri();
        final Method method = request.getMethod();
        try {
            // Read every body first: a refusal must not leave it on a kept-alive connection.
            final String body = method == Method.POST ? body(request) : null;
            if (method == Method.GET && uri.startsWith("/media/")) {
                return media(uri.substring("/media/".length()));
            }
            if (method == Method.POST && uri.equals(PREFIX + "ativar")) {
                return activate(body, "http://" + request.getHeaders().get("host"));
            }
            if (uri.equals(PREFIX + "licensa")) {
                return message(Response.Status.FORBIDDEN, "Licença não disponível para este terminal");
            }
            final boolean known = uri.equals(PREFIX + "publicidade") || uri.equals(PREFIX + "conexao")
                    || uri.equals(PREFIX + "atualizar-codigo") || uri.equals(PREFIX + "web-service");
            if (!known) {
                return message(Response.Status.NOT_FOUND, "Não encontrado");
            }
            final String token = request.getHeaders().get("authorization");
            final Session session = token == null ? null : sessions.get(token);
            if (session == null) {
                return message(Response.Status.UNAUTHORIZED, "Não autorizado");
            }
            if (method == Method.GET && uri.equals(PREFIX + "publicidade")) {
                return json(Response.Status.OK, adverts("http://" + request.getHeaders().get("host")));
            }
            if (method != Method.POST) {
                return message(Response.Status.NOT_FOUND, "Não encontrado");
            }
            if (uri.equals(PREFIX + "conexao")) {
                session.conexoes.add(gson.fromJson(body, JsonObject.class).toString());
            } else if (uri.equals(PREFIX + "atualizar-codigo")) {
                final String code = text(gson.fromJson(body, JsonObject.class), "codigoAtivacao");
                if (code.trim().isEmpty()) {
                    return message(Response.Status.BAD_REQUEST, "Código de ativação não informado");
                }
                session.codigoAtivacao = code;
            } else {
                session.operacoes.add(body);
            }
            return json(Response.Status.OK, new JsonObject());
        } catch (RuntimeException | IOException e) {
            return message(Response.Status.BAD_REQUEST, "Requisição inválida");
        }
    }

    /** Well-formed input (serial, CPF/CNPJ with valid check digits, code) opens a new session. */
    private Response activate(String body, String base) {
        final JsonObject input = gson.fromJson(body, JsonObject.class);
        final String serial = text(input, "numeroSerie");
        final String document = text(input, "CPFCNPJ");
        final String code = text(input, "codigoAtivacao");
        final int digits = TextUtils.digitsOnly(document).length();
        if (serial.trim().isEmpty() || code.trim().isEmpty()
                || (digits != 11 && digits != 14) || !TextUtils.isValidDocument(document)) {
            return message(Response.Status.BAD_REQUEST, "Dados de ativação inválidos");
        }
        final ApiModelSessao sessao = new ApiModelSessao();
        sessao.id = UUID.randomUUID().toString();
        sessao.key = UUID.randomUUID().toString().replace("-", "");
        sessao.token = UUID.randomUUID().toString().replace("-", "");
        sessao.url = base + "/" + sessao.id;
        sessions.put(sessao.token, new Session(serial, TextUtils.digitsOnly(document), code));
        return json(Response.Status.OK, sessao);
    }

    /** One advert per file of the media folder, in name order. */
    private List<ApiModelPublicidade> adverts(String base) throws UnsupportedEncodingException {
        final List<ApiModelPublicidade> adverts = new ArrayList<>();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        for (String name : mediaFiles()) {
            final ApiModelPublicidade advert = new ApiModelPublicidade();
            advert.id = name;
            advert.fileName = name;
            advert.url = base + "/media/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            advert.urlMiniatura = advert.url;
            advert.dataUpload = format.format(new Date(new File(mediaDir, name).lastModified()));
            adverts.add(advert);
        }
        return adverts;
    }

    private List<String> mediaFiles() {
        final List<String> names = new ArrayList<>();
        final File[] files = mediaDir == null ? null : mediaDir.listFiles(File::isFile);
        if (files != null) {
            for (File file : files) names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    private Response media(String name) throws IOException {
        if (!mediaFiles().contains(name)) {
            return message(Response.Status.NOT_FOUND, "Não encontrado");
        }
        final File file = new File(mediaDir, name);
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                new FileInputStream(file), file.length());
    }

    private static String body(IHTTPSession request) throws IOException {
        final String length = request.getHeaders().get("content-length");
        final byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(request.getInputStream()).readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The member as text; "" when absent or JSON null. */
    private static String text(JsonObject object, String member) {
        final JsonElement element = object.get(member);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, JSON, gson.toJson(body));
    }

    private Response message(Response.Status status, String text) {
        final JsonObject body = new JsonObject();
        body.addProperty("mensagem", text);
        return json(status, body);
    }
}
