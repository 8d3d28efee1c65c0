/*
 * Holds one geocoding result, made up of address components, geometry and type strings, and
 * derives place names from the address components. The three name helpers scan address_components
 * in order for the first component tagged "political", and each reads index 0, so the array must
 * be non-null and non-empty or they throw.
 */
package com.cyrinix.weather.model.gmaps;

public class ResultItemData {
    private AddressItemData[] address_components;
    private GeometryData geometry;
    private String[] types;

    public GeometryData getGeometry() {
        return geometry;
    }

    public void setGeometry(GeometryData geometry) {
        this.geometry = geometry;
    }

    public AddressItemData[] getAddress_components() {
        return address_components;
    }

    public void setAddress_components(AddressItemData[] address_components) {
        this.address_components = address_components;
    }

    /**
     * Returns the first component whose types contain "political". If a component with null types
     * is reached first, or if nothing matches, component 0 is returned instead. Example:
     * [street_number, locality(political), country(political)] gives the locality component.
     */
    public AddressItemData getFirstPolitical() {
        for (int i = 0; i < address_components.length; i++) {
            String[] types = address_components[i].getTypes();
            if (types == null)
                return address_components[0];
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals("political")) {
                    return address_components[i];
                }
            }
        }

        return address_components[0];
    }

    /**
     * Starts from component 0's long name, then finds the first political component at index i and
     * joins its long name with those of all later components, separated by spaces. Example: [route
     * "Main St", locality "Springfield"(political), country "US"(political), postal_code "12345"]
     * gives "Springfield US".
     */
    public String getTotalPolitical() {
        String strPolitical = address_components[0].getLong_name();
        for (int i = 0; i < address_components.length; i++) {
            String[] types = address_components[i].getTypes();
            if (types == null)
                return strPolitical;
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals("political")) {
                    strPolitical = address_components[i].getLong_name();
                    // A later component is skipped only when its first type is "postal_code", so
                    // every later component needs a non-null, non-empty types array.
                    for (int k = i + 1; k < address_components.length; k++) {
                        if (!address_components[k].getTypes()[0].equals("postal_code"))
                            strPolitical = strPolitical + " " + address_components[k].getLong_name();
                    }

                    return strPolitical;
                }
            }
        }

        return strPolitical;
    }

    /**
     * Works like getTotalPolitical but starts scanning at index 1, so component 0 is never chosen
     * even when it is political. Example: [locality "Springfield"(political), admin
     * "IL"(political), country "US"(political)] gives "IL US", and if nothing matches it falls
     * back to component 0's long name.
     */
    public String getParentPolitical() {
        String strPolitical = address_components[0].getLong_name();
        for (int i = 1; i < address_components.length; i++) {
            String[] types = address_components[i].getTypes();
            if (types == null)
                return strPolitical;
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals("political")) {
                    strPolitical = address_components[i].getLong_name();
                    for (int k = i + 1; k < address_components.length; k++) {
                        if (!address_components[k].getTypes()[0].equals("postal_code"))
                            strPolitical = strPolitical + " " + address_components[k].getLong_name();
                    }

                    return strPolitical;
                }
            }
        }

        return strPolitical;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }
}
