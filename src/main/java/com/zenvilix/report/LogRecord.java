/*
 * Captures one log event with app, device and network details read at construction, and serializes
 * it as a positional JSON array of strings. A caller builds the record, stamps it with generateId
 * or generateIdWithDetail, may call markSent or the refresh methods, then calls toJsonArray.
 * Fields not yet set go out as their defaults, such as a null id or a sent time of 0.
 */
package com.zenvilix.report;

import android.content.Context;

import com.zenvilix.Task.common.JobType;

import org.json.JSONArray;

import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.util.AppUtil;

public final class LogRecord {
 private String detail = "";
 private String code = "-99";
 public String recordId = null;
 public long eventTime;
 private long sentTime;
 private String source;
 private String taskId;
 private String appId;
 private String deviceId;
 private String extra = "";
 private String appVersion = "-1";
 private String brand;
 private String model;
 private String osVersion;
 private String manufacturer;
 private String osName;
 public JobType jobType;
 private String networkName;
 private int networkState;
 private int batteryLevel;
 private Context context;

 public LogRecord(Context context, JobType jobType, String taskId, String detail, int code, String optSource) {
  this.context = context;
  this.jobType = jobType;
  // The stored task id is derived from jobType through TaskUtil, not taken from the taskId
  // argument.
  this.taskId = String.valueOf(TaskUtil.getTaskId(jobType));
  this.appVersion = String.valueOf(AppUtil.getVersionCode(context));
  this.source = optSource;
  this.deviceId = AppUtil.getDeviceId(context);
  this.appId = AppUtil.getAppId(context);
  this.brand = AppUtil.getBrand();
  this.model = AppUtil.getModel();
  this.osVersion = AppUtil.getOsVersion();
  this.manufacturer = AppUtil.getManufacturer();
  this.osName = AppUtil.getOsName();
  this.networkName = AppUtil.getNetworkName(context);
  this.networkState = AppUtil.getNetworkState(context);
  this.detail = detail;
  this.code = String.valueOf(code);
 }

 public final String generateId() {
  this.eventTime = System.currentTimeMillis();
  // The id joins appId and the millisecond time, so appId "a1" at time 5000 gives "a1_5000"; two
  // calls in the same millisecond produce the same id.
  this.recordId = this.appId + "_" + this.eventTime;
  return this.recordId;
 }

 public final String generateIdWithDetail(String detail) {
  this.detail = detail;
  this.eventTime = System.currentTimeMillis();
  this.recordId = this.appId + "_" + this.eventTime;
  return this.recordId;
 }

 public final JSONArray toJsonArray(JSONArray jsonArray) {
  // The argument is replaced, so each call returns a new array. The put order fixes each field's
  // position, so reordering shifts every later column for whoever reads it.
  jsonArray = new JSONArray();
  jsonArray.put(this.recordId);
  jsonArray.put(this.taskId);
  jsonArray.put(this.appVersion);
  jsonArray.put(String.valueOf(this.eventTime));
  jsonArray.put(String.valueOf(this.sentTime));
  jsonArray.put(this.source);
  jsonArray.put(this.deviceId);
  jsonArray.put(this.extra);
  jsonArray.put(this.appId);
  jsonArray.put(this.brand);
  jsonArray.put(this.model);
  jsonArray.put(this.osVersion);
  jsonArray.put(this.manufacturer);
  jsonArray.put(this.osName);
  jsonArray.put(this.networkName);
  jsonArray.put(this.detail);
  jsonArray.put(String.valueOf(this.code));
  jsonArray.put(String.valueOf(this.networkState));
  jsonArray.put(String.valueOf(this.batteryLevel));
  return jsonArray;
 }

 public final void markSent() {
  this.sentTime = System.currentTimeMillis();
 }

 public final void refreshNetworkState() {
  try {
   // On failure the error is printed and the last value is kept, which is the state read in the
   // constructor.
   this.networkState = AppUtil.getNetworkState(this.context.getApplicationContext());
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 public final void refreshBatteryLevel() {
  try {
   // Battery level stays 0 until a refresh succeeds, since the constructor never sets it.
   this.batteryLevel = AppUtil.getBatteryLevel(this.context.getApplicationContext());
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
}
