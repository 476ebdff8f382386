/*
 * Builds the stamp that ServerController sends for this terminal. The current time as
 * ddMMyyyyHHmmss is signed with SHA256withRSA using the private key under "security", from the key
 * store that the operation context loads. The base64 signature and the terminal id are then
 * appended. operationContext is read on each call, so this only works after
 * DomainModule.initialize has run. Any failure is logged and gives "" instead of an exception.
 */
package checkout;

import app.error.AuthenticityException;
import app.payment.flow.OperationContext;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SignedStamp {

    public final Terminal terminal;
    public final String terminalId;

    // Builds "timestamp:signature:terminalId", signing the timestamp with the key stored as "security".
    public String buildSignedStamp() {
        try {
            final Date now = new Date();
            // Uses the default locale and time zone, so the prefix reflects the device clock.
            final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
            final String prefix = sdf.format(now);
            final OperationContext operationContext = terminal.domain.operationContext;

            String signature;
            try {
                final java.security.KeyStore ks = operationContext.keyStoreLoader.loadKeyStore();
                final PrivateKey key = (PrivateKey) ks.getKey("security", "".toCharArray());
                final Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initSign(key);
                sig.update(prefix.getBytes());
                final byte[] signed = sig.sign();
                signature = operationContext.encoder.encode(signed);
            } catch (UnrecoverableKeyException | KeyStoreException | SignatureException |
                     NoSuchAlgorithmException | InvalidKeyException e) {
                // Key-store and signature errors are logged with their stack trace and rethrown as
                // AuthenticityException. The outer catch turns that into a log line and a ""
                // result.
                operationContext.logger.logException(e);
                throw new AuthenticityException();
            }
            return prefix + ":" + signature + ":" + terminalId;
        } catch (Exception e) {
            log("i", e.getMessage());
        }
        return "";
    }

    /**
     * Writes through the external controller's error handler, the same one that logException
     * reports to.
     */
    public void log(String prefix, String message) {
        terminal.external.errorHandler.writeLog(prefix, message);
    }

    public SignedStamp(Terminal terminal, String terminalId) {
        this.terminal = terminal;
        this.terminalId = terminalId;
    }
}
