/*
 * Wraps the terminal HTTP service so each call returns the parsed response body or throws a domain
 * exception. The public methods pass a lambda producing a Retrofit Response to runRequest.
 * runRequest logs through the shared LogForwarder and maps connection failures to
 * NetworkException. Other failures, non-2xx replies and missing bodies become ApiException. The
 * apiService field is built in the constructor from ClientApiFactory and can be replaced later
 * with setServiceConfig.
 */
package api2;

import br.com.mivivex.core.domain.model.ApiModelLicensa;
import br.com.mivivex.core.domain.model.ApiModelSessao;
import br.com.mivivex.core.domain.model.Executor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import api.TerminalApi;
import api.TerminalService;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import errors.ApiException;
import errors.NetworkException;

import lombok.SneakyThrows;

import network.ClientApiFactory;

import okhttp3.ResponseBody;

import retrofit2.Response;

import checkout.LogForwarder;

public final class ApiClient {
    public TerminalService apiService;
    public final LogForwarder logger;

    public final ApiModelSessao createSession(String cpfCnpj, String numeroSerie, String codigoAtivacao) {
        // The Object returned by runRequest is the response body, cast here; a body of another
        // type fails with ClassCastException.
        return (ApiModelSessao) runRequest(() -> apiService.activate(cpfCnpj, numeroSerie, codigoAtivacao));
    }

    public final List fetchList(String token) {
        return (List) runRequest(() -> requestList(token));
    }

    /**
     * Runs synchronously through execute(), blocking the calling thread until the reply arrives.
     */
    public final Response requestList(String token) throws IOException {
        return apiService.api.getPublicidade(token).execute();
    }

    public final void webService(String json, String token) {
        runRequest(() -> apiService.webService(json, token));
    }

    public final void updateCode(String codigoAtivacao, String token) {
        runRequest(() -> apiService.updateCode(codigoAtivacao, token));
    }

    /**
     * Like requestList, this blocks the calling thread while the license request completes.
     */
    public final Response requestLicense(String id) throws IOException {
        return apiService.api.getLicensa(id).execute();
    }

    public final ApiModelLicensa fetchLicense(String id) {
        return (ApiModelLicensa) runRequest(() -> requestLicense(id));
    }

    // Runs the request and turns connection and HTTP failures into NetworkException / ApiException
    @SneakyThrows
    public final Object runRequest(Executor block) {
        Response response;

        try {
            // Every exception from the lambda is caught below, so a raw IOException never leaves
            // this method.
            response = block.execute();
        } catch (UnknownHostException | SocketTimeoutException | ConnectException connectException) {
            // Host lookup failures, timeouts and refused connections become NetworkException,
            // separate from the ApiException used for every other failure.
            this.logger.log("ClientApi", connectException.getMessage());
            throw new NetworkException();

        } catch (Exception exception) {
            this.logger.log("ClientApi", exception.getMessage());
            throw new ApiException(exception.getMessage());
        }

        if (!response.isSuccessful()) {
            ResponseBody errorResponse = response.errorBody();
            // This default stays in place when the body has no mensagem field, so such replies
            // still throw with this text rather than reaching throwForStatus.
            String message = "Erro desconhecido";
            if (errorResponse == null) {
                this.logger.log("ClientApi", message);
                throw new ApiException(message);
            }

            try {
                Gson gson = new Gson();
                // string() consumes the error body, so it is read once here and parsed from the
                // local copy.
                String error = response.errorBody().string();

                if (!error.isEmpty()) {
                    JsonObject errorObject = gson.fromJson(error, JsonObject.class);

                    // get returns null only when the key is absent; a JSON null value instead
                    // reaches getAsString, which throws and lands in the generic catch below.
                    if (errorObject.get("mensagem") == null) {
                        this.logger.log("ClientApi", String.format("Mensagem não encontrada\n%s", error));
                    } else {
                        message = errorObject.get("mensagem").getAsString();
                    }

                    if (message != null && !message.isEmpty()) {
                        throw new ApiException(message);
                    }
                }

                // Reached only with an empty error body or an empty mensagem; for example, a 404
                // with no body ends as "Não encontrado".
                throwForStatus(response);
            } catch (ApiException exception) {
                // Rethrown unchanged so its specific message is not replaced by the generic one
                // from the next catch.
                this.logger.log("ClientApi", exception.message);
                throw exception;
            } catch (Exception exception) {
                this.logger.log("ClientApi", exception.getMessage());
                // Malformed JSON, a body that is not a JSON object, or a read failure all end here
                // with one generic message.
                throw new ApiException("Não foi possível ler a resposta do servidor");
            }
        }

        // A successful response without a body is treated as an error, so the void calls
        // (updateCode, webService, connect) also fail on an empty reply.
        if (response.body() == null) {
            String message = "Não houve resposta do servidor";
            this.logger.log("ClientApi", message);
            throw new ApiException(message);
        }

        return response.body();
    }

    /**
     * Never returns normally: unmapped codes such as 400 or 502 fall through to the generic
     * message on the last line.
     */
    public static void throwForStatus(Response response) throws ApiException {
        if (response.code() == 401)
            throw new ApiException("Não autorizado");

        if (response.code() == 403)
            throw new ApiException("Acesso negado");

        if (response.code() == 404)
            throw new ApiException("Não encontrado");

        if (response.code() == 500)
            throw new ApiException("Erro interno do servidor");

        if (response.code() == 503)
            throw new ApiException("Serviço indisponível");

        throw new ApiException("Não foi possível ler a resposta do servidor");
    }

    public final void setServiceConfig(TerminalApi api) {
        // Replaces the service that every later call reaches through the apiService field.
        this.apiService = new TerminalService(api);
    }

    public ApiClient(InputStream certificate, LogForwarder logger) {
        this.logger = logger;
        setServiceConfig(ClientApiFactory.createApi(certificate, logger));
    }

    public final void connect(String json, String token) {
        runRequest(() -> apiService.connect(json, token));
    }
}
