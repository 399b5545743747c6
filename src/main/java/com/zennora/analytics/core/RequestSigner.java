package com.zennora.analytics.core;

import com.zennora.analytics.support.util.HashUtils;

import java.util.Arrays;
import java.util.Map;

public class RequestSigner extends HashUtils {

    // Concatenates the values in sorted key order, appends the key and hashes the result.
    public static String signParams(Map<String, String> params, String key) {
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        StringBuffer sb = new StringBuffer();
        for (Object k : keys) {
            sb.append(params.get(k));
        }
        sb.append(key);
        return md5(sb.toString());
    }
}
