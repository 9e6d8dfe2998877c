package com.brasadex.elliscar.ui.information;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseInformationListFragment;

/**
 * The Information page: the questions users ask most, each with its answer.
 */
public class InformationFragment extends BaseInformationListFragment {

    @Override
    public int getTitleId() {
        return R.string.information_title;
    }

    @Override
    public String[] getTitles() {
        return getResources().getStringArray(R.array.information_titles);
    }

    @Override
    public String[] getText() {
        return getResources().getStringArray(R.array.information_texts);
    }

    @Override
    public int getListItemTitleId() {
        return R.string.information_item_title;
    }
}
