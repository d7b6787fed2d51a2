package com.talsarix.meixin.agent.callback;

/**
 * Receives a background task's outcome: whether it succeeded, the task's tag and its result.
 */
public interface ResultCallback {
    void onResult(Boolean success, String tag, Object result);
}
