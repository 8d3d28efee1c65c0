/*
 * Plain bean for one alarm entry: an int type code matching one of the TYPE_ constants, two int
 * resource fields and a display name, each with a getter and setter.
 */
package com.cyrinix.weather.model;

public class AlarmData {
    /**
     * Type codes run from 1 to 6, so an unset type field, which defaults to 0, matches none of
     * them.
     */
    public static final int TYPE_TORNADO = 1; //토네토
    public static final int TYPE_RAIN = 2;//비
    public static final int TYPE_SNOW = 3;//눈
    public static final int TYPE_HURRICANE = 4;//강풍
    public static final int TYPE_THUNDER = 5;//천둥
    public static final int TYPE_FOG = 6;//안개

    private int resId;
    private int type;
    private int disResId;
    private String name;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDisResId() {
        return disResId;
    }

    public void setDisResId(int disResId) {
        this.disResId = disResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
