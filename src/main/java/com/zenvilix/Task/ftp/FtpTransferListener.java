/*
 * Receives ftp4j transfer callbacks for one segment. It adds transferred bytes to the shared
 * result, records endTime and marks the segment finished on completion or abort, and starts the
 * run's timers on the first start.
 */
package com.zenvilix.Task.ftp;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

public final class FtpTransferListener implements FTPDataTransferListener {
    public boolean finished;
    private FtpDownloader downloader;
    
    public FtpTransferListener(FtpDownloader downloader, int index)
    {
        this.downloader = downloader;
        this.finished = false;
    }
    
    @Override
    public final void aborted() 
    {
        // Each finishing segment overwrites endTime, so it holds the latest finish time.
        this.downloader.endTime = System.currentTimeMillis();
        this.finished = true;
    }
    
    @Override
    public final void completed() 
    {
        this.downloader.endTime = System.currentTimeMillis();
        this.finished = true;
    }
    
    @Override
    public final void failed() 
    {
        this.finished = false;
    }
    
    @Override
    public final void started() 
    {
        // Only the first segment to start schedules the timers. started is cleared by download(),
        // so this happens once per run.
        synchronized (this.downloader)
        {
            if (!this.downloader.started) 
            {
                downloader.started = true;
                // The lock also prevents scheduling the same TimerTask twice, which Timer rejects
                // with IllegalStateException.
                downloader.timer.schedule(downloader.timeoutTask, downloader.config.timeoutMs);
                downloader.timer.schedule(downloader.speedTask, 0, downloader.pollInterval);
            }
        }
    }
    
    @Override
    public final void transferred(int length) 
    {
        downloader.result.addBytes(length);
    }
}
