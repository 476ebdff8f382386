/*
 * Builds JSON request bodies and runs TerminalApi calls synchronously for connect, activation,
 * code update and the generic web-service endpoint. connect and webService forward JSON the caller
 * has already built, while activate and updateCode assemble theirs from a map with Gson. Each
 * method blocks the calling thread in execute() and returns the raw Response, leaving status
 * checks and body parsing to the caller.
 */
package api;

import com.google.gson.Gson;

import java.util.Objects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public final class TerminalService {

    public final TerminalApi api;

    public TerminalService(final TerminalApi api) {
        this.api = api;
    }

    /**
     * A network failure surfaces as IOException, while an HTTP error status still returns normally
     * as a Response whose isSuccessful() is false.
     */
    public final Response connect(final String json, final String token) throws IOException {
        final RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), json);
        return api.connect(body, token).execute();
    }
    public final Response activate(final String cpfCnpj, final String numeroSerie, final String codigoAtivacao) throws IOException {
        final Map<String, String> request = new HashMap<>();
        // Key names, including the uppercase CPFCNPJ, are sent exactly as written and must match
        // what the server reads.
        request.put("numeroSerie", numeroSerie);
        request.put("CPFCNPJ", cpfCnpj);
        request.put("codigoAtivacao", codigoAtivacao);
        final Gson gson = new Gson();
        final String json = gson.toJson(request);
        final RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), json);
        return api.activate(body).execute();
    }

    public final Response updateCode(final String codigoAtivacao, final String token) throws IOException {
        final Map<String, String> request = new HashMap<>();
        request.put("codigoAtivacao", codigoAtivacao);
        final Gson gson = new Gson();
        final String json = gson.toJson(request);
        final RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), json);
        return api.updateCode(body, token).execute();
    }

    public final Response webService(final String json, final String token) throws IOException {
        final RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), json);
        return api.webService(body, token).execute();
    }
}
