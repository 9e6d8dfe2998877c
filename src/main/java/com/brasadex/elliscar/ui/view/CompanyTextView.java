/*
 * A TextView that takes its typeface from TypefaceDelegate and routes every text change through
 * the delegate's replaceSpans.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brasadex.elliscar.ui.common.TypefaceDelegate;

public class CompanyTextView extends TextView {

    private TypefaceDelegate typefaceDelegate;

    public CompanyTextView(Context context) {
        super(context);
        init();
    }

    public CompanyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompanyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setText is called from TextView's own constructor, before this class's constructor body
     * runs, so the delegate is created on first use rather than in init.
     */
    private TypefaceDelegate getTypefaceDelegate() {
        if (typefaceDelegate == null) {
            typefaceDelegate = new TypefaceDelegate(getContext());
        }
        return typefaceDelegate;
    }

    private void init() {
        setTypeface(getTypefaceDelegate().getCompanyTypeface(getTypeface()));
        // Sends the text already set back through setText so it passes replaceSpans after the
        // typeface is applied.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(getTypefaceDelegate().replaceSpans(text), type);
    }
}
