/*
 * Activation calls: login with document, serial and code, then token registration.
 */
package contract;

import app.error.MessageException;

public interface AuthGateway {
    void login(String documento, String numeroSerie, String codigoAtivacao) throws MessageException;

    void registerToken(String json) throws MessageException;
}
