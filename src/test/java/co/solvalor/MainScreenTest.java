/*
 * Checks main activity navigation. Every entry in the menu_order array opens its screen, and back
 * returns to the start screen before finishing. The menu key opens and closes the sliding menu,
 * and the notifications entry shows the unread count.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import co.solvalor.activities.MainActivity;
import co.solvalor.fragments.MainBenefitsFragment;
import co.solvalor.fragments.MenuFragment;
import co.solvalor.fragments.UrlWebViewFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.slidingmenu.lib.internal.SlidingMenu;

import java.util.Map;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void everyMenuEntryOpensItsScreen() {
        MainActivity main = startMain();
        // Entries in menu_order are Options names, the "CUSTOM_WEB_VIEW" marker, or strings
        // containing "|" that open a UrlWebViewFragment.
        String[] order = main.getResources().getStringArray(R.array.menu_order);
        for (int i = 0; i < order.length; i++) {
            openMenuEntry(main, i);
            if (order[i].equals("CUSTOM_WEB_VIEW")) {
                // The custom web link opens the browser and goes back to the start screen.
                assertTrue(content(main) instanceof MainBenefitsFragment);
            } else if (order[i].contains("|")) {
                assertTrue(content(main) instanceof UrlWebViewFragment);
            } else {
                // Any other entry must name an Options constant, because valueOf throws otherwise.
                // The assertion message names the entry.
                assertEquals(order[i], MenuFragment.Options.valueOf(order[i]).getFragment().getClass(), content(main).getClass());
            }
            // Some entries leave a dialog open, so it is dismissed and the next entry starts with
            // none showing.
            if (latestDialog() != null && latestDialog().isShowing()) {
                latestDialog().dismiss();
            }
        }
        boolean profileVisit = false;
        // At least one sent analytics event must have category "Visitas por seccion" and action
        // "Perfil", which opening PROFILE in the loop produces.
        for (Map<String, String> event : EasyTracker.getInstance(app).getSent()) {
            profileVisit |= "Visitas por seccion".equals(event.get("&ec")) && "Perfil".equals(event.get("&ea"));
        }
        assertTrue(profileVisit);
    }

    @Test
    public void backReturnsToTheStartScreenThenLeaves() {
        MainActivity main = startMain();
        openMenuEntry(main, MenuFragment.Options.PROFILE);
        // The first back press returns to MainBenefitsFragment without finishing; the second press
        // finishes the activity.
        main.onBackPressed();
        idle();
        assertTrue(content(main) instanceof MainBenefitsFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuKeyTogglesTheMenu() {
        MainActivity main = startMain();
        SlidingMenu menu = main.getSlidingMenu();
        // The menu key toggles the menu. Back closes an open menu before anything else, and two
        // further presses open it and then close it.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isMenuShowing());
        main.onBackPressed();
        assertFalse(menu.isMenuShowing());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void notificationsEntryShowsTheUnreadCount() {
        MainActivity main = startMain();
        ListView menu = ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // The position is found by name, so the check follows whatever order the array has.
        int position = java.util.Arrays.asList(main.getResources().getStringArray(R.array.menu_order)).indexOf("NOTIFICATIONS");
        assertEquals(text(R.string.notifications), textOf(menu.getAdapter().getView(position, null, menu).findViewById(R.id.option_title)));

        // After two pushes, the entry reads "Notificaciones (2)".
        push("Primera novedad");
        push("Segunda novedad");
        assertEquals("Notificaciones (2)", textOf(menu.getAdapter().getView(position, null, menu).findViewById(R.id.option_title)));
    }
}
