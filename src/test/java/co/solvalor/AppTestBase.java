/*
 * Subclasses start from launch, launchRegistered or startMain. These build the splash activity,
 * idle past its delay and, for a registered user, follow the intent it starts into MainActivity.
 * The helpers click, tapRow, openMenuEntry, push, answerRegistration and acceptDialog each run the
 * main looper before returning, so work they post has already run. Answers that arrive later are
 * awaited with waitFor, which idles and polls. The server helpers reach BenefitsServer over HTTP
 * on localhost to reset it and to read what the app sent.
 */
package co.solvalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.activities.MainActivity;
import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.entities.Coupon;
import co.solvalor.fragments.MenuFragment;
import co.solvalor.item.Item;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.net.ConnectionsWSCuponStart;
import co.solvalor.notification.GoogleCloudMessagingUtilities;
import co.solvalor.resource.ResourceCuponStar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.BenefitsServer;

/**
 * Starts the stand-in server, gives each test a clean process (the app's singletons are reset)
 * and drives the app as a phone would: Play services installed, push registration answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Document of the user that startMain signs in; tests check it in URLs the app builds.
     */
    protected static final String DOC = "30111222";
    /**
     * Id that answerRegistration broadcasts and launchRegistered stores beforehand.
     */
    protected static final String REGISTRATION_ID = "reg-id-1";

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // The reset request is sent before any app code runs, so nothing the app sends during this
        // test is cleared by it.
        BenefitsServer.start(BenefitsServer.PORT);
        server("POST", "/stub/reset");
        // Each listed class holds its instance in a static INSTANCE field, which survives from one
        // test's application to the next. Nulling it by reflection keeps an instance built for an
        // earlier application from being reused.
        for (Class<?> singleton : new Class<?>[]{ManagerData.class, ResourceCuponStar.class, ConnectionsWSCuponStart.class}) {
            Field field = singleton.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ORMLite's shared helper is cleared as well, so the database is reopened for this test's
        // application.
        OpenHelperManager.setHelper(null);
        app = RuntimeEnvironment.getApplication();
        // Installing a package under the Play services name makes checkPlayServices find it and
        // return true.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleCloudMessagingUtilities.PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    @After
    public void tearDownApp() {
        // ImageLoader is a process-wide singleton; destroying it after each test lets the next
        // test initialise it again.
        ImageLoader.getInstance().destroy();
    }

    /** A request to the stand-in server, as a run reads its outbox. */
    protected static String server(String method, String path) throws Exception {
        // A response code that makes getInputStream throw fails the calling test with that
        // IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BenefitsServer.PORT + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static JSONArray outbox() throws Exception {
        return new JSONArray(server("GET", "/stub/outbox"));
    }

    /** The code the last SMS carried, the last word of its text. */
    protected static String lastSmsCode() throws Exception {
        JSONArray outbox = outbox();
        // The last outbox entry is the newest SMS. For a mensaje of "Tu código es 4821" the code
        // is "4821". An empty outbox throws here.
        String message = outbox.getJSONObject(outbox.length() - 1).getString("mensaje");
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** Runs the main looper until the condition holds, letting background answers arrive. */
    protected static void waitFor(Condition condition) {
        // Ten-second deadline in wall-clock time, checked between polls.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs anything posted since the last check, so a condition that only
            // needs queued main-thread work passes on the first pass without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            boolean reached;
            try {
                reached = condition.holds();
            } catch (Exception e) {
                // A condition that throws fails the test at once instead of being retried until
                // the deadline.
                throw new IllegalStateException(e);
            }
            if (reached) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                // Short real sleep between checks gives other threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void idleFor(long millis) {
        // Advances the paused looper's clock, running delayed posts that fall due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void setConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is how the app is made to see no connection; otherwise a
        // connected Wi-Fi network is reported.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Launches the app from its launcher activity and lets the splash delay pass. */
    protected ActivityController<SplashLoginActivity> launch() {
        // setup() takes the activity through create, start and resume. The 1600 ms idle then runs
        // posts delayed up to that long, which covers the splash delay.
        ActivityController<SplashLoginActivity> controller = Robolectric.buildActivity(SplashLoginActivity.class).setup();
        idleFor(1600);
        return controller;
    }

    /** Launches the app for a user that signed in before with this document. */
    protected ActivityController<SplashLoginActivity> launchRegistered(String doc) {
        User user = new User();
        user.setDoc(doc);
        user.setName("Ana");
        user.setAreaCode("221");
        user.setNumberPhone("4567890");
        user.setOperator("Claro");
        // User data, the registered flag and the registration id are all stored before launch, so
        // the splash finds a returning user.
        ManagerData.getInstance(app).saveUserData(user);
        ManagerData.getInstance(app).setRegistered(true);
        GoogleCloudMessagingUtilities.setRegistrationId(app, REGISTRATION_ID);
        return launch();
    }

    /** Starts the app for the registered user and opens the main screen it leads to. */
    protected MainActivity startMain() {
        SplashLoginActivity splash = launchRegistered(DOC).get();
        // The splash finishing marks that it has started the next activity; waitFor allows for
        // work it does before that.
        waitFor(splash::isFinishing);
        MainActivity main = startedActivity(splash, MainActivity.class);
        idle();
        return main;
    }

    /** Opens the side menu and taps the entry at this position of menu_order. */
    protected static void openMenuEntry(MainActivity main, int position) {
        // Tapping the action-bar container opens the menu, whose list is then clicked directly.
        click(main.findViewById(R.id.container_menu_actionbar));
        ListView menu = ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // The row view comes from the adapter, because performItemClick needs a view and the list
        // may not have laid out that row.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    protected static void openMenuEntry(MainActivity main, MenuFragment.Options option) {
        // menu_order holds Options names, and the position is that name's index, so an option
        // missing from the array gives -1.
        openMenuEntry(main, Arrays.asList(main.getResources().getStringArray(R.array.menu_order)).indexOf(option.name()));
    }

    protected static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main);
    }

    protected static PullToRefreshListView list(View root, int id) {
        return (PullToRefreshListView) root.findViewById(id);
    }

    /** The data of the list's rows, in order. */
    protected static List<Object> rows(PullToRefreshListView list) {
        List<Object> rows = new ArrayList<>();
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // The refreshable list wraps its adapter once header views exist; unwrapping skips the
        // header, so index 0 is the first data row.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A null adapter gives an empty list. Every row must be an Item, or the cast throws.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((Item<?>) adapter.getItem(i)).getData());
        }
        return rows;
    }

    protected static List<Integer> couponIds(PullToRefreshListView list) {
        List<Integer> ids = new ArrayList<>();
        for (Object coupon : rows(list)) {
            ids.add(((Coupon) coupon).getId());
        }
        return ids;
    }

    /** Pulls the list down (reload) or up (next page) as a finger would. */
    protected static void pull(PullToRefreshListView list, boolean up) throws Exception {
        // Reflection reaches the private listener, so a refresh runs without any touch gesture.
        // This works only on lists that were given an OnRefreshListener2.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (up) {
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
    }

    /** Taps the row at this index; the pull-to-refresh header comes first. */
    protected static void tapRow(PullToRefreshListView list, int index) {
        ListView listView = list.getRefreshableView();
        // The header row sits at position 0, so data row 2 is clicked at position 3.
        listView.performItemClick(null, index + 1, index + 1);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a push message as the device would. */
    protected void push(String message) {
        // Sent as an ordinary broadcast, so any receiver the app registers for this action handles
        // it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", message);
        app.sendBroadcast(push);
        idle();
    }

    /** Answers the push registration as the device would. */
    protected void answerRegistration() {
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.putExtra("registration_id", REGISTRATION_ID);
        app.sendBroadcast(registration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity the given one started last. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be claimed once. A different class, or no intent, fails the test.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " started, was " + intent);
        }
        // The activity is built from the captured intent, so it gets the extras the app put there.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Shows the fragment on the main screen, then pauses and resumes it before its request answers. */
    protected static <F extends Fragment> F showPausedAndResumed(MainActivity main, F fragment) {
        // commitNow attaches the fragment and its view synchronously. onPause and onResume are
        // then called directly, to imitate leaving and returning while the request is still
        // pending.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame_activity_main, fragment).commitNow();
        fragment.onPause();
        fragment.onResume();
        return fragment;
    }

    protected static void assertNoProgressDialogShowing() {
        // Checks every dialog shown during the test, not just the latest, so an older progress
        // dialog still on screen is caught.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                throw new AssertionError("a progress dialog is still showing");
            }
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest alert dialog, or null when it is not showing. */
    protected static String dialogMessage() {
        Dialog dialog = latestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the message view of framework alert dialogs; other dialogs give
        // null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the only button of the latest alert dialog. */
    protected static void acceptDialog() {
        ((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets the button's listener and the dismissal run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return app.getString(id);
    }

    protected static String textOf(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click lets handlers that post work finish before the test reads the
        // screen.
        idle();
    }
}
