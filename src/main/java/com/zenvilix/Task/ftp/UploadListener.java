/*
 * Turns ftp4j transfer events into updates on one FtpUploader's shared fields. started launches
 * the timers, transferred adds to the byte count, and each ending callback stamps endTime and sets
 * done.
 */
package com.zenvilix.Task.ftp;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

final class UploadListener implements FTPDataTransferListener
{
	private FtpUploader uploader;

	UploadListener(FtpUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public void aborted()
	{
		// An abort leaves hasSuccess and status as they were.
		uploader.endTime = System.currentTimeMillis();
		uploader.done = true;
	}

	@Override
	public void completed()
	{
		uploader.endTime = System.currentTimeMillis();
		uploader.done = true;
		uploader.stats.hasSuccess = true;
		uploader.stats.status = 1;
	}

	@Override
	public void failed()
	{
		uploader.endTime = System.currentTimeMillis();
		uploader.stats.hasSuccess = false;
		uploader.stats.status = 0;
		uploader.done = true;
	}

	@Override
	public void started()
	{
		// runTest zeroes startTime, so only the first call in a run schedules the timeout and the
		// speed sampling.
		if ( uploader.startTime == 0L )
		{
			uploader.startTime = System.currentTimeMillis();
			uploader.timer.schedule( uploader.timeoutTask, uploader.config.timeoutMs );
			uploader.timer.schedule( uploader.speedTask, 0, uploader.sampleInterval );
		}
	}

	@Override
	public void transferred( int bytesTransferred )
	{
	    uploader.stats.addBytes( bytesTransferred );
	}

}
