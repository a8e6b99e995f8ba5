/*
 * Wraps a Runnable as a TrackableAsyncTask whose background step runs it and yields null.
 */
package com.tutk.common.utility;

final class RunnableAsyncTask extends TrackableAsyncTask {

	private final Runnable runnable;

	RunnableAsyncTask(Runnable runnable) {
		super(null);
		this.runnable = runnable;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		runnable.run();
		return null;
	}
}
