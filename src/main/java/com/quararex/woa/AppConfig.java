package com.quararex.woa;

import java.util.Arrays;
import java.util.Collection;

/**
 * 服务器地址及状态码配置. The hosts come from the system property "woa.host" (comma-separated) when it is
 * set; switching to the test environment means assigning hosts = testHosts.
 */
public class AppConfig {
    static String[] testHosts = {"http://woa-test.example"};
    static String[] hosts = System.getProperty("woa.host", "http://woa.example").split(",");
    static int hostIndex = 0;
    static String basePath = "/woa";
    /** 上行短信端口 */
    static String smsPort = "10690000";
    /** 网络失败、超时、正忙: 可重试 */
    static int[] retryCodes = {-10801008, -10801012, -10801016, -10801019};
    /** 服务器尚未收到上行短信 */
    static Collection<Integer> pendingCodes = Arrays.asList(-10801021);
}
