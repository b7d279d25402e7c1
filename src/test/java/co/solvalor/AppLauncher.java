package co.solvalor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: launches the app under Robolectric as a phone would (Play services
 * installed, the push registration answered) and prints what the screen then shows.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() {
        Activity splash = launch().get();
        // Sent after launch() has let the splash delay pass, the order in which a phone receives
        // it.
        answerRegistration();
        System.out.println("Screen of " + splash.getClass().getSimpleName() + ":");
        print(splash.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its children, so only what the user sees is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            // Fields print hint and text, so an empty field still shows what it asks for.
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
