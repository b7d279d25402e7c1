/*
 * Confirmation dialog for obtaining a coupon. Cancel only closes it. Confirm closes it, shows a
 * progress dialog and asks ManagerData to request the coupon for idCoupon, using the stored user's
 * area code, phone number and operator. On success it opens a CongratulationsDialog, sends an
 * analytics event labelled with name and schedules the congratulations to close after 5000 ms. On
 * error it maps the TypeError to an alert message. idCoupon is read only when confirm is pressed,
 * so setIdCoupon must run before then.
 */
package co.solvalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import co.solvalor.R;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ConfirmBenefitsDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Kept so the success path can build the CongratulationsDialog with its Activity constructor,
	 * which adds the back-press behaviour on dismiss.
	 */
	private Activity activity;

	public ConfirmBenefitsDialog(Activity cont) {
		super(cont, R.style.CustomDialogTheme);
		activity = cont;
		initDialog();
	}

	/**
	 * The layout must be set before findViewById, or both button lookups return null.
	 */
	private void initDialog() {
		setContentView(R.layout.dialog_confirm_benefits);
		View buttonConfirm = findViewById(R.id.container_button_confirm_confirm_dialog);
		View buttonCancel = findViewById(R.id.container_button_cancel_confirm_dialog);
		buttonCancel.setOnClickListener(this);
		buttonConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view's id decides which branch runs.
		switch (v.getId()) {
		case R.id.container_button_cancel_confirm_dialog:
			dismiss();
			break;
		case R.id.container_button_confirm_confirm_dialog:
			// The confirm dialog closes first, so only the progress dialog stays visible while the
			// request runs.
			dismiss();
			final ProgressDialog pd = ProgressDialog.show(getContext(), "",
					getContext().getString(R.string.loading));
			pd.show();
			User user = ManagerData.getInstance(getContext()).getUserData();
			ManagerData.getInstance(getContext()).requestCoupon(idCoupon,
					user.getAreaCode(), user.getNumberPhone(),
					user.getOperator(), new HandlerResponseData<Void>() {

						@Override
						public void onSuccessResponse(Void result) {
							pd.dismiss();
							// The Activity constructor makes any dismissal of this dialog call
							// onBackPressed on the activity.
							final CongratulationsDialog congratulationsDialog = new CongratulationsDialog(
									activity);
							congratulationsDialog.show();
							EasyTracker easyTracker = EasyTracker
									.getInstance(getContext());
							// The event is category CATEGORIA_OBTENCION, action
							// ACTION_VISITA_CUPON, label name (empty string unless setName was
							// called), value null.
							easyTracker.send(MapBuilder
									.createEvent(
											Analytics.CATEGORIA_OBTENCION,
											Analytics.ACTION_VISITA_CUPON,
											getName(), null).build());
							// After 5000 ms the dialog dismisses itself, which through its
							// listener calls onBackPressed.
							congratulationsDialog.timeDismiss(5000);
						}

						@Override
						public void onErrorResponse(TypeError error) {
							// Progress is closed before the error alert so the alert is not left
							// behind it.
							pd.dismiss();
							handlerErrorType(error);
						}

					});
			break;

		}
	}

	private String idCoupon;

	public void setIdCoupon(String id) {
		this.idCoupon = id;
	}

	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Este metodo determina el mensaje de error que se mostrara dependiendo del
	 * codigo de error en la respuesta del web service
	 */
	protected void handlerErrorType(HandlerResponseData.TypeError error) {
		// USER_WRONG and DATA_ALREADY_STORED reach the default branch and show no message.
		switch (error) {
		case ERROR_INPUT:
			showDialog(R.string.error_input);
			break;
		case NO_DATA:
			showDialog(R.string.no_data);
			break;
		case NO_INTERNET:
			showDialog(R.string.no_internet);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			showDialog(R.string.no_response_web_service);
			break;
		default:
			break;
		}

	}

	/**
	 * Muestra un dialog con un mensaje
	 * 
	 * @param stringMessage
	 *            recurso de tipo string con el mensaje
	 */
	protected void showDialog(int stringMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The alert cannot be cancelled by back or an outside touch, so only the neutral button
		// closes it.
		builder.setMessage(stringMessage)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setNeutralButton(R.string.acept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
