/*
 * Loads the store's items from the server and shows them in a list, or a no-data message when
 * there are none or the call fails. onViewCreated first runs init, which attaches an empty
 * adapter, and then sends a GetStoreItemsRequest with the session's credentials. The response JSON
 * is parsed with Gson, and addItems turns numbered slots 1 to 10 of the first store entry into
 * StoreItem objects. A slot is shown only if it passes validate and its quantity is above zero.
 */
package com.brasadex.elliscar.ui.Experience;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brasadex.elliscar.Constants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Experience.Network.GetStoreItemsRequest;
import com.brasadex.elliscar.ui.Experience.Network.GetStoreItemsResponse;
import com.brasadex.elliscar.ui.Experience.Utils.StoreAdapter;
import com.brasadex.elliscar.ui.Experience.Utils.StoreItem;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.utils.CommonUtils;

import java.util.ArrayList;

public class StoreFragment extends BaseFragment {

    private static final String TAG = StoreFragment.class.getSimpleName();

    private ListView mStoreList;
    private TextView mNoData;

    private StoreAdapter mStoreAdapter;
    /**
     * This shared list is created empty in init, appended to by addItems, and handed to each
     * adapter.
     */
    private ArrayList<StoreItem> mStoreItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exp_store, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before the request is sent, because the callbacks use mStoreList, mNoData
        // and mStoreItems, which init creates.
        init(view);
        // The device type and the app version are sent along with the session's user id and
        // password.
        addRequest(new GetStoreItemsRequest(getSession().getUserID(), getSession().getPassword(), Constants.GLOBAL_CONFIG.DEVICE_TYPE, String.valueOf(CommonUtils.getAppVersion()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // The animation is stopped on both the success path and the failure path,
                        // so it ends whatever the outcome.
                        stopLoadingAnimation();

                        // Gson fills GetStoreItemsResponse by field name. A malformed JSON string
                        // throws here and does not reach the error listener.
                        GetStoreItemsResponse response = new Gson().fromJson(s, GetStoreItemsResponse.class);
                        LogUtils.LOGD(TAG, s);
                        if (!response.isError()) {
                            addItems(response);
                            LogUtils.LOGD(TAG, mStoreItems.size() + "mStoreItems");

                            // A fresh adapter is built over the same list after addItems and
                            // replaces the one set in init, so the list view shows the loaded
                            // rows.
                            mStoreAdapter = new StoreAdapter(getActivity(),getActivity(), mStoreItems, getSession().getUserID(), getSession().getPassword());
                            mStoreList.setAdapter(mStoreAdapter);
                            // Example: if all ten slots are valid but every quantity is 0, the
                            // list stays empty and the no-data text is shown instead.
                            if (mStoreItems.size() == 0) {
                                mStoreList.setVisibility(View.GONE);
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mStoreList.setVisibility(View.VISIBLE);
                                mNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // An error reported by the server shows the same empty state as a
                            // network failure.
                            mStoreList.setVisibility(View.GONE);
                            mNoData.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        stopLoadingAnimation();
                        mStoreList.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void init(View view) {
        mStoreList = view.findViewById(R.id.exp_store_list);
        mStoreItems = new ArrayList<>();
        // The list starts with an empty adapter so that one is attached before the response
        // arrives.
        mStoreAdapter = new StoreAdapter(getActivity(), getActivity(), mStoreItems, getSession().getUserID(), getSession().getPassword());
        mStoreList.setAdapter(mStoreAdapter);
        mNoData = view.findViewById(R.id.store_noData);
        mNoData.setTypeface(new TypeKit(getActivity()).AvenirRegular());
        mNoData.setTextColor(getActivity().getResources().getColor(R.color.aviva_green));

    }

    /**
     * The check passes only when item, icon and description are non-null and non-empty. Price only
     * needs to be non-null, so an empty price still passes. Example: ("Cap", "cap.png", "Blue
     * cap", "") returns true, while ("Cap", "", "Blue cap", "5") returns false.
     */
    private boolean validate(String item, String icon, String des, String price) {

        return item != null && icon != null && des != null && price != null && item.length() > 0 && icon.length() > 0 && des.length() > 0;


    }

    /**
     * Only element 0 of getStoreNames() is read, so an empty list there throws
     * IndexOutOfBoundsException before any item is added. Slot n becomes a StoreItem with id n, so
     * ids run from 1 to 10 in slot order and skipped slots leave gaps. Items are appended to
     * mStoreItems, which is not cleared first.
     */
    private void addItems(GetStoreItemsResponse response) {

        if(validate(response.getStoreNames().get(0).item1, response.getStoreNames().get(0).icon1, response.getStoreNames().get(0).description1, response.getStoreNames().get(0).price1)) {
            StoreItem item = new StoreItem(1, response.getStoreNames().get(0).item1, response.getStoreNames().get(0).icon1, response.getStoreNames().get(0).description1, response.getStoreNames().get(0).price1, response.getStoreNames().get(0).quantity1);
            LogUtils.LOGD(TAG,item.toString());
            // The test is strictly greater than zero, so a negative quantity is dropped as well.
            // For example, 3 is added, while 0 and -1 are not.
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
        }
        // Slots 2 to 10 repeat the steps of slot 1 with their own numbered fields. Adding another
        // slot needs one more block like these, with the next id.
        if(validate(response.getStoreNames().get(0).item2, response.getStoreNames().get(0).icon2, response.getStoreNames().get(0).description2, response.getStoreNames().get(0).price2)) {
            StoreItem item = new StoreItem(2, response.getStoreNames().get(0).item2, response.getStoreNames().get(0).icon2, response.getStoreNames().get(0).description2, response.getStoreNames().get(0).price2, response.getStoreNames().get(0).quantity2);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            // The item is logged after the stock check, but for every valid item, whether or not
            // it was added.
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item3, response.getStoreNames().get(0).icon3, response.getStoreNames().get(0).description3, response.getStoreNames().get(0).price3)) {
            StoreItem item = new StoreItem(3, response.getStoreNames().get(0).item3, response.getStoreNames().get(0).icon3, response.getStoreNames().get(0).description3, response.getStoreNames().get(0).price3, response.getStoreNames().get(0).quantity3);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item4, response.getStoreNames().get(0).icon4, response.getStoreNames().get(0).description4, response.getStoreNames().get(0).price4)) {
            StoreItem item = new StoreItem(4, response.getStoreNames().get(0).item4, response.getStoreNames().get(0).icon4, response.getStoreNames().get(0).description4, response.getStoreNames().get(0).price4, response.getStoreNames().get(0).quantity4);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item5, response.getStoreNames().get(0).icon5, response.getStoreNames().get(0).description5, response.getStoreNames().get(0).price5)) {
            StoreItem item = new StoreItem(5, response.getStoreNames().get(0).item5, response.getStoreNames().get(0).icon5, response.getStoreNames().get(0).description5, response.getStoreNames().get(0).price5, response.getStoreNames().get(0).quantity5);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item6, response.getStoreNames().get(0).icon6, response.getStoreNames().get(0).description6, response.getStoreNames().get(0).price6)) {
            StoreItem item = new StoreItem(6, response.getStoreNames().get(0).item6, response.getStoreNames().get(0).icon6, response.getStoreNames().get(0).description6, response.getStoreNames().get(0).price6, response.getStoreNames().get(0).quantity6);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item7, response.getStoreNames().get(0).icon7, response.getStoreNames().get(0).description7, response.getStoreNames().get(0).price7)) {
            StoreItem item = new StoreItem(7, response.getStoreNames().get(0).item7, response.getStoreNames().get(0).icon7, response.getStoreNames().get(0).description7, response.getStoreNames().get(0).price7, response.getStoreNames().get(0).quantity7);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item8, response.getStoreNames().get(0).icon8, response.getStoreNames().get(0).description8, response.getStoreNames().get(0).price8)) {
            StoreItem item = new StoreItem(8, response.getStoreNames().get(0).item8, response.getStoreNames().get(0).icon8, response.getStoreNames().get(0).description8, response.getStoreNames().get(0).price8, response.getStoreNames().get(0).quantity8);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        if(validate(response.getStoreNames().get(0).item9, response.getStoreNames().get(0).icon9, response.getStoreNames().get(0).description9, response.getStoreNames().get(0).price9)) {
            StoreItem item = new StoreItem(9, response.getStoreNames().get(0).item9, response.getStoreNames().get(0).icon9, response.getStoreNames().get(0).description9, response.getStoreNames().get(0).price9, response.getStoreNames().get(0).quantity9);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }
        // Slot 10 is the last slot read; numbered fields beyond it are not read here.
        if(validate(response.getStoreNames().get(0).item10, response.getStoreNames().get(0).icon10, response.getStoreNames().get(0).description10, response.getStoreNames().get(0).price10)) {
            StoreItem item = new StoreItem(10, response.getStoreNames().get(0).item10, response.getStoreNames().get(0).icon10, response.getStoreNames().get(0).description10, response.getStoreNames().get(0).price10, response.getStoreNames().get(0).quantity10);
            boolean inStock = Integer.valueOf(item.getQuantity()) > 0; //Check that quantity isn't 0
            if (inStock)
                mStoreItems.add(item);
            LogUtils.LOGD(TAG, item.toString());
        }


    }
}
