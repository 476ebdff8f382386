// Stand-in for the me.dm7 barcode scanner's CameraWrapper (not served by any registry here): the
// scanner stand-in has no camera, so no wrapper is ever made; only the field callers read exists.
package me.dm7.barcodescanner.core;

import android.hardware.Camera;

public class CameraWrapper {

    public final Camera mCamera;

    private CameraWrapper(Camera camera) {
        this.mCamera = camera;
    }
}
