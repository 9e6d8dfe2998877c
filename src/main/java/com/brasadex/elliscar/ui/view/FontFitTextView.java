/*
 * A CompanyTextView that shrinks its text size until a sample string fits its width. The sample is
 * symbols when set, else a piece of the text picked by getLongestWord; refitText binary-searches
 * the size against a Paint copy and runs on measure, on text change and on width change. The
 * starting size is kept in textSize and bounds every search, so the size can shrink and grow back
 * but never reaches that start.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class FontFitTextView extends CompanyTextView {

    /**
     * In pixels, like the sizes it is compared with.
     */
    private static final float MIN_TEXT_SIZE = 4;
    private Paint mTestPaint;
    private String symbols;
    private float textSize;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }


    private void initialise() {
        textSize = getTextSize();
        // Reserves twice the starting text size as minimum height.
        setMinimumHeight(Math.round(textSize) * 2);
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
    }

    /* Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(String text, int textWidth) {
        String measuredText = TextUtils.isEmpty(symbols) ? getLongestWord(text) : symbols;
        // Before layout the width is 0, including calls made while TextView's constructor sets
        // text, before mTestPaint and textSize exist; such calls return here.
        if (textWidth <= 0) {
            return;
        }
        int availableWidth = textWidth - this.getPaddingLeft()
                - this.getPaddingRight();
        float lowSize = MIN_TEXT_SIZE;
        // The upper bound is textSize less MIN_TEXT_SIZE: a 40 px start searches between 4 and 36.
        float highSize = textSize - MIN_TEXT_SIZE;

        mTestPaint.set(this.getPaint());

        // Binary search for the largest size whose text width stays below the available width
        while ((highSize - lowSize) > 1f) {
            // The loop stops once the range is 1 px or less and keeps lowSize, the last size
            // measured narrower than availableWidth, or the 4 px floor.
            float trySize = (highSize + lowSize) / 2;

            mTestPaint.setTextSize(trySize);

            if (mTestPaint.measureText(measuredText) >= availableWidth) {
                highSize = trySize;
            } else {
                lowSize = trySize;
            }
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowSize);
    }

    private String getLongestWord(String str) {
        String longest;
        String[] words;
        words = str.split(" ");
        // Text with no space, which splits into one word, is measured whole.
        if (words.length >= 2) {
            longest = getLongestWord(str, words);
        } else {
            longest = str;
        }

        return longest;
    }

    private String getLongestWord(String wholeString, String[] words) {
        String longest;
        int longestIndex;
        longestIndex = getLongestWordIndex(words);
        longest = words[longestIndex];

        // A longest word over half the full length is used alone: "Speedometer km" (14 chars)
        // gives "Speedometer" (11). Otherwise, when that word is first or last, the other words
        // joined with no spaces are used, so "Total km driven" gives "Totalkm"; a longest word in
        // the middle falls back to the whole string.
        if (longest.length() > wholeString.length() / 2) {
            return longest;
        } else {
            return (longestIndex == 0 || longestIndex == words.length - 1
                    ? mergeExceptIndex(words, longestIndex)
                    : wholeString);
        }
    }

    private int getLongestWordIndex(String[] words) {
        int longestIndex = 0;
        for (int i = 0; i < words.length; i++) {
            // The strict comparison keeps the first of equally long words.
            if (words[i].length() > words[longestIndex].length()) {
                longestIndex = i;
            }
        }
        return longestIndex;
    }

    private String mergeExceptIndex(String[] words, int index) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i != index) {
                res.append(words[i]);
            }
        }
        return res.toString();

    }


    public void setSymbols(String symbols) {
        this.symbols = symbols;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super sets the height; the width is then forced to the spec's size whatever its mode.
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        refitText(getText().toString(), parentWidth);
        this.setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A change in height alone leaves the text size as it is.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }


}
