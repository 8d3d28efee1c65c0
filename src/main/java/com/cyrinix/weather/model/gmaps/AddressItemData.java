package com.cyrinix.weather.model.gmaps;

/**
 * One part of a geocoded address, e.g. a district or a country, with its kinds in types.
 */
public class AddressItemData {
    private String long_name;
    private String short_name;
    private String[] types;

    public String getLong_name() {
        return long_name;
    }

    public String[] getTypes() {
        return types;
    }
}
