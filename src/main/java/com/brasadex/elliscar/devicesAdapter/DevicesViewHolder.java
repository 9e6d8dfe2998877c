/*
 * Shows one beacon as a list row, with its major/minor pair and a signal-strength icon, and
 * reports taps on the connect view to the listener given at construction. The constructor binds
 * the row's views through ButterKnife. bindData must run before a tap, or the listener receives a
 * null beacon.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;

public class DevicesViewHolder extends RecyclerView.ViewHolder {


    private OnConnectClickedListener onConnectClickedListener;
    @BindView(R.id.check_box) CheckBox checkBox;
    @BindView(R.id.address) TextView address;
    @BindView(R.id.rssi) AppCompatImageView rssi;
    private ECBeacon beacon;

    /**
     * Toggles the check box when the layout has one, then reports the bound beacon and the adapter
     * position to the listener. The position is RecyclerView.NO_POSITION if the row has left the
     * adapter.
     */
    @OnClick(R.id.connect) void connect(){
        try {
            checkBox.setChecked(!checkBox.isChecked());

        }catch (Exception e){
            // the check box is optional in the layout; still report the click
        }
        onConnectClickedListener.onConnectClicked(beacon, getAdapterPosition());
    }

    public DevicesViewHolder(View itemView, OnConnectClickedListener listener) {
        super(itemView);
        this.onConnectClickedListener = listener;
        ButterKnife.bind(this, itemView);
    }

    public void bindData(ECBeacon beacon) {
        this.beacon = beacon;
        // The two values are joined with a slash, so 12 and 5 display as "12/5".
        address.setText(
                beacon.getBeaconMajor()+"/"+beacon.getBeaconMinor()
        );
        // The beacon picks the bar icon from its own RSSI and loads it with the image view's
        // context.
        rssi.setImageDrawable(beacon.getDrawableRSSIBars(rssi.getContext(), beacon.getRssi()));
    }
}
