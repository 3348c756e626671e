/*
 * Builds the radar page's layer picker list with one RadarType per RadarMetric, in enum order, so
 * RAIN, the default layer, comes first. Each entry's type is the constant's name, which
 * RadarLayerUtils matches back case-insensitively.
 */
package com.galvafen.live.weather.forecast.apps.utils.radar;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeProvider {

    /**
     * One entry per layer, the default layer first.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        for (RadarLayerUtils.RadarMetric metric : RadarLayerUtils.RadarMetric.values()) {
            RadarType radarType = new RadarType();
            radarType.type = metric.toString();
            // The title comes from the same name stored as type, so it always matches the layer
            // that type selects.
            radarType.title = RadarLayerUtils.getTypeTitle(context, radarType.type);
            radarType.icon = R.drawable.ic_radar_type;
            radarType.iconActive = R.drawable.ic_radar_type_active;
            radarTypes.add(radarType);
        }
        return radarTypes;
    }
}
