/*
 * Runs the app's content screens end to end against the answers BenefitsServer gives. Most tests
 * start the main screen as a registered user, open a side-menu entry and check what the screen
 * then shows. Screens backed by the network are awaited with waitFor. The suggestion tests also
 * read back what the server received, and one of them seeds the app's shared preferences to set
 * the day's suggestion count.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.activities.DetailPillarBenefitActivity;
import co.solvalor.activities.MainActivity;
import co.solvalor.activities.PillarBenefitsListActivity;
import co.solvalor.entities.Pillar;
import co.solvalor.entities.PillarBenefit;
import co.solvalor.fragments.MainBenefitsFragment;
import co.solvalor.fragments.MenuFragment;
import co.solvalor.fragments.PillarsFragment;
import co.solvalor.fragments.SuggestionFragment;
import co.solvalor.item.ItemPillarBenefit;
import co.solvalor.resource.ResourceCuponStar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContentTest extends AppTestBase {

    /**
     * Set by open or by the test itself; later menu openings in the same test reuse it.
     */
    private MainActivity main;

    /**
     * Returns the root view of the fragment the menu entry put into the content frame.
     */
    private View open(MenuFragment.Options option) {
        main = startMain();
        openMenuEntry(main, option);
        return content(main).getView();
    }

    @Test
    public void questionsAreNumberedWithTheirAnswers() {
        main = startMain();
        // With the network reported off before the entry opens, the screen shows the
        // lost-connection message. Tapping that message after reconnecting loads the questions.
        setConnected(false);
        openMenuEntry(main, MenuFragment.Options.QUESTIONS);
        assertEquals(text(R.string.lost_connection), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));
        setConnected(true);
        click(main.findViewById(R.id.container_msg_activity_main));

        ViewGroup questions = content(main).getView().findViewById(R.id.container_questions);
        // The three question rows arrive in server order, with the question and its answer in one
        // child.
        waitFor(() -> questions.getChildCount() == 3);
        assertEquals("1. ¿Cómo uso un beneficio?", textOf(questions.getChildAt(0).findViewById(R.id.tv_question_item)));
        assertEquals("Hasta tres por día.", textOf(questions.getChildAt(1).findViewById(R.id.tv_answer_item)));
        // The message bar is hidden again once loading succeeds.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.container_msg_activity_main).getVisibility());
    }

    private void fillSuggestion(View form, String mail, String suggestion) {
        ((EditText) form.findViewById(R.id.activity_suggestion_name)).setText("Ana");
        ((EditText) form.findViewById(R.id.activity_suggestion_surname)).setText("Pérez");
        ((EditText) form.findViewById(R.id.activity_suggestion_mail)).setText(mail);
        ((EditText) form.findViewById(R.id.activity_suggestion_suggestion)).setText(suggestion);
        click(form.findViewById(R.id.activity_suggestion_send));
    }

    @Test
    public void suggestionsAreCheckedSentAndLimitedToTwoADay() throws Exception {
        View form = open(MenuFragment.Options.SUGGESTION);
        // An empty suggestion is rejected with the input error dialog.
        fillSuggestion(form, "ana@empresa.test", "");
        assertEquals(text(R.string.error_input), dialogMessage());
        latestDialog().dismiss();
        // A mail address without an at sign is rejected the same way.
        fillSuggestion(form, "ana-arroba-empresa", "Más cafeterías");
        assertEquals(text(R.string.error_input), dialogMessage());
        latestDialog().dismiss();
        // The counter shows the typed suggestion's length: "Más cafeterías" is 14 characters
        // against a 500 limit.
        assertEquals("14/500 caracteres", textOf(form.findViewById(R.id.activity_suggestion_char_counter)));

        // Each accepted suggestion shows the thank-you dialog. Dismissing it returns to
        // MainBenefitsFragment, so the entry is reopened for the next round.
        for (int sent = 1; sent <= 2; sent++) {
            fillSuggestion(form, "ana@empresa.test", "Sugerencia " + sent);
            waitFor(() -> text(R.string.thank_you).equals(dialogMessage()));
            latestDialog().dismiss();
            idle();
            assertTrue(content(main) instanceof MainBenefitsFragment);
            openMenuEntry(main, MenuFragment.Options.SUGGESTION);
            form = content(main).getView();
        }
        // The server recorded both suggestions in order, with the text under the sugerencia field.
        JSONArray received = new JSONArray(server("GET", "/stub/suggestions"));
        assertEquals(2, received.length());
        assertEquals("Sugerencia 2", received.getJSONObject(1).getString("sugerencia"));

        // The third opening of the entry, at the end of the second round, shows the daily limit
        // dialog; dismissing it goes back to the benefits screen.
        assertEquals(text(R.string.max_suggestion), dialogMessage());
        latestDialog().dismiss();
        idle();
        assertTrue(content(main) instanceof MainBenefitsFragment);
    }

    @Test
    public void aDayAfterTwoSuggestionsTheCountStartsOver() {
        // Seeds the preferences the app reads with two suggestions, the last one 25 hours old: 25
        // * 3600 * 1000 = 90,000,000 ms, more than one day.
        app.getSharedPreferences("cuponstar", 0).edit().putInt("suggestion_count", 2)
                .putLong("suggestion_last", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        View form = open(MenuFragment.Options.SUGGESTION);
        // No limit dialog appears, so the old count no longer blocks the form.
        assertNull(dialogMessage());
        fillSuggestion(form, "ana@empresa.test", "Más bicicleteros");
        waitFor(() -> text(R.string.thank_you).equals(dialogMessage()));
        latestDialog().dismiss();
        idle();

        // After one new suggestion, reopening still shows the form rather than the limit dialog.
        openMenuEntry(main, MenuFragment.Options.SUGGESTION);
        assertNull(dialogMessage());
        assertTrue(content(main) instanceof SuggestionFragment);
    }

    private static List<String> descriptions(PullToRefreshListView list) {
        List<String> descriptions = new ArrayList<>();
        for (Object row : rows(list)) {
            descriptions.add(((Pillar) row).getDescription());
        }
        return descriptions;
    }

    @Test
    public void corporateBenefitsByPillar() throws Exception {
        View pillarsView = open(MenuFragment.Options.PILLARS);
        PullToRefreshListView pillars = list(pillarsView, R.id.lv_couponstar_fragment);
        // Pillars are listed in the order the server sends them.
        waitFor(() -> descriptions(pillars).size() == 3);
        assertEquals(Arrays.asList("Bienestar", "Desarrollo", "Familia"), descriptions(pillars));

        // Tapping the first pillar starts its benefits list as a separate activity.
        tapRow(pillars, 0);
        PillarBenefitsListActivity benefits = startedActivity(main, PillarBenefitsListActivity.class);
        PullToRefreshListView list = list(benefits.getWindow().getDecorView(), R.id.lv_coupons_by_category_activity);
        waitFor(() -> descriptions(list).size() == 2);
        // The header background and the row title both carry the colour value 0xFF43A047 from the
        // tapped pillar's data.
        assertEquals(0xFF43A047, ((ColorDrawable) benefits.findViewById(R.id.container_header_left_main).getBackground()).getColor());
        // Pulling is disabled on the benefits list, so neither reload nor paging applies.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        View row = list.getRefreshableView().getAdapter().getView(1, null, list.getRefreshableView());
        // Rows are built with the activity as their context, not the application.
        assertSame(benefits, row.getContext());
        assertEquals(0xFF43A047, ((TextView) row.findViewById(R.id.tv_pillar_benefit_title)).getCurrentTextColor());

        tapRow(list, 0);
        DetailPillarBenefitActivity detail = startedActivity(benefits, DetailPillarBenefitActivity.class);
        // The detail screen shows the first benefit's title in the header, and its contact.
        assertEquals("Gimnasio", textOf(detail.findViewById(R.id.tv_title_header_main)));
        assertEquals("rrhh@empresa.test", textOf(detail.findViewById(R.id.tv_contact_detail_pillar_benefit)));

        // The third pillar has no benefits, which the list reports through the message bar.
        tapRow(pillars, 2);
        PillarBenefitsListActivity none = startedActivity(main, PillarBenefitsListActivity.class);
        waitFor(() -> none.findViewById(R.id.container_msg_activity_list).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.no_corporative_benefits), textOf(none.findViewById(R.id.tv_msg_main_activity_main)));

        // Pausing and resuming before the answer arrives must leave no progress dialog and no
        // duplicate rows. The 300 ms sleep and the idle let any late answer land before the
        // checks.
        PillarsFragment resumed = showPausedAndResumed(main, new PillarsFragment());
        PullToRefreshListView again = list(resumed.getView(), R.id.lv_couponstar_fragment);
        waitFor(() -> descriptions(again).size() == 3);
        Thread.sleep(300);
        idle();
        assertNoProgressDialogShowing();
        assertEquals(Arrays.asList("Bienestar", "Desarrollo", "Familia"), descriptions(again));
    }

    @Test
    public void aBenefitWithoutAValidColourTakesTheAppColour() {
        main = startMain();
        int appColour = ResourceCuponStar.getInstance(app).getColorAppBlack();
        // "verde" is not a colour value, so both the row title and the detail header fall back to
        // the app colour.
        PillarBenefit benefit = new PillarBenefit();
        benefit.setDescription("Comedor");
        benefit.setColor("verde");
        benefit.setContent("");
        // The row is built directly with the main activity, without any list or server.
        ItemPillarBenefit row = new ItemPillarBenefit(main, benefit, 0);
        assertEquals(appColour, ((TextView) row.getView().findViewById(R.id.tv_pillar_benefit_title)).getCurrentTextColor());

        Intent intent = new Intent(app, DetailPillarBenefitActivity.class).putExtra(DetailPillarBenefitActivity.PILLAR_BENEFIT, benefit);
        DetailPillarBenefitActivity detail = Robolectric.buildActivity(DetailPillarBenefitActivity.class, intent).setup().get();
        assertEquals(appColour, ((ColorDrawable) detail.findViewById(R.id.container_header_left_main).getBackground()).getColor());
    }

    /** A request of the raffles page, for the page itself or for one of its images. */
    private static WebResourceRequest request(boolean mainFrame) {
        // The isForMainFrame flag decides how the page error handler reacts; the other members
        // return fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(mainFrame ? "http://localhost:8089/ws/sorteos" : "http://localhost:8089/ws/imagenes/sorteo.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void webPagesOpenTheirAddresses() {
        View raffles = open(MenuFragment.Options.RAFFLE);
        WebView web = raffles.findViewById(R.id.web_view);
        // The raffles page URL carries the user's document as dni.
        assertEquals("http://localhost:8089/ws/sorteos?dni=" + DOC, shadowOf(web).getLastLoadedUrl());
        assertEquals(text(R.string.raffles), textOf(main.findViewById(R.id.tv_title_header_main)));
        // Links to other hosts return true, so the WebView does not load them itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://otro.test/"));

        View frame = raffles.findViewById(R.id.external_web_frame);
        // An error on a sub-resource such as an image keeps the page visible. Only a main-frame
        // error hides it and shows the no-response message.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        assertEquals(View.VISIBLE, frame.getVisibility());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(text(R.string.no_response_web_service), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));
        // Pausing and resuming shows the frame again after such an error.
        content(main).onPause();
        content(main).onResume();
        assertEquals(View.VISIBLE, frame.getVisibility());

        // This entry hands its URL to an outside browser through ACTION_VIEW and leaves the
        // benefits screen in place.
        openMenuEntry(main, MenuFragment.Options.CUSTOM_WEB_VIEW);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(text(R.string.custom_web_view_url), browser.getDataString());
        assertTrue(content(main) instanceof MainBenefitsFragment);

        String[] order = main.getResources().getStringArray(R.array.menu_order);
        // The last entry of menu_order opens the news page under its own header title.
        openMenuEntry(main, order.length - 1);
        WebView news = content(main).getView().findViewById(R.id.web_view);
        assertEquals("http://localhost:8089/ws/novedades", shadowOf(news).getLastLoadedUrl());
        assertEquals("Novedades", textOf(main.findViewById(R.id.tv_title_header_main)));
    }
}
