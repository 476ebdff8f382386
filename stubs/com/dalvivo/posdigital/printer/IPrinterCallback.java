// Stand-in for the POS device SDK's printer callback (not served by any registry here): what the
// PosDigital stand-in's printer reports to after each page.
package com.dalvivo.posdigital.printer;

import android.os.RemoteException;

public interface IPrinterCallback {

    void onSuccess() throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class Stub implements IPrinterCallback {
    }
}
