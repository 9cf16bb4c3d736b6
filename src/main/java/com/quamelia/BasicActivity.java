/*
 * Base class for the app's list screens. Each subclass says whether its plist is already stored,
 * how to show it, and which stored file, if any, is its background. setupInitialData fetches a
 * plist on a worker thread, saves it through FileHandler, and hands it back to the main thread to
 * be shown. handleEvent turns a tapped element into the next screen: either a LandingActivity for
 * another plist or an in-app web page.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

// A screen of plists from the app maker's server.
public abstract class BasicActivity extends AppCompatActivity {

    protected abstract boolean hasData();

    protected abstract void setupData(String name);

    protected abstract String getBackgroundFileName();

    /**
     * Drawable.createFromPath gives null when the file is missing or can't be decoded, so a
     * subclass that names a file never downloaded ends up with no background. A null name leaves
     * the view as it is.
     */
    protected void setupBackground(View view) {
        String name = getBackgroundFileName();
        if (name != null) {
            view.setBackground(Drawable.createFromPath(new File(getFilesDir(), name).getPath()));
        }
    }

    // Downloads the plist and stores it; shows it when show is true.
    protected void setupInitialData(final String name, final boolean show) {
        new Thread() {
            @Override
            public void run() {
                String data = NetUtils.executeGetRequest(NetUtils.getServer() + "/clients/cwa1118/" + name);
                // saveFile is only tried when a body arrived. A failed download and a failed save
                // both leave stored false.
                boolean stored = data != null && new FileHandler(BasicActivity.this).saveFile(name, data);
                if (stored && name.equals("home.plist")) {
                    new AppPreferences(BasicActivity.this).setSetupDone(true);
                }
                // setupData and the Toast touch views, so they go back to the main thread. A
                // stored plist with show false is only kept for later. A failure is reported only
                // when nothing is stored, so an older copy stays on screen without a message.
                runOnUiThread(() -> {
                    if (stored && show) {
                        setupData(name);
                    } else if (!stored && !hasData()) {
                        Toast.makeText(BasicActivity.this, "The content could not be loaded.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }

    protected boolean isCredentialAvailable() {
        AppPreferences prefs = new AppPreferences(this);
        return prefs.getUsername() != null && !prefs.getUsername().isEmpty()
                && prefs.getPassword() != null && !prefs.getPassword().isEmpty();
    }

    /**
     * Any type other than "landing" or "web" does nothing.
     */
    protected void handleEvent(ScreenElement element) {
        if (element.getType().equals("landing")) {
            startActivity(new Intent(this, LandingActivity.class)
                    .putExtra("name", element.getTypeExtra()).putExtra("title", element.getTitle()));
        } else if (element.getType().equals("web")) {
            launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
        }
    }

    protected void launchWebViewWithUrl(String url, String title, boolean external) {
        if (external) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
        }
    }
}
