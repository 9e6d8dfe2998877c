/*
 * Hosts a sequence of fragment pages above a sliding parallax image and a background image, all
 * stacked in one FrameLayout. Once layout reports the image view's size, the resource given to
 * setParallaxImage is decoded and drawn into a bitmap of that size, anchored bottom-right at 35%
 * of the height. Each setItem call asks the Adapter for the signed offset to the new page and adds
 * it to currentPosition. It then swaps the fragment in the container with a slide that matches the
 * direction, and runs ParallaxAnimation, which shifts the image horizontally by imageWidth * step
 * per page. recycle removes the current fragment and frees the bitmap.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.welcome.BeaconOrNotFragment;
import com.brasadex.elliscar.ui.welcome.fragments.BasePagerFragment;

public class ParallaxView extends FrameLayout {

    /**
     * Length in milliseconds of the image slide started by setItem; the fragment slides use their
     * own animation resources.
     */
    private static final long PARALLAX_ANIMATION_DURATION = 1500;

    /** Fraction of the view height taken by the parallax image */
    private static final float BITMAP_SCALE = 0.35f;

    /**
     * One LayoutParams instance shared by all three child views, so each of them fills this view.
     */
    private final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout mFrameLayout;

    private ImageView mImageView;
    private ImageView mBackgroundImageView;
    /**
     * Must be set through setAdapter before setItem, which calls it without a null check.
     */
    private Adapter adapter;
    private TransitionDrawable backgroundDrawable;

    /**
     * Bitmap drawn by setBackgroundBitmap and shown in mImageView; recycle frees it.
     */
    private Bitmap background;

    private FragmentManager fragmentManager;

    /**
     * Drawable resource decoded into the parallax bitmap; 0 after hideParallaxImage.
     */
    private int imageId;

    /**
     * Width in pixels of the image as scaled into the bitmap; it is the base for the per-page
     * shift.
     */
    private int imageWidth;
    /**
     * Fraction of imageWidth that the image moves for each page of offset.
     */
    private float step;

    /**
     * Size of mImageView, filled in by InitialTask; it stays zero until a layout pass gives the
     * image view a non-empty size.
     */
    private int childWidth = 0;
    private int childHeight = 0;

    /**
     * Running sum of every Adapter offset passed through setItem, so it counts pages moved from
     * the start rather than holding the adapter position.
     */
    private int currentPosition = 0;
    /**
     * Direction of the last setItem; an offset of 0 counts as moving left.
     */
    private boolean isRight = false;

    /**
     * Waits for a layout pass in which the image view has both width and height above 0, copies
     * them, then unregisters itself; zero-size passes leave it listening.
     */
    private class InitialTask implements ViewTreeObserver.OnGlobalLayoutListener {
        public void onGlobalLayout() {
            final int imageWidth = mImageView.getWidth();
            if (imageWidth > 0) {
                final int imageHeight = mImageView.getHeight();
                if (imageHeight > 0) {
                    childWidth = imageWidth;
                    childHeight = imageHeight;
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        }
    }

    /**
     * Draws the parallax bitmap on the first layout pass after InitialTask has recorded a size;
     * each setParallaxImage call registers a new one, and it removes itself before drawing so each
     * one draws once.
     */
    private class BackgroundTask implements ViewTreeObserver.OnGlobalLayoutListener {
        public void onGlobalLayout() {
            if (childWidth > 0 && childHeight > 0) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setBackgroundBitmap();
            }
        }
    }

    /**
     * Supplies the pages shown in the view and the position offsets between them
     */
    public interface Adapter {
        Fragment getFragment(int position);
        int getOffset(int position);
        int getPosition(final String className);
    }

    public ParallaxView(Context context) {
        super(context);
        initView();
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initialParams();
        // The hosting context must be a FragmentActivity, or this cast throws ClassCastException.
        this.fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();

        mImageView = new ImageView(getContext());
        mBackgroundImageView = new ImageView(getContext());
        mBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mFrameLayout = new FrameLayout(getContext());
        // setItem and getCurrentFragment find pages by this id; the transparent background lets
        // the parallax image show through the fragments.
        mFrameLayout.setId(R.id.parallax_fragment_container);
        mFrameLayout.setBackgroundColor(0x00000000);

        mBackgroundImageView.setLayoutParams(params);
        mImageView.setLayoutParams(params);
        mFrameLayout.setLayoutParams(params);

        // Children added later draw on top: background first, then the parallax image, then the
        // fragment container.
        addView(mBackgroundImageView);
        addView(mImageView);
        addView(mFrameLayout);
    }

    public void setAdapter(final Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only a TransitionDrawable is kept, for the cross-fade in setItem; any other drawable is just
     * shown.
     */
    public void setParallaxBackground(final Drawable background) {
        if (background instanceof TransitionDrawable) {
            backgroundDrawable = (TransitionDrawable) background;
        }
        mBackgroundImageView.setImageDrawable(background);
    }

    /**
     * The bitmap is not drawn here but on a later layout pass, once the size is known, so step and
     * imageId take effect when that pass arrives.
     */
    public void setParallaxImage(final float step, final int imageId) {
        this.step = step;
        this.imageId = imageId;
        getViewTreeObserver().addOnGlobalLayoutListener(new BackgroundTask());
    }

    public void hideParallaxImage() {
        this.imageId = 0;
        mImageView.setImageDrawable(null);
    }


    /**
     * Returns the name the current page gives for its predecessor, or an empty string when the
     * container holds no BasePagerFragment.
     */
    public String onBackPressed() {
        final BasePagerFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            return currentFragment.getPreviousFragmentName();
        }
        return "";
    }

    private void initialParams() {
        // Record the child width and height once the view tree has been laid out
        getViewTreeObserver().addOnGlobalLayoutListener(new InitialTask());
    }

    /**
     * Works from the size InitialTask recorded, which BackgroundTask ensures is above zero.
     * Example: a 1080x1000 view and a 400x200 source give scaledHeight 350, scale 2.0, scaledWidth
     * 700 and dstRect (380, 650, 1080, 1000), placing the image in the bottom-right corner.
     */
    private void setBackgroundBitmap() {

        Resources resources = this.getResources();
        // This local shadows the field; the field takes it only after the drawing step.
        Bitmap background = null;

        try {
            background = Bitmap.createBitmap(childWidth, childHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(background);
            final Bitmap source = BitmapFactory.decodeResource(resources, imageId);
            final int scaledHeight = Math.round(childHeight * BITMAP_SCALE);
            final float scale = (float) source.getWidth() / (float) source.getHeight();
            final int scaledWidth = Math.round(scale * scaledHeight);
            final Rect dstRect = new Rect(canvas.getWidth() - Math.round(scaledWidth), canvas.getHeight() - Math.round(scaledHeight), canvas.getWidth(), canvas.getHeight());

            canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), dstRect, null);
            // The decoded source is no longer needed once it has been copied onto the canvas.
            source.recycle();

            this.imageWidth = scaledWidth;
        } catch (Exception e) {
            // A failure such as decodeResource returning null is recorded and logged; if it comes
            // after createBitmap, the bitmap made so far is still shown and imageWidth keeps its
            // previous value.
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGE(getClass().getSimpleName(), e.toString());
        }

        if (background != null) {
            this.background = background;
            final BitmapDrawable drawable = new BitmapDrawable(resources, this.background);
            mImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Example: imageWidth 700 and step 0.2 give an offset of 140; at position 2 and
     * interpolatedTime 0.5 the translation is 70 + 280 = 350.
     */
    private void translateParallaxImage(final float interpolatedTime, final int position) {
        // Distance the image moves per page
        final int offset = Math.round(imageWidth * step);

        // Move the image left or right
        final int translation = Math.round(offset * interpolatedTime) + offset * position;
        mImageView.setTranslationX(translation);
    }

    /**
     * Removes the current page and hides the container and the background. The drawable is
     * detached from the image view before the bitmap is recycled, so the view no longer refers to
     * it.
     */
    public void recycle() {
        final BasePagerFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(currentFragment);
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost that the change may be lost if that state is restored.
            transaction.commitAllowingStateLoss();
        }

        mFrameLayout.setVisibility(GONE);

        mImageView.setImageDrawable(null);

        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }

        mBackgroundImageView.setVisibility(GONE);
        mBackgroundImageView.setImageDrawable(null);
    }

    /**
     * The fragment slides in from the right when moving right or when leaving BeaconOrNotFragment,
     * and from the left otherwise; when no page is shown yet, the standard open transition is
     * used.
     */
    public void setItem(final int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        final int offset = adapter.getOffset(position);
        this.currentPosition += offset;
        this.isRight = offset > 0;

        if (getCurrentFragment() != null) {
            if (this.isRight || getCurrentFragment() instanceof BeaconOrNotFragment) {
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            } else {
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        transaction.replace(R.id.parallax_fragment_container, adapter.getFragment(position));
        transaction.commitAllowingStateLoss();

        // The background cross-fades over 500 ms only when moving right onto position 1 and a
        // TransitionDrawable was set.
        if (position == 1 && this.isRight && backgroundDrawable != null) {
            backgroundDrawable.startTransition(500);
        }

        // Each call starts a fresh animation, replacing any that is still running on the image
        // view.
        final Animation animation = new ParallaxAnimation();
        animation.setDuration(PARALLAX_ANIMATION_DURATION);
        mImageView.startAnimation(animation);
    }

    /**
     * Returns null when there is no manager, the manager is destroyed, or the container holds
     * something other than a BasePagerFragment.
     */
    private BasePagerFragment getCurrentFragment() {
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            Fragment fragmentById = fragmentManager.findFragmentById(mFrameLayout.getId());
            if (fragmentById != null) {
                if (fragmentById instanceof BasePagerFragment) {
                    return (BasePagerFragment) fragmentById;
                }
            }
        }
        return null;
    }

    /**
     * The base TranslateAnimation moves by zero on both axes; the real movement is the
     * setTranslationX call in applyTransformation.
     */
    private class ParallaxAnimation extends TranslateAnimation {
        private ParallaxAnimation() {
            super(0.0f, 0.0f, 0.0f, 0.0f);
        }

        /**
         * Moves the parallax image along with the animation progress
         * @param interpolatedTime - the interpolated time of the animation
         * @param transformation - The affected transformation
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // At rest the image sits at offset * (currentPosition + 1) in both directions. Example
            // with an offset of 100: moving right to currentPosition 2 runs from 200 to 300, while
            // moving left to currentPosition 1 uses position 2 with reversed time and runs from
            // 300 to 200.
            final int position = ParallaxView.this.isRight ? ParallaxView.this.currentPosition : ParallaxView.this.currentPosition + 1;
            final float interpolation = !ParallaxView.this.isRight ? 1.0f - interpolatedTime : interpolatedTime;
            translateParallaxImage(interpolation, position);
        }

    }
}
