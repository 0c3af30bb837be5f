package com.soltetor.camera.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its media on external storage: per device UID, Record/, Snapshot/,
 * DownLoad/, Cover/ and Detection/ under RECORD_FILE_PATH.
 */
public class Config {

    /**
     * Computed once when the class loads. It is not final, so code elsewhere can reassign it.
     */
    public static String RECORD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "SoltetorCamera";
}
