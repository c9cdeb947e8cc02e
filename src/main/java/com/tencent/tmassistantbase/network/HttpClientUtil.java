/*
 * Mutable static gateway hosts and a shared port; since they are not final, tests point them at a
 * local server and put them back afterwards.
 */
package com.tencent.tmassistantbase.network;

/**
 * The carriers' WAP gateways that PostHttpRequest goes through on a WAP network.
 */
public class HttpClientUtil {
    /** cmwap, 3gwap and uniwap. */
    public static String mProxyHost = "10.0.0.172";
    /** ctwap. */
    public static String mCTProxyHost = "10.0.0.200";
    public static int mProxyPort = 80;
}
