package calneza.com.yunshow.tools;

import android.os.AsyncTask;

/**
 * The project's base for background tasks: android.os.AsyncTask's API (doInBackground,
 * onPostExecute, execute, cancel, isCancelled).
 */
public abstract class ExAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

}
