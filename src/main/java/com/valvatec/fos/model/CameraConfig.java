package com.valvatec.fos.model;

/**
 * The camera's sensor resolution from its product_type: 1 is the 384x288 model, any other value
 * the 640x480 one (the default before the device has answered).
 */
public class CameraConfig {
    private int cameraWidth;
    private int cameraHight;

    public CameraConfig(int productType) {
        if (productType == 1) {
            cameraWidth = 384;
            cameraHight = 288;
        } else {
            cameraWidth = 640;
            cameraHight = 480;
        }
    }

    public int getCameraWidth() {
        return cameraWidth;
    }

    public int getCameraHight() {
        return cameraHight;
    }
}
