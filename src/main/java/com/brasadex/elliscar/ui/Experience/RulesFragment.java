package com.brasadex.elliscar.ui.Experience;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.emergency.TypeKit;

/**
 * Second page of the XP screen: tells how XP coins are earned and spent in the store.
 */
public class RulesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exp_rules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView rules = view.findViewById(R.id.exp_rules_text);
        rules.setTypeface(new TypeKit(getActivity()).AvenirRegular());
    }
}
