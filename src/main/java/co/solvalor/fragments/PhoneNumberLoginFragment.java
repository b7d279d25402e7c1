/*
 * Collects the phone details for login and drives its first steps. A Continue click checks that
 * operator, sex, area code and number are filled, then posts the login. On success the chosen
 * values are stored on the user, a per-day counter limits how many SMS requests go out, and an SMS
 * is requested; its success replaces this screen with SMSLoginFragment. The two
 * HandlerResponseData fields chain the requests, and the shared progressDialog stays up from the
 * click until the SMS answer or an error. The view is cached and detached in onDestroyView so it
 * can be returned again.
 */
package co.solvalor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.notification.GoogleCloudMessagingUtilities;
import co.solvalor.resource.ResourceCuponStar;
import co.solvalor.utilities.NothingSelectedSpinnerAdapter;

import java.util.Calendar;

public class PhoneNumberLoginFragment extends BaseFragment {

    /**
     * Kept across view recreation; onDestroyView detaches it from its old parent so a later
     * onCreateView can return it.
     */
    private View view;
    private Spinner operadoraSpinner;
    private Spinner sexSpinner;
    private TextView tvContinue;
    private EditText phoneEditText;
    private EditText areaCodeEditText;
    private ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.fragment_phone_number_login, null);
            tvContinue = (TextView)view.findViewById(R.id.tv_continue_login);
            sexSpinner = (Spinner)view.findViewById(R.id.sp_sex_login);
            operadoraSpinner = (Spinner)view.findViewById(R.id.sp_operadora_login);
            phoneEditText = (EditText)view.findViewById(R.id.et_number_phone_login);
            areaCodeEditText = (EditText)view.findViewById(R.id.et_area_code_login);
        }
        // Runs on every onCreateView, also when the cached view is reused, so the click listener
        // and both spinner adapters are set again each time the view is requested.
        initFragment();

        return view;
    }

    private void initFragment(){
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four inputs must be present; text fields are trimmed, so input of only
                // spaces counts as empty and leads to the data_incomplete dialog.
                if (operadoraSpinner.getSelectedItem() != null && sexSpinner.getSelectedItem() != null
                        && !phoneEditText.getText().toString().trim().isEmpty()
                        && !areaCodeEditText.getText().toString().trim().isEmpty()){
                    User userNew;
                    // Uses the stored user when there is one so its doc goes with the login; a new
                    // User is made only when none is stored.
                    if (ResourceCuponStar.getInstance(getActivity()).getUser() == null){
                        userNew = new User();
                    } else {
                        userNew = ResourceCuponStar.getInstance(getActivity()).getUser();
                    }
                    // ProgressDialog.show creates and shows the dialog on the first click; later
                    // clicks reshow the same instance.
                    if (progressDialog == null){
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name)
                                , getString(R.string.loading));
                    }
                    progressDialog.show();
                    // The number is sent as area code followed by number, both trimmed, with no
                    // separator: area "12" and number "3456789" give "123456789". The answer goes
                    // to handlerLoginResponseData.
                    ManagerData.getInstance(getActivity()).postLogin(handlerLoginResponseData,
                            areaCodeEditText.getText().toString().trim() + phoneEditText.getText().toString().trim(),
                            userNew.getDoc(), GoogleCloudMessagingUtilities.getRegistrationId(getActivity())
                            , (String) sexSpinner.getSelectedItem());
                } else {
                    showDialog(R.string.data_incomplete);
                }

            }
        });
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sex_array,
                R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.operadora_array,
                R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Only the operator spinner is wrapped in NothingSelectedSpinnerAdapter, with a prompt
        // text and its own row layout; the sex spinner keeps the plain adapter.
        operadoraSpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapter,
                R.layout.contact_spinner_row_nothing_selected, getActivity(), getString(R.string.select_company_type)));

        // On API level 10 and older both spinners get a 5-pixel left padding.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
            operadoraSpinner.setPadding(5, 0, 0, 0);
            sexSpinner.setPadding(5, 0, 0, 0);
        }
    }

    /**
     * Handles the SMS request, the last step on this screen; it closes the dialog opened at the
     * Continue click.
     */
    HandlerResponseData<Void> handlerResponseData = new HandlerResponseData<Void>() {
        @Override
        public void onSuccessResponse(Void data) {
            // Dismissing comes before the isAdded check so the dialog is not left showing when the
            // fragment is gone.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            // A fragment that has left its activity has no screen to change. In the background the
            // step still changes, as the activity keeps no saved state.
            if (!isAdded()){
                return;
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.slide_out_right, android.R.anim.slide_in_left, R.anim.slide_out_left);
            // commitAllowingStateLoss lets the replace go ahead even after the activity saved its
            // state, where commit would throw IllegalStateException.
            fragmentTransaction.replace(R.id.frame_splash, new SMSLoginFragment()).commitAllowingStateLoss();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            if (!isAdded()){
                return;
            }
            // NO_DATA gets its own user_wrong message; every other error type goes to the generic
            // handler.
            if (error == TypeError.NO_DATA){
                handlerErrorType(R.string.user_wrong);
            } else {
                handlerErrorType(error);
            }
        }
    };

    /**
     * Handles the login answer. On success it leaves the progress dialog open, since the SMS
     * request it starts is the one that closes it, except when the daily limit stops the flow.
     */
    HandlerResponseData<Void> handlerLoginResponseData = new HandlerResponseData<Void>() {
        @Override
        public void onSuccessResponse(Void data) {
            User userNew;
            if (ResourceCuponStar.getInstance(getActivity()).getUser() == null){
                userNew = new User();
            } else {
                userNew = ResourceCuponStar.getInstance(getActivity()).getUser();
            }
            userNew.setNumberPhone(phoneEditText.getText().toString());
            userNew.setSex((String) sexSpinner.getSelectedItem());
            userNew.setOperator((String) operadoraSpinner.getSelectedItem());
            userNew.setAreaCode(areaCodeEditText.getText().toString());
            ResourceCuponStar.getInstance(getActivity()).setUser(userNew);
            // Daily limit: the date is stored under the user's doc and the counter without a key.
            // Trace: the first login of a day finds a different stored date, so the date is saved
            // and the counter set to 1; the second and third raise it to 2 and 3; the fourth finds
            // 3 and shows limit_msj without sending.
            String today = today();
            String dateAccess = ResourceCuponStar.getInstance(getActivity()).getDate(userNew.getDoc());
            if (today.equals(dateAccess)){
                int counter = ResourceCuponStar.getInstance(getActivity()).getTodayCounter();
                if (counter == 3){
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // Accepting the limit dialog still leads on to SMSLoginFragment, but no new
                    // SMS is requested.
                    showDialogContinue(R.string.limit_msj, getActivity());
                    return;
                } else {
                    counter ++;
                    ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(counter);
                }
            } else{
                ResourceCuponStar.getInstance(getActivity()).saveDate(userNew.getDoc(), today);
                ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(1);
            }
            // Saves the user stored just above and calls initValueCall before the SMS is sent
            // through handlerResponseData.
            ManagerData.getInstance(getActivity()).saveUserData(ResourceCuponStar.getInstance(getActivity()).getUser());
            ManagerData.getInstance(getActivity()).initValueCall();
            ManagerData.getInstance(getActivity()).sendSms(phoneEditText.getText().toString().trim(),
                  areaCodeEditText.getText().toString().trim(),
                    (String) operadoraSpinner.getSelectedItem(), handlerResponseData);
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            if (!isAdded()){
                return;
            }
            handlerErrorType(error);
        }
    };

    /**
     * Shows a non-cancelable dialog whose only button saves the current user and moves to
     * SMSLoginFragment, adding this step to the back stack; a null context shows nothing.
     */
    protected void showDialogContinue(int stringMessage, Context context) {
        if (context != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(stringMessage).setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setNeutralButton(R.string.acept,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    ManagerData.getInstance(getActivity()).saveUserData(ResourceCuponStar.getInstance(getActivity()).getUser());
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.slide_out_right, android.R.anim.slide_in_left, R.anim.slide_out_left);
                                    // Plain commit here, unlike the SMS success path, so this
                                    // throws if the activity has already saved its state.
                                    fragmentTransaction.replace(R.id.frame_splash, new SMSLoginFragment()).commit();
                                }

                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null){
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                // removeAllViews clears every child of the old container, not only this view,
                // which frees the cached view to be added again.
                parentViewGroup.removeAllViews();
            }
        }
    }

    private String today(){
        Calendar date = Calendar.getInstance();
        // Gives day and month only, and Calendar.MONTH counts from zero: the 5th of March gives
        // "5/2".
        return date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.MONTH);
    }
}
