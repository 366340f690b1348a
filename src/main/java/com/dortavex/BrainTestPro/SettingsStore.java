/*
 * Keeps string settings in one RMS record store, with each record holding "#key#value". Every call
 * opens the store, scans records by ID from 1 to the record count, and closes it again. writeValue
 * overwrites each record that contains the key marker, and appends a new record through
 * appendRecord when none did. readValue returns "" for an unknown key and null on a store error,
 * while the write methods return "" on success and the exception message on failure.
 */
package com.dortavex.BrainTestPro;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

    private static String      recordStoreName = "loveSMS_11";
    private static RecordStore recordStore;

    private SettingsStore() {
    }

    public static String readValue(String key) {
        String result = "";
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            String keyMark;
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                keyMark = "#" + key + "#";
                String record = new String(recordStore.getRecord(i));
                // The value is everything after the marker, and when several records match, the
                // last one scanned wins.
                if (record.indexOf(keyMark) >= 0) {
                    record = record.substring(record.indexOf(keyMark) + keyMark.length());
                    result = record;
                }
            }
            recordStore.closeRecordStore();
            return result;
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    public static String writeValue(String key, String value) {
        String s = "";
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                String keyMark = "#" + key + "#";
                String record = new String(recordStore.getRecord(i));
                // Every matching record is rewritten, not only the first.
                if (record.indexOf(keyMark) >= 0) {
                    s = "#" + key + "#" + value;
                    recordStore.setRecord(i, s.getBytes(), 0, s.getBytes().length);
                }
            }
            recordStore.closeRecordStore();
            // no existing record was updated, so add a new one and report how that went
            if (s == "") {
                return appendRecord(key, value);
            }
            return "";
        } catch (RecordStoreException ex) {
            return ex.getMessage();
        }
    }

    private static String appendRecord(String key, String value) {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            String s = "#" + key + "#" + value;
            recordStore.addRecord(s.getBytes(), 0, s.getBytes().length);
            recordStore.closeRecordStore();
            return "";
        } catch (RecordStoreException ex) {
            return ex.getMessage();
        }
    }
}
