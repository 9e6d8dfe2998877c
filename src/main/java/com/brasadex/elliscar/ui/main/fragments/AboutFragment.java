package com.brasadex.elliscar.ui.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasadex.elliscar.R;

/**
 * About the app, with a button that writes to the support address.
 */
public class AboutFragment extends BaseMainFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public int getTitleId() {
        return R.string.fragment_about_title;
    }

    @OnClick(R.id.contact_us)
    void onContactUsClick() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fragment_about_contact_subject));
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, getString(R.string.fragment_about_contact_chooser)));
    }
}
