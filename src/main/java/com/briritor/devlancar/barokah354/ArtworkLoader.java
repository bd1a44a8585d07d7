package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the dashboard tiles' icons from R.array.activity_000_icons off the main thread
 * (ArtworkLoadRunnable), keeps them by index and delivers them on the main thread.
 */
final class ArtworkLoader {

    /** SparseArray.contains came with API 30; the app runs from API 8. */
    static final class DrawableCache extends SparseArray<Drawable> {
        public boolean contains(int key) {
            return indexOfKey(key) >= 0;
        }
    }

    final List<LoadRequest> requests = Collections.synchronizedList(new ArrayList<LoadRequest>());
    final DrawableCache cache = new DrawableCache();
    final Handler handler = new Handler(Looper.getMainLooper());
    WeakReference<Context> contextRef;
    WeakReference<TypedArray> arrayRef;

    private final ArtworkLoadRunnable loadRunnable = new ArtworkLoadRunnable(this, (byte) 0);

    ArtworkLoader(Context context) {
        refresh(context);
    }

    void loadArray(Resources resources) {
        arrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(R.array.activity_000_icons));
    }

    /** Queues the drawable at the index for the listener and has the queue worked off the main thread. */
    void load(int index, LoadRequest.Listener listener) {
        requests.add(new LoadRequest(index, listener));
        new Thread(loadRunnable).start();
    }

    void refresh(Context context) {
        contextRef = new WeakReference<Context>(context);
        loadArray(context.getResources());
    }

    /** Lets go of the context and the array: a queued request that is not cached yet gets no callback. */
    void release() {
        contextRef.clear();
        arrayRef.clear();
    }
}
