/*
 * Speed report that also keeps a list of network events, plus a helper that labels trigger
 * reasons.
 */
package com.zenvilix.Task.netmonitor;

import com.zenvilix.Task.NetSpeedReport;

import java.util.ArrayList;
import java.util.List;

public final class NetworkEventLog extends NetSpeedReport {

	public List events;

	public NetworkEventLog() {
		events = new ArrayList();
	}

	/**
	 * A null reason gives "Unknow". The three weak-signal reasons get short labels with the
	 * generation first, and any other reason uses its enum constant name.
	 */
	public static String describeEvent(TriggerReason trigger) {
		String s;
		if (trigger == null) {
			s = "Unknow";
		} else {
			switch (trigger) {
			case weak2G:
				s = "2Gweak";
				break;
			case weak3G:
				s = "3Gweak";
				break;
			case weak4G:
				s = "4Gweak";
				break;
			default:
				s = trigger.name();
			}
		}
		return s;
	}

	@Override
	public final void reset() {
		super.reset();
		events.clear();
	}

	public final void addEvent(NetworkEvent event) {
		// Null events are dropped silently.
		if (event != null) {
			events.add(event);
		}
	}
}
