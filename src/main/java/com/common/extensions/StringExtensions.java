/*
 * URL-encodes a string with URLEncoder, using the platform default charset.
 */
package com.common.extensions;

import java.net.URLEncoder;

public class StringExtensions {
    public static String Encode(String string_to_encode) {
        return URLEncoder.encode(string_to_encode);
    }
}
