/*
 * Shows store items as list rows and drives purchases. getView builds each row with a shortened
 * price, a decoded icon and a capitalized name, plus an info button that opens a description
 * dialog and a buy button. Buying compares the price with the coin balance kept in shared
 * preferences under "local_user_experience" and asks for confirmation. It then sends a
 * BuyItemRequest through VolleyProvider and, on success, writes the reduced balance back and
 * leaves the screen through the activity's back action. Every price must be a decimal integer
 * string, since it is parsed with Integer.valueOf throughout.
 */
package com.brasadex.elliscar.ui.Experience.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.helper.VolleyProvider;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Experience.Network.BuyItemRequest;
import com.brasadex.elliscar.ui.Experience.Network.BuyItemResponse;
import com.brasadex.elliscar.ui.common.ConfirmAlertDialog;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.utils.CommonUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StoreAdapter extends ArrayAdapter<StoreItem> {
    private static final String TAG = StoreAdapter.class.getSimpleName();
    private Context context;
    /**
     * The context serves inflation, resources and dialogs; the activity is used only by close.
     */
    private Activity activity;
    private ArrayList<StoreItem> arrayList;
    /**
     * Credentials passed unchanged to each BuyItemRequest this adapter sends.
     */
    private String id;

    private String password;

    /**
     * Maps item name to its 1-based list index; it is built once in the constructor and, in this
     * adapter, only logged.
     */
    private Map<String, String> map;

    public StoreAdapter(Context context,Activity activity, ArrayList<StoreItem> arrayList, String id, String password) {
        super(context, R.layout.exp_store_item, arrayList);
        this.context = context;
        this.activity = activity;
        this.arrayList = arrayList;
        this.id = id;
        this.password = password;

        map = new HashMap<>();

        // Duplicate names keep the last index: for names a, b, a the map ends as a→3, b→2.
        for(int i=0; i<arrayList.size();i++){
            map.put(arrayList.get(i).getItem(),String.valueOf(i+1));
        }
        LogUtils.LOGD(TAG, "" + arrayList.size());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            LogUtils.LOGD(TAG, entry.getKey() + " " +entry.getValue());
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.exp_store_item_layout, parent, false);

        boolean isSmallscreen = false;

        // A width of 370 dp or less counts as small: the side text is hidden, and the buy label is
        // stacked above the price in the same view.
        if (screenW() <=370 ) {
         isSmallscreen = true;
        }

        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final TextView title = (TextView) view.findViewById(R.id.exp_store_item_title);
        final TextView xp = (TextView) view.findViewById(R.id.exp_store_item_xp);
        final TextView xpDumbText = (TextView) view.findViewById(R.id.exp_store_item_xp_dumb_text);
        final TextView text2 = (TextView) view.findViewById(R.id.text2);
        final ImageView btn = (ImageView) view.findViewById(R.id.store_info);
        final LinearLayout buyBtn = (LinearLayout) view.findViewById(R.id.exp_store_item_buy_btn);

        if (isSmallscreen){
            text2.setVisibility(View.GONE);
            xp.setText(context.getString(R.string.buy)+"\n"+thousand(arrayList.get(position).getPrice()));
        } else {
            xp.setText(thousand(arrayList.get(position).getPrice()));
        }

        icon.setImageBitmap(base64ToBm(arrayList.get(position).getIcon()));

        xp.setTextColor(context.getResources().getColor(R.color.white));
        text2.setTextColor(context.getResources().getColor(R.color.white));
        // Upper-cases only the first character of the name; an empty name makes substring(0,1)
        // throw, so names must be non-empty.
        title.setText(arrayList.get(position).getItem().substring(0,1).toUpperCase()+arrayList.get(position).getItem().substring(1));
        // if the price is below one million show dumb text
        if(Integer.valueOf(arrayList.get(position).getPrice())<1000*1000){
            xpDumbText.setVisibility(View.VISIBLE);
        } else {
            xpDumbText.setVisibility(View.GONE);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and filled from the item at this row's
                // position.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.store_item_dialog);

                TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);

                dialog_text.setText(arrayList.get(position).getItem().substring(0,1).toUpperCase()+arrayList.get(position).getItem().substring(1));

                ImageView dialog_icon = (ImageView) dialog.findViewById(R.id.dialog_icon);

                dialog_icon.setImageBitmap(base64ToBm(arrayList.get(position).getIcon()));

                TextView dialog_description = (TextView) dialog.findViewById(R.id.dialog_description);
                // The scrolling movement method lets long descriptions scroll inside the dialog's
                // text view.
                dialog_description.setMovementMethod(new ScrollingMovementMethod());
                dialog_description.setText(arrayList.get(position).getDescription());
                dialog_description.setTypeface(new TypeKit(context).AvenirBold());

                Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                dialog_ok.setTypeface(new TypeKit(context).AvenirBold());
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });



        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if the user has enough coins
                final String coins = SharedPreferencesUtils.getStringPrefs("local_user_experience", "0");
                LogUtils.LOGD(TAG, coins);

                String itemPrice = arrayList.get(position).getPrice();

                // An equal balance is enough, so coins "500" and price "500" go ahead. When no
                // balance is stored the default "0" applies, so any positive price goes to the
                // warning branch.
                if(Integer.valueOf(coins)>=Integer.valueOf(itemPrice)){
                    // The confirmation text gets its "XYZ" placeholder replaced by the raw price
                    // string, not the shortened form; the Runnable passed here builds and queues
                    // the purchase request.
                    ConfirmAlertDialog dialog = new ConfirmAlertDialog(getContext(),getContext().getResources().getString(R.string.confirmation), getContext().getResources().getString(R.string.buy_item_confirmation_dialog).replace("XYZ", arrayList.get(position).getPrice()), new Runnable() {
                        @Override
                        public void run() {
                            // The item's own position field, not its list index, is sent as
                            // itemNumber; datetime is the local clock from getCurrentDt, and the
                            // version comes from CommonUtils.getAppVersion.
                            BuyItemRequest request = new BuyItemRequest(
                                    id,
                                    password,
                                    Integer.valueOf(
                                            arrayList.get(position).getPosition()
                                    ).toString(),
                                    getCurrentDt(),
                                    2
                                    , CommonUtils.getAppVersion(),
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(final String response) {
                                            LogUtils.LOGD(TAG, response);
                                            // The error flag in the reply body decides success
                                            // here, separately from Volley's transport error
                                            // listener below.
                                            BuyItemResponse buyItemResponse = new Gson().fromJson(response, BuyItemResponse.class);
                                            LogUtils.LOGD(TAG, buyItemResponse.getMessage());
                                            if (buyItemResponse.isError()) {
                                                // show toast
                                                LogUtils.LOGD(TAG, "error true buying item");
                                                CommonUtils.showToast(context.getResources().getString(R.string.buy_item_failed_message));
                                            } else {
                                                final InfoAlertDialog confirmationDialog = new InfoAlertDialog(context, context.getResources().getString(R.string.buy_item_confirmation_title), context.getResources().getString(R.string.buy_item_confirmation_message)+" "+arrayList.get(position).getItem());
                                                // The new balance comes from the coins string read
                                                // at tap time, not from a fresh read: coins 1200 and
                                                // price 500 store "700".
                                                String newval = String.valueOf(Integer.valueOf(coins)-Integer.valueOf(arrayList.get(position).getPrice()));
                                                SharedPreferencesUtils.updateStringPrefs("local_user_experience", newval);


                                                // Pressing OK dismisses the dialog and then calls
                                                // close, which leaves the store through the
                                                // activity's back handling.
                                                confirmationDialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        confirmationDialog.dismiss();
                                                        close();
                                                    }
                                                });

                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    LogUtils.LOGD(TAG, "error buying item");
                                    CommonUtils.showToast(context.getResources().getString(R.string.buy_item_failed_message));
                                }
                            });



                            // Queued on the shared Volley queue; the listeners above run when the
                            // reply or the failure arrives.
                            VolleyProvider.getInstance(context).addRequest(
                                    request
                            );


                        }
                    });
                dialog.show();

                } else {
                    LogUtils.LOGD(TAG, "Not enough coins to buy "+arrayList.get(position).toString());
                    new InfoAlertDialog(context, context.getResources().getString(R.string.warning_title),  context.getResources().getString(R.string.not_enough_coins_message));

                }
            }
        });

        title.setTypeface(new TypeKit(context).AvenirRegular());
        text2.setTypeface(new TypeKit(context).AvenirRegular());

        return view;
    }

    /**
     * Expects a header before a comma, as in a data URI, and decodes only the segment after the
     * first comma; a string without a comma has no index 1, so the call throws.
     */
    private Bitmap base64ToBm(String imageBase64){
        String data = imageBase64.split(",")[1];
        byte[] imageAsBytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    private String getCurrentDt(){
        // Formats local time as "yyyy-MM-dd HH:mm:ss" with Locale.US, so the digits stay ASCII
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * Shortens a price: values under 1000 stay as they are; otherwise whole thousands get K while
     * that count is at most 1000, else whole millions get M, and both divisions truncate.
     * Examples: 2500 gives "2K", 999999 gives "999K", 1000000 gives "1000K" and 1500000 gives
     * "1M".
     */
    private String thousand(String val){
        String result = "";
        int number = Integer.valueOf(val);
        if(number<1000){
            return String.valueOf(number);
        }
        number = number/1000;
        String suffix = "K";
        if(number<=1000){
            result = String.valueOf(number) + suffix;
        } else {
         result = String.valueOf(number/1000) + "M";
        }
        return result;
    }

    /**
     * Leaves the store by handing over to the activity's back handling.
     */
    private void close(){
        activity.onBackPressed();
    }

    /**
     * Converts the pixel width to dp by dividing by display density and truncating: 1080 px at
     * density 3.0 gives 360 dp, which getView treats as a small screen.
     */
    private int screenW(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        float dp = width / displayMetrics.density;

        LogUtils.LOGD("screenwidth", String.valueOf((int)dp));

        return (int) dp;
    }



}
