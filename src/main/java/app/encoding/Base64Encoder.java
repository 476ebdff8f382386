package app.encoding;

import android.util.Base64;

import contract.ErrorReporter;

public final class Base64Encoder implements ErrorReporter {
    // One line without breaks, as the stamp is sent as a single line.
    @Override
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
