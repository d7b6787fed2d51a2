/*
 * Base for background tasks that report a Boolean success flag. On the UI thread, the flag, the
 * task's tag and the payload in the result field go to the registered ResultCallback, unless the
 * cancelled field has been set.
 */
package com.talsarix.meixin.agent.util;

import android.os.AsyncTask;

import com.talsarix.meixin.agent.callback.ResultCallback;

public abstract class BaseCallbackTask extends AsyncTask {

    protected String tag = "";
    protected boolean cancelled = false;
    protected Object result = null;
    protected ResultCallback callback = null;

    @Override
    protected void onPostExecute(Object result) {
        // The cast throws ClassCastException unless doInBackground returns a Boolean or null.
        deliverResult((Boolean) result);
    }

    protected void deliverResult(Boolean result) {
        if (cancelled) {
            return;
        }

        if (callback != null) {
            callback.onResult(result, tag, this.result);
        }
    }

    public void setCallback(final ResultCallback callback) {
        this.callback = callback;
    }
}
