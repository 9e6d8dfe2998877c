/*
 * Shows saved beacons as RecyclerView rows with vehicle details, signal bars, a last-seen label
 * and an expandable detail section. setData replaces the list and rebinds every row. bindData on
 * the row holder fills its views, chooses which delete and edit actions respond, and starts or
 * stops a LastSeenAnimationThread on the row's label. A map from beacon to running animation is
 * shared by all holders, so an animation follows its beacon between rows and is interrupted when
 * the beacon leaves the list or the list detaches. Row taps open vehicle info or tools, fetch the
 * last parked position, or toggle expansion.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.devicesAdapter.accelerometor.OnRemoveBeaconListener;
import com.brasadex.elliscar.model.beaconModel.LastPositionRequest;
import com.brasadex.elliscar.model.beaconModel.LastPositionResponse;
import com.brasadex.elliscar.model.beaconModel.LastSeenAnimationThread;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.ui.Tools.ToolsActivity;
import com.brasadex.elliscar.ui.common.BaseActivity;
import com.brasadex.elliscar.ui.common.CustomToolbarActivity;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedBeaconsAdapter extends RecyclerView.Adapter<SelectedBeaconsAdapter.SelectedBeaconsVH> {
    OnRemoveBeaconListener onRemoveBeaconListener;
    OnNewVehicleAddedListener onNewVehicleAddedListener;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row is created.
     * Holders use it for resources, the telephony service and starting activities.
     */
    private Context context;
    /**
     * Owned by the adapter: setData copies the caller's items into this list and does not keep the
     * caller's list.
     */
    private ArrayList<ECBeacon> data = new ArrayList<>();
    /**
     * Holders read this adapter field directly and notify it before a row expands or collapses.
     */
    private OnExpanded onExpanded;
    /**
     * Working copy of the stored saved-beacon set. It is reloaded on each expand or collapse and
     * then written back.
     */
    private HashSet<ECBeacon> savedBeacons = new HashSet<>();
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Used as the log tag and also as the tag of the Volley last-position request.
     */
    private final String TAG = getClass().getSimpleName();
    // Running "last seen" animations, keyed by the beacon they belong to
    private HashMap<ECBeacon, Runnable> lastSeenAnimationsByBeacon = new HashMap<>();

    public SelectedBeaconsAdapter(OnRemoveBeaconListener onRemoveBeaconListener, OnExpanded onExpanded, OnNewVehicleAddedListener onNewVehicleAddedListener) {
        this.onRemoveBeaconListener = onRemoveBeaconListener;
        this.onExpanded = onExpanded;
        this.onNewVehicleAddedListener = onNewVehicleAddedListener;
    }

    @Override
    public SelectedBeaconsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before the holder is built, because the holder's constructor already reads
        // context for a colour.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_saved_beacon, parent, false);
        return new SelectedBeaconsVH(view, onRemoveBeaconListener, onExpanded, onNewVehicleAddedListener);
    }

    @Override
    public void onBindViewHolder(SelectedBeaconsVH holder, final int position) {
        // Rows are reused, so bindData has to reset every view it touches for the new beacon.
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ArrayList<ECBeacon> newData) {
        // No row binds a beacon that is no longer listed, so its animation is stopped here.
        for (ECBeacon beacon : data) {
            // contains depends on ECBeacon.equals, and so does the map lookup. A beacon that is
            // still listed keeps its running animation through the refresh.
            if (!newData.contains(beacon) && lastSeenAnimationsByBeacon.containsKey(beacon)) {
                ((LastSeenAnimationThread) lastSeenAnimationsByBeacon.remove(beacon)).interrupt();
            }
        }
        data.clear();
        data.addAll(newData);
        // A full refresh rebinds every visible row. That rebind is where animations for
        // still-connected beacons are kept or started.
        notifyDataSetChanged();
    }

    /**
     * The rows go with the list, so their animations are stopped; binding them again restarts
     * them.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (Runnable animation : lastSeenAnimationsByBeacon.values()) {
            ((LastSeenAnimationThread) animation).interrupt();
        }
        // Holders may still point at the interrupted threads. On their next bind those no longer
        // match the map, so they are dropped and fresh threads are started.
        lastSeenAnimationsByBeacon.clear();
    }

    /**
     * One row. It keeps the beacon last bound and the animation it started, and it uses the
     * adapter's context, listeners and animation map.
     */
    class SelectedBeaconsVH extends RecyclerView.ViewHolder {

        @BindView(R.id.arrow)
        ImageView arrow;
        @BindView(R.id.saved_signal)
        AppCompatImageView rssi;
        @BindView(R.id.connected)
        TextView connected;
        @BindView(R.id.connect)
        LinearLayout connect;
        @BindView(R.id.viewToCollapse)
        View viewToCollapse;
        @BindView(R.id.minor)
        TextView minor;
        @BindView(R.id.major)
        TextView major;
        @BindView(R.id.dumbText1)
        TextView dumbText1;
        @BindView(R.id.dumbText2)
        TextView dumbText2;
        @BindView(R.id.dumbText3)
        TextView dumbText3;
        @BindView(R.id.dumbText4)
        TextView dumbText4;
        @BindView(R.id.dumbText5)
        TextView dumbText5;
        @BindView(R.id.dumbText6)
        TextView dumbText6;
        @BindView(R.id.dumbText7)
        TextView dumbText7;
        @BindView(R.id.last_connected)
        TextView lastConnected;
        @BindView(R.id.model)
        TextView model;
        @BindView(R.id.make)
        TextView make;
        @BindView(R.id.country)
        TextView country;
        @BindView(R.id.plate)
        TextView plate;
        @BindView(R.id.makeLogo)
        ImageView makeLogo;
        @BindView(R.id.remove_beacon)
        AppCompatImageView removeBeacon;
        @BindView(R.id.remove_beacon_layout)
        LinearLayout remove_beacon_layout;
        @BindView(R.id.edit_vehicle_layout)
        LinearLayout edit_vehicle_layout;
        @BindView(R.id.edit_vehicle)
        AppCompatImageView edit_vehicle;
        @BindView(R.id.vehicle_info)
        AppCompatImageView vehicleInfoIcon;
        @BindView(R.id.scan_title)
        TextView scanTitle;
        private OnRemoveBeaconListener onRemoveBeaconListener;
        private OnNewVehicleAddedListener onNewVehicleAddedListener;
        /**
         * Click handlers read this at click time, so they always act on the beacon the row
         * currently shows.
         */
        private ECBeacon ecBeacon;
        // The animation currently writing into this row's lastConnected label, if any
        private LastSeenAnimationThread animationThread;

        @OnClick(R.id.vehicle_info_layout)
        void onVehicleInfoClicked() {
            context.startActivity(new Intent(context, VehicleInfo.class).putExtra("vehicleTypeID",String.valueOf(ecBeacon.getVehicleTypeID())));
        }


        @OnClick(R.id.parking_layout)
        void showLastPosition() {
            // The beacon is identified as major/minor; for example, major 12 and minor 7 give
            // "12/7". The user id and password come from the session manager of the hosting
            // BaseActivity, so the row must sit inside one.
            LastPositionRequest request = new LastPositionRequest(((BaseActivity) itemView.getContext()).getSessionManager().getUserID(), ((BaseActivity) itemView.getContext()).getSessionManager().getPassword(), ecBeacon.getBeaconMajor() + "/" + ecBeacon.getBeaconMinor(), new ParkingListener(), new ParkingErrorListener());
            App.getInstance().getVolleyProvider().addRequest(request, TAG);
            // Whichever listener handles the reply turns progress off again.
            startLoadingAnimation();
        }

        @OnClick(R.id.scan_layout)
        void goToToolsActivity() {
            getCustomToolbarActivity().startActivity(new Intent(getCustomToolbarActivity(), ToolsActivity.class)
                    .putExtra("beaconMajor", String.valueOf(ecBeacon.getBeaconMajor()))
                    .putExtra("beaconMinor", String.valueOf(ecBeacon.getBeaconMinor())));
        }

        public void startLoadingAnimation() {
            CustomToolbarActivity activity = getCustomToolbarActivity();
            if (activity != null) {
                activity.setProgress(true);
            }
        }

        public void stopLoadingAnimation() {
            CustomToolbarActivity activity = getCustomToolbarActivity();
            if (activity != null) {
                activity.setProgress(false);
            }
        }

        /**
         * Returns null when the row's context is not a CustomToolbarActivity; the progress helpers
         * then do nothing.
         */
        public CustomToolbarActivity getCustomToolbarActivity() {
            Activity activity = (Activity) itemView.getContext();
            if (activity != null && activity instanceof CustomToolbarActivity)
                return (CustomToolbarActivity) activity;
            return null;
        }

        /**
         * Loads the first entry of the fonts array from the fonts/ asset folder; getFontBold loads
         * the second entry the same way. Both need the row to sit inside a CustomToolbarActivity.
         */
        private Typeface getFont() {
            String[] fonts = getCustomToolbarActivity().getResources().getStringArray(R.array.fonts);
            return Typeface.createFromAsset(getCustomToolbarActivity().getAssets(), FONTS_FOLDER + fonts[0]);
        }

        private Typeface getFontBold() {
            String[] fonts = getCustomToolbarActivity().getResources().getStringArray(R.array.fonts);
            return Typeface.createFromAsset(getCustomToolbarActivity().getAssets(), FONTS_FOLDER + fonts[1]);
        }


        /**
         * Toggles the row and keeps three places in step: the onExpanded listener, the bound
         * ECBeacon and the stored saved-beacon list. The whole list is serialized with Gson under
         * list_of_saved_beacons after its matching entry gets the same flag. The arrow turns to
         * 180 degrees when open and 0 when closed.
         */
        @OnClick(R.id.expand)
        void expandCollapse() {
            if (ecBeacon.isExpanded()) {
                LogUtils.LOGD(TAG, "ExpandOrCollpase... COLLAPSE!");
                onExpanded.onExpanded(ecBeacon, false);
                collapse(viewToCollapse);
                ecBeacon.setExpanded(false);
                // The stored beacons are separate objects from the bound one, so the flag is
                // copied onto the entry that matches by equals. If none matches, the list is
                // written back unchanged.
                savedBeacons = SharedPreferencesUtils.getSavedBeacons();
                for (ECBeacon savedBeacon : savedBeacons) {
                    if (ecBeacon.equals(savedBeacon)) {
                        savedBeacon.setExpanded(false);
                        break;
                    }
                }
                arrow.setRotation(0);
                SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
            } else {
                LogUtils.LOGD(TAG, "ExpandOrCollpase... EXPAND!");
                onExpanded.onExpanded(ecBeacon, true);
                expand(viewToCollapse);
                ecBeacon.setExpanded(true);
                savedBeacons = SharedPreferencesUtils.getSavedBeacons();
                for (ECBeacon savedBeacon : savedBeacons) {
                    if (ecBeacon.equals(savedBeacon)) {
                        savedBeacon.setExpanded(true);
                        break;
                    }
                }
                arrow.setRotation(180);
                SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
            }

        }

        /**
         * Views are bound first because the typeface and tint calls below use the bound fields.
         */
        public SelectedBeaconsVH(View itemView, OnRemoveBeaconListener onRemoveBeaconListener, OnExpanded onExpandedListener, OnNewVehicleAddedListener onNewVehicleAddedListener) {
            super(itemView);
            this.onRemoveBeaconListener = onRemoveBeaconListener;
            this.onNewVehicleAddedListener = onNewVehicleAddedListener;
            ButterKnife.bind(this, itemView);
            model.setTypeface(getFont());
            make.setTypeface(getFontBold());
            plate.setTypeface(getFontBold());
            connected.setTypeface(getFont());
            dumbText1.setTypeface(getFont());
            dumbText2.setTypeface(getFont());
            dumbText3.setTypeface(getFont());
            dumbText4.setTypeface(getFont());
            dumbText5.setTypeface(getFont());
            dumbText6.setTypeface(getFont());
            dumbText7.setTypeface(getFont());
            scanTitle.setTypeface(getFont());
            lastConnected.setTypeface(getFont());
            major.setTypeface(getFont());
            minor.setTypeface(getFont());
            vehicleInfoIcon.setColorFilter(context.getResources().getColor(R.color.aviva_wl_blue));
        }

        /**
         * Refreshes every view from the given beacon, because the holder may have shown a
         * different beacon before.
         */
        public void bindData(ECBeacon ecBeacon) {
            this.ecBeacon = ecBeacon;
            major.setText(String.valueOf(ecBeacon.getBeaconMajor()));
            minor.setText(String.valueOf(ecBeacon.getBeaconMinor()));
            model.setText(ecBeacon.getModel());
            make.setText(ecBeacon.getMake());
            plate.setText(ecBeacon.getLicencePlate());
            country.setText(getCountry());

            // With no icon path the logo is cleared, so a reused row does not keep another make's
            // logo.
            if (ecBeacon.getIconPath() != null) {
                makeLogo.setImageBitmap(ImageUtils.loadIcon(ecBeacon.getMake(), ecBeacon.getIconPath()).getIcon());
            } else {
                makeLogo.setImageResource(0);
            }
            // The pattern kk gives hours from 1 to 24, so a time just after midnight reads
            // 24:00:05 rather than 00:00:05.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy, kk:mm:ss");
            String dateTextOnline = dateFormat.format(new Date(ecBeacon.getLastTimeSeen()));
            lastConnected.setText(dateTextOnline);
            LogUtils.LOGD(TAG, "currentBeacon in bindData = " + ecBeacon);
            // A zero timestamp is treated as never seen. The replacement text is used only in the
            // branch further down.
            if (ecBeacon.getLastTimeSeen() == 0) {
                dateTextOnline = itemView.getContext().getResources().getString(R.string.never);
            }
            // One animation per connected beacon runs, on the row currently showing it; an
            // animation left on this row by another beacon is stopped. Once the beacon is
            // disconnected, that animation is interrupted and
            // dropped. The label keeps the date set above in that case; the "never" text is only
            // applied when no animation was running.
            if (animationThread != null && lastSeenAnimationsByBeacon.get(ecBeacon) != animationThread) {
                // Example: this row last showed connected beacon A and is now bound to B. The map
                // holds this thread under A, not B, so the thread is stopped and A's entry is
                // dropped through values().remove.
                animationThread.interrupt();
                lastSeenAnimationsByBeacon.values().remove(animationThread);
                animationThread = null;
            }
            if (ecBeacon.isConnected()) {
                // Rebinding the same connected beacon keeps its running thread, because the check
                // above left animationThread set.
                if (animationThread == null) {
                    Runnable previousThread = lastSeenAnimationsByBeacon.get(ecBeacon);
                    // Another row may still be running this beacon's animation. Stopping it keeps
                    // a single thread per beacon writing into a label.
                    if (previousThread != null) {
                        ((LastSeenAnimationThread) previousThread).interrupt();
                    }
                    LastSeenAnimationThread lastSeenAnimationThread = new LastSeenAnimationThread(lastConnected);
                    lastSeenAnimationsByBeacon.put(ecBeacon, lastSeenAnimationThread);
                    lastSeenAnimationThread.start();
                    animationThread = lastSeenAnimationThread;
                }
            } else {
                if (lastSeenAnimationsByBeacon.containsKey(ecBeacon)) {
                    LastSeenAnimationThread lastSeenAnimationThread = (LastSeenAnimationThread) lastSeenAnimationsByBeacon.get(ecBeacon);
                    lastSeenAnimationThread.interrupt();
                    lastSeenAnimationsByBeacon.remove(ecBeacon);
                    animationThread = null;
                } else {
                    lastConnected.setText(dateTextOnline);
                }
            }

            // INVISIBLE rather than GONE, so the label keeps its space and the row layout does not
            // shift.
            if (!ecBeacon.isConnected()) {
                connected.setVisibility(View.INVISIBLE);
            } else {
                connected.setVisibility(View.VISIBLE);
            }
            rssi.setImageDrawable(ecBeacon.getDrawableRSSIBars(context, ecBeacon.getRssi()));
            // Deletable beacons get tinted icons and working remove and edit actions. Others get
            // grey icons and listeners that only log. Either way, the listeners replace any a
            // previous beacon left on this reused row.
            if (ecBeacon.isDeletable()) {
                Drawable wrappedRemoveDrawable = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.ic_delete));
                DrawableCompat.setTint(wrappedRemoveDrawable, context.getResources().getColor(R.color.aviva_wl_blue));
                removeBeacon.setBackgroundDrawable(wrappedRemoveDrawable);
                remove_beacon_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads ecBeacon at click time, so it reports the beacon bound now, even
                        // after a rebind.
                        onRemoveBeaconListener.onRemoveClickListener(SelectedBeaconsVH.this.ecBeacon, itemView);
                    }
                });
                edit_vehicle.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.aviva_wl_blue));
                edit_vehicle_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the platform FragmentManager, which requires context to be an
                        // Activity.
                        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                        AddVehicleDialogFragment addVehicleDialogFragment = new AddVehicleDialogFragment();
                        addVehicleDialogFragment.showDialog(fragmentManager, SelectedBeaconsVH.this.ecBeacon, onNewVehicleAddedListener);
                    }
                });

            } else {
                Drawable wrappedRemoveDrawable = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.ic_delete));
                DrawableCompat.setTint(wrappedRemoveDrawable, context.getResources().getColor(R.color.aviva_light_gray));
                removeBeacon.setBackgroundDrawable(wrappedRemoveDrawable);
                remove_beacon_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.LOGD(TAG, "Cannot remove this beacon !");
                    }
                });
                edit_vehicle.setColorFilter(ContextCompat.getColor(itemView.getContext(), android.R.color.darker_gray));
                edit_vehicle_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.LOGD(TAG, "Cannot remove this beacon !");
                    }
                });
            }
            // Visibility and arrow rotation are restored from the beacon's flag, because a reused
            // row may still show another beacon's state.
            viewToCollapse.setVisibility(ecBeacon.isExpanded() ? View.VISIBLE : View.GONE);
            if (ecBeacon.isExpanded()) {
                arrow.setRotation(180);
            } else {
                arrow.setRotation(0);
            }
        }

        /**
         * Measures the section at the parent's inner width with no height limit, then fixes its
         * layout height to the measured value. Example: a parent 1080 wide with 32 padding on each
         * side measures it at 1016 wide.
         */
        public void expand(final View view) {
            LogUtils.LOGD(TAG, "Expanding !");
            View parent = (View) view.getParent();
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = view.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = targetHeight;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
            view.requestLayout();
        }

        /**
         * Hides the section first, then sets its layout height to the height from its last
         * measurement. While GONE it takes no space either way.
         */
        public void collapse(View view) {
            LogUtils.LOGD(TAG, "Collapsing! !");
            view.setVisibility(View.GONE);

            final int initialHeight = view.getMeasuredHeight();

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = initialHeight;
            view.setLayoutParams(layoutParams);
            view.requestLayout();

        }

        /**
         * Returns the first letter of the SIM country code in upper case; for example, "de" gives
         * "D". Any failure ends in the fallback "W", including a missing service or a null or
         * empty code, where substring throws.
         */
        public String getCountry() {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getSimCountryIso().toUpperCase().substring(0, 1);
            } catch (Exception e) {

            }
            return "W";
        }

        /**
         * Parses the reply as a JSONObject to reject malformed text, then with Gson into
         * LastPositionResponse. On success it opens a view intent for a map at the returned
         * latitude and longitude.
         */
        private class ParkingListener implements Response.Listener<String> {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LastPositionResponse serverResponse = new Gson().fromJson(jsonObject.toString(), LastPositionResponse.class);
                    if (!serverResponse.isError()) {
                        // The map link resource is followed by "&query=lat,lng"; for example, 51.5
                        // and -0.12 give "&query=51.5,-0.12".
                        String strUri = context.getString(R.string.google_maps) +
                                "&query=" + serverResponse.getLastPosition().latitude + "," + serverResponse.getLastPosition().longitude;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                        itemView.getContext().startActivity(intent);
                        stopLoadingAnimation();
                    } else {
                        // When the server sets its error flag, the user sees the not-driven-yet
                        // message.
                        stopLoadingAnimation();
                        new InfoAlertDialog(context, "", context.getString(R.string.not_driven_yet));
                    }
                } catch (JSONException e) {
                    // On malformed JSON the error is printed and only the progress indicator is
                    // reset.
                    e.printStackTrace();
                    stopLoadingAnimation();
                }
            }
        }

        private class ParkingErrorListener implements Response.ErrorListener {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures only stop the progress indicator and log the error;
                // the user is shown nothing.
                stopLoadingAnimation();
                LogUtils.LOGD(TAG, "The error from the response is :" + error.toString());

            }
        }
    }
}
