/*
 * Supplies address search results to an AdapterView, one row per Address showing its formatted
 * text. Tapping a row reports its position to the listener. Row views are recycled, with their
 * child views cached in a ViewHolder stored as the row's tag.
 */
package com.galvafen.live.weather.forecast.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemClickListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private OnItemClickListener listener;

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, OnItemClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; its holder is stored as the tag
        // so later reuse skips the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout_* attributes on the layout's root are not
            // applied.
            rowview = layoutInflater.inflate(R.layout.item_search_location, null);
            viewHolder.addressText = (TextView) rowview.findViewById(R.id.tv_info_location_search);
            viewHolder.container = (LinearLayout) rowview.findViewById(R.id.ll_item_search);
            rowview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Address address = addresses.get(position);
        viewHolder.addressText.setText(address.getFormatted_address());

        // The listener is replaced on every call because a recycled row may now stand for a
        // different position.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, false);
            }
        });
        return rowview;
    }

    public class ViewHolder {
        TextView addressText;
        LinearLayout container;
    }
}
