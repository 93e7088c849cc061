/*
 * Mutable holder of measurement settings exchanged with the native local-parameter calls.
 */
package com.stream.sdkcore;

public class CustomMeasureParam {
    public float emiss;
    public int emiss_type;
    public float distance;
    public float reflectT;
    public int humidity;
}
