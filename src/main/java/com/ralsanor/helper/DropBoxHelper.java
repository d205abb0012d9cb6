/*
 * Exposes one shared instance, created when the class loads and returned by getInstance, which
 * carries the key and secret fields, while the access token is a static field shared by every
 * caller.
 */
package com.ralsanor.helper;

import java.io.File;

public class DropBoxHelper {

    private static final DropBoxHelper ourInstance = new DropBoxHelper();

    public static DropBoxHelper getInstance() {
        return ourInstance;
    }
    String accessKey = "YOUR_DROPBOX_APP_KEY";
    String secretKey = "YOUR_DROPBOX_APP_SECRET";

    public static String ACCESS_TOKEN = "YOUR_DROPBOX_ACCESS_TOKEN";

    public void createOAuthToken() {
    }

    public void init(File mFile) {
    }
}
