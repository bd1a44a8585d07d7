package com.briritor.devlancar.barokah354;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's share history file (as HistoryWriteTask writes it) on the model's executor, then
 * hands the records to the model on its handler's thread.
 */
final class HistoryReadTask implements Runnable {

    private final ActivityHistoryModel model;

    HistoryReadTask(ActivityHistoryModel model, byte unused) {
        this.model = model;
    }

    public void run() {
        final List records = new ArrayList();
        try {
            FileInputStream in = model.context.openFileInput(model.historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        ActivityTimeWeight record = new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight")));
                        // A component that could not be read back is skipped; the ranker needs its package.
                        if (record.activity != null) {
                            records.add(record);
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return;
        }
        model.handler.post(new Runnable() {
            public void run() {
                synchronized (model.lock) {
                    model.historyRecords.addAll(0, records);
                    model.trimHistory();
                    ActivityHistoryModel.markHistoryChanged(model);
                    model.rankActivities();
                }
            }
        });
    }
}
