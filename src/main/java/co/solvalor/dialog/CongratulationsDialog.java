/*
 * Success dialog whose text colour and circle background are tinted with the app's light colour
 * from ResourceCuponStar. timeDismiss posts a Runnable to a main-looper Handler that dismisses the
 * dialog after the given delay. The Activity constructor also installs a dismiss listener that
 * calls onBackPressed on that activity. The Context constructor does not, and it leaves activity
 * null.
 */
package co.solvalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.resource.ResourceCuponStar;

public class CongratulationsDialog extends Dialog {

	/**
	 * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
	 * calls timeDismiss.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Activity activity;

	private Runnable dismissDialogSuccessful = new Runnable() {

		@Override
		public void run() {
			dismiss();
		}
	};
	
	public CongratulationsDialog(Activity context) {
		super(context, R.style.CustomDialogTheme);
		this.activity = context;
		initDialog();
		// Fires on every dismissal, whether from timeDismiss or from the user, so the activity
		// always receives a back press.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				CongratulationsDialog.this.activity.onBackPressed();
			}
		});
	}

	public CongratulationsDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		initDialog();
	}

	/**
	 * The delay is in milliseconds. For example, 5000 dismisses the dialog about five seconds
	 * later.
	 */
	public void timeDismiss(long milis) {
		handler.postDelayed(dismissDialogSuccessful, milis);
	}

	private void initDialog() {
		setContentView(R.layout.dialog_congratulations);

		TextView tvcongratulations = (TextView) findViewById(R.id.tv_congratulations_dialog);
		tvcongratulations.setTextColor(ResourceCuponStar.getInstance(
				getContext()).getColorAppLight());

		View viewCircle = findViewById(R.id.circle_view_congratulations_dialog);
		Drawable shape = ContextCompat.getDrawable(getContext(),
				R.drawable.circle_background);
		// SRC_ATOP paints the colour only over the shape's opaque pixels, so the circle keeps its
		// outline.
		shape.setColorFilter(ResourceCuponStar.getInstance(getContext())
				.getColorAppLight(), PorterDuff.Mode.SRC_ATOP);
		// View.setBackground exists only from JELLY_BEAN; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			viewCircle.setBackground(shape);
		} else {
			viewCircle.setBackgroundDrawable(shape);
		}

	}

}
