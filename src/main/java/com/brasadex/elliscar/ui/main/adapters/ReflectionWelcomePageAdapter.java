/*
 * Supplies ParallaxView pages by creating fragments through reflection from the class names at
 * each position. It also remembers the last requested position so it can report scroll direction.
 */
package com.brasadex.elliscar.ui.main.adapters;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.view.ParallaxView;

/**
 * The adapter for {@link ParallaxView ParallaxView}.
 *
 */
public class ReflectionWelcomePageAdapter implements ParallaxView.Adapter {

    private final String[] fragmentClasses;
    private int lastPosition = 0;

    /**
     * Creates custom adapter with reflection components.
     *
     * @param fragmentClasses the class names of fragments
     */
    public ReflectionWelcomePageAdapter(String[] fragmentClasses) {
        this.fragmentClasses = fragmentClasses;
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        try {
            Class fragmentClass = Class.forName(fragmentClasses[position]);
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().recordException(e1);
            LogUtils.LOGE(getClass().getSimpleName(), e1.toString());
        }
        return fragment;
    }

    @Override
    public int getOffset(int position) {
        // Returns 1 when the position is higher than the previous call's and -1 otherwise, even
        // when it repeats, e.g. 2 then 1 gives -1.
        int offset = lastPosition < position ? 1 : -1;
        lastPosition = position;
        return offset;
    }

    @Override
    public int getPosition(String className) {
        for (int i = 0; i < fragmentClasses.length; i++) {
            if (className.equals(fragmentClasses[i])) {
                return i;
            }
        }
        // Unknown names fall back to the first page.
        return 0;
    }
}
