/*
 * Lists the two device kinds, Tv and Control, each with a name and an index; getName maps an index
 * back to its name and returns null when none match, such as 0.
 */
package com.tencent.common.logcfg;

/*
 * 设备类型
 *
 */
public enum DeviceType {

    Tv ("TV", 1),
    Control ("Control", 2);

    private String deviceType;       //设备类型名称
    private int index;             //设备编号

    DeviceType(String deviceType, int index) {
        this.deviceType = deviceType;
        this.index = index;
    }

    /**
     * 根据设备号获取设备类型信息
     */
    public static String getName(int index) {
        for (DeviceType c : DeviceType.values()) {
            if (c.getIndex() == index) {
                return c.deviceType;
            }
        }
        return null;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The setters change the shared enum constant, which every user of it then sees.
     */
    public void setDeviceType(String name) {
        this.deviceType = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
