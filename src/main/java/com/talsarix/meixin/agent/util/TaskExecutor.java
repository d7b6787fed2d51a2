/*
 * Starts an AsyncTask on the shared thread pool so it can run alongside other tasks, falling back
 * to plain execute below Honeycomb, where executeOnExecutor does not exist.
 */
package com.talsarix.meixin.agent.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TaskExecutor {
    @SuppressLint("NewApi")
    public static <Params, Progress, Result> void executeParallel(AsyncTask<Params, Progress, Result> task, Params... params){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    	}
    	else{
    		task.execute(params);
    	}
    }
}
