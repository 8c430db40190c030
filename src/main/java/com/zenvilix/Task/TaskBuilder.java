/*
 * A Runnable that reads config.taskType, parses configJson with the matching config class, and
 * stores the built test task in the public task field. Timed variants share the classes of their
 * plain forms. It only builds the task, so callers read task after run returns. A VIDEO type
 * builds nothing. Types without a case show a short Toast, and any exception is printed, leaving
 * task as it was.
 */
package com.zenvilix.Task;

import android.content.Context;
import android.widget.Toast;

import com.zenvilix.Task.Datalink.DataLinkTestTask;
import com.zenvilix.Task.ftp.FtpSpeedTask;
import com.zenvilix.Task.http.HttpDownloadTestTask;

/**
 * <b>功能说明</b>
 * <p/>
 * 〈下达任务，根据类型启动〉
 */
public final class TaskBuilder implements Runnable {

    /**
     * null until run meets a supported type.
     */
    public AbsTask task;

    final private Context context;

    /**
     * Set from headlessTask by the constructor; nothing else in this class changes it.
     */
    private boolean headless = false;
    /**
     * autoMode and silentMode are passed unchanged to every task constructor.
     */
    private boolean autoMode = false;
	private boolean silentMode = false;

    private TaskInfo2 config;
    /**
     * Parsed by the per-type config class; config itself supplies the type name and goes to the
     * task as well.
     */
    private String configJson;
    public TaskBuilder(Context context, TaskInfo2 config, String configJson, boolean headlessTask, boolean autoMode, boolean silentMode) {
	
		this.config = config;
        this.configJson = configJson;
        this.context = context;
        this.headless = headlessTask;
        this.autoMode = autoMode;
		this.silentMode = silentMode;
    }

    @Override
    public final void run() {

        try {
            // valueOf needs the exact constant name: "PING" matches, while "ping" throws
            // IllegalArgumentException, which the catch below absorbs.
            TaskType taskType = TaskType.valueOf(config.taskType);
            switch (taskType) {
                case PING:
                    PingTask pingTask = new PingTask(configJson);
                    task = new com.zenvilix.Task.ping.PingTestTask(context, pingTask, headless,config, autoMode,silentMode);
                    break;
                case WEBSITE:
                    WebsiteTask webConfig = new WebsiteTask(configJson);
                    task = new com.zenvilix.Task.web.WebTestTask(context, webConfig, headless,config, autoMode,silentMode);
                    break;
                case VIDEO:
                    // Nothing is built here, so task keeps its earlier value.
                    break;
                case FTP_D:
				case FTP_D_T:
                    FtpDownloadTask ftpdTasl = new FtpDownloadTask(configJson);
                    task = new FtpSpeedTask(context, ftpdTasl, headless,config, autoMode,silentMode);
                    break;
                case FTP_U:
				case FTP_U_T:
                    FtpUploadTask ftpuTasl = new FtpUploadTask(configJson);
                    task = new com.zenvilix.Task.ftp.FtpUploadTestTask(context, ftpuTasl, headless,config, autoMode,silentMode);
                    break;
                case HTTP_U:
				case HTTP_U_T:
                    HttpUploadTask httpuTasl = new HttpUploadTask(configJson);
                    task = new com.zenvilix.Task.http.HttpUploadTestTask(context, httpuTasl, headless,config, autoMode,silentMode);
                    break;
                case HTTP_D:
				case HTTP_D_T:
                    HttpDownloadTask httpTask = new HttpDownloadTask(configJson);
                    task = new HttpDownloadTestTask(context, httpTask, headless, config,autoMode,silentMode);
                    break;
                case DNS:
                	DnsTask dnsTask = new DnsTask(configJson);
                	task = new com.zenvilix.Task.dns.DnsTestTask(context, dnsTask, headless, config,autoMode,silentMode);
                    break;
                case Traceroute:
                	TracerouteTask traceTask = new TracerouteTask(configJson);
                	task = new com.zenvilix.Task.traceroute.TracerouteTestTask(context, traceTask, headless, config,autoMode,silentMode);
                    break;
				case AppMonitor:
					 AppMonitorTask appTask = new AppMonitorTask(configJson);
					 task = new com.zenvilix.Task.appmonitor.AppMonitorTestTask(context, appTask, headless, config,autoMode,silentMode);
					 break;
				case DataLink:
					// DataLink is the one case whose config class is IntervalConfig.
					IntervalConfig intervalconfig = new IntervalConfig(configJson);
					task = new DataLinkTestTask(context, intervalconfig, headless, config,autoMode,silentMode);
					break;
				case NetErr:
					NetErrTask netErr = new NetErrTask(configJson);
					task = new com.zenvilix.Task.netmonitor.NetErrTestTask(context, netErr, headless, config,autoMode,silentMode);
					break;
                
                    
                // This covers eOther, IM, MEDIA, TencentWeibo, DIAL, Commun and Passive. A Toast
                // needs a thread with a Looper; elsewhere makeText throws, and the catch prints
                // the exception.
                default:
                    Toast.makeText(context, "不支持该任务类型",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        } catch (Exception e1) {
        	e1.printStackTrace();
        }
    }
    

}
