/*
 * Typed access to the app's own SharedPreferences file "quamelia": setup flag, app version, login,
 * member number, session id, push registration and install id. Writes use apply, which updates the
 * in-memory values at once and saves to disk later, so a read right after a write sees the new
 * value.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("quamelia", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        return prefs.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean done) {
        prefs.edit().putBoolean("setupDone", done).apply();
    }

    public String getAppVersion() {
        // Reports "0" until FileHandler.getScreen has read a home.plist that carries appVersion.
        return prefs.getString("appVersion", "0");
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        // Both values go in one edit, so they are saved together.
        prefs.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        // After this, BasicActivity.isCredentialAvailable returns false.
        prefs.edit().remove("username").remove("password").apply();
    }

    public String getMemberNumber() {
        return prefs.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }

    public String getSID() {
        return prefs.getString("sid", "");
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    public boolean isDeviceRegistered() {
        return getRegId() != null;
    }

    // The push token that the app maker's server took.
    public String getRegId() {
        return prefs.getString("regId", null);
    }

    public void setRegId(String regId) {
        put("regId", regId);
    }

    // An id for this install, made once and kept.
    public String getDeviceId() {
        // The first call stores a random UUID. Because apply updates memory at once, the read
        // below finds it, and later calls return the same id.
        if (!prefs.contains("deviceId")) {
            put("deviceId", UUID.randomUUID().toString());
        }
        return prefs.getString("deviceId", null);
    }
}
