/*
 * getSignStr builds on getSignMap, so each call reads the clock once and its time and sign belong
 * together. A later call gives a new pair.
 */
package com.base.bj.trpayjar.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 网关签名：time为当前毫秒数，sign为time的MD5（小写十六进制）
 */
public class TrStringUtils {

    public static Map<String, String> getSignMap() {
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap<>();
        map.put("time", time);
        map.put("sign", md5(time));
        return map;
    }

    public static String getSignStr() {
        Map<String, String> map = getSignMap();
        // Yields time=<digits>&sign=<32 hex digits>. Both parts are digits or hex, so no URL
        // encoding is needed.
        return "time=" + map.get("time") + "&sign=" + map.get("sign");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            // BigInteger(1, ...) reads the digest as positive, and %032x pads leading zeros, so a
            // first byte below 0x10 still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
