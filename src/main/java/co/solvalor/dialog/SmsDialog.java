/*
 * Verifies the SMS code entered for a pending user and offers to resend it. Continue rejects an
 * empty code or one that ManagerData.isCorrectKey refuses, showing an alert for each. Otherwise it
 * saves the pending user held by ResourceCuponStar into ManagerData, clears the pending user and
 * closes the dialog. Forward resends the SMS with the pending user's phone, area code and
 * operator, and handlerResponseData hides the progress dialog and turns errors into alerts. Every
 * close goes through dismiss(), which reloads the profile fragment if one was set.
 */
package co.solvalor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.fragments.ProfileFragment;
import co.solvalor.resource.ResourceCuponStar;

public class SmsDialog extends Dialog {

	private ProgressDialog progressDialog;
	private EditText codeEditText;
	private ProfileFragment profileFragment;
	
	public SmsDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		initDialog();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(profileFragment != null)
			profileFragment.loadUser();
	}
	
	private void initDialog () {
		setContentView(R.layout.dialog_sms);
		TextView tvContinue = (TextView) findViewById(R.id.tv_continue_dialog);
		TextView tvForward = (TextView) findViewById(R.id.tv_forward_sms_dialog);
		TextView tvCancel = (TextView) findViewById(R.id.tv_cancel_dialog);
		codeEditText = (EditText) findViewById(R.id.et_insert_code_dialog);
		
		tvContinue.setBackgroundColor(ResourceCuponStar.getInstance(getContext()).getColorAppLight());
		tvForward.setBackgroundColor(ResourceCuponStar.getInstance(getContext()).getColorAppLight());
		tvCancel.setBackgroundColor(ResourceCuponStar.getInstance(getContext()).getColorAppLight());
		
		tvContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String code = codeEditText.getText().toString().trim();
				
				if (code.isEmpty()) {
					showDialog(R.string.data_incomplete);
					return;
				}
				
				if (!ManagerData.getInstance(getContext()).isCorrectKey(code)) {
					showDialog(R.string.wrong_code);
					return;
				}
				
				// Saving must happen before the pending user is cleared, since getUser supplies
				// the data being saved.
				ManagerData.getInstance(getContext()).saveUserData(ResourceCuponStar.getInstance(getContext()).getUser());
				ResourceCuponStar.getInstance(getContext()).setUser(null);
				dismiss();
			}
		});
		
		tvForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog is created on the first tap, which already shows it, and is
				// shown again on later taps.
				if(progressDialog == null)
					progressDialog = ProgressDialog.show(getContext(), getContext().getString(R.string.app_name), getContext().getString(R.string.loading));
				
				progressDialog.show();
				
				User user = ResourceCuponStar.getInstance(getContext()).getUser();
				ManagerData.getInstance(getContext()).sendSms(user.getNumberPhone(), user.getAreaCode(), user.getOperator(), handlerResponseData);
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	/**
	 * Closes the progress dialog for both outcomes; success adds nothing else, so the code dialog
	 * stays open for input.
	 */
	HandlerResponseData<Void> handlerResponseData = new HandlerResponseData<Void>() {

		@Override
		public void onSuccessResponse(Void data) {
			if(progressDialog != null)
				progressDialog.dismiss();
			
		}

		@Override
		public void onErrorResponse(HandlerResponseData.TypeError typeError) {
			if(progressDialog != null)
				progressDialog.dismiss();
			
			handlerErrorType(typeError);
			
		}
	};
	
	/**
	 * Maps each known error type to its message; a type not listed here shows no alert.
	 */
	protected void handlerErrorType(HandlerResponseData.TypeError typeError) {
		switch (typeError) {
		case NO_DATA:
			showDialog(R.string.no_data);
			break;
		case NO_INTERNET:
			showDialog(R.string.no_internet);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			showDialog(R.string.no_response_web_service);
			break;
		case ERROR_INPUT:
			showDialog(R.string.error_input);
			break;
		case USER_WRONG:
			showDialog(R.string.user_wrong);
			break;
		}
	}
	
	protected void showDialog(int res) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The alert cannot be cancelled with the back button; only its single neutral button
		// closes it.
		builder.setMessage(res).setTitle(R.string.app_name).setCancelable(false)
				.setNeutralButton(R.string.acept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setProfileFragment(ProfileFragment profileFragment) {
		this.profileFragment = profileFragment;
	}
}
