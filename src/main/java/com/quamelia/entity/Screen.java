/*
 * Turns a parsed plist dictionary into the list of ScreenElements it holds. For home.plist only,
 * it also copies four home settings into static fields that the whole process shares. Those
 * settings hold whatever home plist was parsed last, so reading them before any home Screen is
 * built gives null.
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

// One plist screen: its elements; the home settings come from home.plist.
public class Screen {
    private static String appType;
    private static String loginPage;
    private static String loginUrl;
    private static String incorrectText;

    private final List<ScreenElement> screenElements = new ArrayList<>();

    public Screen(NSDictionary root, boolean home) {
        NSObject elements = root.get("screenElements");
        if (elements != null) {
            // screenElements must be an array of dictionaries; any other shape throws
            // ClassCastException, which FileHandler.getScreen turns into null.
            for (NSObject e : ((NSArray) elements).getArray()) {
                NSDictionary dict = (NSDictionary) e;
                screenElements.add(new ScreenElement(getString(dict, "title"),
                        getString(dict, "type"), getString(dict, "typeExtra")));
            }
        }
        // Every home Screen overwrites all four settings, so a key missing from the plist resets
        // its setting to null rather than keeping the older value.
        if (home) {
            appType = getString(root, "appType");
            loginPage = getString(root, "loginPage");
            loginUrl = getString(root, "loginUrl");
            incorrectText = getString(root, "incorrectText");
        }
    }

    public static String getString(NSDictionary dict, String key) {
        NSObject value = dict.get(key);
        return value == null ? null : value.toString();
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static String getAppType() {
        return appType;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        // A missing text gives "" here, while the other setting getters give null.
        return incorrectText == null ? "" : incorrectText;
    }
}
