/*
 * Saves downloaded plists under the app's private files directory and parses them back into
 * Screens. Reading home.plist also stores its appVersion in AppPreferences and refreshes Screen's
 * static home settings.
 */
package com.quamelia.storage;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// Keeps the downloaded plists in the app's files.
public class FileHandler {
    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public boolean saveFile(String name, String data) {
        // MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // The stored plist as a Screen, or null when it isn't stored.
    public Screen getScreen(String name) {
        try {
            NSDictionary root = (NSDictionary) PropertyListParser.parse(new File(context.getFilesDir(), name));
            boolean home = name.equals("home.plist");
            if (home && root.containsKey("appVersion")) {
                new AppPreferences(context).setAppVersion(Screen.getString(root, "appVersion"));
            }
            return new Screen(root, home);
        } catch (Exception e) {
            return null;
        }
    }
}
