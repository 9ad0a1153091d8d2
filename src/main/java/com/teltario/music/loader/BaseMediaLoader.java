package com.teltario.music.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Caches the last delivered result so that a restart redelivers it instead of querying again.
 */
public abstract class BaseMediaLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public BaseMediaLoader(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
     */
    @Override
    public final void deliverResult(D result) {
        // A result arriving after reset is dropped and not cached.
        if (isReset()) {
            // An async query came in while the loader is stopped
            return;
        }
        this.result = result;
        super.deliverResult(result);
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#onReset()
     */
    @Override
    protected final void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        cancelLoad();

        // Clearing the cache forces a fresh load on the next start.
        result = null;
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#onStartLoading()
     */
    @Override
    protected final void onStartLoading() {
        // With no cached result a load always starts. takeContentChanged is only called, and its
        // flag cleared, on that path.
        if (result != null) {
            deliverResult(result);
        } else if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#onStopLoading()
     */
    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
