/*
 * Base for screens that show a title above a list of information entries. Subclasses supply the
 * title resource, parallel arrays of item titles and texts, and a list-item title id.
 * onViewCreated sets the title and hands the other three values to an InformationAdapter shown in
 * a vertical RecyclerView.
 */
package com.brasadex.elliscar.ui.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.adapters.InformationAdapter;

public abstract class BaseInformationListFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_list, container, false);
    }

    /**
     * @return id of text for title on fragment
     */
    @StringRes
    public abstract int getTitleId();
    /**
     * @return An array of Strings representing item title text ids.
     */
    public abstract String[] getTitles();
    /**
     * @return An array of Strings representing item main text ids.
     */
    public abstract String[] getText();

    /**
     * Passed unchanged as the third argument of the InformationAdapter constructor.
     */
    public abstract int getListItemTitleId();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.information_title);
        // setText(int) treats the value as a string resource id, so getTitleId must return a valid
        // one.
        title.setText(getTitleId());

        RecyclerView informationRecyclerView = view.findViewById(R.id.recycler_view);
        informationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getTitles and getText are called once each time the view is created.
        informationRecyclerView.setAdapter(new InformationAdapter(getTitles(), getText(), getListItemTitleId()));
    }
}
