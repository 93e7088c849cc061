package com.stream.sdkcore;

/**
 * Fields are named after EXIF tags; latitude and longitude are split into integer degrees and
 * minutes plus fractional seconds.
 */
public class CustomFileParam {
    //文件参数
    public String Copyright;
    public double GPSAltitude;
    public int GPSAltitudeRef;
    public int GPSInfo;
    public int GPSLatitudeD;
    public int GPSLatitudeM;
    public int GPSLatitudeRef;
    public double GPSLatitudeS;
    public int GPSLongitudeD;
    public int GPSLongitudeM;
    public int GPSLongitudeRef;
    public double GPSLongitudeS;
    public String GPSVersion ;
    public String Make;
    public String Model;
    public int Orientation;
    public int ResolutionUnit;
    public String Software;
    public int XResolution;
    public int YResolution;
    public String imageDescription;
    public String DateTime;
}
