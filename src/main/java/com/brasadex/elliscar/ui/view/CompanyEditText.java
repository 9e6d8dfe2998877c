/*
 * An EditText that, in each constructor, replaces its typeface with the one TypefaceDelegate
 * derives from the typeface it already has.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brasadex.elliscar.ui.common.TypefaceDelegate;

public class CompanyEditText extends EditText {
    public CompanyEditText(Context context) {
        super(context);
        init(context);
    }

    public CompanyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompanyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        TypefaceDelegate typefaceDelegate = new TypefaceDelegate(context);
        setTypeface(typefaceDelegate.getCompanyTypeface(getTypeface()));
    }
}
