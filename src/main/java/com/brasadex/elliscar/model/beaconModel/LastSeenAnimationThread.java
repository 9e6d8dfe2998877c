/*
 * A background thread that once a second posts a runnable to the UI thread of the text view's
 * activity, rewriting the view with the current time until the thread is interrupted.
 */
package com.brasadex.elliscar.model.beaconModel;

import android.widget.TextView;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.BaseActivity;

import java.text.SimpleDateFormat;

public class LastSeenAnimationThread extends Thread {

    private final String TAG = LastSeenAnimationThread.class.getSimpleName();
    private TextView lastConnectedTextView;
    /**
     * Pattern kk runs hours 1 to 24, so half past midnight shows as 24:30:00; the formatter is
     * used only inside the posted runnables.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy, kk:mm:ss");


    public LastSeenAnimationThread(TextView lastSeenTextView) {
        this.lastConnectedTextView = lastSeenTextView;
    }
    @Override
    public void run() {
        try {
            // Runs until sleep is interrupted
            while(true) {
                sleep(1000);
                if(lastConnectedTextView.getContext() != null) {
                    ((BaseActivity) lastConnectedTextView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // DateFormat.format accepts a Number and reads it as epoch
                            // milliseconds, which is why the raw long works.
                            lastConnectedTextView.setText(formatter.format(System.currentTimeMillis()));
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            // An interrupt arriving outside sleep sets the thread's flag, and the next sleep then
            // throws at once, so the loop still ends.
            LogUtils.LOGD(TAG, "It just got interrupted !");
        }
    }
}
