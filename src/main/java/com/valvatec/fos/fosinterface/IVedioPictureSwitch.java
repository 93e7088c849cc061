package com.valvatec.fos.fosinterface;

/**
 * Told when the photo/video switch has been touched.
 */
public interface IVedioPictureSwitch {
    void touchListen();
}
