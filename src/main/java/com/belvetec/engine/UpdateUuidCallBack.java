/*
 * Callback receiving a uuid change as three strings: the uuid, its old value and new value.
 */
package com.belvetec.engine;

public interface UpdateUuidCallBack {
    void uuidChangeCallBack(String uuid, String oldUuid, String newUuid);
}
