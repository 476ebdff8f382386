/*
 * Declares the Retrofit endpoints of the terminal service. ClientApiFactory turns this interface
 * into a live client, and TerminalService wraps the POST calls with JSON bodies. Each method
 * returns an unexecuted Call, so nothing is sent until the caller runs it.
 */
package api;

import br.com.mivivex.core.domain.model.ApiModelLicensa;
import br.com.mivivex.core.domain.model.ApiModelPublicidade;
import br.com.mivivex.core.domain.model.ApiModelSessao;

import com.google.gson.JsonElement;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TerminalApi {

    /**
     * Every path starts with a slash, so it resolves from the root of the base URL's host rather
     * than below any path in that URL.
     */
    @GET("/api/v1/terminal/licensa")
    Call<ApiModelLicensa> getLicensa(@Header("authorization") String token);

    /**
     * Activation is the only call here that is sent without an authorization header.
     */
    @POST("/api/v1/terminal/ativar")
    Call<ApiModelSessao> activate(@Body RequestBody body);

    @POST("/api/v1/terminal/web-service")
    Call<JsonElement> webService(@Body RequestBody body, @Header("authorization") String token);

    @GET("/api/v1/terminal/publicidade")
    Call<List<ApiModelPublicidade>> getPublicidade(@Header("authorization") String token);

    @POST("/api/v1/terminal/conexao")
    Call<JsonElement> connect(@Body RequestBody body, @Header("authorization") String token);

    @POST("/api/v1/terminal/atualizar-codigo")
    Call<JsonElement> updateCode(@Body RequestBody body, @Header("authorization") String token);
}
