/*
 * Coordinates one test job. reloadTasks starts a TaskLoader thread that fills taskConfigs and
 * configJsons and then sends message 2. addBusinessTasks turns each config into an AbsTask, held
 * both in tasks by serial number and in taskMap by task id. startTask runs one task until it
 * leaves eTesting and files it in taskGroups under its group key; upload serializes taskGroups
 * into one JSON object of per-category arrays, and stopAll halts every mapped task and empties
 * taskGroups. Three lazily built static tables turn enum constants into the case numbers the
 * switch statements test.
 */
package com.zenvilix.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskBuilder;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.common.JobType;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.TaskConfig;
import com.zenvilix.prefs.PrefsUtil;
import com.zenvilix.scan.ConfigListener;
import com.zenvilix.core.remote.RemoteClient;
import com.zenvilix.report.LogRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JobManager
{
  /**
   * Lazily built by getTaskTypeOrdinals and shared by every JobManager and by TaskLoader; null
   * until first use.
   */
  private static int[] taskTypeOrdinals;
  private static int[] categoryOrdinals;
  private static int[] jobTypeOrdinals;
  private String logTag = "JobTest";
  Context context = null;
  
  public LogRecord logRecord;
  /**
   * TaskInfo2 entries for this job, in the order TaskLoader leaves them; reloadTasks clears this
   * list, then TaskLoader assigns a different list object.
   */
  List taskConfigs;
  Hashtable configJsons;
  /**
   * Built AbsTask objects in config order; the index here is the taskSerialNo accepted by getTask
   * and startTask.
   */
  private List tasks;
  /**
   * Group key to the list of tasks startTask has finished; buildUploadJson reads only this map, so
   * a task counts in the upload only after startTask returns.
   */
  private Map taskGroups = new HashMap();
  /**
   * Task id to AbsTask; reloadTasks never clears it, so stopAll still reaches tasks from earlier
   * loads.
   */
  private Map taskMap;
  /**
   * TaskConfig objects parsed by TaskLoader; reloadTasks does not clear this list, so each reload
   * appends again.
   */
  List parsedConfigs;
  private Map taskNets;
  private AtomicInteger id = new AtomicInteger();
  /**
   * Receives message 2 from TaskLoader and is handed to every built task with code 8; may be null,
   * which turns all sends here into no-ops.
   */
  Handler handler;
  boolean running = false;
  private boolean autoMode = false;
  private boolean silentMode = false;
  
  private Hashtable tntHashtable;
  private List netList;
  
  public JobManager(Context context, Handler handler, JobType jobType, String id, String ver, int ssid)
  {
	  this.context = context;
	  AbsTask.current = null;

	  this.handler = handler;
	  this.logRecord = new LogRecord(context, jobType, id, ver, ssid, TaskUtil.testUser);

	  // Example: eAuto maps to 25, so autoMode and silentMode become true; eCQT (23) and eDT (24)
	  // leave both false, as does every other job type, which hits no case.
	  switch (getJobTypeOrdinals()[jobType.ordinal()])
	  {
	  case 23:
	  case 24:
		  silentMode = false;
		  break;
	  case 25:
		  autoMode = true;
		  silentMode = true;
	  }

	  this.taskConfigs = new ArrayList();
	  this.configJsons = new Hashtable();
	  this.tasks = new ArrayList();
	  this.parsedConfigs = new ArrayList();
	  this.taskMap = new HashMap();
	  this.taskNets = new HashMap();
	  this.tntHashtable = new Hashtable();
	  this.netList = new ArrayList();
  }

  // 本地缓存为空时最多重试三次从服务器获取信号参数，结果缓存七天
  public static ConfigListener loadSignalConfig(Context context)
  {
	  SharedPreferences prefs = context.getSharedPreferences("SignalStrengthFar", Context.MODE_PRIVATE);
	  String signalParams = PrefsUtil.getCachedValue(prefs, "SignalPar");
	  // An empty cached value counts as missing, so only then is the server asked; a cached value
	  // skips the network entirely.
	  if (signalParams == null || signalParams.length() == 0) {
		  int retries = 3;
		  // Three attempts at most, back to back with no pause; the first non-empty reply ends the
		  // loop.
		  while (retries > 0) {
			  retries--;
			  signalParams = RemoteClient.fetchSignalParams();
			  if (signalParams != null && signalParams.length() > 0) {
				  break;
			  }
		  }
		  // Whatever the last attempt returned is cached and handed to ConfigListener, including
		  // an empty reply.
		  SharedPreferences.Editor editor = prefs.edit();
		  PrefsUtil.putCachedValue(editor, "SignalPar", 604800000L, signalParams);
		  editor.commit();
	  }
	  return new ConfigListener(signalParams);
  }

  void sendHandlerMessage(int what, Object obj)
  {
	  // With no handler the message is dropped; Message.obtain takes a pooled Message instead of
	  // allocating one.
	  if (this.handler != null) {
		  this.handler.sendMessage(Message.obtain(this.handler, what, obj));
	  }
  }

  public final void onIdle()
  {
	  stopAll();
  }

  public final void stopAll() {
	  for (Object taskKey : taskMap.keySet()) {
		  String taskId = taskKey.toString();
		  AbsTask task = (AbsTask) taskMap.get(taskId);
		  task.setRunning(false);//停止所有任务
	  }
	  // Only taskGroups is emptied; tasks and taskMap stay, so calling this before upload leaves
	  // buildUploadJson with no groups to report.
	  taskGroups.clear();
  }

  public final AbsTask getTask(int taskSerialNo)
  {
	  // No bounds check of its own: a serial number outside 0 to getTaskCount()-1 throws from
	  // List.get.
	  return (AbsTask)this.tasks.get(taskSerialNo);
  }
  
  public final void startAll()
  {
	  logRecord.refreshNetworkState();
	  new Thread(new JobRunner(this)).start();
  }
 
  public final int getTaskCount()
  {
    // Counts built tasks, so it stays zero after reloadTasks until addBusinessTasks has run.
    return this.tasks.size();
  }
  
  public final boolean isRunning()
  {
    return this.running;
  }
  
  public final void reloadTasks() {
	  // Cleared on the caller's thread. TaskLoader then replaces taskConfigs with a new list,
	  // fills configJsons and sends message 2. Readers in between see empty lists.
	  this.taskConfigs.clear();
	  this.configJsons.clear();
	  this.tasks.clear();
	  new Thread(new TaskLoader(this)).start();
  }

  public final void propagateNetwork() {
	  // One id per call is written to every task in tasks and to the task with the same id in
	  // taskMap, which may be a different object when ids repeat.
	  String netID = logRecord.generateId();
	  for (int i = 0; i < this.tasks.size(); i++)
	  {
		  ((AbsTask)this.tasks.get(i)).netId = netID;

		  String taskId = ((AbsTask)this.tasks.get(i)).getTaskId();
		  if (this.taskMap.containsKey(taskId)) {
			  ((AbsTask)this.taskMap.get(taskId)).netId = netID;
		  }
	  }
  }
  
  public final AbsTask startTask(int taskSerialNo) {
	  // Blocks the caller: the state is checked only after each TaskUtil.sleep(500), so even a
	  // task that finishes at once waits one full sleep.
	  AbsTask task = getTask(taskSerialNo);
	  task.start();
	  while (true) {
		  TaskUtil.sleep(500);

		  if (task.state != TaskState.eTesting)
			  break;
	  }

	  // buildUploadJson later splits this key on ':' into a ResultType name and a net id.
	  String groupKey = task.getGroupKey();
	  // The first task for a key creates its list; later tasks with the same key are appended in
	  // completion order.
	  if (!this.taskGroups.containsKey(groupKey)) {
		  List taskGroup = new ArrayList();
		  taskGroup.add(task);
		  this.taskGroups.put(groupKey, taskGroup);
	  }
	  else
	  {
		  ((List)this.taskGroups.get(groupKey)).add(task);
	  }

	  return task;
  }
  
  public final void upload()
  {
	  // Both run before buildUploadJson, so they come ahead of the logRecord.toJsonArray call made
	  // inside it.
	  logRecord.markSent();
	  logRecord.refreshBatteryLevel();

	  // With no built tasks buildUploadJson returns an empty string, and that is still sent.
	  String rst = RemoteClient.uploadResult(buildUploadJson(), this.logRecord.jobType, 1);

	  // Only the exact reply "ok" is logged as success; any other string is logged as failure, and
	  // nothing is retried.
	  if (rst.equals("ok")) {
		  Log.i(this.logTag, "上传成功...");
	  } else {
		  Log.i(this.logTag, "上传失败...");
	  }
  }
  
  public final String getTaskName(int taskSerialNo)
  {
	  TaskInfo2 taskInfo = (TaskInfo2)this.taskConfigs.get(taskSerialNo);
    // Returns the config's taskName, not the entry in configJsons.
    return taskInfo != null ? taskInfo.taskName : null;
  }
  
  /**
   * Appends each task's rows to the shared arrays passed in: every task adds task and network
   * JSON, optional antenna JSON, cell and signal JSON, then its result row goes to one
   * type-specific array chosen through getTaskTypeOrdinals.
   */
  private static void collectTaskJson(List taskList, JSONArray taskJson, JSONArray netJson, JSONArray anteJson, JSONArray celJson, JSONArray signalJson, JSONArray pingJson, JSONArray webJson, JSONArray webRecJson, JSONArray ftpJson, JSONArray ftpUpJson, JSONArray httpDownJson, JSONArray httpUpJson, JSONArray dialJson, JSONArray videoJson, JSONArray videoRecJson, JSONArray weiboJson, int speedTestThreads)
  {
      for (int ix = 0; ix < taskList.size(); ix++) {
    	  AbsTask value = (AbsTask)taskList.get(ix);
    	  taskJson.put(value.getTaskJson());
          netJson.put(value.getNetworkJson());
          JSONArray anteJsons = value.getAnteJson();

          if (anteJsons != null) {
              anteJson.put(anteJsons);
          }

          celJson = value.appendCellJson(celJson, false);
          signalJson = value.appendSignalJson(signalJson, false);
          JSONArray subJson = value.getResultJson();

          // Types mapped to 1, 5 and 17 to 23, and any unmapped type at 0, match no case, so their
          // result row is dropped; IM and TencentWeibo share the weibo array.
          switch (getTaskTypeOrdinals()[value.taskType.ordinal()])
          {
            case 2:
              pingJson.put(subJson);
              break;
            case 3:
              webJson.put(subJson);
              webRecJson = value.appendRecordJson(webRecJson);
              break;
            case 4:
            case 6:
              weiboJson.put(subJson);
              break;
            case 7:
              dialJson.put(subJson);
              break;
            case 8:
              videoJson.put(subJson);
              videoRecJson = value.appendRecordJson(videoRecJson);
              break;
            case 9:
            case 13:
              // Speed tests get the thread count appended as a string, e.g. FTP_D with 4 threads
              // adds "4" as the last element before the row joins ftpJson.
              subJson.put(String.valueOf(speedTestThreads));
              ftpJson.put(subJson);
              break;
            case 10:
            case 14:
              subJson.put(String.valueOf(speedTestThreads));
              ftpUpJson.put(subJson);
              break;
            case 11:
            case 15:
              subJson.put(String.valueOf(speedTestThreads));
              httpDownJson.put(subJson);
              break;
            case 12:
            case 16:
              subJson.put(String.valueOf(speedTestThreads));
              httpUpJson.put(subJson);
          }
      }
 }
  
  private String buildUploadJson()
  {
	  // Returns an empty string when no tasks were built; with tasks but no finished groups it
	  // still returns the object with every array empty.
	  if (getTaskCount() > 0) {
		  JSONObject json = new JSONObject();
		  JSONArray jobJson = this.logRecord.toJsonArray(null);

		  JSONArray taskJson = new JSONArray();
		  JSONArray networkJson = new JSONArray();
		  JSONArray anteJson = new JSONArray();
		  JSONArray cellJson = new JSONArray();
		  JSONArray signalJson = new JSONArray();
		  JSONArray pingJson = new JSONArray();
		  JSONArray webRecJson = new JSONArray();
		  JSONArray webJson = new JSONArray();
		  JSONArray weiboJson = new JSONArray();
		  JSONArray dialJson = new JSONArray();
		  JSONArray videoJson = new JSONArray();
		  JSONArray videoRecJson = new JSONArray();
		  JSONArray netSpeedJson = new JSONArray();
		  JSONArray ftpJson = new JSONArray();
		  JSONArray ftpUpJson = new JSONArray();
		  JSONArray httpDownJson = new JSONArray();
		  JSONArray httpUpJson = new JSONArray();

		  Iterator iterator = this.taskGroups.keySet().iterator();

		  while (iterator.hasNext()) {
			  String groupKey;
			  ResultType categoryType;
			  String netId;
			  try {
				  // A key without ':' throws ArrayIndexOutOfBoundsException and an unknown name
				  // throws IllegalArgumentException; both are logged and the whole group, tasks
				  // included, is skipped.
				  groupKey = iterator.next().toString();
				  String[] strArr = groupKey.split(":");
				  // Example: "eNetspeed:n1" gives eNetspeed and net id "n1", and eNetspeed maps to
				  // case 4 below.
				  categoryType = ResultType.valueOf(strArr[0]);
				  netId = strArr[1];
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
				  continue;
			  }

			  // Each stored list holds at least one task, since startTask creates a list only when
			  // adding its first task, so get(0) below has an element.
			  List tasks = (List)this.taskGroups.get(groupKey);

			  int threads = 0;
			  // The group's first task gives the thread count; a task without a TaskConfig keeps 0.
			  TaskConfig detail = ((AbsTask)tasks.get(0)).getParams();
			  if (detail != null) {
				  threads = detail.threadCount;
			  }
			  collectTaskJson(tasks, taskJson, networkJson, anteJson, cellJson, signalJson, pingJson, webJson, webRecJson, ftpJson, ftpUpJson, httpDownJson, httpUpJson, dialJson, videoJson, videoRecJson, weiboJson, threads);

			  switch (getCategoryOrdinals()[categoryType.ordinal()])
			  {
			  case 4:
				  // Only net-speed groups also add a summary row to task and a record to netspeed,
				  // both named "NetSpeed_" plus the first task's subType.
				  String categoryTypeName = "NetSpeed_" + ((AbsTask)tasks.get(0)).subType;
				  JSONArray taskInfoDetails = NetSpeedReport.buildSummary(categoryTypeName, tasks);
				  if (taskInfoDetails != null) {
					  taskJson.put(taskInfoDetails);
				  }

				  JSONArray summary = NetSpeedReport.buildRecord(categoryTypeName, groupKey, tasks, threads);
				  if (summary != null)
					  netSpeedJson.put(summary);
			  }
		  }
		  // If a put throws, later keys are missing but the partial object is still returned.
		  try
		  {
			  json.put("job", jobJson);
			  json.put("task", taskJson);
			  json.put("network", networkJson);
			  json.put("ante", anteJson);
			  json.put("cell", cellJson);
			  json.put("signal", signalJson);
			  json.put("ping", pingJson);
			  json.put("web", webJson);
			  json.put("webrec", webRecJson);
			  json.put("weibo", weiboJson);
			  json.put("dial", dialJson);
			  json.put("video", videoJson);
			  json.put("videorec", videoRecJson);
			  json.put("netspeed", netSpeedJson);
			  json.put("ftp", ftpJson);
			  json.put("ftpup", ftpUpJson);
			  json.put("httpdwon", httpDownJson);
			  json.put("httpup", httpUpJson);
		  }
		  catch (JSONException e) {
			  e.printStackTrace();
		  }

		  return json.toString();
	  }

	  return "";
  }
  
  /**
   * Assigns each TaskType a fixed case number used by the switches in collectTaskJson and
   * TaskLoader; a constant that no longer exists raises NoSuchFieldError and is skipped, and every
   * unlisted constant keeps 0, which no case matches.
   */
  static int[] getTaskTypeOrdinals()
  {
    int[] ordinals = taskTypeOrdinals;
    if (ordinals != null) {
    	return ordinals;
    }

    ordinals = new int[TaskType.values().length];
    try {
    	ordinals[TaskType.AppMonitor.ordinal()] = 20;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.Commun.ordinal()] = 17;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.DIAL.ordinal()] = 7;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.DNS.ordinal()] = 18;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.DataLink.ordinal()] = 21;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.FTP_D.ordinal()] = 9;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.FTP_D_T.ordinal()] = 13;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.FTP_U.ordinal()] = 10;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.FTP_U_T.ordinal()] = 14;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.HTTP_D.ordinal()] = 11;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.HTTP_D_T.ordinal()] = 15;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.HTTP_U.ordinal()] = 12;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.HTTP_U_T.ordinal()] = 16;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.IM.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.MEDIA.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.NetErr.ordinal()] = 22;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.PING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.Passive.ordinal()] = 23;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.TencentWeibo.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.Traceroute.ordinal()] = 19;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.VIDEO.ordinal()] = 8;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.WEBSITE.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[TaskType.eOther.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    // Cached without locking; two threads may each build an array, but both get identical
    // contents.
    taskTypeOrdinals = ordinals;

    return ordinals;
  }
  
  private static int[] getCategoryOrdinals()
  {
    int[] ordinals = categoryOrdinals;
    if (ordinals != null) {
    	return ordinals;
    }

    ordinals = new int[ResultType.values().length];
    try {
    	ordinals[ResultType.eAppmonitor.ordinal()] = 11;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eCommun.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eDNS.ordinal()] = 8;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eDataLink.ordinal()] = 12;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eDial.ordinal()] = 7;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eNetErr.ordinal()] = 13;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eNetspeed.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eOther.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.ePing.ordinal()] = 9;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eTraceroute.ordinal()] = 10;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eVideo.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eWeb.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[ResultType.eWeibo.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {
    }

    categoryOrdinals = ordinals;

    return ordinals;
  }
  
  private static int[] getJobTypeOrdinals()
  {
    int[] ordinals = jobTypeOrdinals;
    if (ordinals != null) {
    	return ordinals;
    }

    ordinals = new int[JobType.values().length];
    try {
    	ordinals[JobType.eAnte.ordinal()] = 29;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eAppMonitorTest.ordinal()] = 9;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eAuto.ordinal()] = 25;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eCQT.ordinal()] = 23;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eCommunTest.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eCompQury.ordinal()] = 31;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eCust.ordinal()] = 26;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eDT.ordinal()] = 24;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eDatalinkTest.ordinal()] = 10;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eDnsTest.ordinal()] = 8;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eMain.ordinal()] = 22;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eMap.ordinal()] = 32;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eNetErrTest.ordinal()] = 11;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eOneKeyTest.ordinal()] = 12;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eOtherTest.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.ePassiveTest.ordinal()] = 15;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.ePingTest.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eProbback.ordinal()] = 27;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eReserve1.ordinal()] = 16;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eReserve2.ordinal()] = 17;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eReserve3.ordinal()] = 18;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eReserve4.ordinal()] = 19;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eReserve5.ordinal()] = 20;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eReserve6.ordinal()] = 21;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eRunningData.ordinal()] = 30;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eSetting.ordinal()] = 33;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eSignal.ordinal()] = 28;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eSilentTest.ordinal()] = 14;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eSpeedTest.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eTaskMonitorTest.ordinal()] = 13;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eTracerouteTest.ordinal()] = 7;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eVideoTest.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
    	ordinals[JobType.eWebTest.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }

    jobTypeOrdinals = ordinals;

    return ordinals;
  }
  
  

