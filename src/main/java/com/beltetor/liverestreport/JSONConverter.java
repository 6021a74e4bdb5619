/*
 * Single-method contract for parsing a string into a JSONObject; both QR scanner activities
 * implement it.
 */
package com.beltetor.liverestreport;

import org.json.JSONObject;

public interface JSONConverter {
    JSONObject converttoJSON(String json);
}
