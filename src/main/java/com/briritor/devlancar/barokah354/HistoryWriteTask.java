/*
 * Serializes the model's history records into its history file as UTF-8 XML. The file has a
 * historical-records root with one historical-record element per record, carrying activity (the
 * flattened component name), time and weight attributes, which is the format HistoryReadTask
 * parses back. Any exception is swallowed, so the caller never learns of a failed write.
 */
package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a model's share history to its file, on the model's executor.
 */
final class HistoryWriteTask implements Runnable {

    private final ActivityHistoryModel model;

    HistoryWriteTask(ActivityHistoryModel model, byte unused) {
        this.model = model;
    }

    public void run() {
        List records;
        // The list is copied under model.lock, the same lock HistoryReadTask holds while it adds
        // records, so the slow file I/O below runs without blocking it.
        synchronized (model.lock) {
            records = new ArrayList(model.historyRecords);
        }
        try {
            // MODE_PRIVATE replaces the file's previous contents rather than appending to them.
            FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (Object o : records) {
                    ActivityTimeWeight record = (ActivityTimeWeight) o;
                    serializer.startTag(null, "historical-record");
                    // Every record must have a non-null activity, since it is flattened here
                    // without a check.
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // The history is only a ranking aid: a failed write leaves the old file.
        }
    }
}
