package com.brasadex.elliscar.ui.main.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brasadex.elliscar.model.grades.GradeType;
import com.brasadex.elliscar.ui.main.fragments.score.BaseScoreFragment;

public class ScorePagerAdapter extends BaseViewPagerAdapter {

    /**
     * The field is static, so types set through one adapter are seen by every instance.
     */
    private static GradeType[] fragmentTypes;

    /**
     * Adapter for score fragments with custom views
     *
     * @param fm The current fragment manager
     * @param context The parent context
     */

    public ScorePagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    /**
     * Sets the {@link GradeType} of each fragment
     *
     * @param types An array with grade types
     */
    public void setFragmentTypes(GradeType[] types) {
        fragmentTypes = types;
    }

    @Override
    public Fragment getItem(int position) {
        // setFragmentTypes must supply a type for every position below getCount().
        return BaseScoreFragment.getScoreFragment(fragmentTypes[position]);
    }
}
