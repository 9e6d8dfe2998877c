/*
 * Shows a row of dots for a ViewPager. initWithViewPager registers this view as page listener and
 * waits for the first layout with a nonzero width, then builds one ImageView per adapter page,
 * sized from the view's height. Each page scroll recolors every dot: the dot at the current
 * position gets its selected color, from specialColors when one is set for that position, and all
 * others get dotColor. Colors set after the dots exist show on the next scroll callback.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.drawable.DotDrawable;

public class DotIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int selectedDotColor = 0xFF00FF00;
    private int dotColor = Color.parseColor("#e66f7c");
    private ImageView[] dots;
    /**
     * Per-position overrides of the selected color, keyed by dot index.
     */
    private SparseIntArray specialColors;

    public DotIndicatorView(Context context) {
        super(context);
        // Only this constructor takes the unselected color from resources; the others keep the
        // parsed default.
        dotColor = ContextCompat.getColor(context, R.color.dot_unselected_color_tutorial);
        init();
    }

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        specialColors = new SparseIntArray();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
    }

    public void setSelectedDotColor(int selectedDotColor) {
        this.selectedDotColor = selectedDotColor;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public void setSpesialDotColor(int dotPosition, int dotColor) {
        // append also accepts keys out of order and replaces an existing key, so setting a
        // position twice keeps the last color.
        specialColors.append(dotPosition, dotColor);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // dots stays null until the first layout builds them; scroll callbacks before that are
        // ignored.
        if (dots != null) {
            // Both branches make the same call, so the colors depend only on position, the page at
            // or left of the swipe, and not on positionOffset.
            if (positionOffset > 0 && position + 1 < dots.length) {
                setImageColorForAllDots(position, dotColor, getColorForDotPosition(position));
            } else {
                setImageColorForAllDots(position, dotColor, getColorForDotPosition(position));
            }
        }
    }

    private int getColorForDotPosition(int position) {
        return specialColors.get(position, selectedDotColor);
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void initWithViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a layout with real size, since the dot size comes from the measured
                // height; the listener is then removed, so the dots are built once and a later
                // change in the adapter's count does not rebuild them.
                if (getMeasuredWidth() > 0) {
                    initDots(viewPager.getAdapter().getCount());
                    // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void initDots(int size) {
        removeAllViews();
        // Dots are half the view's height with a quarter of it as each side margin: a 40 px high
        // view gives 20 px dots and 10 px margins. One LayoutParams instance is shared by all
        // dots.
        int dotSize = getMeasuredHeight() / 2;
        int margins = dotSize / 2;

        LayoutParams lp = new LayoutParams(dotSize, dotSize);
        lp.setMargins(margins, 0, margins, 0);
        dots = new ImageView[size];

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setLayoutParams(lp);
            addView(dots[i]);
        }

        // Dot 0 starts selected.
        setImageColorForAllDots(0, dotColor, getColorForDotPosition(0));
    }

    private void setImageColorForAllDots(int toColorPosition, int fromColor, int toColor) {
        for (int i = 0; i < dots.length; i++) {
            // The fraction is only ever 0 or 1 here, so each dot gets fromColor or toColor
            // outright.
            setImageColor(i, i == toColorPosition ? 1 : 0, fromColor, toColor);
        }
    }


    /**
     * Blends the two colors in HSV space, moving hue, saturation and value linearly by fraction:
     * 0.5 between hues 0 and 120 gives 60. Each call sets a new DotDrawable.
     */
    private void setImageColor(int imagePosition, float fraction, int fromColor, int toColor) {
        float[] hsvFromColor = new float[3];
        float[] hsvToColor = new float[3];
        Color.colorToHSV(fromColor, hsvFromColor);
        Color.colorToHSV(toColor, hsvToColor);

        float[] hsvIntermediateColor = new float[3];
        hsvIntermediateColor[0] = hsvFromColor[0] + (hsvToColor[0] - hsvFromColor[0]) * fraction;
        hsvIntermediateColor[1] = hsvFromColor[1] + (hsvToColor[1] - hsvFromColor[1]) * fraction;
        hsvIntermediateColor[2] = hsvFromColor[2] + (hsvToColor[2] - hsvFromColor[2]) * fraction;

        dots[imagePosition].setImageDrawable(new DotDrawable(Color.HSVToColor(hsvIntermediateColor)));
    }
}
