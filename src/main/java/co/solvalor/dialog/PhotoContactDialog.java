/*
 * Presents the contact photo options (take photo, gallery, remove) and hides the remove option and
 * its separator while the user has no stored image path. The constructor looks up the three option
 * views, so callers attach their click handlers through the setters after construction. The
 * onClick handler closes the dialog on cancel; on confirm it shows a loading dialog for two
 * seconds and then a CongratulationsDialog.
 */
package co.solvalor.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import co.solvalor.R;
import co.solvalor.data.ManagerData;
import co.solvalor.resource.ResourceCuponStar;

public class PhotoContactDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private View btnTakePhoto, btnRemove, btnGallery;
    /**
     * Bound to the main looper, so the delayed runnable in onClick runs on the UI thread where
     * dialogs can be shown.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

	public PhotoContactDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dialog_photo_contact);
		findViewById(R.id.tv_title_photo_contact_dialog).setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());

        btnTakePhoto = findViewById(R.id.tv_take_photo_contact_dialog);
        btnGallery = findViewById(R.id.tv_gallery_photo_contact_dialog);
        btnRemove = findViewById(R.id.tv_remove_photo_contact_dialog);

        // The remove option is hidden while the stored user's image path is blank.
        if(ManagerData.getInstance(context).getUserData().getPathImage().trim().isEmpty()) {
            btnRemove.setVisibility(View.GONE);
            // The separator before the remove option is hidden or shown together with the button.
            findViewById(R.id.line_last_photo_contact_dialog).setVisibility(View.GONE);
        } else {
            btnRemove.setVisibility(View.VISIBLE);
            findViewById(R.id.line_last_photo_contact_dialog).setVisibility(View.VISIBLE);
        }
	}

    /**
     * The setters do nothing if the view was not found in the layout.
     */
    public void setOnRemoveListener(View.OnClickListener onClickListener) {
        if(btnRemove != null)
            btnRemove.setOnClickListener(onClickListener);
    }

    public void setOnTakePictureListener(View.OnClickListener onClickListener) {
        if(btnTakePhoto != null)
            btnTakePhoto.setOnClickListener(onClickListener);
    }

    public void setOnGalleryListener(View.OnClickListener onClickListener) {
        if(btnGallery != null)
            btnGallery.setOnClickListener(onClickListener);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.container_button_cancel_confirm_dialog:
			dismiss();
			break;
		case R.id.container_button_confirm_confirm_dialog:
			dismiss();
			// The loading dialog is kept final so the delayed runnable can dismiss it two seconds
			// later, before the congratulations dialog appears.
			final ProgressDialog pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
			pd.show();
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pd.dismiss();
					CongratulationsDialog congratulationsDialog = new CongratulationsDialog(context);
					congratulationsDialog.show();
					// The congratulations dialog is given 2000 through timeDismiss right after it
					// is shown.
					congratulationsDialog.timeDismiss(2000);
				}
			}, 2000);
			
			
			break;
		}		
	}
}
