/*
 * Tests of the members dialog. A right login is sent and kept, so the dialog stops appearing; a
 * wrong or failed login asks again; Cancel ends the activity; Logout brings the dialog back. logIn
 * fills the latest dialog, submits it, and returns it so tests can tell one dialog from the next.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.quamelia.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

// home.plist says login=homepage; a start that finds it stored asks for the login.
public class LoginTest extends AppTest {

    private static AlertDialog logIn(String username, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Members Only Area", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void rightCredentialsAreSentAndKept() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        // The first start only downloads home.plist. Waiting for registration makes available the
        // regId that the request below must carry as deviceID.
        started();
        waitFor(prefs::isDeviceRegistered);
        start();
        logIn("member", "secret");
        waitFor(() -> prefs.getUsername() != null);
        // The request is expected to carry a 32-digit hex value where the password goes, while the
        // preferences below keep the typed text.
        assertEquals("/login?client=cwa1118&action=applogin&username=member"
                + "&password=5eb65d433a752f20d1da4eb86c784c8a&deviceID=" + prefs.getRegId(), request("/login"));
        assertEquals("secret", prefs.getPassword());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start();
        // With credentials stored, a further start shows no new dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wrongPasswordOrNoAnswerAsksAgain() throws Exception {
        started();
        start();
        // A page containing the error markup counts as wrong credentials; an error status later
        // gives a different message.
        answer = new MockResponse().setBody("<p class=\"errortext\"><b>Incorrect username or password</b></p>");
        AlertDialog first = logIn("member", "wrong");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());

        answer = new MockResponse().setResponseCode(500);
        AlertDialog second = logIn("member", "secret");
        // Each failure is expected to open a new dialog rather than reuse the old one.
        assertNotSame(first, second);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNotSame(second, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(new AppPreferences(app).getUsername());
    }

    @Test
    public void cancelClosesAppAndLogoutAsksAgain() throws Exception {
        started();
        HomeActivity home = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
        assertTrue(home.isFinishing());

        // Storing credentials directly lets the next start skip the dialog, so its Logout view can
        // be clicked.
        new AppPreferences(app).updateUsernamePassword("member", "secret");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(start(), "Logout");
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        start();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Members Only Area", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
