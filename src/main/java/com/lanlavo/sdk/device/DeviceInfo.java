/*
 * Holds what the SDK knows about one printer: names, address, firmware version, serial, density,
 * battery, power-off time, type and country. Getters substitute defaults when a field is unset
 * (null, empty or zero) and normalize values such as battery and type.
 */
package com.lanlavo.sdk.device;

import android.text.TextUtils;

import app.printer.bytes.ByteUtils;
import app.printer.core.bytes.DeviceTypes;
import app.printer.constants.PrinterConstants;
import app.printer.constants.Protocol;

import com.lanlavo.sdk.api.entity.BaseEntity;

public class DeviceInfo extends BaseEntity {
    private String devName, devAlias;// 设备名
    private String devMacAddress;// 设备地址
    private String devGuid;// 设备端uuid
    private byte[] devVersion;// 设备版本号
    private String devSN;       //设备序列号
    private int devDensity;     //设备默认浓度
    private int devBattery;     //设备电池电量
    private byte[] devPowerDownTime;    // 设备的关机时间，0为永不关机
    private String devType;
    private String devCountryName;

    public DeviceInfo(String devName, String devMacAddress, String devGuid) {
        this.devName = devName;
        this.devMacAddress = devMacAddress;
        this.devGuid = devGuid;
    }

    public DeviceInfo(String devName, String devMacAddress, String devGuid, String devAlias) {
        this.devName = devName;
        this.devMacAddress = devMacAddress;
        this.devGuid = devGuid;
        this.devAlias = devAlias;
    }

    public DeviceInfo(String devName, String devType) {
        this.devName = devName;
        this.devType = devType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevMacAddress() {
        return devMacAddress;
    }

    public void setDevMacAddress(String devMacAddress) {
        this.devMacAddress = devMacAddress;
    }

    public String getDevAlias() {
        // TextUtils.isEmpty treats null and "" alike, so an unset alias falls back to the device
        // name.
        if (TextUtils.isEmpty(devAlias)) {
            return devName;
        }
        return devAlias;
    }

    public void setDevAlias(String devAlias) {
        // Trimming means a blank alias is stored as "" and reads back as the name; a null argument
        // throws NullPointerException.
        this.devAlias = devAlias.trim();
    }

    public String getDevGuid() {
        return devGuid;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public String getDevVersionString() {
        return ByteUtils.toVersionString(getDevVersion());
    }

    public byte[] getDevVersion() {
        // An unset version falls back to the protocol default, which getDevVersionString then
        // formats as well.
        if (devVersion == null) {
            return Protocol.DEFAULT_VERSION;
        }
        return devVersion;
    }

    public void setDevVersion(byte[] devVersion) {
        this.devVersion = devVersion;
    }

    public String getDevSN() {
        // A missing serial is shown as a twelve-character placeholder.
        return TextUtils.isEmpty(devSN) ? "XXXXXXXXXXXX" : devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public int getDevDensity() {
        // Zero counts as unset here, so a stored 0 reads back as the printer default density.
        if (devDensity == 0) {
            return PrinterConstants.DEFAULT_DENSITY;
        }
        return devDensity;
    }

    public void setDevDensity(int devDensity) {
        this.devDensity = devDensity;
    }

    public int getDevBattery() {
        // Readings of 95 (0x5F) or more are reported as 100 (0x64): 97 gives 100, while 94 stays
        // 94.
        if (devBattery >= 0x5F) {
            return 0x64;
        }
        return devBattery;
    }

    public void setDevBattery(int devBattery) {
        this.devBattery = devBattery;
    }

    public byte[] getDevPowerDownTimeByte() {
        if (devPowerDownTime == null) {
            // With no stored value the default is 600, encoded as a two-byte short.
            return ByteUtils.shortToBytes(600);
        }
        return devPowerDownTime;
    }

    public int getDevPowerDownTimeInt(){
        // Decodes the first two bytes as unsigned, so the result lies in 0 to 65535.
        return ByteUtils.readUnsignedShort(getDevPowerDownTimeByte(), 0);
    }

    public String getDevPowerDownTime() {
        int time=getDevPowerDownTimeInt();
        // 0 means the device never powers off, shown as that text instead of a duration.
        if(time==0){
            return "永不关机";
        }
        // Integer division into minutes: 600 gives "10分钟", 90 gives "1分钟".
        return time/60+"分钟";
    }

    public void setDevPowerDownTime(byte[] devPowerDownTime) {
        this.devPowerDownTime = devPowerDownTime;
    }

    public void setDevPowerDownTime(int devPowerDownTime) {
        this.setDevPowerDownTime(ByteUtils.shortToBytes(devPowerDownTime));
    }

    public String getDevType() {
        if (TextUtils.isEmpty(devType)) {
            // With no explicit type, the type is looked up from the device name.
            return DeviceTypes.getTypeByName(devName);
        }
        return devType.toUpperCase();
    }

    public void setDevType(String devType) {
        // Stored upper-cased, matching what getDevType returns; a null argument throws
        // NullPointerException.
        this.devType = devType.toUpperCase();
    }

    public String getDevCountryName() {
        return devCountryName;
    }

    public void setDevCountryName(String devCountryName) {
        this.devCountryName = devCountryName;
    }
}
