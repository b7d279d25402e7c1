/*
 * Shows the first login step. The user types a document number, plus a microsite ID in debug
 * builds when that field is shown. The click handler checks the input and sends a login request
 * through ManagerData. The response handler then either replaces this fragment with
 * PhoneNumberLoginFragment or passes the error to handlerErrorType. The inflated view is kept in a
 * field and reused when the view is re-created, so onDestroyView detaches it from its old parent.
 * The progress dialog field is shared: the click handler opens it and both response callbacks
 * close it.
 */
package co.solvalor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.BuildConfig;
import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.notification.GoogleCloudMessagingUtilities;
import co.solvalor.resource.ResourceCuponStar;

public class LoginFragment extends BaseFragment {
    private TextView loginTv;
    private EditText docEditText;
    private EditText micrositeIdEditText;
    private ProgressDialog progressDialog;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its widgets are built once per fragment instance. Later calls return the
        // same view, which onDestroyView has already detached from its previous container.
        if (view == null) {
            view = inflater.inflate(R.layout.dni_login_fragment_to_use, null);

            loginTv = (TextView) view.findViewById(R.id.tv_sign_in_login);
            docEditText = (EditText) view.findViewById(R.id.et_dni_login);
            micrositeIdEditText = (EditText) view.findViewById(R.id.et_microsite_id);
        }

        // Runs on every call, so the click listener is set again on the reused view, replacing the
        // earlier one.
        initFragment();

        return view;
    }

    private void initFragment() {

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dni = docEditText.getText().toString().trim();
                String idMicrositio;
                // The typed microsite ID is used only in debug builds while its field is visible.
                // Otherwise the ID comes from the micrositio_id string resource, and the field is
                // never read.
                if (BuildConfig.DEBUG_MODE && micrositeIdEditText.getVisibility() == View.VISIBLE) {
                    idMicrositio = micrositeIdEditText.getText().toString().trim();
                } else {
                    idMicrositio = getString(R.string.micrositio_id);
                }

                // Two cases show the same incomplete-data dialog: an empty document, or an empty
                // typed microsite ID under the same debug-and-visible condition as above.
                if (dni.isEmpty()) {
                    showDialogLogin(R.string.data_incomplete);
                } else if (BuildConfig.DEBUG_MODE && micrositeIdEditText.getVisibility() == View.VISIBLE
                        && idMicrositio.isEmpty()) {
                    showDialogLogin(R.string.data_incomplete);
                } else {
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
                    progressDialog.show();

                    // The microsite ID is stored before the login request is sent, so it stays
                    // stored even if the login later fails.
                    ManagerData.getInstance(getActivity()).saveMicrositeId(idMicrositio);
                    ManagerData.getInstance(getActivity()).postLogin(handlerLoginResponseData, "", dni, GoogleCloudMessagingUtilities.getRegistrationId(getActivity()), "");
                }
            }
        });
    }

    /**
     * Back and outside touches cannot dismiss this dialog because it is not cancelable; only its
     * single neutral button closes it.
     */
    protected void showDialogLogin(int stringMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(stringMessage).setTitle(R.string.app_name)
                .setCancelable(false)
                .setNeutralButton(R.string.acept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    HandlerResponseData<Void> handlerLoginResponseData = new HandlerResponseData<Void>() {
        @Override
        public void onSuccessResponse(Void data) {
            // The progress dialog is closed before the isAdded check, so it is dismissed even when
            // the fragment has already left its activity.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A fragment that has left its activity has no screen to change. In the background the
            // step still changes, as the activity keeps no saved state.
            if (!isAdded()) {
                return;
            }
            User user = new User();
            // The document is read again from the field and trimmed, as the value that was sent.
            user.setDoc(docEditText.getText().toString().trim());
            ResourceCuponStar.getInstance(getActivity()).setUser(user);

            // The transaction is added to the back stack so Back returns to this login step. The
            // four animations are enter, exit, and the pop-enter and pop-exit used on Back.
            // commitAllowingStateLoss lets the commit run even after the activity has saved its
            // state, which a late response can hit.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, R.anim.slide_out_left);
            fragmentTransaction.replace(R.id.frame_splash, new PhoneNumberLoginFragment()).commitAllowingStateLoss();

        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // As in the success case, the dialog is closed first and error handling is skipped
            // once the fragment is detached.
            if (!isAdded()) {
                return;
            }

            handlerErrorType(error);
        }
    };

    @Override
    public void onDestroyView() {
        // A View can have only one parent. The cached view is therefore removed from its container
        // here so the next onCreateView can return it for a new container.
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }

    }
}