/**
 * Builds one task per loaded config, with its config JSON from configJsons. It reads both lists
 * as TaskLoader leaves them, so it sees the full lists only after message 2.
 */
public final void addBusinessTasks()
  {
    Log.i(this.logTag, "添加业务线程....");
    Iterator iterator = this.taskConfigs.iterator();
    
      while (iterator.hasNext())
        {
          TaskInfo2 taskInfo = (TaskInfo2)iterator.next();
          String configJson = (String)this.configJsons.get(taskInfo.taskId);
          // builder.run executes on the calling thread, so all tasks are built before this method
          // returns; an id with no entry in configJsons passes null JSON.
          TaskBuilder builder = new TaskBuilder(this.context, taskInfo, configJson, false, this.autoMode, this.silentMode);
          builder.run();
          AbsTask task = builder.task;
          
          // A config that TaskBuilder could not turn into a task is skipped, so index i in tasks
          // may no longer match index i in taskConfigs, which getTaskName reads.
          if (task != null)
          {
            // Every task reports to the same handler with code 8 and carries the job's type.
            task.setHandler(this.handler, 8);
            task.setJobType(this.logRecord.jobType);
            this.tasks.add(task);
            // A repeated task id replaces the earlier map entry while both stay in tasks, so
            // stopAll reaches only the later one.
            this.taskMap.put(task.getTaskId(), task);
          }
      }
  }
  
}
