/*
 * Plain holder for one snapshot record: a numeric id with path, date-time text, uid and file name,
 * all public and mutable.
 */
package com.belvetec.domain;

public class SnapshotInfo {
    public int id;
    public String path;
    public String dateTime;
    public String uid;
    public String fileName;

    public SnapshotInfo() {

    }

    public SnapshotInfo(int id, String path, String dateTime, String uid, String fileName) {
        this.id = id;
        this.path = path;
        this.dateTime = dateTime;
        this.uid = uid;
        this.fileName = fileName;
    }

}
