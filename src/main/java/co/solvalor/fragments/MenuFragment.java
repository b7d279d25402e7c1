/*
 * Builds the side menu from the menu_order string array and turns a tapped row into a fragment
 * that the hosting MainActivity shows. Each array entry is either the name of an Options constant,
 * which supplies icon, title and fragment, or a title|action pair. The action string carries this
 * choice from generateMenuListItems to onListItemClick. There, Options.valueOf is tried on it, and
 * on failure the action opens in a UrlWebViewFragment. The notifications row is kept in a field so
 * a SharedPreferences listener, registered from onStart to onStop, can refresh it when
 * NEW_NOTIFICATIONS changes.
 */
package co.solvalor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.solvalor.R;
import co.solvalor.activities.MainActivity;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.ManagerData;
import co.solvalor.item.ItemMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends ListFragment {
    private List<ItemMenu> items;

    private View view;
    /**
     * Set by createItemOptionFromName when menu_order contains NOTIFICATIONS. It stays null
     * otherwise, which the preference listener checks for.
     */
    private ItemMenu.ItemMenuNotifications notificationItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once per fragment instance and returned again on later calls.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_menu_home, null);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs each time the activity is created, rebuilding the items, a new adapter and the
        // notificationItem reference.
        generateMenuListItems();
        AdapterGeneric<ItemMenu> adapterGeneric = new AdapterGeneric<>(getActivity(), items);
        adapterGeneric.setItemsList(items);
        getListView().setAdapter(adapterGeneric);
        getListView().setDividerHeight(0);
        adapterGeneric.notifyDataSetChanged();
    }


    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the NEW_NOTIFICATIONS key refreshes the notifications row; changes to other
            // keys are ignored.
            if (ManagerData.NEW_NOTIFICATIONS.equals(key) && notificationItem != null) {
                notificationItem.refresh();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the listener only fires while the fragment is
        // started.
        ManagerData.getInstance(getActivity()).registerPreferencesListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ManagerData.getInstance(getActivity()).unregisterPreferencesListener(listener);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        Fragment newContent = null;

        // An out-of-range position or null item leaves newContent null, so the tap does nothing.
        if (items != null && items.size() > position && items.get(position) != null) {
            ItemMenu.Data data = items.get(position).getData();
            try {
                // Built-in rows store the constant name as their action, so valueOf succeeds. A
                // custom row's action is not a constant name, so valueOf throws
                // IllegalArgumentException. The row then opens a UrlWebViewFragment with that
                // action as URL and the row name as title.
                newContent = Options.valueOf(data.getAction()).getFragment();
            } catch (IllegalArgumentException e) {
                UrlWebViewFragment fr = new UrlWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString(UrlWebViewFragment.URL, data.getAction());
                bundle.putString(UrlWebViewFragment.TITLE, data.getName());
                fr.setArguments(bundle);
                newContent = fr;
            }
        }


        if (newContent != null)
            switchFragment(newContent);
    }


    public static Fragment getMainFragment(Context context) {
        // The main_fragment string resource must hold an Options constant name; any other value
        // makes valueOf throw IllegalArgumentException.
        return Options.valueOf(context.getString(R.string.main_fragment)).getFragment();
    }

    private void switchFragment(Fragment fragment) {

        // The fragment is not switched when the fragment is detached or the host is not a
        // MainActivity, so the tap is ignored.
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(fragment);
        }
    }


    private void generateMenuListItems() {
        items = new ArrayList<>();
        // Rows follow the array order: for example, entries PROFILE then FAVORITES put the profile
        // row first.
        String[] itemsOrder = getContext().getResources().getStringArray(R.array.menu_order);
        for (String item : itemsOrder) {
            items.add(createItemOptionFromName(item));
        }
        if (items.size() > 0)
            items.get(items.size() - 1).isLast();
    }

    private ItemMenu createItemOptionFromName(String name) {
        ItemMenu.Data data = new ItemMenu.Data();
        ItemMenu item;
        try {
            Options option = Options.valueOf(name);

            // toString gives the constant name, as no constant overrides it, so onListItemClick
            // can map the action back with valueOf.
            data.setAction(option.toString());
            data.setIcon(option.getIcon());
            data.setName(getString(option.getName()));
            // Notifications uses the ItemMenuNotifications subtype and is remembered for the
            // preference listener. If NOTIFICATIONS is listed twice, only the later row is kept.
            if (option.equals(Options.NOTIFICATIONS)) {
                notificationItem = new ItemMenu.ItemMenuNotifications(getContext(), data);
                item = notificationItem;
            } else {
                item = new ItemMenu(getContext(), data);
            }
        } catch (IllegalArgumentException e) {
            // Entries that are not constant names take the custom web view icon. The pipe is
            // escaped because split takes a regex. For example, "Terms|terms.html" gives the title
            // "Terms" and the action "terms.html", and parts beyond the second are ignored.
            data.setIcon(Options.CUSTOM_WEB_VIEW.getIcon());

            String[] parts = name.split("\\|");
            data.setName(parts[0]);
            data.setAction(parts[1]);
            item = new ItemMenu(getContext(), data);
        }
        return item;
    }

    /**
     * Each constant supplies a drawable for its icon, a string resource for its title, and a
     * fragment for its screen. The constant names must match the menu_order entries and the stored
     * actions of built-in rows, so renaming one breaks those lookups.
     */
    public enum Options {
        BENEFITS_BY_CATEGORY {
            @Override
            public int getIcon() {
                return R.drawable.icon_benefits;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new BenefitsCategoryFragment();
            }

            @Override
            public int getName() {
                return R.string.benefits_by_category;
            }
        },
        BENEFITS_BY_ZONE {
            @Override
            public int getIcon() {
                return R.drawable.icon_map;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new BenefitsZoneFragment();
            }

            @Override
            public int getName() {
                return R.string.benefits_by_zone;
            }
        },
        COUPONS_USED {
            @Override
            public int getIcon() {
                return R.drawable.icon_coupons;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new CouponsUsedFragment();
            }

            @Override
            public int getName() {
                return R.string.coupons;
            }
        },
        /**
         * Its icon is also used for title|action rows, which open UrlWebViewFragment rather than
         * this constant's CustomWebViewFragment.
         */
        CUSTOM_WEB_VIEW {
            @Override
            public int getIcon() {
                return R.drawable.custom_web_view_icon;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new CustomWebViewFragment();
            }

            @Override
            public int getName() {
                return R.string.custom_web_view_title;
            }
        },
        EXCLUSIVE_BENEFITS {
            @Override
            public int getIcon() {
                return R.drawable.icon_exclusive;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new ExclusiveBenefitsFragment();
            }

            @Override
            public int getName() {
                return R.string.exclusive_benefits;
            }
        },
        FAVORITES {
            @Override
            public int getIcon() {
                return R.drawable.icon_favorites;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new FavouriteFragment();
            }

            @Override
            public int getName() {
                return R.string.favourite;
            }
        },
        MAIN_BENEFITS {
            @Override
            public int getIcon() {
                return R.drawable.icon_stars;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new MainBenefitsFragment();
            }

            @Override
            public int getName() {
                return R.string.main_benefits;
            }
        },
        NOTIFICATIONS {
            @Override
            public int getIcon() {
                return R.drawable.icon_notification;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new NotificationsFragment();
            }

            @Override
            public int getName() {
                return R.string.notifications;
            }
        },
        PILLARS {
            @Override
            public int getIcon() {
                return R.drawable.icon_pillars;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new PillarsFragment();
            }

            @Override
            public int getName() {
                // This entry is titled with the corporative_benefits string.
                return R.string.corporative_benefits;
            }
        },
        PROFILE {
            @Override
            public int getIcon() {
                return R.drawable.icon_profile;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new ProfileFragment();
            }

            @Override
            public int getName() {
                return R.string.profile;
            }
        },
        QUESTIONS {
            @Override
            public int getIcon() {
                return R.drawable.icon_questions;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new QuestionFragment();
            }

            @Override
            public int getName() {
                return R.string.questions;
            }
        },
        RAFFLE {
            @Override
            public int getIcon() {
                return R.drawable.icon_raffles;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new RaffleFragment();
            }

            @Override
            public int getName() {
                return R.string.raffles;
            }
        },
        SUGGESTION {
            @Override
            public int getIcon() {
                return R.drawable.icon_suggestion;
            }

            @Override
            public
            @NonNull
            Fragment getFragment() {
                return new SuggestionFragment();
            }

            @Override
            public int getName() {
                return R.string.suggestions;
            }
        };

        @DrawableRes
        public abstract int getIcon();

        @StringRes
        public abstract int getName();

        /**
         * Every constant builds a new fragment on each call, so choosing the same menu entry twice
         * creates a fresh screen.
         */
        public abstract
        @NonNull
        Fragment getFragment();
    }
}
