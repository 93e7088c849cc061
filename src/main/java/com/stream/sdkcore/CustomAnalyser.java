package com.stream.sdkcore;

/**
 * Int fields; emiss is in thousandths, so 250 means 0.25, while CustomMeasureParam holds emiss as
 * a float.
 */
public class CustomAnalyser {
    public int show_type = 0;//模式类型 0：单点模式  1：线    2：区域
    public int emiss = 0;//Emiss参数 250代表0.25
    public int emiss_type = 0;//Emiss参数名称 0：Custom 1：Oil  2：Tires  3：Shiny Metal  4：Oxidized Metal  5：Glass
    public int tmax = 0;//温度上限报警
    public int tmin = 0;//温度下限报警
    public int tavg = 0;//平均温度报警
    public String name;//参数配置名称
    public int distance = 0;//测量距离
    public int humidity = 0;//测量湿度
    public int reflectT = 0;//反射温度
    public CustomPoint[] points;
    public int mark_type;//获取到的标记数据类型
    public int analyser_type;//编辑类型
    public int alarm_type = 0;//逻辑判断类型，0：OR  1：AND NOT
    public int alarm_maxt;//当逻辑判断类型为AND NOT时生效
    public int alarm_mint;
    public int alarm_avgt;
}
