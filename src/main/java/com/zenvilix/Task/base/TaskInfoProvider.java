package com.zenvilix.Task.base;

import android.content.Context;

import com.zenvilix.scan.CellInfoReader;

/**
 * Outside information the test tasks need: network management antenna info, outbound IP, base station info.
 */
public interface TaskInfoProvider {
	String getAnteInfoForTask(Context context, CellInfoReader reader);

	String getOutIP(boolean now);

	CellInfoReader updateBtsInfo(Context context, CellInfoReader reader);
}
