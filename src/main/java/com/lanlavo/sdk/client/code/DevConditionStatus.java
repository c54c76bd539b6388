/*
 * Integer codes for the printer's physical condition: 0 means normal, and negative values from -1
 * to -6 name low battery, drained battery, missing paper, overheating, open lid and cold.
 */
package com.lanlavo.sdk.client.code;

public final class DevConditionStatus {
    public final static int Device_Work_Normally = 0;          //设备状态正常
    public final static int Device_Low_Battery = -1;             //设备低电量
    public final static int Device_Almost_Power_Off = -2;        //设备电量已耗尽
    public final static int Device_Lack_Of_Paper = -3;           //设备缺纸
    public final static int Device_Over_Heat = -4;               //设备过热
    public final static int Device_Cap_Open = -5;               //设备上盖打开
    /**
     * The cold code is private, so code outside this class can only compare against its raw value
     * -6.
     */
    private final static int Device_Too_Cold = -6;                //设备过冷


    /**
     * The upper-case aliases carry the same values as the names above, so either spelling compares
     * equal.
     */
    @Deprecated
    public final static int DEVICE_WORK_NORMALLY = 0;          //设备状态正常
    @Deprecated
    public final static int DEVICE_LOW_BATTERY = -1;             //设备低电量
    @Deprecated
    public final static int DEVICE_ALMOST_POWER_OFF = -2;        //设备电量已耗尽
    @Deprecated
    public final static int DEVICE_LACK_OF_PAPER = -3;           //设备缺纸
    @Deprecated
    public final static int DEVICE_OVER_HEAT = -4;               //设备过热
    @Deprecated
    public final static int DEVICE_CAP_OPEN = -5;               //设备上盖打开
    @Deprecated
    private final static int DEVICE_TOO_COLD = -6;                //设备过冷

}
