package com.valvatec.fos.fosinterface;

/**
 * Called by RtspManagerThread about once a second.
 */
public interface IRtspTreadListen {
    void rtspConnectListen();
}
