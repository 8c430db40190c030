package com.zenvilix.jobs;

import com.zenvilix.Task.TaskInfo2;

import java.util.Comparator;

// 排序：网页测试在前，其次FTP，视频最后
final class TaskComparator
  implements Comparator
{
  TaskComparator(JobManager owner) {}
  
  public final int compare(Object first, Object second)
  {
    TaskInfo2 firstInfo = (TaskInfo2)first;
    TaskInfo2 secondInfo = (TaskInfo2)second;
    // Matching is by substring, so FTP_U, FTP_D_T and similar names all rank as FTP.
    if (((firstInfo.taskType.contains("FTP")) && (secondInfo.taskType.contains("WEBSITE"))) || ((firstInfo.taskType.contains("VIDEO")) && (secondInfo.taskType.contains("FTP"))) || ((firstInfo.taskType.contains("VIDEO")) && (secondInfo.taskType.contains("WEBSITE")))) {
      return 1;
    }
    return -1;
  }
}
