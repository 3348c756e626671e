/*
 * Lists saved addresses in a RecyclerView that works in two modes. In normal mode each row shows a
 * delete button, and tapping the row forwards its position to the click listener. In selection
 * mode the delete buttons are hidden, and a tap toggles the row's formatted address in a selection
 * list that drives row highlighting. Deletion goes through a confirmation dialog, then removes
 * either the tapped address from both the list and storage, or every selected address from
 * storage. Either deletion path ends by calling OnDataChangedListener.
 */
package com.galvafen.live.weather.forecast.apps.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.Preference;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    private Context context;
    private boolean selectionMode = false;
    /**
     * Selection stores formatted address strings rather than positions, so rows whose text is
     * equal are selected and highlighted together.
     */
    private List<String> selectedAddresses;
    private ArrayList<Address> addresses = new ArrayList<>();
    public interface OnDataChangedListener {
        public void onDataChanged();
    }
    private OnItemClickListener itemClickListener;
    private OnDataChangedListener listener;

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode, OnItemClickListener itemClickListener, OnDataChangedListener listener) {
        selectedAddresses = new ArrayList<>();
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the reference, so later toggles and clears act directly on the caller's list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction empties the selection and rebinds all rows, so the delete
     * buttons and highlights match the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public ViewHolder(View v) {
            super(v);
            addressText = (TextView) v.findViewById(R.id.tvInfoLocation);
            deleteButton = (ImageView) v.findViewById(R.id.ivDelete);
            container = (LinearLayout) v.findViewById(R.id.ll_my_location);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View views = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(views);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Reset to transparent first because holders are reused; without it, a recycled row could
        // keep the highlight of the address it showed before.
        viewHolder.container.setBackgroundColor(Color.parseColor("#00000000"));

        if(selectionMode) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            if(selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                viewHolder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        viewHolder.addressText.setText(addresses.get(position).getFormatted_address());

        // Both listeners are reattached on every bind so they capture this row's current position.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time, not at bind time.
                if(selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    itemClickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    /**
     * The contains check keeps an address from being added twice; a second toggle removes it
     * again. Every row is then rebound so highlights follow the change.
     */
    private void toggleSelection(String formatted_address) {
        if(selectedAddresses.contains(formatted_address)) {
            selectedAddresses.remove(formatted_address);
        } else {
            selectedAddresses.add(formatted_address);
        }
        notifyDataSetChanged();
    }

    /**
     * Which deletion runs is decided when the confirm button is pressed, based on the mode at that
     * moment.
     */
    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);

        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(selectionMode) {
                    deleteSelected();
                } else {
                    deleteAddress(position);
                }
            }
        });
        // Cancel does nothing beyond the dismissal that AlertDialog buttons perform on click.
        builder.setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> ignoreClick(dialog, which));
        builder.show();
    }

    private void deleteSelected() {
        for(int i = 0; i < selectedAddresses.size(); i++){
            // Each selected address is removed from storage by its text, not by its index.
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        // After the storage removals the selection is emptied and the listener is told the data
        // changed.
        selectedAddresses.clear();
        listener.onDataChanged();
    }

    /**
     * Removes the same index from the in-memory list and from storage, so it depends on both
     * holding addresses in the same order.
     */
    private void deleteAddress(int position) {
        try {
            addresses.remove(position);
            Preference.removeDataBase(context, position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound so their click handlers capture the shifted
            // positions. For example, removing row 1 of 4 rebinds the former rows 2 and 3 as rows
            // 1 and 2.
            notifyItemRangeChanged(position, addresses.size());
            listener.onDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void ignoreClick(DialogInterface dialog, int which) {

    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
