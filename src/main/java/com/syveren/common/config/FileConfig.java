package com.syveren.common.config;

import android.os.Environment;

import com.syveren.common.util.AppUtil;

import java.io.File;

/**
 * Where the app writes its files.
 */
public class FileConfig {

    /**
     * The file a cropped picture is written to, in the app's external pictures folder.
     */
    public static String getImagePath() {
        // Can return null when external storage is unavailable. new File(null, "crop.jpg") then
        // gives the relative path "crop.jpg". This needs AppUtil.setContext to have run.
        File dir = AppUtil.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A fixed name, so each crop overwrites the one before.
        return new File(dir, "crop.jpg").getPath();
    }
}
