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

    public final ApiModelSessao createSession(String id, String sign, String pass) {
        return (ApiModelSessao) runRequest(() -> apiService.activate(id, sign, pass));
    }

    public final List fetchList(String id) {
        return (List) runRequest(() -> requestList(id));
    }

    public final Response requestList(String id) throws IOException {
        return apiService.api.getPublicidade(id).execute();
    }

    public final void removeSettings(String licenseId, String pos) {
        runRequest(() -> apiService.webService(licenseId, pos));
    }

    public final void saveSettings(String licenseId, String pos) {
        runRequest(() -> apiService.updateCode(licenseId, pos));
    }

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
            response = block.execute();
        } catch (UnknownHostException | SocketTimeoutException | ConnectException connectException) {
            String message = connectException.getMessage();
            this.logger.log("ClientApi", message);
            throw new NetworkException();

        } catch (Exception exception) {
            String message = exception.getMessage();
            this.logger.log("ClientApi", message);
            throw new ApiException(exception.getMessage());
        }

        // Every path in this branch throws, so only successful responses reach the body check
        // below.
        if (!response.isSuccessful()) {
            ResponseBody errorResponse = response.errorBody();
            String message = "Erro desconhecido";
            if (errorResponse == null) {
                this.logger.log("ClientApi", message);
                throw new ApiException(message);
            }

            try {
                Gson gson = new Gson();
                // errorBody() is read once here; string() consumes the stream, so it cannot be
                // read again later.
                String error = response.errorBody().string();

                if (!error.isEmpty()) {
                    JsonObject errorObject = gson.fromJson(error, JsonObject.class);

                    // With no "mensagem" field, message keeps "Erro desconhecido", which is
                    // non-empty and is thrown below. throwForStatus is reached only for an empty
                    // body or an empty "mensagem". Malformed JSON, or a JSON null "mensagem",
                    // falls to the generic catch.
                    if (errorObject.get("mensagem") == null) {
                        String errorFormatted = String.format("Mensagem não encontrada\n%s", error);
                        this.logger.log("ClientApi", errorFormatted);
                    } else {
                        message = errorObject.get("mensagem").getAsString();
                    }

                    if (message != null && !message.isEmpty()) {
                        throw new ApiException(message);
                    }
                }

                throwForStatus(response);
            } catch (ApiException exception) {
                this.logger.log("ClientApi", exception.message);
                throw exception;
            } catch (Exception exception) {
                String messageException = exception.getMessage();
                this.logger.log("ClientApi", messageException);
                throw new ApiException("Não foi possível ler a resposta do servidor");
            }
        }

        // A successful response without a body is treated as an error, so the void calls
        // (saveSettings, removeSettings, updateSettings) also fail on an empty reply.
        if (response.body() == null) {
            String message = "Não houve resposta do servidor";
            this.logger.log("ClientApi", message);
            throw new ApiException(message);
        }

        return response.body();
    }

    /**
     * Always throws. Codes not listed here get the generic read-failure message.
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
        this.apiService = new TerminalService(api);
    }

    public ApiClient(InputStream caverts, LogForwarder logger) {
        this.logger = logger;
        setServiceConfig(ClientApiFactory.createApi(caverts, logger));
    }

    public final void updateSettings(String licenseId, String pos) {
        runRequest(() -> apiService.connect(licenseId, pos));
    }
}
