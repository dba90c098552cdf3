package com.quararex.woa;

import android.os.AsyncTask;

/**
 * Base of the SDK's background tasks. Start them with execute(new String[0]): the subclasses cast the
 * parameters to String[].
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
    private String logDetail = "";

    /** The detail logged with the task's poll record; nothing fills it yet. */
    protected String getLogDetail() {
        return logDetail;
    }
}
