package com.zenvilix.Task.base;

import android.content.Context;

import com.zenvilix.scan.CellInfoReader;

/**
 * 测试任务所需的外部信息：网管天线信息、出口IP、基站信息。
 */
public interface TaskInfoProvider {
	String getAnteInfoForTask(Context context, CellInfoReader reader);

	String getOutIP(boolean now);

	CellInfoReader updateBtsInfo(Context context, CellInfoReader reader);
}
