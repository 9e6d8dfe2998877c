/*
 * Moves one image view from wherever it sits to a target point. The constructor builds an
 * AnimatorSet that moves x and y to the given target and turns the view once, all over 1000 ms
 * with accelerating speed, and start plays it. The delay and XP values are only stored for callers
 * to read back.
 */
package com.brasadex.elliscar.ui.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.brasadex.elliscar.common.LogUtils;

public class Coin {

    private static final String TAG = "Coin";
    private ImageView view;
    /**
     * Not applied to the set: start plays at once, and callers read this value through
     * getStartDelay.
     */
    private long startDelay = 0;
    /**
     * A value of 0 makes each animator play once, with no repeat.
     */
    private int repeatCnt = 0;
    private long coinsAnimDuration = 1000;
    private float masterCoinX, masterCoinY; // the desired X and Y position to animate to
    private int oldXp, newXp;
    private AnimatorSet set;
    private Handler handler;

    public Coin(ImageView view, long delay, int oldXp, int newXp, float masterCoinX, float masterCoinY) {
        this.view = view;
        this.startDelay = delay;
        this.oldXp = oldXp;
        this.newXp = newXp;
        this.masterCoinX = masterCoinX;
        this.masterCoinY = masterCoinY;
        addAnimation();
    }

    private void addAnimation() {
        // Given a single target value, the animator moves from the view's x when it starts to
        // masterCoinX.
        ObjectAnimator animationX = ObjectAnimator.ofFloat(view, "x", masterCoinX);
        animationX.setRepeatCount(repeatCnt);
        animationX.setDuration(coinsAnimDuration);
        animationX.setInterpolator(new AccelerateInterpolator(1f));

        ObjectAnimator animationY = ObjectAnimator.ofFloat(view, "y", masterCoinY);
        animationY.setRepeatCount(repeatCnt);
        animationY.setDuration(coinsAnimDuration);
        animationY.setInterpolator(new AccelerateInterpolator(1f));

        // Going from 0 to 360 degrees makes one full turn, ending with the moves since all three
        // animators share the same duration.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation",
                0f, 360f);
        rotationAnimator.setRepeatCount(repeatCnt);
        rotationAnimator.setDuration(coinsAnimDuration);
        rotationAnimator.setInterpolator(new AccelerateInterpolator());


        set = new AnimatorSet();
        set.playTogether(animationX, animationY, rotationAnimator);
    }

    public void start() {
        LogUtils.LOGD(TAG, "Animation Started !!!");
        set.start();
    }

    public ImageView getView() {
        return view;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public float getMasterCoinX() {
        return masterCoinX;
    }

    public float getMasterCoinY() {
        return masterCoinY;
    }

    public int getOldXp() {
        return oldXp;
    }

    public int getNewXp() {
        return newXp;
    }

    public int getRepeatCnt() {
        return repeatCnt;
    }

    public long getCoinsAnimDuration() {
        return coinsAnimDuration;
    }

    public AnimatorSet getSet() {
        return set;
    }

    public Handler getHandler() {
        return handler;
    }
}
