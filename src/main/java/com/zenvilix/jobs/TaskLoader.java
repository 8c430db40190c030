/*
 * Started by reloadTasks on its own thread, it fills the owner's taskConfigs, configJsons and
 * parsedConfigs and sets the shared signal config. Each task's config JSON comes from the TaskList
 * preferences cache, falling back to the server, and is then parsed into a type-specific
 * TaskConfig.
 */
package com.zenvilix.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.AppMonitorTask;
import com.zenvilix.Task.DialTask;
import com.zenvilix.Task.DnsTask;
import com.zenvilix.Task.FtpDownloadTask;
import com.zenvilix.Task.FtpUploadTask;
import com.zenvilix.Task.HttpDownloadTask;
import com.zenvilix.Task.HttpUploadTask;
import com.zenvilix.Task.NetErrTask;
import com.zenvilix.Task.PingTask;
import com.zenvilix.Task.TaskConfig;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.TracerouteTask;
import com.zenvilix.Task.VideoTask;
import com.zenvilix.Task.WebsiteTask;
import com.zenvilix.Task.WeiboTask;
import com.zenvilix.Task.common.JobType;

import java.util.Collections;
import java.util.List;

import com.zenvilix.util.AppUtil;
import com.zenvilix.prefs.PrefsUtil;
import com.zenvilix.core.store.TaskStore;
import com.zenvilix.core.remote.RemoteClient;
import com.zenvilix.location.util.LocationUtils;

/**
 * Loads the job's task configs and their config JSON on a background thread, then notifies the
 * handler.
 */
final class TaskLoader
  implements Runnable
{
  private JobManager owner;

  TaskLoader(JobManager owner)
  {
	  this.owner = owner;
  }
  
  public final void run()
  {
	  // Assigns a new list object instead of filling the one reloadTasks cleared.
	  this.owner.taskConfigs = TaskStore.loadTaskInfos(this.owner.context, this.owner.logRecord.jobType);

	  JobType jobType = this.owner.logRecord.jobType;
	  if (jobType == JobType.eSpeedTest || jobType == JobType.eCust) {
		  // Collections.sort is stable, so tasks of equal rank keep the store's order; other job
		  // types keep it entirely.
		  Collections.sort(this.owner.taskConfigs, new TaskComparator(this.owner));
	  }
	  // Read once and sent with every task's config request.
	  String configValue = LocationUtils.getConfigValue();

	  for (TaskInfo2 taskInfo : (List<TaskInfo2>) this.owner.taskConfigs) {
		  Context context = this.owner.context;
		  String taskId = taskInfo.taskId;
		  SharedPreferences prefs = context.getSharedPreferences("TaskList", Context.MODE_PRIVATE);
		  String configJson = PrefsUtil.getCachedValue(prefs, taskId);
		  String packageInfo = AppUtil.getPackageInfo(context);

		  // 本地缓存为空时最多重试三次从服务器获取，结果缓存一天
		  if (configJson.length() == 0) {
			  int retries = 3;
			  while (configJson.length() == 0 && retries > 0) {
				  retries--;
				  configJson = RemoteClient.fetchTaskConfig(taskId, configValue, packageInfo);
				  if (configJson.length() == 0) {
					  // Pauses only after an empty reply, so a successful first fetch costs no
					  // wait.
					  LocationUtils.pause(1);
				  }
			  }
			  SharedPreferences.Editor editor = prefs.edit();
			  PrefsUtil.putCachedValue(editor, taskId, 86400000L, configJson);
			  editor.commit();
		  }
		  // Stored even when empty, so addBusinessTasks still finds an entry for every loaded
		  // task.
		  this.owner.configJsons.put(taskInfo.taskId, configJson);

		  if ((taskInfo != null) && (configJson != null) && (configJson.length() > 0)) {
			  try
			  {
				  // An unknown type name throws IllegalArgumentException, caught below, so that
				  // task gets no parsed config.
				  TaskType taskType = TaskType.valueOf(taskInfo.taskType);

				  TaskConfig config = null;

				  // Case numbers come from getTaskTypeOrdinals; AppMonitor (20) yields a config,
				  // while DataLink (21), MEDIA, Commun, Passive and eOther yield none.
				  switch (JobManager.getTaskTypeOrdinals()[taskType.ordinal()])
				  {
				  case 2:
					  config = new PingTask(configJson);
					  break;
				  case 3:
					  config = new WebsiteTask(configJson);
					  break;
				  case 4:
				  case 6:
					  config = new WeiboTask(configJson);
					  break;
				  case 11:
				  case 15:
					  config = new HttpDownloadTask(configJson);
					  break;
				  case 12:
				  case 16:
					  config = new HttpUploadTask(configJson);
					  break;
				  case 10:
				  case 14:
					  config = new FtpUploadTask(configJson);
					  break;
				  case 9:
				  case 13:
					  config = new FtpDownloadTask(configJson);
					  break;
				  case 8:
					  config = new VideoTask(configJson);
					  break;
				  case 7:
					  config = new DialTask(configJson);
					  break;
				  case 18:
					  config = new DnsTask(configJson);
					  break;
				  case 19:
					  config = new TracerouteTask(configJson);
					  break;
				  case 22:
					  config = new NetErrTask(configJson);
					  break;
				  case 20:
					  config = new AppMonitorTask(configJson);
				  case 21:
				  }
				  if (config != null)
					  this.owner.parsedConfigs.add(config);
			  }
			  catch (Exception ex) {
				  ex.printStackTrace();
			  }
		  }
	  }

	  // Static, so only a load that finds it null fetches it; later loads reuse the value.
	  if (AbsTask.signalConfig == null) {
		  AbsTask.signalConfig = JobManager.loadSignalConfig(this.owner.context);
	  }
	  // Message 2 signals that configs, config JSON and the signal config are ready.
	  if (this.owner.handler != null)
		  this.owner.handler.sendMessage(Message.obtain(this.owner.handler, 2));
  }
}
