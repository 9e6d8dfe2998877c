package com.brasadex.elliscar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a view tree as the user sees it, draws it as a device does and taps it as a finger does.
 */
public final class Views {

    private Views() {
    }

    /** The TextViews under root (root included), in tree order. */
    public static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the view for real onto a bitmap, which it returns: under native graphics a fault at draw
     * time (a recycled bitmap, a view without layout params) throws, as on a device.
     */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Under native graphics: the selected tab is drawn on the app's main colour (its label is
     * white), and each tab's label fits on one line.
     */
    public static void assertTabsReadable(TabLayout tabs) {
        Bitmap drawn = draw(tabs.getRootView());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(1, ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getLineCount());
        }
        View selected = tabs.getTabAt(tabs.getSelectedTabPosition()).view;
        int[] at = new int[2];
        selected.getLocationInWindow(at);
        assertEquals(ContextCompat.getColor(tabs.getContext(), R.color.app_main_color),
                drawn.getPixel(at[0] + 2, at[1] + selected.getHeight() / 2));
    }

    /** Taps the middle of the view, through its window's root, as a finger does. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
