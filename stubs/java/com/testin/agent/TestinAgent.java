/*
 * Stand-in for the Testin crash-report SDK (no registry serves it): records the user name reports would carry.
 */
package com.testin.agent;

public final class TestinAgent {

    private static volatile String userInfo;

    private TestinAgent() {
    }

    public static void setUserInfo(String userName) {
        userInfo = userName;
    }
}
