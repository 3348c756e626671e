/*
 * A drop-down panel that shows the available radar types in a two-column grid and remembers the
 * choice in preferences. Construction runs init, which inflates the layout, loads the types and
 * saved selection, then builds the adapter; types must load first because the adapter takes both
 * the list and the selection. Taps come back from the adapter through onTypeSelected. When online,
 * that stores the type, moves the highlight and notifies the outer RadarTypeListener; offline it
 * only shows a toast.
 */
package com.galvafen.live.weather.forecast.apps.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.base.BaseFrameLayout;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.radar.RadarLayerUtils;
import com.galvafen.live.weather.forecast.apps.utils.radar.RadarTypeProvider;
import com.galvafen.live.weather.forecast.apps.models.radar.RadarType;
import com.galvafen.live.weather.forecast.apps.radar.RadarTypeListener;
import com.galvafen.live.weather.forecast.apps.radar.adapter.RadarTypeAdapter;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarMenuView extends BaseFrameLayout implements RadarTypeSelector {

    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private Context context;
    private List<RadarType> radarTypes = new ArrayList<>();
    /**
     * Replaced in loadTypes by the stored preference, or by the first provided type when none is
     * stored.
     */
    private String selectedType = RadarLayerUtils.DEFAULT_TYPE;
    private View contentView;
    private RadarTypeListener listener;

    public RadarMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        init();
    }

    public void init() {
        // Inflated without a parent and then added as this frame's only child, so the layout's
        // root becomes the menu content.
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(contentView);
        loadTypes();
        initView();
    }

    private void loadTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);
        // An empty stored value means no choice yet. The first provided type is taken and saved,
        // which requires the provider to return at least one type.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context,selectedType);
        }

    }

    @Override
    protected void initView() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onTypeSelected(RadarType type) {
        // Offline, the selection, the preference and the outer listener are all left unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        // The type is saved before the outer listener hears about it, so code reacting to the
        // callback reads the new value from preferences.
        PreferenceHelper.setRadarType(context,selectedType);
        adapter.setSelectedType(selectedType);
        this.listener.onTypeSelected(type);
    }
}
