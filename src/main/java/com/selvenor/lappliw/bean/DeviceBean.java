/*
 * Holder of device and app identifiers, filled only through setters; nothing here reads the fields
 * back, and each field's name is kept exactly as written, underscores included.
 */
package com.selvenor.lappliw.bean;

public class DeviceBean {

    private String gaid;
    private String deviceManufacturer;
    private String phoneModel;
    private String android_id;
    private String deviceName;
    private String app_version_code;

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setApp_version_code(String app_version_code) {
        this.app_version_code = app_version_code;
    }
}
