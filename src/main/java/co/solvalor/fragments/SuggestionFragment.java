/*
 * Collects name, surname, email and a suggestion of up to 500 characters, and posts them through
 * ManagerData while a progress dialog shows. A live counter under the suggestion field shows its
 * length against the limit. Each successful post stores its time and an incremented count in
 * ManagerData; when the screen opens, a stored count above 1 within 24 hours of the last post
 * shows a limit dialog that leaves the screen on dismissal. The thank-you dialog also leaves the
 * screen when dismissed, while an error keeps the user on the form.
 */
package co.solvalor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;

public class SuggestionFragment extends BaseFragment {

    private static final int SUGGESTION_MAX_LENGTH = 500;

    private EditText nameEditText,
            surnameEditText,
            mailEditText,
            suggestionEditText;
    private TextView charCountTextView;
    private View view;
    private ProgressDialog progressDialog;
    private ManagerData managerData;
    /**
     * Suggestions sent in the current window, loaded from ManagerData in checkLastAndMaxSuggestion
     * and incremented on each success.
     */
    private int count;

    private View.OnClickListener sendSuggestionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendSuggestion();
        }
    };

    private TextWatcher charCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setLengthTextOnCounter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Both outcomes go to helpers that first dismiss the progress dialog and then show a dialog
     * only while the fragment is attached.
     */
    private HandlerResponseData<Void> handler = new HandlerResponseData<Void>() {
        @Override
        public void onSuccessResponse(Void data) {
            success();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            error();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its listeners are set up once and reused; unlike other fragments here,
        // nothing detaches it from an old parent on destroy.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_suggestion, null);

            nameEditText = (EditText) view.findViewById(R.id.activity_suggestion_name);
            surnameEditText = (EditText) view.findViewById(R.id.activity_suggestion_surname);
            mailEditText = (EditText) view.findViewById(R.id.activity_suggestion_mail);
            suggestionEditText = (EditText) view.findViewById(R.id.activity_suggestion_suggestion);
            charCountTextView = (TextView) view.findViewById(R.id.activity_suggestion_char_counter);

            view.findViewById(R.id.activity_suggestion_send).setOnClickListener(sendSuggestionListener);
            suggestionEditText.addTextChangedListener(charCountWatcher);
            // The filter stops typing or pasting past 500 characters, so the counter cannot exceed
            // the limit.
            suggestionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SUGGESTION_MAX_LENGTH)});
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // managerData is set here, before any click or response can use it, and the limit check
        // needs it straight away.
        managerData = ManagerData.getInstance(getContext());
        setTitleHeader(R.string.suggestions);
        checkLastAndMaxSuggestion();
    }

    @Override
    public void onResume() {
        super.onResume();
        goneMsg();
        // Refreshes the counter for text restored or kept in the field, since the watcher only
        // fires on changes.
        setLengthTextOnCounter(suggestionEditText.getText());
    }

    private void setLengthTextOnCounter(CharSequence s) {
        // Formats the current length and the limit into the counter text, for example 12 and 500.
        charCountTextView.setText(getString(R.string.chars_length, s.length(), SUGGESTION_MAX_LENGTH));
    }

    private void sendSuggestion() {
        String name = nameEditText.getText().toString(),
                surname = surnameEditText.getText().toString(),
                mail = mailEditText.getText().toString(),
                suggestion = suggestionEditText.getText().toString();
        // Every field must be non-empty and the email must match the platform email pattern; any
        // failure shows one generic input-error dialog.
        if (!name.isEmpty()
                && !surname.isEmpty()
                && !mail.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(mail).matches()
                && !suggestion.isEmpty()
                && suggestion.length() <= SUGGESTION_MAX_LENGTH) {
            // A new dialog is built for each send, replacing the reference the response helpers
            // dismiss.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage(getString(R.string.sending_suggestion));
            progressDialog.show();
            managerData.postSuggestion(name, surname, mail, suggestion, handler);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.error_input)
                    .setNeutralButton(R.string.acept, null)
                    .show();
        }
    }

    private void success() {
        if (progressDialog != null) progressDialog.dismiss();
        // The time is renewed on each success, so the 24-hour window runs from the latest post,
        // not the first.
        managerData.saveSuggestionTimeLast();
        // Pre-increment saves the new total: a first post stores 1, a second stores 2.
        managerData.saveSuggestionCount(++count);
        // An answer that arrives after the user left this screen is only counted.
        if (!isAdded()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.app_name)
                .setMessage(R.string.thank_you)
                .setNeutralButton(R.string.acept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the thank-you dialog, by its button or otherwise, backs out of
                        // the screen.
                        getActivity().onBackPressed();
                    }
                }).show();
    }

    private void error() {
        if (progressDialog != null) progressDialog.dismiss();
        // A failure arriving after the user left has nothing to record or show.
        if (!isAdded()) {
            return;
        }
        // No button is set, so this dialog closes by back or an outside touch and the form stays
        // filled for a retry.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_response_web_service)
                .show();
    }


    private void checkLastAndMaxSuggestion() {
        count = managerData.getSuggestionCount();
        long last = managerData.getSuggestionTimeLast();
        // Once the 24-hour window has passed, the count starts over.
        boolean isInTime = System.currentTimeMillis() - last < DateUtils.DAY_IN_MILLIS;
        // The reset is only in memory; the stored count stays until the next success overwrites
        // it.
        if (!isInTime) {
            count = 0;
        }
        // Trace: posts at hour 0 and hour 1 store count 2 with last time hour 1; opening at hour 5
        // blocks, while opening at hour 26 resets to 0 and allows sending.
        if (isInTime && (count > 1)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.max_suggestion)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    })
                    .setNeutralButton(R.string.acept, null)
                    .show();
        }
    }
}
