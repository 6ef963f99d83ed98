package com.garrozo.garrozo.app;

/**
 * Addresses of the platform's web API and the app's timings
 */
public class AppConfig {

    // Base address of the web API; here the server stand-in of stubs/ on this machine
    public static String EPT_URL = "http://localhost:8383/api/";

    // Endpoints, appended to EPT_URL
    public static final String EPT_LOGIN = "login";
    public static final String EPT_READ_POSTS = "posts";
    public static final String EPT_CREATE_POST = "create_post";
    public static final String EPT_DELETE_POSTS = "delete_post";
    public static final String EPT_READ_ACCOUNTS = "accounts";
    public static final String EPT_READ_GROUPS = "groups";

    // Milliseconds between two rounds of the background service
    public static Integer BACKGROUND_LIMIT = 60000;

}
