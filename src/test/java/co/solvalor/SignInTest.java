/*
 * Robolectric tests of the sign-in flow in SplashLoginActivity: the document screen
 * (LoginFragment), the phone step (PhoneNumberLoginFragment), the SMS code step
 * (SMSLoginFragment), and the silent sign-in of a user who is already registered. The helpers
 * chain a fresh launch, the push registration answer, the document, and then the phone number, and
 * most tests start from one of those points. The splash field is shared by the helpers and
 * screen(), which reads the fragment now in frame_splash to tell which step is shown. Steps that
 * depend on a server answer are awaited with waitFor on the shown fragment, the dialog or the
 * outbox size. Checks of local validation read the dialog straight after the click.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import co.solvalor.activities.MainActivity;
import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.fragments.LoginFragment;
import co.solvalor.fragments.PhoneNumberLoginFragment;
import co.solvalor.fragments.SMSLoginFragment;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    /**
     * Set by signInWithDocument and by registeredUserTheServerNoLongerAcceptsGoesToTheLogin, so
     * screen() and the helpers below work only after one of them. registeredUserIsSignedInSilently
     * uses a local of the same name instead.
     */
    private SplashLoginActivity splash;

    private Fragment screen() {
        // Gives the fragment now shown in the splash's frame, which is how every test tells which
        // step it is on.
        return splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash);
    }

    private void signInWithDocument(String doc) {
        splash = launch().get();
        // Must come right after the launch: StartTest shows that the LoginFragment with its
        // document field is in place only once the registration is answered.
        answerRegistration();
        ((EditText) splash.findViewById(R.id.et_dni_login)).setText(doc);
        // Nothing is awaited here, so each caller waits for the server itself. The empty-document
        // test reads its dialog at once.
        click(splash.findViewById(R.id.tv_sign_in_login));
    }

    /**
     * Position 3 of the operator spinner is sent as operadora "Claro", as
     * phoneStepSendsTheStoredCodeAndLimitsTheDay checks.
     */
    private void enterPhone(String areaCode, String number) {
        ((Spinner) splash.findViewById(R.id.sp_operadora_login)).setSelection(3);
        ((EditText) splash.findViewById(R.id.et_area_code_login)).setText(areaCode);
        ((EditText) splash.findViewById(R.id.et_number_phone_login)).setText(number);
        click(splash.findViewById(R.id.tv_continue_login));
    }

    /**
     * Leaves the SMS step on screen for DOC and 221 4567890, with exactly one SMS in the outbox.
     */
    private void reachSmsStep() {
        signInWithDocument(DOC);
        waitFor(() -> screen() instanceof PhoneNumberLoginFragment);
        enterPhone("221", "4567890");
        waitFor(() -> screen() instanceof SMSLoginFragment);
    }

    @Test
    public void documentLoginChecksTheField() {
        // An empty document is refused before any request is made: the dialog is already there
        // without waiting, and the screen does not change.
        signInWithDocument("");
        assertEquals(text(R.string.data_incomplete), dialogMessage());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void unknownDocumentIsRefused() {
        // A document the server does not know is refused only after the answer arrives, hence the
        // wait.
        signInWithDocument("11111111");
        waitFor(() -> dialogMessage() != null);
        assertEquals(text(R.string.user_wrong), dialogMessage());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void phoneStepNeedsEveryField() throws Exception {
        signInWithDocument(DOC);
        waitFor(() -> screen() instanceof PhoneNumberLoginFragment);
        // Continuing with no operator, area code or number filled in is stopped locally, so the
        // outbox stays empty.
        click(splash.findViewById(R.id.tv_continue_login));
        assertEquals(text(R.string.data_incomplete), dialogMessage());
        assertTrue(outbox().length() == 0);
    }

    @Test
    public void phoneStepSendsTheStoredCodeAndLimitsTheDay() throws Exception {
        reachSmsStep();
        assertEquals(1, outbox().length());
        assertEquals("4567890", outbox().getJSONObject(0).getString("numero"));
        assertEquals("Claro", outbox().getJSONObject(0).getString("operadora"));
        // The code of the SMS just sent is the one the app stored for checking.
        assertTrue(ManagerData.getInstance(app).isCorrectKey(lastSmsCode()));

        // Resend twice more (three SMS a day), then the phone step again: the fourth is refused.
        click(splash.findViewById(R.id.tv_forward_sms_login));
        // Each resend adds one SMS. Waiting for the count keeps the next click from being made
        // before the previous request is answered.
        waitFor(() -> outbox().length() == 2);
        click(splash.findViewById(R.id.tv_forward_sms_login));
        waitFor(() -> outbox().length() == 3);
        // One SMS from the phone step plus two resends makes three. A fourth is refused at once
        // with limit_msj, without any request.
        click(splash.findViewById(R.id.tv_forward_sms_login));
        assertEquals(text(R.string.limit_msj), dialogMessage());
        acceptDialog();

        splash.onBackPressed();
        // The limit also holds when the phone step is run again: the dialog comes after a wait,
        // and the outbox still holds 3.
        waitFor(() -> screen() instanceof PhoneNumberLoginFragment);
        click(splash.findViewById(R.id.tv_continue_login));
        waitFor(() -> dialogMessage() != null);
        assertEquals(text(R.string.limit_msj), dialogMessage());
        assertEquals(3, outbox().length());

        acceptDialog();
        click(splash.findViewById(R.id.tv_forward_sms_login));
        assertEquals(text(R.string.limit_msj), dialogMessage());
        // A refused resend must not leave a progress dialog behind.
        assertNoProgressDialogShowing();
    }

    @Test
    public void theSmsStepStillOpensWhenTheAnswerComesInTheBackground() {
        signInWithDocument(DOC);
        waitFor(() -> screen() instanceof PhoneNumberLoginFragment);
        ((Spinner) splash.findViewById(R.id.sp_operadora_login)).setSelection(3);
        ((EditText) splash.findViewById(R.id.et_area_code_login)).setText("221");
        ((EditText) splash.findViewById(R.id.et_number_phone_login)).setText("4567890");
        // The click is made directly and the activity is paused and stopped at once, so the answer
        // arrives while the activity is in the background. The SMS step must still open.
        splash.findViewById(R.id.tv_continue_login).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(splash);
        instrumentation.callActivityOnStop(splash);

        waitFor(() -> screen() instanceof SMSLoginFragment);
    }

    @Test
    public void smsCodeStepRefusesAWrongCodeAndOpensTheMainScreen() throws Exception {
        reachSmsStep();
        EditText code = (EditText) splash.findViewById(R.id.et_insert_code_login);

        // A wrong code gives wrong_code and leaves the user unregistered. The same screen then
        // accepts the right code.
        code.setText("WXYZ");
        click(splash.findViewById(R.id.tv_continue_login));
        assertEquals(text(R.string.wrong_code), dialogMessage());
        acceptDialog();
        assertFalse(ManagerData.getInstance(app).isRegistered());

        code.setText(lastSmsCode());
        click(splash.findViewById(R.id.tv_continue_login));
        // The right code registers the user with the document, number and area code used, starts
        // MainActivity and finishes the splash.
        assertTrue(ManagerData.getInstance(app).isRegistered());
        User user = ManagerData.getInstance(app).getUserData();
        assertEquals(DOC, user.getDoc());
        assertEquals("4567890", user.getNumberPhone());
        assertEquals("221", user.getAreaCode());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void registeredUserIsSignedInSilently() {
        // The registered user goes straight to MainActivity without any screen. The wait is for
        // the splash to finish.
        SplashLoginActivity splash = launchRegistered(DOC).get();
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredUserTheServerNoLongerAcceptsGoesToTheLogin() {
        // The local record is for a document the server refuses, so it is cleared and the login is
        // shown, and the splash stays open.
        splash = launchRegistered("99999999").get();
        waitFor(() -> screen() instanceof LoginFragment);
        assertFalse(ManagerData.getInstance(app).isRegistered());
        assertFalse(splash.isFinishing());
    }
}
