/*
 * A manual run rather than a check: starts HomeActivity with a launcher intent, waits for its
 * list, then prints the list, the version line and the title of any dialog.
 */
package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the app as the launcher does and prints what its screen shows (mvn -q test -Dtest=RunApp).
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Unlike AppTest, this starts no mock server, so requests go to wherever getServer points.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppTest.waitFor(() -> home.b.listView.getCount() > 0);
        System.out.println("Home list: " + AppTest.titles(home.b.listView));
        System.out.println(home.b.txtVersion.getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog is null when no dialog was shown.
        System.out.println("Dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
    }
}
