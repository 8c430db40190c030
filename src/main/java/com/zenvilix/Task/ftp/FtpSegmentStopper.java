package com.zenvilix.Task.ftp;

/**
 * Stops segment download number index when the test times out: aborts the data transfer and closes that
 * segment's connection.
 */
final class FtpSegmentStopper implements Runnable {
	private FtpDownloader downloader;
	private int index;

	FtpSegmentStopper(FtpDownloader downloader, int index) {
		this.downloader = downloader;
		this.index = index;
	}

	@Override
	public final void run() {
		FtpSegmentWorker worker = downloader.workers.get(index);
		if (worker.client != null) {
			try {
				worker.client.abortCurrentDataTransfer(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FtpDownloader.closeClient(worker.client);
		}
	}
}
