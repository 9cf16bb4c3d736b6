/*
 * Tests that list taps, the info menu item and the home buttons open the right screens, and that a
 * push message's title is shown and notification permission is requested. Started intents are read
 * back through AppTest.opened, which builds the WebViewActivity they name.
 */
package com.quamelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class NavigationTest extends AppTest {

    @Test
    public void tapsOpenLandingAndWebPages() throws Exception {
        HomeActivity home = started();
        // Position 1 is Stewards, a landing entry. performItemClick calls the click listener even
        // with a null view.
        home.b.listView.performItemClick(null, 1, 1);
        // Robolectric records started activities without starting them, so the LandingActivity is
        // built by hand from the intent handleEvent sent.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) content(landing);
        // The landing list fills either from a stored stewards.plist or after its own download.
        waitFor(() -> list.getCount() > 0);
        assertEquals(List.of("Contract", "Grievance Form"), titles(list));
        list.performItemClick(null, 0, 0);
        assertEquals("Contract https://www.union-f.example/contract", opened(landing));

        home.b.listView.performItemClick(null, 0, 0);
        assertEquals("Union News https://www.union-f.example/news", opened(home));
    }

    @Test
    public void menuAndButtonsOpenTheirPages() {
        // This uses start rather than started, because the menu and buttons don't wait for the
        // list.
        HomeActivity home = start();
        shadowOf(home).clickMenuItem(R.id.action_info);
        assertEquals("Info https://apps.appmaker.example/info/mobile_info.html", opened(home));
        String[][] buttons = {
                {"Calendar", "https://www.union-f.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main"},
                {"Facebook", "https://www.facebook.com/exampleunion/"},
                {"Twitter", "https://twitter.com/exampleunion/"},
                {"Instagram", "https://www.instagram.com/exampleunion/"}};
        // Each click's intent is consumed by opened before the next button is tried.
        for (String[] button : buttons) {
            click(home, button[0]);
            assertEquals(button[0] + " " + button[1], opened(home));
        }
    }

    @Test
    public void pushMessageShowsAlertAndNotificationsAreAskedFor() {
        ActivityController<HomeActivity> controller = launch(new Intent().putExtra("title", "Meeting at 7"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(alert).getTitle());
        assertEquals("Meeting at 7", shadowOf(alert).getMessage());
        // A second message arriving through newIntent is expected to show its own dialog.
        controller.newIntent(new Intent().putExtra("title", "Strike vote"));
        assertEquals("Strike vote", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }
}
