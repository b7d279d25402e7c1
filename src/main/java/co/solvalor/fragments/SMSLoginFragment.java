/*
 * Checks the SMS code the user typed and finishes login, and resends the SMS on request, at most
 * three sends per user and day. A correct code moves the pending user from ResourceCuponStar into
 * ManagerData's saved data, marks the user registered, opens MainActivity and closes the current
 * activity. Each resend records the day and a send counter in ResourceCuponStar before asking
 * ManagerData to send, and the shared progress dialog is closed by the response handler or by the
 * limit check.
 */
package co.solvalor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.activities.MainActivity;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.resource.ResourceCuponStar;

import java.util.Calendar;

public class SMSLoginFragment extends BaseFragment {

    private ProgressDialog progressDialog;
    private TextView tvContinue, tvForward;
    private EditText codeEditText;
    private View view;
    /**
     * Dismisses the resend progress dialog on either outcome; success needs nothing more, since
     * the user then types the code received.
     */
    HandlerResponseData<Void> handlerResponseData = new HandlerResponseData<Void>() {
        @Override
        public void onSuccessResponse(Void nothing) {
            if (progressDialog != null) progressDialog.dismiss();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (progressDialog != null) progressDialog.dismiss();
            // An answer that arrives after the user left this screen has nothing to show.
            if (!isAdded()) {
                return;
            }
            handlerErrorType(error);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the lookups run only once;
        // onDestroyView detaches it from its old parent so it can be returned and attached again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sms_login, null);
            tvContinue = (TextView) view.findViewById(R.id.tv_continue_login);
            tvForward = (TextView) view.findViewById(R.id.tv_forward_sms_login);
            codeEditText = (EditText) view.findViewById(R.id.et_insert_code_login);
        }
        // Runs on every view creation, setting the same two click listeners again and replacing
        // the earlier ones.
        initFragment();
        return view;
    }

    private void initFragment() {
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEditText.getText().toString().trim().equalsIgnoreCase(""))
                    showDialog(R.string.data_incomplete);
                else if (!ManagerData.getInstance(getActivity()).isCorrectKey(codeEditText.getText().toString().trim())) {
                    showDialog(R.string.wrong_code);
                    ManagerData.getInstance(getActivity()).setRegistered(false);
                } else {
                    // The user is saved before the shared copy is cleared to null; the reverse
                    // order would save null.
                    ManagerData.getInstance(getActivity()).saveUserData(ResourceCuponStar.getInstance(getActivity()).getUser());
                    ResourceCuponStar.getInstance(getActivity()).setUser(null);
                    ManagerData.getInstance(getActivity()).setRegistered(true);
                    Activity activity = getActivity();
                    // getActivity() is null once the fragment is detached, in which case data is
                    // saved but no screen change happens.
                    if (activity != null) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                        activity.finish();
                    }
                }
            }
        });
        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown only on the first tap; later taps reuse it and
                // show it again further down.
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                            getString(R.string.loading));
                User user = ResourceCuponStar.getInstance(getActivity()).getUser();
                if (user == null)
                    user = new User();
                String today = today();

                // At most three SMS resends per user and day
                String dateAccess = ResourceCuponStar.getInstance(getActivity()).getDate(user.getDoc());
                if (today.equals(dateAccess)) {
                    int counter = ResourceCuponStar.getInstance(getActivity()).getTodayCounter();
                    // The counter was set to 1 on the first send of the day, so sends 1 through 3
                    // pass and the fourth is refused; the refusal dismisses the dialog that the
                    // first tap created and showed.
                    if (counter == 3) {
                        progressDialog.dismiss();
                        showDialog(R.string.limit_msj);
                        return;
                    } else {
                        ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(counter + 1);
                    }
                } else {
                    // First send on a new day (or for a document with no stored date) records
                    // today and restarts the counter at 1.
                    ResourceCuponStar.getInstance(getActivity()).saveDate(user.getDoc(),
                            today);
                    ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(1);
                }
                progressDialog.show();
                ManagerData.getInstance(getActivity()).sendSms(user.getNumberPhone(), user.getAreaCode(),
                        user.getOperator(), handlerResponseData);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                // Removes every child of the old parent, not only this view, so the cached view
                // has no parent when reused.
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * Builds "day/month" with Calendar's zero-based month, so 5 March gives "5/2"; only equality
     * with the stored string is used.
     */
    private String today() {
        Calendar date = Calendar.getInstance();
        return date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.MONTH);
    }

}
