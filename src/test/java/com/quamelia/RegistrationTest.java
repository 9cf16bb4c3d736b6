/*
 * Tests of push registration and the version check. The device registers once with the messaging
 * token, and a home.plist asking for a newer version sends the user to a browser for the new
 * package.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

    @Test
    public void deviceIsRegisteredOnce() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        started();
        waitFor(prefs::isDeviceRegistered);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, prefs.getRegId());
        // The form fields arrive in ApiService's parameter order, joined by &.
        assertEquals("/register token=" + token + "&package=com.quamelia&version=1&deviceId=" + prefs.getDeviceId(),
                request("/register"));

        started();
        // The second start finds the stored regId and logs instead of registering, so /register
        // stays at one request.
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.equals("Device already registered")));
        assertEquals(1, count("/register"));
    }

    @Test
    public void privateAppAsksForNewerVersion() throws Exception {
        // Raises the served appVersion from 1 to 2, so the stored plist asks for a newer version
        // than the app reports.
        edits.put("<key>appVersion</key><string>1", "<key>appVersion</key><string>2");
        started();
        assertTrue(ShadowToast.showedToast("Your version of this app is not current with the latest version available. "
                + "Please follow prompts to download and update your app."));
        // With no app resolving the download link, the last toast says no browser was found.
        assertEquals("No browser app found to open this link.", ShadowToast.getTextOfLatestToast());

        String apk = "https://apps.appmaker.example/clients/cwa1118/app-cwa1118-release2.apk";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A fake browser registered for the link's VIEW intent with the BROWSABLE category lets
        // the next start open the link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(apk)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // no request after the browser's
        assertEquals(apk, shadowOf(start()).getNextStartedActivity().getDataString());
    }
}
