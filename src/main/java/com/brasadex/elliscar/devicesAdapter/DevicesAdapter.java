package com.brasadex.elliscar.devicesAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;

import java.util.ArrayList;

/**
 * Rows of nearby beacons that can be picked; a tap on a row goes to the listener.
 */
public class DevicesAdapter extends RecyclerView.Adapter<DevicesViewHolder> {

    private final OnConnectClickedListener listener;
    private final ArrayList<ECBeacon> beacons = new ArrayList<>();

    public DevicesAdapter(OnConnectClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the list, so later changes to the caller's list show only after the next call.
     */
    public void setData(ArrayList<ECBeacon> data) {
        beacons.clear();
        beacons.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public DevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DevicesViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(DevicesViewHolder holder, int position) {
        holder.bindData(beacons.get(position));
    }

    @Override
    public int getItemCount() {
        return beacons.size();
    }
}
