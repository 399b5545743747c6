/*
 * Posts a parameter map to a URL through HttpRequest and returns its string result.
 */
package com.zennora.analytics.core;

import com.zennora.analytics.support.util.HttpRequest;

import java.util.Map;

public class PayloadEncoder {
    
    public static String encodeBody(String url, Map<String, String> params) {
        return encodeBodyCompressed(url, params, false);
    }
    
    public static String encodeBodyCompressed(String url, Map<String, String> params, boolean enableGzip) {
        HttpRequest bodyGen = new HttpRequest(url);
        
        // The flag only adds a Content-Encoding: gzip header; encodeBody always passes false.
        if (enableGzip) {
            bodyGen.setHeader("Content-Encoding", "gzip");
        }
        
        return bodyGen.post(params);
    }
}
