/*
 * Report holding a raw list of samples; reset clears base-class state, then the list.
 */
package com.zenvilix.Task.Datalink;

import com.zenvilix.Task.NetSpeedReport;

import java.util.ArrayList;
import java.util.List;

public final class DatalinkResult extends NetSpeedReport{
	public List items = new ArrayList();

	@Override
	public final void reset() {
		super.reset();
		items.clear();
	}
}
