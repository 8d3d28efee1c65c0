package com.cyrinix.weather.model;

/**
 * One weather alarm: its type (one of the AlarmData.TYPE_ constants) for the location at
 * allDataIndex in DataManager's list, and whether it is switched on.
 */
public class AlarmItemData {
    private int alarmType;
    private int allDataIndex;
    private boolean enable;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAllDataIndex() {
        return allDataIndex;
    }

    public void setAllDataIndex(int allDataIndex) {
        this.allDataIndex = allDataIndex;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
