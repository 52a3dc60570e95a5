/*
 * Holds shared, changeable settings as static fields: the app's folder name, the server's base
 * address and the list path. HttpHelper reads serverUrl on each request, so a change applies to
 * later calls. createFolder makes a folder directly under external storage.
 */
package com.elvatra.newphotolab.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage and the app-list server it reads.
 */
public class ApiConfig {
    public static String folderName = "NewPhotoLab";
    /**
     * The server's base address, ending in "/". The system property appserver.url points it at
     * another host, such as the stand-in in stubs/appserver on this machine.
     */
    public static String serverUrl = System.getProperty("appserver.url", "http://appserver.example/");
    /**
     * This app's list on the server, read as "exit_7/" + apiPath.
     */
    public static String apiPath = "newphotolab.json";

    /**
     * Makes the folder under external storage; an existing one is left as it is.
     */
    public static void createFolder(String name) {
        // mkdirs also creates any missing parent folders.
        new File(Environment.getExternalStorageDirectory(), name).mkdirs();
    }
}
