/*
 * Builds a query string from a map: "?" followed by key=value pairs joined by "&", with no
 * encoding applied to keys or values.
 */
package com.common.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DictionaryExtensions {
    public static String ToQueryString(HashMap<String, String> dict) {
        ArrayList<String> array = new ArrayList<>();
        for (Map.Entry<String, String> entry : dict.entrySet()) {
            array.add(entry.getKey() + "=" + entry.getValue());
        }
        // An empty map yields "?" alone, and pair order follows HashMap iteration.
        return "?" + StringUtils.join(array, "&");
    }
}
