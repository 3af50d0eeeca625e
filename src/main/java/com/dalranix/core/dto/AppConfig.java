package com.dalranix.core.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration kept by the remote service. Its text form (toString/toAppConfig) is the
 * service's JSON object.
 */
public class AppConfig {
    private final JSONObject json;

    private AppConfig(JSONObject json) {
        this.json = json;
    }

    /** How crash reports are taken: empty/"none", "refuse", "ex[..]", "in[..]" or a JSON object. */
    public String getErrorRecTactics() {
        // The null fallback means a missing key returns null, not an empty string.
        return json.optString("errorRecTactics", null);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /** The config of a toString() text; null when the text is no JSON object. */
    public static AppConfig toAppConfig(String text) {
        try {
            // Text that is not a JSON object, such as an array, gives null.
            return new AppConfig(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }
}
