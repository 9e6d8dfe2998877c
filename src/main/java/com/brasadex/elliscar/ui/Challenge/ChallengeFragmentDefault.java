/*
 * Shows a fixed "no challenges" message. onViewCreated stores the root view, then initializeViews
 * finds the content and message views inside it. It also finds the challenge tab layout and view
 * pager in the host activity, not in this fragment's own layout.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.common.BaseFragment;

public class ChallengeFragmentDefault extends BaseFragment {
  private static final String TAG = "ChallengeFragmentDefault";
  private static final String FONTS_FOLDER = "fonts/";

  private View view;
  private TabLayout tab_layout;
  ViewPager viewPager;
  RelativeLayout content;

  TextView noChallenges;

  /**
   * Public no-argument constructor, which the platform needs to recreate the fragment.
   */
  public ChallengeFragmentDefault() { }

  // Fragment's life cycle override methods =======================================================

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_challenge_default, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.view = view;
    initializeViews();
  }

  // Fragment's setup methods =====================================================================

  private void initializeViews() {

    content = (RelativeLayout) view.findViewById(R.id.content);

    // Looked up on the host activity, so these are found only when the activity's layout holds
    // those ids. getActivity() is non-null here because the view is being created while the
    // fragment is attached.
    tab_layout = (TabLayout) getActivity().findViewById(R.id.tab_layout_challenge);
    viewPager = (ViewPager) getActivity().findViewById(R.id.view_pager_challenge);

    noChallenges = (TextView) view.findViewById(R.id.no_challenges);
    // The message text is set from resources at every view creation.
    noChallenges.setText(getResources().getString(R.string.no_challenges));
  }
}
