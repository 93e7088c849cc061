/*
 * Callback receiving a device's type code as a short.
 */
package com.valvatec.fos;

/**
 * 设备型号的回调
 *
 */
public interface DeviceTypeCallback {
  void deviceTypeCallback(short deviceType);
}
