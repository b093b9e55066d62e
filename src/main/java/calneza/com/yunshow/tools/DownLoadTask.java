/*
 * Holds the cancellation state shared by the worker and command threads. Subclasses store their
 * open connection in mConnection while gbkDo runs, and asyncCommend sets mIsCancel and disconnects
 * it. Both fields are volatile so each thread sees the other's writes.
 */
package calneza.com.yunshow.tools;

import java.net.HttpURLConnection;

/**
 * A download run by BgkTaskMange: gbkDo fetches on its worker thread, gbkPostUI then runs on the
 * UI thread. asyncCommend, run on the command thread when a post task needs the worker, aborts
 * the transfer so gbkDo returns early; a cancelled task that is put back on the queue starts its
 * transfer again when it runs next. Tasks compare by
 * identity, so two downloads of the same URL are two queue entries.
 */
public abstract class DownLoadTask implements PostTask {

	protected volatile boolean mIsCancel = false;
	/** The connection of the running transfer, closed by asyncCommend. */
	protected volatile HttpURLConnection mConnection;

	@Override
	public void gbkPrevUI() {
	}

	@Override
	public abstract void gbkDo();

	@Override
	public void gbkPostUI() {
	}

	@Override
	public void asyncCommend() {
		// The flag is set before the disconnect, so a read failing because of the disconnect
		// already sees it and can treat the error as a cancel.
		mIsCancel = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

}
