/*
 * Runs the app's home screen. It builds the list from the stored "home.plist" screen, then walks
 * linked landing pages so their screens are loaded as well. Fixed client-code checks and the
 * screen's login setting decide whether to ask for credentials. A worker thread checks them and
 * reports back to a main-thread Handler with message codes 1 to 3. It also registers the Firebase
 * messaging token with the backend when the token changed, shows push-message titles carried by
 * intents, compares the installed version code with a stored one to offer a download, and fetches
 * a member number or SID in background tasks that write to the action-bar subtitle.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

public class HomeActivity extends BasicActivity {
    public String versionfetched = "N";
    private static final String TAG = "HomeActivity";
    ActivityHomeBinding b;

    public String externalRegistrationId;
    private int nbrAttempts;
    /**
     * Release number that getVersionNumber puts into the download link.
     */
    public int versionNumberfromDB;

    /**
     * Screen names that cachePage has already handled. A name is added before its screen is
     * loaded, so cyclic landing links stop and a missing page is not retried during this
     * activity's life. The set is null until the first call to cachePage.
     */
    private Set<String> pages;
    private String url;
    /**
     * Built in setupUI and read by the list's click listener to map a row position to its element.
     */
    private ScreenAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before loadClientBackground and moveListViewDown, because both
        // touch its views.
        b = ActivityHomeBinding.inflate(getLayoutInflater());
        FirebaseAnalytics.getInstance(this);
        setContentView(b.getRoot());
        loadClientBackground();
        moveListViewDown();

        AppPreferences prefs = new AppPreferences(this);
        // After setup, setupData builds the list from stored screens first and setupInitialData
        // runs with false. On first run only setupInitialData runs, with true, and the background
        // is applied directly.
        if (prefs.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(b.mainLayout);
        }

        // A push notification that launches the activity carries its text under "title".
        // onNewIntent handles the same case when the activity already exists.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("title")) {
            String title = getIntent().getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }

        // Both sides are string literals, so this build's client code alone decides whether
        // checkForMemberNumber runs.
        if ("cwa1118".toLowerCase().contains("amfa")) { // simple check, not accurate
            checkForMemberNumber();
        }


        // For these client codes the credential dialog opens on every launch until a credential is
        // stored.
        if ("cwa1118".equalsIgnoreCase("gojetibt618")
                || "cwa1118".equalsIgnoreCase("dcsea")
                || "cwa1118".equalsIgnoreCase("ibewlocal531")
                ||"cwa1118".equalsIgnoreCase("testsite016")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        String loginPage = Screen.getLoginPage();
        // A screen whose login page setting is "login=homepage" also requires credentials on the
        // home screen.
        if (loginPage != null && loginPage.equals("login=homepage")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        // Get the Firebase registration token
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                // sendRegistrationIdToBackend decides whether the token really needs registering,
                // so calling it on every launch is expected.
                if (task.isSuccessful() && task.getResult() != null) {
                    sendRegistrationIdToBackend(task.getResult());
                } else {
                    // Handle error
                    Exception exception = task.getException();
                    if (exception != null) {
                        exception.printStackTrace();
                    }

                }
            });



        // POST_NOTIFICATIONS is a runtime permission only from API 33. When the system says a
        // rationale should be shown, no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request the permission unless a rationale should be shown
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            REQUEST_CODE_NOTIFICATION_PERMISSION);
                }
            }
        }

    }

    /**
     * Request code that identifies the notification-permission request in the permission result.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;

    /**
     * When the activity already exists and is brought forward, a new push intent arrives here
     * rather than in onCreate. Its title is shown the same way.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null &&
                intent.getExtras().containsKey("title")) {
            String title = intent.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }
    }

    /**
     * Tells the base activity whether setup has completed, based on stored preferences.
     */
    @Override
    protected boolean hasData() {
        return new AppPreferences(this).isSetupDone();
    }

    /**
     * Reads the "home.plist" screen from storage and wraps its elements in the adapter. Only
     * setupData calls it, and only for the home screen.
     */
    private void setupUI() {
        FileHandler handler = new FileHandler(this);
        Screen screen = handler.getScreen("home.plist");
        adapter = new ScreenAdapter(this, screen.getScreenElements());
        if ("cwa1118".equalsIgnoreCase("brs2023")) {
            List<ScreenElement> list = screen.getScreenElements();
            int i = 0;
            int j = 0;
            for (ScreenElement e : list) {
                // For the "brs2023" client the convention row is removed when no member number is
                // stored. A stored value equal to "2026 Convention Delegates" keeps it.
                if (e.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    AppPreferences prefs = new AppPreferences(this);
                    String memberNumber = prefs.getMemberNumber();
                    if (memberNumber == null || memberNumber.isEmpty()) {
                        list.remove(i);
                        j = i;
                    } else {
                        if (memberNumber.equalsIgnoreCase("2026 Convention Delegates")) {
                            j = 0;
                        } else {
                            list.remove(j);
                        }
                    }
                }
                i += 1;
            }
        }

        // Row clicks go to handleEvent, which acts on the element according to its type.
        b.listView.setAdapter(adapter);
        b.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                ScreenElement element = adapter.getItem(pos);
                handleEvent(element);
            }
        });

        // Only one client code shows the banner web view. For the others it keeps its layout
        // visibility.
        if ("cwa1118".equalsIgnoreCase("stancodsa")) {
            b.bannerWebView.loadUrl("http://apps.appmaker.example/clients/stancodsa/banner2.gif");
            b.bannerWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the background, rebuilds the list only for "home.plist", then loads every linked
     * landing page. The version label is shown only when the screen defines an app type. The
     * stored-version update check runs only for type "private".
     */
    @Override
    protected void setupData(String name) {
        setupBackground(b.mainLayout);

        if (name.equals("home.plist")) {
            setupUI();
        }

        cachePage(name);
        String appType = Screen.getAppType();
        if (appType != null) {
            if (appType.equals("private")) {
                // The stored app version must be a decimal integer string, because
                // checkForAppUpdate parses it with Integer.parseInt.
                checkForAppUpdate(new AppPreferences(this).getAppVersion());
            }
            PackageInfo pInfo = null;
            try {
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = pInfo.versionCode;
                // Shows the installed version code. If the package lookup fails, the label keeps
                // its layout text.
                b.txtVersion.setText("Version: " + versionCode);
                b.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first walk over landing links. For example, home links to "news.plist", which links to
     * "events.plist", which links back to home. Home, news and events are each added once, and the
     * link back to home fails pages.add, so the recursion ends. A page with no stored screen is
     * passed to setupInitialData with false instead of being walked.
     */
    private void cachePage(String name) {
        if (pages == null) {
            pages = new HashSet<>();
        }
        // HashSet.add returns false for a duplicate, and that is the only thing that stops
        // recursion over repeated or cyclic links.
        if (pages.add(name)) {
            FileHandler handler = new FileHandler(this);
            Screen screen = handler.getScreen(name);
            if (screen == null) {
                setupInitialData(name, false);
            } else {
                for (ScreenElement element : screen.getScreenElements()) {
                    if (element.getType().equals("landing")) {
                        cachePage(element.getTypeExtra());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item opens the info page. Every item, info included, still goes on to the base
        // handler.
        if (item.getItemId() == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        launchWebViewWithUrl("https://apps.appmaker.example/info/mobile_info.html", "Info", false);
    }

    /**
     * Applies only to the listed client codes and only when a username is stored. With no stored
     * member number the background fetch starts. Otherwise the stored number goes straight to the
     * subtitle.
     */
    private void checkForMemberNumber() {
        AppPreferences prefs = new AppPreferences(this);
        if ("cwa1118".equalsIgnoreCase("AMFA") ||
                "cwa1118".equalsIgnoreCase("AMFA32") ||
                "cwa1118".equalsIgnoreCase("AMFA14") || "cwa1118".equalsIgnoreCase("brs2023")) {
            if (prefs.getUsername() == null || prefs.getUsername().isEmpty()) {
                // do nothing
            } else {
                String memberNumber = prefs.getMemberNumber();
                if (memberNumber == null || memberNumber.isEmpty()) {
                    // The task is a single field instance, and an AsyncTask can be executed only
                    // once, so this fetch can start at most once per activity instance.
                    memberNumberFetch.execute((Void) null);
                } else {
                    getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
                }
            }
        }
        // else do nothing
    }

    // Fetches the member number for the AMFA and BRS clients.
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        // Picks the endpoint template for the client code, fills in the stored username and the
        // MD5 of the stored password, and issues a GET. The member number is the text after the
        // last comma, cut at the last '|' when one exists. For example, "ok,12345|" gives x=2 and
        // y=8, so the result is "12345". A null response returns null. If no client branch
        // matches, the result is an empty string.
        @Override
        protected String doInBackground(Void... voids) {
            AppPreferences prefs = new AppPreferences(getApplicationContext());
            String url = "";
            if ("cwa1118".equalsIgnoreCase("AMFA"))
                url = "https://www.union-a.example/app/user.cfm?action=applogin&username=%s&password=%s";
            if ("cwa1118".equalsIgnoreCase("AMFA32"))
                url = "https://www.union-b.example/app/user.cfm?action=applogin&username=%s&password=%s";
            if ("cwa1118".equalsIgnoreCase("AMFA14"))
                url = "https://www.union-c.example/app/user.cfm?action=applogin&username=%s&password=%s";
            if ("cwa1118".equalsIgnoreCase("brs2023"))
                url = "https://www.union-d.example/app/user.cfm?action=applogin&username=%s&password=%s";
            // With no matching client code the template stays empty, so String.format yields an
            // empty URL.
            url = String.format(url, prefs.getUsername(),
                    StringUtils.getMD5(prefs.getPassword()));
            String response = NetUtils.executeGetRequest(url);

            String memberNumber = null;
            if (response != null) {
                memberNumber = "";
                // parse it
                if ("cwa1118".equalsIgnoreCase("AMFA")) {
                    // With no comma, lastIndexOf returns -1, so the substring starts at 0 and the
                    // whole response is kept.
                    int x = response.lastIndexOf(',');
                    memberNumber = response.substring(x + 1);
                }
                if ("cwa1118".equalsIgnoreCase("AMFA32")) {
                    int x = response.lastIndexOf(',');
                    int y = response.lastIndexOf('|');
                    if (y > 0) {
                        memberNumber = response.substring(x + 1, y);
                    } else {
                        memberNumber = response.substring(x + 1);
                    }
                }

                if ("cwa1118".equalsIgnoreCase("AMFA14")) {
                    int x = response.lastIndexOf(',');
                    int y = response.lastIndexOf('|');
                    if (y > 0) {
                        memberNumber = response.substring(x + 1, y);
                        memberNumber = memberNumber.replace("|", "");
                    } else {
                        memberNumber = response.substring(x + 1);
                    }
                }

                if ("cwa1118".equalsIgnoreCase("brs2023")) {
                    int x = response.lastIndexOf(',');
                    int y = response.lastIndexOf('|');
                    if (y > 0) {
                        memberNumber = response.substring(x + 1, y);
                        memberNumber = memberNumber.replace("|", "");
                    } else {
                        memberNumber = response.substring(x + 1);
                    }
                }
            }
            return memberNumber;
        }

        // Runs on the main thread, so updateMemberNumber can touch the action bar. A null result
        // is passed on unchanged.
        @Override
        protected void onPostExecute(String memberNumber) {
            super.onPostExecute(memberNumber);
            updateMemberNumber(memberNumber);
        }
    };

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String externalId) {
            super.onPostExecute(externalId);
        }
    };

    /**
     * The dialog cannot be dismissed by back or outside taps. OK starts authentication and Cancel
     * finishes the activity, so the user cannot reach the screen without trying to log in. The
     * registration id is read when OK is pressed.
     */
    private void promptForCredentials() {
        AppPreferences prefs = new AppPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_credentials, null);
        builder.setView(view);

        final EditText etUsername = view.findViewById(R.id.etUsername);
        final EditText etPassword = view.findViewById(R.id.etPassword);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String regId = prefs.getRegId();
                // Spaces become "%20" because the username goes straight into a query string. The
                // password is passed unchanged and is hashed or not later.
                String username =  etUsername.getText().toString().replaceAll(" ", "%20");
                String password = etPassword.getText().toString();
                checkForAuthentication(username, password, regId);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish(); // close the app
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Network work runs on a plain thread. The outcome is posted to handler as 1 (accepted), 2
     * (rejected) or 3 (no response), and each code is acted on on the main thread.
     */
    private void checkForAuthentication(final String username, final String password, final String regId) {
        final AppPreferences prefs = new AppPreferences(this);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String loginUrl = Screen.getLoginUrl();

                // For "ibewlocal531" the password is sent as typed. All other clients send its
                // MD5.
                String md5 = "cwa1118".equalsIgnoreCase("ibewlocal531") ? password : StringUtils.getMD5(password);
                String url = loginUrl + String.format("&action=applogin&username=%s&password=%s&deviceID=%s", username.trim(), md5.trim(), regId);
                Log.i(TAG, "Login URL: " + loginUrl);

                if ("cwa1118".equalsIgnoreCase("ibewlocal531")) {
                    String urlForSID = "https://www.union-e.example/index_blank.cfm?zone=app/sid.cfm&action=applogin"
                            + String.format("&username=%s&password=%s", username.trim(), password.trim());
                    // SIDFetch runs in parallel with this thread, so prefs.getSID() below returns
                    // whatever SID is stored at that moment. When the login URL contains "SID=",
                    // the whole request URL becomes the login URL plus that SID, replacing the
                    // credential parameters.
                    SIDFetch.execute(urlForSID);

                    if (loginUrl.contains("SID=")) {
                        url = loginUrl + prefs.getSID();
                    }
                }

                String response = NetUtils.executeGetRequest(url);

                String incorrectString = Screen.getIncorrectText();
                // When the screen supplies no rejection marker, a default is used, and that
                // default depends on the client code.
                if (incorrectString.length() < 1) {
                    if ("cwa1118".equalsIgnoreCase("dcsea") || "cwa1118".equalsIgnoreCase("tcslea")) {
                        incorrectString = "Incorrect";
                    } else {
                        incorrectString = "<b>Incorrect";
                    }
                }
                // Message codes: 1 = authenticated, 2 = wrong credentials, 3 = no response
                if (response != null) {
                    // A response counts as a rejection only when it contains both "errortext" and
                    // the marker. Any other non-null response counts as success, and the
                    // credentials are stored.
                    if (response.contains("errortext") && response.contains(incorrectString)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        AppPreferences prefs = new AppPreferences(getApplicationContext());
                        prefs.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Fetches the SID from the first URL argument. A blank URL, no active network, a non-2xx
     * status, a missing body or any exception all return null. A failing ConnectivityManager is
     * ignored so that OkHttp can report the real error. The whole response body is stored as the
     * SID before it is returned.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... urls) {
            String url = null;
            if (urls != null && urls.length > 0) {
                url = urls[0];
            }

            // Invalid URL string
            if (url == null || url.trim().isEmpty()) {
                return null;
            }

            // Check network availability
            try {
                ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                if (activeNetwork == null || !activeNetwork.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception e) {
                // ConnectivityManager failure — proceed and let OkHttp handle it
            }

            // Connect and read timeouts of 10 and 15 seconds bound how long this task can block
            // its background thread.
            OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

            Request request = new Request.Builder()
                .url(url)
                .build();

            // try-with-resources closes the response, which frees its connection on every return
            // path.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code());
                    return null;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    Log.w("SIDFetch", "Empty body");
                    return null;
                }
                String sid = body.string();
                // Save the SID so the login request can append it.
                new AppPreferences(getApplicationContext()).setSID(sid);
                return sid;
            } catch (UnknownHostException e) {
                Log.e("SIDFetch", "DNS failed", e);
                return null;
            } catch (SSLException e) {
                Log.e("SIDFetch", "SSL error", e);
                return null;
            } catch (IOException e) {
                Log.e("SIDFetch", "Network IO error", e);
                return null;
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String SID) {
            super.onPostExecute(SID);
            // The subtitle changes only when a SID was obtained. Failures leave it as it was.
            if (SID != null) {
                getSupportActionBar().setSubtitle("SID: " + SID);
            }
        }
    };

    /**
     * Created during construction on the main thread, so its messages are handled there, where
     * dialogs and toasts can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                authenticationFailed();
            } else if (msg.what == 1) {
                authenticationOK();
            }
        }
    };

    private void authenticationOK() {
        AppPreferences prefs = new AppPreferences(this);

        String username = prefs.getUsername();
        String pwd = prefs.getPassword();

    }

    /**
     * Re-prompting after the toast keeps the dialog loop going until login succeeds or the user
     * cancels.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * Stores the value first and reads it back for the subtitle, so the subtitle shows exactly
     * what preferences kept.
     */
    private void updateMemberNumber(String memberNumber) {
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        prefs.setMemberNumber(memberNumber);
        getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
    }

    /**
     * The installed version code comes from the package manager. For example, installed 41 against
     * stored "42" builds the release-42 download link for this client, shows a toast and opens the
     * browser. If either number is 0 or less, including a failed package lookup, nothing happens.
     */
    private void checkForAppUpdate(String versionString) {
        int appStoreAppVersion = Integer.parseInt(versionString);
        PackageInfo pInfo = null;
        int versionCode = 0;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode > 0 && appStoreAppVersion > 0) {
            if (versionCode < appStoreAppVersion) {
                // Need to Force Update
                Log.i(TAG, "Need to Update App");
                String url = "https://apps.appmaker.example/clients/%s/app-%s-release%d.apk";
                url = String.format(url, "cwa1118", "cwa1118", appStoreAppVersion);
                Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
                openUrlInBrowser(url);
            }
        }
    }

    /**
     * Builds the same download link as checkForAppUpdate, but takes the release number from
     * versionNumberfromDB instead of stored preferences.
     */
    private void getVersionNumber(String x) {
        if (x == "Y") {

            String url = "https://apps.appmaker.example/clients/%s/app-%s-release%d.apk";
            url = String.format(url, "cwa1118", "cwa1118", versionNumberfromDB);
            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            openUrlInBrowser(url);

        }
    }

    /**
     * Blocking message dialog. A null OK listener just dismisses it.
     */
    private void promptAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message");
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Registration is skipped only when the device is marked registered and the stored id equals
     * this token. The new id is stored only when the backend call succeeds, so a failed
     * registration is retried on the next token callback.
     */
    private void sendRegistrationIdToBackend(String DeviceID) {
        Log.i(TAG, "Token: " + DeviceID);
        AppPreferences prefs  = new AppPreferences(this);
        if (prefs.isDeviceRegistered() && prefs.getRegId().equals(DeviceID)) {
            Log.i(TAG, "Device already registered");
        } else {
            Log.i(TAG, "Need to register device");
            ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            apiService.registerDevice(DeviceID, getPackageName(), String.valueOf(packageInfo.getLongVersionCode()),
                    prefs.getDeviceId(), new retrofit.Callback<retrofit.client.Response>() {
                        @Override
                        public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                            prefs.setRegId(DeviceID);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.w(TAG, "Device registration failed", error);
                        }
                    });
        }

    }

    /**
     * The View parameter fits an onClick binding from the layout. Only the stored credential is
     * cleared. The activity and the list stay as they are.
     */
    public void onLogout(View v) {
        AppPreferences prefs = new AppPreferences(this);
        prefs.removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    /**
     * Checking resolveActivity first avoids the exception startActivity would throw when no app
     * can open the URL. In that case the user gets a toast instead.
     */
    private void openUrlInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "No browser app found to open this link.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These handlers open fixed pages in the app's web view without any credential step.
     */
    public void onCalendar(View v) {
        launchWebViewWithUrl("https://www.union-f.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main",
                "Calendar", false);
    }

    public void onFacebook(View v) {
        launchWebViewWithUrl("https://www.facebook.com/exampleunion/", "Facebook", false);
    }

    public void onTwitter(View v) {
        launchWebViewWithUrl("https://twitter.com/exampleunion/", "Twitter", false);
    }

    public void onInstgram(View v) {
        launchWebViewWithUrl("https://www.instagram.com/exampleunion/", "Instagram", false);
    }


    /**
     * The base class gets no background file name, because this screen's background image is
     * loaded by loadClientBackground.
     */
    @Override
    protected String getBackgroundFileName() {
        return null;
    }
    /**
     * The image URL is built from the lowercase client code. DiskCacheStrategy.DATA keeps the
     * downloaded bytes on disk for later launches, and dontTransform shows the image without a
     * Glide transformation.
     */
    private void loadClientBackground () {
        String bgImageUrl = "https://apps.appmaker.example/clients/" + "cwa1118".toLowerCase() + "/DefaultBG.png";
        Glide.with(this).load(bgImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(b.bgImage);
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before the int cast truncates. For
     * example, at density 2.75, dp(250) gives 687.5 + 0.5 = 688.
     */
    private int dp(int dpValue) {
        float scale = getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The cast expects the list's parent to supply margin layout params. Calling setLayoutParams
     * again makes the 250dp top margin take effect through a new layout pass.
     */
    private void moveListViewDown() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
            b.listView.getLayoutParams();
        lp.topMargin = dp(250);
        b.listView.setLayoutParams(lp);
    }
}
