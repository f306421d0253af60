/*
 * One archived medical record: when it was uploaded, the raw notes and the uploaded text. Gson
 * stores it under the field names.
 */
package com.example.myapplication;

public class RecordItem {
    public long time;
    public String raw = "";
    public String record = "";

    public RecordItem() {
    }

    public RecordItem(long time, String raw, String record) {
        this.time = time;
        this.raw = raw;
        this.record = record;
    }
}
