/*
 * A RecyclerView adapter that lists radar types, highlights the one whose type matches the current
 * selection, and reports taps to a RadarTypeSelector. It reads the caller's list directly, uses a
 * single item layout, and rebinds icon, background and text colour on every bind, so a recycled
 * row never keeps a stale highlight. setSelectedType changes the match and rebinds every row.
 */
package com.galvafen.live.weather.forecast.apps.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.models.radar.RadarType;
import com.galvafen.live.weather.forecast.apps.radar.dropmenu.RadarTypeSelector;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter {
    private List<RadarType> radarTypes;
    private Context context;
    /**
     * Compared with equalsIgnoreCase, so a selection of "RAIN" highlights a type "rain". A null
     * selection matches nothing, so no row is highlighted.
     */
    private String selectedType;
    private RadarTypeSelector listener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RadarTypeViewHolder) holder, position);
    }

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeSelector listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String type) {
        this.selectedType = type;
        // Rebinding every row is what removes the highlight from the previously selected item.
        notifyDataSetChanged();
    }

    public RadarTypeViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(view);
    }

    public void bindItem(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleText.setText(radarType.title);
        // Active rows get the iconActive image, the active background and black text. All others
        // get the plain icon and background with white text.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));

        }
        // The listener is replaced on each bind and captures the RadarType for this position, so a
        // recycled container reports the type it currently shows.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelected(radarType);
            }
        });

    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the viewType passed to onCreateViewHolder is always
        // 0.
        return 0;
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconView;
        ViewGroup containerView;

        /**
         * The ids below must exist in item_menu_drop; the container id is cast to ViewGroup
         * because it receives the background and click listener.
         */
        public RadarTypeViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) view.findViewById(R.id.iv_type_map_radar);
            containerView = (ViewGroup) view.findViewById(R.id.view_type_radar_item);
        }
    }

}
