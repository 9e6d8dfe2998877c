package com.brasadex.elliscar.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brasadex.elliscar.R;

/**
 * A confirm dialog that shows itself on construction, so callers need not call show().
 */
public class ConfirmAlertDialog extends Dialog {

	/**
	 * ConfirmAlertDialog
	 * sets up dialog for OK/Cancel actions.
	 * 
	 * @param context view context
	 * @param title confirm dialog title
	 * @param content confirm dialog message body
	 * @param OKAction action to be executed on accepting dialog
	 */
	public ConfirmAlertDialog(Context context, String title, String content, final Runnable OKAction) {
		super(context);
		
        // This must precede setContentView. Window features can only be requested before content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		initContentView(context, title, content, OKAction);
		
		show();
	}

	/**
	 * initialize Dialog content
	 * 
	 * @param context used to retrieve layout & style resources
	 * @param OKAction action to be execute when click 'OK' button
	 */
	private void initContentView(Context context, String title, String content, final Runnable OKAction) {
		
		setContentView(R.layout.alert_dialog_confirm);
		
		TextView alertDialogTitle = (TextView)findViewById(R.id.alertDialogTitle);
		alertDialogTitle.setText(title);
        // The text is capped at 80% of the screen width, so long titles wrap.
        alertDialogTitle.setMaxWidth((int)(context.getResources().getDisplayMetrics().widthPixels * .8));

        TextView alertDialogContent = (TextView)findViewById(R.id.alertDialogContent);
        alertDialogContent.setText(content);
        alertDialogContent.setMaxWidth((int)(context.getResources().getDisplayMetrics().widthPixels * .8));
        alertDialogContent.setMaxHeight((int)(context.getResources().getDisplayMetrics().heightPixels * .8));
        alertDialogContent.setMaxWidth((int)(context.getResources().getDisplayMetrics().widthPixels * .8));

		findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before OKAction runs. A null OKAction just closes the
				// dialog.
				ConfirmAlertDialog.this.dismiss();
				if (OKAction != null) {
					OKAction.run();
				}
			}
		});
		
		findViewById(R.id.cancelButtonImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmAlertDialog.this.dismiss();
			}
		});
	}

}
