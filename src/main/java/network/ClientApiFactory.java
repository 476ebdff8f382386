/*
 * Builds TerminalApi clients over OkHttp. createApi loads a PKCS12 client certificate for mutual
 * TLS, pairs it with the platform's default trust store, and passes the configured builder to
 * buildApi. buildApi adds timeouts, the base URL and Gson conversion, then creates the Retrofit
 * proxy. Every setup failure is logged through LogForwarder under the tag "ClientApiFactory" and
 * rethrown as a RuntimeException, so a bad certificate stops client creation instead of yielding a
 * partly configured client.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import api.TerminalApi;

import checkout.LogForwarder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ClientApiFactory {

    public static TerminalApi createApi(final InputStream certificate, final LogForwarder logForwarder) {
        // The same password both opens the keystore and unlocks its private keys in kmf.init, so
        // the certificate file must use one password for both.
        final String password = "";
        final char[] passArray = password.toCharArray();
        final KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
        } catch (final KeyStoreException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        try {
            // Reads the whole PKCS12 stream; a wrong password or a damaged file ends up as an
            // IOException here.
            keyStore.load(certificate, password.toCharArray());
        } catch (final IOException | NoSuchAlgorithmException | CertificateException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        final KeyManagerFactory kmf;
        final TrustManagerFactory tmFactory;
        final SSLContext sslContext;
        try {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        } catch (final NoSuchAlgorithmException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        try {
            kmf.init(keyStore, passArray);
        } catch (final KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        try {
            tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        } catch (final NoSuchAlgorithmException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        try {
            // Passing a null KeyStore makes the factory use the platform's default trusted CAs, so
            // the server is verified against system roots, not against the client certificate
            // file.
            tmFactory.init((KeyStore) null);
        } catch (final KeyStoreException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (final NoSuchAlgorithmException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        try {
            sslContext.init(kmf.getKeyManagers(), tmFactory.getTrustManagers(), null);
        } catch (final KeyManagementException e) {
            logForwarder.log("ClientApiFactory", e.getMessage());
            throw new RuntimeException(e);
        }
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // OkHttp needs the trust manager alongside the socket factory; the cast takes entry 0 of
        // the default factory's managers as the X509TrustManager.
        httpClient.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) tmFactory.getTrustManagers()[0]);
        return buildApi(httpClient);
    }

    /**
     * Only timeouts and Retrofit settings are added to the caller's builder, so any TLS setup
     * already on it, as from createApi, is kept.
     */
    public static TerminalApi buildApi(final OkHttpClient.Builder httpClient) {
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.writeTimeout(10, TimeUnit.SECONDS);
        // Reads may wait up to 60 seconds, while connecting and writing fail after 10.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(httpClient.build());
        // The base URL comes from the connecttef.baseUrl system property when it is set, otherwise
        // from the built-in default.
        builder.baseUrl(System.getProperty("connecttef.baseUrl", "https://service.example"));
        final Gson gson = (new GsonBuilder()).setLenient().create();
        final RxJava2CallAdapterFactory rxAdapter = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.addCallAdapterFactory(rxAdapter);
        final Retrofit retrofit = builder.build();
        return retrofit.create(TerminalApi.class);
    }
}
