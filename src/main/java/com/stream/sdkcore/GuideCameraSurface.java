package com.stream.sdkcore;

/**
 * What CustomMedia hands on to the app: stream states, frames and the data the native side asks
 * for (analysers, file parameters, measure parameters). States are 1 (started) or -1.
 */
public interface GuideCameraSurface {
    CustomAnalyser[] getCurrentAnalysers();

    CustomFileParam generateFileParam();

    void onY8CameraDataRecvStateChanged(int nState);

    void onY8CameraDataTreatStateChanged(int nState);

    String onSaveMeasureParamToFile(int temType);

    String onGetMeasureParamFromFile(int temType);

    void OnY16CameraDataTreatY16DataArrived(short[] arrTem, int roi1max, int roi1min, int roi2max, int roi2min, int roi3max,
                                            int roi3min, int roi4max, int roi4min, int line1max, int line1min, int line2max, int line2min,
                                            int line3max, int line3min, int line4max, int line4min, int point);

    void onY16CameraDataRecvStateChanged(int nStatus);

    void onY16CameraDataTreatStateChanged(int nStatus);

    void onPalletYuv(byte[] y, byte[] u, byte[] v);

    void onSlapFinish(boolean succ);
}
