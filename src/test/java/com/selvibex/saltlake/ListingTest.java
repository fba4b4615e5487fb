/*
 * Checks the category listing: the tabs loaded at start, the feed spinner, sorted rows with
 * section headers, search, failed requests, the detail screen and the options menu. Tabs are
 * identified by the hash code of their name, both in the Category_Tab_Id extra that openTab()
 * sends and in the menu item ids. The @Before method clears AppManager's category tabs, so no test
 * starts with the tabs an earlier one loaded. rows() waits for a visible list with an adapter, and
 * pick() drops the adapter first so that wait sees the new feed's rows rather than the old ones.
 */
package com.selvibex.saltlake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.selvibex.core.AppManager;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.city.views.CityNewsView;
import com.selvibex.core.city.views.CityTwitterView;
import com.selvibex.saltlake.views.CalendarView;
import com.selvibex.saltlake.views.CategoryListView;
import com.selvibex.saltlake.views.DetailView;
import com.selvibex.saltlake.views.FacebookFriendsView;
import com.selvibex.saltlake.views.ReportView;
import com.selvibex.saltlake.views.settings.SettingsView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {

    @Before
    public void noTabsYet() {
        AppManager.instance().setCategoryTabs(null);
    }

    /** The rows the list shows once loaded: header texts and listing names. */
    private static List<String> rows(final Activity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.city_list);
        // Both checks must hold, so a list that has an adapter but is still hidden does not count
        // as loaded.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not ListingEntity are section headers and get a "# " prefix, so a
            // header named Canyon reads "# Canyon".
            rows.add(item instanceof ListingEntity ? ((ListingEntity) item).getName() : "# " + item);
        }
        return rows;
    }

    /**
     * The adapter is set to null before the selection, so rows() waits for the adapter that the
     * new feed's load sets.
     */
    private static void pick(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.city_list)).setAdapter(null);
        ((Spinner) screen.findViewById(R.id.city_spinner)).setSelection(position);
    }

    private static String tabOf(Activity screen) {
        // The filter field's hint holds the tab name, which is how these tests tell which tab a
        // screen shows.
        return ((EditText) screen.findViewById(R.id.city_filter)).getHint().toString();
    }

    /**
     * Launches and follows the first screen so start-up runs, then starts the listing directly
     * with the tab id taken as the name's hash code.
     */
    private static Activity openTab(String name) throws Exception {
        AppStart.launch();
        AppStart.follow();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListView.class);
        intent.putExtra("Category_Tab_Id", name.hashCode());
        return AppStart.start(intent);
    }

    @Test
    public void startOpensParksWithBundledTabsThenTheServers() throws Exception {
        Activity setup = AppStart.launch();
        // The setup screen finishes itself once the bundled tabs and the last-used tag are in
        // AppManager.
        assertTrue(setup.isFinishing());
        assertEquals("Parks", AppManager.instance().getCategoryTabs().get(0).getName());
        assertEquals("Draper Schools", AppManager.instance().getLastUsedTag());
        Activity parks = AppStart.follow();
        assertEquals("Parks", tabOf(parks));
        // The wait for five tabs marks the list that arrives from the server, with Museums at
        // index 4; before that only the bundled tabs are known.
        AppStart.idleUntil(() -> AppManager.instance().getCategoryTabs().size() == 5);
        assertEquals("Museums", AppManager.instance().getCategoryTabs().get(4).getName());
    }

    @Test
    public void listingSearchesEachFeedSortedWithSections() throws Exception {
        AppStart.launch();
        Activity parks = AppStart.follow();
        Adapter feeds = ((Spinner) parks.findViewById(R.id.city_spinner)).getAdapter();
        // The first feed entry is " All", with a leading space, at index 0.
        assertEquals(" All|Featured|Trails|Playgrounds", feeds.getItem(0) + "|" + feeds.getItem(1) + "|"
                + feeds.getItem(2) + "|" + feeds.getItem(3));
        // With All picked, every listing shows, sorted by name, with no headers.
        assertEquals("[Bonneville Shoreline Trail, Emigration Trail, Jordan River Parkway, Liberty Park, "
                + "Memory Grove Park, Mill Creek Canyon Trail, Sugar House Park]", rows(parks).toString());
        pick(parks, 1);
        // Feed 1 keeps only its own listings, still sorted by name.
        assertEquals("[Liberty Park, Memory Grove Park, Sugar House Park]", rows(parks).toString());
        pick(parks, 2);
        // Feed 2 groups rows under section headers, Canyon then Valley, each group sorted by name.
        assertEquals("[# Canyon, Bonneville Shoreline Trail, Mill Creek Canyon Trail, # Valley, Jordan River Parkway]",
                rows(parks).toString());
        assertEquals(View.GONE, parks.findViewById(R.id.list_progress_bar).getVisibility());
        EditText filter = (EditText) parks.findViewById(R.id.city_filter);
        filter.setText("mill");
        // The search runs on the IME search action; the progress bar is checked right after it,
        // before rows() waits, so it must show while the search runs.
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, parks.findViewById(R.id.list_progress_bar).getVisibility());
        // The filtered result keeps the current feed's sections: only the Canyon header and the
        // one matching row remain.
        assertEquals("[# Canyon, Mill Creek Canyon Trail]", rows(parks).toString());
    }

    @Test
    public void failedSearchShowsToastAndHidesProgress() throws Exception {
        AppStart.launch();
        final Activity parks = AppStart.follow();
        // Rows are loaded before the server stops, so only the feed switch below meets the stopped
        // server.
        rows(parks);
        StubServer.stop();
        try {
            pick(parks, 3);
            AppStart.idleUntil(() -> parks.findViewById(R.id.list_progress_bar).getVisibility() == View.GONE);
            // Only part of the error text is checked.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void cityDirectoryRowsShowNoAddress() throws Exception {
        Activity directory = openTab("City Directory");
        assertEquals("[City Hall, Main Library]", rows(directory).toString());
        ListView list = (ListView) directory.findViewById(R.id.city_list);
        View row = list.getAdapter().getView(0, null, list);
        // The City Directory rows hide their lower text line, and the feed spinner holds a single
        // entry.
        assertEquals(View.GONE, row.findViewById(R.id.city_lower_text).getVisibility());
        assertEquals(1, ((Spinner) directory.findViewById(R.id.city_spinner)).getAdapter().getCount());
    }

    @Test
    public void tabIsFoundByIdOrFallsBackToTheFirst() throws Exception {
        assertEquals("Shopping", tabOf(openTab("Shopping")));
        // A name whose hash code matches no tab falls back to the first tab, Parks.
        assertEquals("Parks", tabOf(openTab("Nowhere")));
        Adapter feeds = ((Spinner) openTab("Shopping").findViewById(R.id.city_spinner)).getAdapter();
        // Shopping has its own feeds, still led by the " All" entry.
        assertEquals(" All|Malls", feeds.getItem(0) + "|" + feeds.getItem(1));
    }

    @Test
    public void tappedRowOpensDetailWhoseOtherLinksGoToTheBrowser() throws Exception {
        AppStart.launch();
        Activity parks = AppStart.follow();
        rows(parks);
        ListView list = (ListView) parks.findViewById(R.id.city_list);
        // Position 3 is the fourth row of the All list above; the detail screen then loads that
        // listing's URL with the API key as a query parameter.
        list.performItemClick(null, 3, 3);
        Activity detail = AppStart.follow();
        assertTrue(detail instanceof DetailView);
        WebView web = (WebView) detail.findViewById(R.id.detail_web_container);
        assertEquals("http://listing.example/api/id/102?api_key=saltlake-key", shadowOf(web).getLastLoadedUrl());
        // For a link other than its own page, shouldOverrideUrlLoading returns true and a VIEW
        // intent for that link is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.visitutah.example/"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.visitutah.example/", browser.getAction() + " " + browser.getData());
        // A received error makes the screen show its detail error message as a toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "x");
        assertEquals(detail.getString(R.string.error_loading_detailed_listing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuHoldsTabsAndFixedItemsAndGoesWhereTheyPoint() throws Exception {
        AppStart.launch();
        Activity parks = AppStart.follow();
        Menu menu = new RoboMenu(parks);
        parks.onCreateOptionsMenu(menu);
        parks.onPrepareOptionsMenu(menu);
        // Six fixed items plus one item for each category tab.
        assertEquals(6 + AppManager.instance().getCategoryTabs().size(), menu.size());
        // Tab items take their order from their tab position, Dining at 1 and Shopping at 2, and
        // each carries an icon.
        assertEquals(1, menu.findItem("Dining".hashCode()).getOrder());
        assertNotNull(menu.findItem("Dining".hashCode()).getIcon());
        assertEquals(2, menu.findItem("Shopping".hashCode()).getOrder());
        assertNotNull(menu.findItem("Shopping".hashCode()).getIcon());
        int[] items = { R.id.menu_item_news, R.id.menu_item_events, R.id.menu_item_facebook, R.id.menu_item_twitter,
                R.id.menu_item_service_requests, R.id.menu_item_settings, "Dining".hashCode() };
        Class<?>[] screens = { CityNewsView.class, CalendarView.class, FacebookFriendsView.class, CityTwitterView.class,
                ReportView.class, SettingsView.class, CategoryListView.class };
        Intent next = null;
        // Each selection queues one intent, taken at once so the next item's intent cannot be read
        // in its place; the last one, for Dining, is kept in next.
        for (int i = 0; i < items.length; i++) {
            parks.onMenuItemSelected(0, menu.findItem(items[i]));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // Starting the kept intent opens the Dining tab, as its filter hint shows.
        assertEquals("Dining", tabOf(AppStart.start(next)));
    }
}
