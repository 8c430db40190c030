/*
 * Orders TaskInfo2 entries by the first of WEBSITE, FTP or VIDEO found in taskType, ranking any
 * other type between FTP and VIDEO.
 */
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
    // Ranks span 0 to 3, so e.g. FTP_D against VIDEO gives 1 - 3 = -2 and FTP_D sorts first.
    return rank(firstInfo.taskType) - rank(secondInfo.taskType);
  }

  private static int rank(String taskType)
  {
    if (taskType.contains("WEBSITE")) {
      return 0;
    }
    if (taskType.contains("FTP")) {
      return 1;
    }
    if (taskType.contains("VIDEO")) {
      return 3;
    }
    return 2;
  }
}
