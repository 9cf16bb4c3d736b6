/*
 * Base of the Robolectric tests. Before each test it starts a MockWebServer, points
 * NetUtils.getServer at it through the system property, and clears Screen's static home settings.
 * The dispatcher logs every request, serves plist files, patched by edits, for /clients/ paths,
 * and returns the answer field for all other paths. Helpers start HomeActivity, pump the main
 * looper until background results arrive, and read lists, views and started intents.
 */
package com.quamelia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.quamelia.entity.Screen;
import com.quamelia.net.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// Starts HomeActivity against a MockWebServer that serves stubs/site's plists.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final MockWebServer server = new MockWebServer();
    /**
     * The server's threads fill this while tests read it. count and request copy it first, because
     * copying a synchronized list locks it and streaming over it would not.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> edits = new HashMap<>(); // text replaced in the served plists
    /**
     * volatile, so a response a test swaps in is seen by the server's thread on the next request.
     */
    volatile MockResponse answer = new MockResponse().setBody("<html>Welcome</html>"); // of /login and /register
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Kept as path and body, trimmed: a GET becomes just its path, and a form POST
                // becomes "/register token=...&package=...".
                requests.add((request.getPath() + " " + request.getBody().readUtf8()).trim());
                if (!request.getPath().startsWith("/clients/")) {
                    return answer;
                }
                try {
                    // The request path maps onto stubs/site, so /clients/cwa1118/home.plist reads
                    // stubs/site/clients/cwa1118/home.plist. The fixed local address in the files
                    // is rewritten to this server's, so links in the plists lead back here.
                    String text = new String(Files.readAllBytes(Paths.get("stubs/site" + request.getPath())), UTF_8)
                            .replace("http://localhost:8080", NetUtils.getServer());
                    for (Map.Entry<String, String> edit : edits.entrySet()) {
                        text = text.replace(edit.getKey(), edit.getValue());
                    }
                    return new MockResponse().setBody(text);
                } catch (IOException e) {
                    // A missing file gives 404, which executeGetRequest turns into null, so
                    // nothing is stored.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // server.url("") ends in a slash; dropping it stops getServer plus "/clients/..." from
        // producing a double slash.
        System.setProperty("quamelia.server", server.url("").toString().replaceAll("/$", ""));
        // Building a home Screen from an empty dictionary sets all four static settings to null.
        new Screen(new NSDictionary(), true); // a new process knows no home settings
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    ActivityController<HomeActivity> launch(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    HomeActivity start() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    // Starts HomeActivity and waits until its list shows.
    HomeActivity started() throws InterruptedException {
        HomeActivity home = start();
        waitFor(() -> home.b.listView.getCount() > 0);
        return home;
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
     * that runOnUiThread posts run. On timeout it just returns, and the caller's assert then
     * fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    long count(String prefix) {
        return new ArrayList<>(requests).stream().filter(r -> r.startsWith(prefix)).count();
    }

    String request(String prefix) {
        return new ArrayList<>(requests).stream().filter(r -> r.startsWith(prefix)).findFirst().orElse(null);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    static View content(Activity activity) {
        // The first child of the content frame is the view given to setContentView, such as
        // LandingActivity's ListView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void click(HomeActivity home, String text) {
        ArrayList<View> found = new ArrayList<>();
        home.b.getRoot().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains the given text, ignoring case. The
        // first match is clicked, and get throws when nothing matched.
        found.get(0).performClick();
    }

    // The title and address of the web view screen that the activity opened last.
    static String opened(Activity from) {
        // getNextStartedActivity removes the intent it returns, so repeated calls don't see the
        // same one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return page.getTitle() + " " + shadowOf((WebView) content(page)).getLastLoadedUrl();
    }
}
