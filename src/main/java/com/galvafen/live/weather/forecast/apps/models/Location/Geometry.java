/*
 * Wraps a Location the way the reply nests geometry.location; Address reads lat and lng through
 * it.
 */
package com.galvafen.live.weather.forecast.apps.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {

    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
