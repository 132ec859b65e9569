package com.drateno.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the request on a worker thread and reports once, on the main thread, through
 * HttpManager's callback: the body on success, a failure when none was read, or a timeout when
 * the worker has not finished within the request's timeout.
 */
public class AsyncLoader extends SyncHttpLoader {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean reported;

	@Override
	public void execute(final HttpRequest info) {
		final HttpCallback callback = HttpManager.getInstance().getCallback();
		callback.onStart(info);
		final Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				final Long rc = connectAndRead(info);
				final byte[] data = responseData;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (reported) {
							release();
							return;
						}
						reported = true;
						if (rc == null) {
							callback.onFailure(info, responseCode);
						} else {
							info.setResponseData(data);
							callback.onSuccess(info, rc);
						}
						release();
					}
				});
			}
		});
		worker.start();
		// Posted after the worker's own report when it ends in time, so it is then ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					worker.join(info.getTimeout());
				} catch (InterruptedException e) {
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!reported) {
							reported = true;
							callback.onTimeout(info);
						}
					}
				});
			}
		}).start();
	}
}
