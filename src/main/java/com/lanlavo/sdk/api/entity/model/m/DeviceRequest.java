/*
 * A request that adds a printer's name, address, serial number, type and version to
 * BaseHttpRequest's content. These fields are filled only through the setters; nothing in this
 * class reads them back.
 */
package com.lanlavo.sdk.api.entity.model.m;

import com.lanlavo.sdk.api.entity.BaseHttpRequest;

public class DeviceRequest extends BaseHttpRequest {
    private String device_name;
    private String device_address;
    private String device_sn;
    private String device_type;
    private String device_version;

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }
}
