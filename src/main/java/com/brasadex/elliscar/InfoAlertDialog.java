/*
 * Shows a modal message with no title bar and an OK button, built and displayed inside the
 * constructor itself. The four constructors differ only in buttons and callbacks: plain, an
 * optional cancel button that only dismisses, an OK callback, or separate OK and cancel callbacks.
 * The two callback variants also ignore taps outside the dialog. Every constructor skips
 * everything, including show, when the activity is finishing.
 */
package com.brasadex.elliscar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

///Usage:
//        new InfoAlertDialog(getContext(), "Dialog Title", "text to be displayed in the dialog");

public class InfoAlertDialog extends Dialog {

    /**
     * Read by initContentView, so it must be set before that method runs. Only the second
     * constructor sets it; otherwise it stays false.
     */
    boolean hasCancelBtn;

    public InfoAlertDialog(Context context, String title, String content) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        if (!((Activity) context).isFinishing()) {
            // requestWindowFeature must run before setContentView, which initContentView calls.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            initContentView(context, title, content, null);
            show();
        }
    }

    public InfoAlertDialog(Context context, String title, String content, boolean hasCancelBtn) {
        super(context);
        if (!((Activity) context).isFinishing()) {
            // Assigned before initContentView runs, because that method reads the flag to decide
            // whether the cancel button is shown.
            this.hasCancelBtn = hasCancelBtn;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            initContentView(context, title, content, null);
            show();
        }
    }

    public InfoAlertDialog(Context context, String title, String content, Runnable response) {
        super(context);
        if (!((Activity) context).isFinishing()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            initContentView(context, title, content, response);
            // Ignores taps outside the dialog, so the user has to press OK and the callback is
            // reached through the button.
            setCanceledOnTouchOutside(false);
            show();
        }
    }

    public InfoAlertDialog(Context context, String title, String content, Runnable positiveResponse, Runnable negativeResponse) {
        super(context);
        if (!((Activity) context).isFinishing()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            initContentViewWithCancelRunnable(context, title, content, positiveResponse, negativeResponse);
            setCanceledOnTouchOutside(false);
            show();
        }
    }

    /**
     * Inflates the shared layout and caps the title and message at 90% of the screen width, and
     * the message also at 90% of the height. For example, a 1080x2340 screen gives 972 and 2106
     * pixels.
     */
    private void initContentView(Context context, String title, String content, Runnable response) {
        setContentView(R.layout.alert_dialog);
        TextView textView = findViewById(R.id.alertDialogTitle);
        textView.setText(title);
        textView.setMaxWidth((int) (0.90 * context.getResources().getDisplayMetrics().widthPixels));

        TextView alertDialogContent = findViewById(R.id.alertDialogContent);
        alertDialogContent.setText(content);
        //ensure alert message can never expand beyond the screen width and height
        alertDialogContent.setMaxWidth((int) (0.90 * context.getResources().getDisplayMetrics().widthPixels));
        alertDialogContent.setMaxHeight((int) (0.90 * context.getResources().getDisplayMetrics().heightPixels));
        alertDialogContent.setMaxWidth((int) (0.90 * context.getResources().getDisplayMetrics().widthPixels));

        findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then runs the callback; a null callback just closes the
                // dialog.
                dismiss();
                if (response != null)
                    response.run();
            }
        });

        // The cancel button is made visible only here, and it only dismisses without running any
        // callback.
        if(hasCancelBtn){
            (findViewById(R.id.cancelDialogButtonImage)).setVisibility(View.VISIBLE);
            (findViewById(R.id.cancelDialogButtonImage)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Like initContentView, except that the cancel button is always shown and runs
     * negativeResponse after dismissing; null callbacks just close the dialog.
     */
    private void initContentViewWithCancelRunnable(Context context, String title, String content,
                                                   Runnable positiveResponse, Runnable negativeResponse) {
        setContentView(R.layout.alert_dialog);
        TextView textView = findViewById(R.id.alertDialogTitle);
        textView.setText(title);
        textView.setMaxWidth((int) (0.90 * context.getResources().getDisplayMetrics().widthPixels));

        TextView alertDialogContent = findViewById(R.id.alertDialogContent);
        alertDialogContent.setText(content);
        //ensure alert message can never expand beyond the screen width and height
        alertDialogContent.setMaxWidth((int) (0.90 * context.getResources().getDisplayMetrics().widthPixels));
        alertDialogContent.setMaxHeight((int) (0.90 * context.getResources().getDisplayMetrics().heightPixels));
        alertDialogContent.setMaxWidth((int) (0.90 * context.getResources().getDisplayMetrics().widthPixels));

        findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positiveResponse != null)
                    positiveResponse.run();
            }
        });

        (findViewById(R.id.cancelDialogButtonImage)).setVisibility(View.VISIBLE);
        (findViewById(R.id.cancelDialogButtonImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (negativeResponse != null)
                    negativeResponse.run();
            }
        });
    }

}
