package com.valvatec.fos.fosinterface;

/**
 * Reports of the RTSP link (RtspConnectManager) to the live view.
 */
public interface IRtspCallback {
    void rtspConnectStart();

    void rtspConnecting();

    void rtspConnectSucc();

    void rtspConnectFailed();

    void rtspConnectException();

    void wifiChanged();

    void WifiConnect517Succ();

    void refreshPallet(byte[] yData);

    void takePictureFinish(boolean isPictureOk);

    void battryChanged(int progress);
}
