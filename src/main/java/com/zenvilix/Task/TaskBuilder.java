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
     * Stays null for VIDEO, for unsupported types, and when building fails.
     */
    public AbsTask task;

    final private Context context;

    /**
     * Set from headlessTask by the constructor; nothing else in this class changes it.
     */
    private boolean flagE = false;
    private boolean flagF = false;
	private boolean flagG = false;

    private TaskInfo2 config;
    private String taskId;
    public TaskBuilder(Context context, TaskInfo2 config, String taskId, boolean headlessTask, boolean roaming, boolean passive) {
	
		this.config = config;
        this.taskId = taskId;
        this.context = context;
        this.flagE = headlessTask;
        this.flagF = roaming;
		this.flagG = passive;
    }

    @Override
    public final void run() {

        try {
            // valueOf throws for an unknown or null name. The catch then leaves task null and
            // shows no toast.
            TaskType taskType = TaskType.valueOf(config.taskType);
            switch (taskType) {
                case PING:
                    PingTask pingTask = new PingTask(taskId);
                    task = new com.zenvilix.Task.ping.PingTestTask(context, pingTask, flagE,config, flagF,flagG);
                    break;
                case WEBSITE:
                    WebsiteTask webConfig = new WebsiteTask(taskId);
                    task = new com.zenvilix.Task.web.WebTestTask(context, webConfig, flagE,config, flagF,flagG);
                    break;
                case VIDEO:
                    // VIDEO builds nothing and shows no toast.
                    break;
                case FTP_D:
				// Timed variants reuse the builder of their untimed type.
				case FTP_D_T:
                    FtpDownloadTask ftpdTasl = new FtpDownloadTask(taskId);
                    task = new FtpSpeedTask(context, ftpdTasl, flagE,config, flagF,flagG);
                    break;
                case FTP_U:
				case FTP_U_T:
                    FtpUploadTask ftpuTasl = new FtpUploadTask(taskId);
                    task = new com.zenvilix.Task.ftp.FtpUploadTestTask(context, ftpuTasl, flagE,config, flagF,flagG);
                    break;
                case HTTP_U:
				case HTTP_U_T:
                    HttpUploadTask httpuTasl = new HttpUploadTask(taskId);
                    task = new com.zenvilix.Task.http.HttpUploadTestTask(context, httpuTasl, flagE,config, flagF,flagG);
                    break;
                case HTTP_D:
				case HTTP_D_T:
                    HttpDownloadTask httpTask = new HttpDownloadTask(taskId);
                    task = new HttpDownloadTestTask(context, httpTask, flagE, config,flagF,flagG);
                    break;
                case DNS:
                	DnsTask dnsTask = new DnsTask(taskId);
                	task = new com.zenvilix.Task.dns.DnsTestTask(context, dnsTask, flagE, config,flagF,flagG);
                    break;
                case Traceroute:
                	TracerouteTask traceTask = new TracerouteTask(taskId);
                	task = new com.zenvilix.Task.traceroute.TracerouteTestTask(context, traceTask, flagE, config,flagF,flagG);
                    break;
				case AppMonitor:
					 AppMonitorTask appTask = new AppMonitorTask(taskId);
					 task = new com.zenvilix.Task.appmonitor.AppMonitorTestTask(context, appTask, flagE, config,flagF,flagG);
					 break;
				case DataLink:
					IntervalConfig intervalconfig = new IntervalConfig(taskId);
					task = new DataLinkTestTask(context, intervalconfig, flagE, config,flagF,flagG);
					break;
				case NetErr:
					NetErrTask netErr = new NetErrTask(taskId);
					task = new com.zenvilix.Task.netmonitor.NetErrTestTask(context, netErr, flagE, config,flagF,flagG);
					break;
                
                    
                // Reached by eOther, IM, MEDIA, TencentWeibo, DIAL, Commun and Passive. Toast
                // needs a thread with a Looper; on any other thread it throws, and the catch below
                // swallows it.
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
