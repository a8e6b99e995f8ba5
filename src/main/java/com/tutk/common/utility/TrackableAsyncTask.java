package com.tutk.common.utility;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask whose running instances a Tracker keeps, so that starting one can first cancel the
 * earlier tasks of the same class. onSuccess runs on the UI thread after a run that was not
 * cancelled.
 */
public abstract class TrackableAsyncTask extends AsyncTask<Object, Void, Object> {

	/**
	 * The running tasks of one owner.
	 */
	public static class Tracker {
		private final List<TrackableAsyncTask> tasks = new ArrayList<TrackableAsyncTask>();

		synchronized void cancelPreviousAndAdd(TrackableAsyncTask task) {
			for (TrackableAsyncTask running : new ArrayList<TrackableAsyncTask>(tasks)) {
				if (running.getClass() == task.getClass()) {
					running.cancel(true);
					tasks.remove(running);
				}
			}
			tasks.add(task);
		}

		synchronized void remove(TrackableAsyncTask task) {
			tasks.remove(task);
		}
	}

	private final Tracker tracker;

	/**
	 * The tracker may be null: such a task cancels nothing before it runs.
	 */
	public TrackableAsyncTask(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	protected abstract Object doInBackground(Object... params);

	protected void onSuccess(Object result) {
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (tracker != null)
			tracker.remove(this);
		onSuccess(result);
	}

	@Override
	protected void onCancelled(Object result) {
		if (tracker != null)
			tracker.remove(this);
	}

	public final void cancelPreviousAndExecuteParallel(Object... params) {
		if (tracker != null)
			tracker.cancelPreviousAndAdd(this);
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
