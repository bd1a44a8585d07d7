/*
 * Keeps one model per history file name, lists the activities that can handle a set intent and
 * orders them by weighted usage records. setIntent queries the package manager and wraps each
 * match in a ResolveWeight. rankActivities then hands that list and a read-only view of
 * historyRecords to the sorter and notifies observers. chooseActivity and setDefaultActivity
 * append a record, which trims the history, queues a write on a single-thread executor shared by
 * every model, and re-ranks. lock guards the lists and flags, and record writes depend on the read
 * that getInstance schedules.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Activities that can handle an intent, ranked by a usage history kept in an xml file.
class ActivityHistoryModel extends DataSetObservable
{

    /**
     * The file name gets an .xml suffix unless it is empty or already has one, so "history"
     * becomes "history.xml"; a null or empty name turns off reading and writing.
     */
    private ActivityHistoryModel(Context context, String fileName)
    {
        lock = new Object();
        activities = new ArrayList();
        historyRecords = new ArrayList();
        sorter = new UsageRanker(this, (byte)0);
        maxHistorySize = 50;
        canReadHistory = true;
        readHistoryCalled = false;
        historyChanged = true;
        // new Handler() binds to the Looper of the thread that first calls getInstance for this
        // name, so that thread needs one.
        handler = new Handler();
        this.context = context.getApplicationContext();
        if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml"))
            historyFileName = (new StringBuilder()).append(fileName).append(".xml").toString();
        else
            historyFileName = fileName;
    }

    public static ActivityHistoryModel getInstance(Context context, String fileName)
    {
        ActivityHistoryModel model;
        // The registry is keyed by the name as passed, before the suffix is added, so "history"
        // and "history.xml" get separate models that use one file.
        synchronized(registryLock)
        {
            model = (ActivityHistoryModel)registry.get(fileName);
            if(model == null)
            {
                model = new ActivityHistoryModel(context, fileName);
                registry.put(fileName, model);
            }
            synchronized(model.lock)
            {
                // A read is queued only while canReadHistory and historyChanged are both true.
                // Both start true, so the first call for a new model always sets
                // readHistoryCalled, and canReadHistory stays false until a write is queued.
                if(model.canReadHistory && model.historyChanged)
                {
                    model.canReadHistory = false;
                    model.readHistoryCalled = true;
                    if(!TextUtils.isEmpty(model.historyFileName))
                        executor.execute(new HistoryReadTask(model, (byte)0));
                }
            }
        }
        return model;
    }

    private boolean addHistoryRecord(ActivityTimeWeight record)
    {
        boolean added;
        synchronized(lock)
        {
            added = historyRecords.add(record);
            if(added)
            {
                // trimHistory drops the oldest records past the cap; the write step below then
                // clears historyChanged and reopens canReadHistory.
                historyChanged = true;
                trimHistory();
                synchronized(lock)
                {
                    // Throws IllegalStateException for a model whose read was never scheduled; the
                    // nested block reenters the same monitor.
                    if(!readHistoryCalled)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if(historyChanged)
                    {
                        historyChanged = false;
                        canReadHistory = true;
                        if(!TextUtils.isEmpty(historyFileName))
                            executor.execute(new HistoryWriteTask(this, (byte)0));
                    }
                }
                // Ranking runs after the write is queued, still under lock, so observers see the
                // new order once the record is in.
                rankActivities();
            }
        }
        return added;
    }

    final void rankActivities()
    {
        synchronized(lock)
        {
            // Nothing is sorted or notified while the list is empty, so an intent with no matching
            // activities sends no change to observers.
            if(sorter != null && !activities.isEmpty())
            {
                sorter.sort(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Called with lock held by addHistoryRecord. Removing index 0 drops the oldest first: 53
     * records give excess 3, so the first three go and 50 remain.
     */
    final void trimHistory()
    {
        List list = historyRecords;
        int excess = list.size() - maxHistorySize;
        if(excess > 0)
        {
            historyChanged = true;
            for(int i = 0; i < excess; i++)
                list.remove(0);
        }
    }

    /**
     * Static setter of historyChanged on the given model; the result is always true.
     */
    static boolean markHistoryChanged(ActivityHistoryModel model)
    {
        model.historyChanged = true;
        return true;
    }

    public final int getActivityCount()
    {
        synchronized(lock)
        {
            return activities.size();
        }
    }

    /**
     * Compares by reference, not equals, and reads the list without lock; returns -1 when no entry
     * wraps that exact ResolveInfo.
     */
    public final int getActivityIndex(ResolveInfo resolveinfo)
    {
        List list = activities;
        int count = list.size();
        for(int i = 0; i < count; i++)
            if(((ResolveWeight)list.get(i)).resolveInfo == resolveinfo)
                return i;

        return -1;
    }

    public final ResolveInfo getActivity(int index)
    {
        synchronized(lock)
        {
            return ((ResolveWeight)activities.get(index)).resolveInfo;
        }
    }

    /**
     * Setting the same Intent reference again does nothing, even if its contents changed. Passing
     * null clears the list and notifies observers; otherwise the new matches are ranked.
     */
    public final void setIntent(Intent newIntent)
    {
        synchronized(lock)
        {
            if(intent != newIntent)
            {
                intent = newIntent;
                activities.clear();
                if(intent != null)
                {
                    List list = context.getPackageManager().queryIntentActivities(intent, 0);
                    int count = list.size();
                    for(int i = 0; i < count; i++)
                    {
                        activities.add(new ResolveWeight(this, (ResolveInfo)list.get(i)));
                    }

                    rankActivities();
                } else
                {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseCondition(Condition condition)
    {
        this.condition = condition;
    }

    /**
     * Builds an explicit copy of the current intent aimed at the chosen package and class. When a
     * condition is set and isReady returns true, null is returned and no usage is recorded;
     * otherwise a record of weight 1.0 with the current time is added.
     */
    public final Intent chooseActivity(int index)
    {
        ResolveWeight resolveweight = (ResolveWeight)activities.get(index);
        ComponentName componentname = new ComponentName(resolveweight.resolveInfo.activityInfo.packageName, resolveweight.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.intent);
        intent.setComponent(componentname);
        if(condition != null)
        {
            new Intent(intent);
            if(condition.isReady())
                return null;
        }
        addHistoryRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), 1.0F));
        return intent;
    }

    /**
     * Returns the first entry in ranked order, or null when no activity matches.
     */
    public final ResolveInfo getDefaultActivity()
    {
        synchronized(lock)
        {
            ResolveInfo resolveinfo;
            if(activities.isEmpty())
                resolveinfo = null;
            else
                resolveinfo = ((ResolveWeight)activities.get(0)).resolveInfo;
            return resolveinfo;
        }
    }

    /**
     * The weight is 5 plus the gap between the current top and the chosen entry: top 3.0 and
     * chosen 1.0 give 7.0, and choosing the top itself gives 5.0. Reads the list without lock.
     */
    public final void setDefaultActivity(int index)
    {
        ResolveWeight chosen = (ResolveWeight)activities.get(index);
        ResolveWeight top = (ResolveWeight)activities.get(0);
        float weight;
        if(top != null)
            weight = 5F + (top.weight - chosen.weight);
        else
            weight = 1.0F;
        ComponentName componentname = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
        addHistoryRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), weight));
    }
    /**
     * Guards activities, historyRecords and the read and write flags.
     */
    final Object lock;
    private final List activities;
    final List historyRecords;
    private Intent intent;
    final Context context;
    private Condition condition;
    private PairListCallback sorter;
    final String historyFileName;
    /**
     * Cap applied by trimHistory; fixed at 50.
     */
    private int maxHistorySize;
    /**
     * False once a read is queued, true again once a write is queued.
     */
    private boolean canReadHistory;
    private boolean readHistoryCalled;
    boolean historyChanged;
    final Handler handler;
    static final String TAG = ActivityHistoryModel.class.getSimpleName();
    private static final Object registryLock = new Object();
    private static final Map registry = new HashMap();
    /**
     * One worker thread for every model, so read and write tasks run one at a time in the order
     * they were queued.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

}
