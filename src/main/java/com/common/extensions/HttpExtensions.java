package com.common.extensions;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Maps each header's name, with its case kept, to its value; a repeated name keeps the last value.
 */
public class HttpExtensions {
    /**
     * A null array throws NullPointerException; an empty one gives an empty map.
     */
    public static HashMap<String, String> toDictionary(Header[] headers) {
        HashMap<String, String> dict = new HashMap<>();
        for (Header header : headers) {
            dict.put(header.getName(), header.getValue());
        }
        return dict;
    }
}
