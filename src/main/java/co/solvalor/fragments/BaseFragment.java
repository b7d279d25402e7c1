/*
 * Gives fragments shared helpers that drive the header, message area and back handling of the
 * hosting MainActivity, and that show a modal alert dialog for errors. Each header or message
 * helper first checks that the host is a MainActivity and does nothing under any other host. The
 * int overloads resolve the string resource and pass it to the String overload. handlerErrorType
 * maps each HandlerResponseData error kind to its own message string and shows it through
 * showDialog.
 */
package co.solvalor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.solvalor.R;
import co.solvalor.activities.MainActivity;
import co.solvalor.activities.OnBackPressedListener;
import co.solvalor.data.HandlerResponseData;

public abstract class BaseFragment extends Fragment{

    protected void setTitleHeader(int titleId) {
        setTitleHeader(getString(titleId));
    }

    protected void setTitleHeader(String title) {
       // A null title leaves the current header text unchanged.
       if (title != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setTitleHeader(title);
       }
    }
    
    /**
     * Redeclared as abstract, so each subclass must build and return its own root view.
     */
    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    protected void goneMsg() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).goneMsg();
        }
    }

    protected void setMsg(int msgMain) {
        // The main text only, with no second line and no click listener.
        setMsg(getString(msgMain), null, null);
    }

    protected void setMsg(int msgMain, int msgSecond, View.OnClickListener onClickListener) {
        setMsg(getString(msgMain), getString(msgSecond), onClickListener);
    }
    
    protected void setMsg(String msg, String msgSecond, View.OnClickListener onClickListener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setMsg(msg, msgSecond, onClickListener);
        }
    }

    protected void setButtonHeader(int titleId, View.OnClickListener onClickListener) {
        setButtonHeader(getString(titleId), onClickListener);
    }

    protected void setButtonHeader(String name, View.OnClickListener onClickListener) {
        // A null name leaves the header button as it is.
        if (name != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setButton(name, onClickListener);
        }
    }

    protected void hideButtonHeader() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).hideButton();
        }
    }

    /**
     * Public, so BenefitsZoneFragment can register itself while it shows a lower level and pass
     * null to clear it again.
     */
    public void setBackPressedListener(OnBackPressedListener backPressedListener) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity)getActivity()).setBackPressedListener(backPressedListener);
        }
    }

    protected void handlerErrorType(int stringMessage){
        showDialog(stringMessage);
    }
    
    protected void handlerErrorType(HandlerResponseData.TypeError error){
    	handlerErrorType(error, null);
    }
    
    /**
     * Each listed error kind gets its own string, and any other value falls to default with no
     * dialog at all. A null error throws NullPointerException, because Java switches on an enum
     * through its ordinal.
     */
    protected void handlerErrorType(HandlerResponseData.TypeError error, DialogInterface.OnClickListener onClickListener){
      	switch (error) {
    	case ERROR_INPUT:
            showDialog(R.string.error_input, onClickListener);
			break;

		case NO_DATA:
            showDialog(R.string.no_data, onClickListener);
			break;
			
		case NO_INTERNET:
            showDialog(R.string.no_internet, onClickListener);
			break;
			
		case NO_RESPONSE_WEB_SERVICE:
            showDialog(R.string.no_response_web_service, onClickListener);
			break;
			
		case USER_WRONG:
            showDialog(R.string.user_wrong, onClickListener);
			break;

		default:
			break;
		}
    }
    
    /**
     * The dialog is titled with the app name and cannot be cancelled, so the back key does not
     * close it. Only its single neutral button does.
     */
    protected void showDialog(int stringMessage, final DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(stringMessage)
            .setTitle(R.string.app_name)
            .setCancelable(false)
            .setNeutralButton(R.string.acept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed before the caller's listener runs, so that listener
                        // sees it already gone. A null listener just closes it.
                        dialog.cancel();
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, id);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    protected void showDialog(int stringMessage){
        showDialog(stringMessage, null);
    }
    
}
