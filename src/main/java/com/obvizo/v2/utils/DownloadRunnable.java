package com.obvizo.v2.utils;

import java.util.Comparator;

/**
 * A download job for the data manager's pool, ordered by its priority.
 */
public abstract class DownloadRunnable implements Runnable {

	/**
	 * Higher priority first. Other runnables in the queue (FutureTask wrappers, plain jobs)
	 * count as priority 0.
	 */
	public static final Comparator<Runnable> COMPARATOR = new Comparator<Runnable>() {
		@Override
		public int compare(Runnable pFirst, Runnable pSecond) {
			return Integer.compare(priority(pSecond), priority(pFirst));
		}

		private int priority(Runnable pRunnable) {
			return (pRunnable instanceof DownloadRunnable) ? ((DownloadRunnable) pRunnable).mThreadPriority : 0;
		}
	};

	private final int mThreadPriority;
	protected String mUrl;

	public DownloadRunnable(int pThreadPriority, String pUrl) {
		mThreadPriority = pThreadPriority;
		mUrl = pUrl;
	}

	public String getUrl() {
		return mUrl;
	}
}
