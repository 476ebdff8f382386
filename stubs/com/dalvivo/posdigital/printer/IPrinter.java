// Stand-in for the POS device SDK's printer interface (not served by any registry here; the
// callers never name its type): the page printer of the PosDigital stand-in.
package com.dalvivo.posdigital.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface IPrinter {

    void init() throws RemoteException;

    void addImageBitmap(int align, Bitmap bitmap) throws RemoteException;

    void print(IPrinterCallback callback) throws RemoteException;
}
