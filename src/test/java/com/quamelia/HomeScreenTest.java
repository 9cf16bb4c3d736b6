/*
 * Tests of the home list: it downloads on a first start, shows the stored copy on later starts
 * while fetching a new one, fetches landing plists in the background, and shows a toast when the
 * server can't be reached.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamelia.storage.FileHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeScreenTest extends AppTest {

    @Test
    public void firstStartShowsDownloadedList() throws Exception {
        HomeActivity home = started();
        assertEquals(List.of("Union News", "Stewards"), titles(home.b.listView));
        assertEquals("Version: 1", home.b.txtVersion.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void nextStartShowsStoredListAndFetchesAgain() throws Exception {
        started();
        // Changing the served text after the first save proves that the second start lists the
        // stored copy.
        edits.put("Union News", "Union Newsletter");
        HomeActivity home = start();
        assertEquals(List.of("Union News", "Stewards"), titles(home.b.listView));
        waitFor(() -> count("/clients/cwa1118/home.plist") == 2);
        assertEquals(2, count("/clients/cwa1118/home.plist"));
    }

    @Test
    public void landingPagesAreStored() throws Exception {
        started();
        waitFor(() -> new FileHandler(app).getScreen("stewards.plist") != null);
        assertEquals("Contract", new FileHandler(app).getScreen("stewards.plist").getScreenElements().get(0).getTitle());
    }

    @Test
    public void noAnswerTellsUser() throws Exception {
        // With the server shut down, the GET fails and nothing is stored, so the toast branch of
        // setupInitialData runs.
        server.shutdown();
        start();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The content could not be loaded.", ShadowToast.getTextOfLatestToast());
    }
}
