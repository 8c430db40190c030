/*
 * Turns a stream of cell readings into network events. Each onNetworkInfo call compares the
 * reading with the thresholds in the NetErrTask config and with state kept from earlier calls.
 * reportEvent records each event in the event log and, when a Handler was given, posts its text
 * under messageWhat. Readings must arrive in time order, and reset clears the log and switching
 * state before a new run.
 */
package com.zenvilix.Task.netmonitor;

import android.content.Context;
import android.os.Handler;

import com.zenvilix.Task.NetErrTask;
import com.zenvilix.util.AppUtil;
import com.zenvilix.util.NetworkType;
import com.zenvilix.scan.CellInfoReader;

public class NetworkStateMonitor {

	private Handler handler;
	private int messageWhat;
	protected NetErrTask config;
	protected Context context;
	public NetworkEventLog eventLog;

	public NetworkStateMonitor(Context context, NetErrTask config,
			Handler handler, int msgWhat) {
		this.context = context;
		this.config = config;
		this.handler = handler;
		messageWhat = msgWhat;
		eventLog = new NetworkEventLog();
		reset();
	}

	/**
	 * Subclasses extend this to react to each event. A null handler, as ActiveProbeTask passes,
	 * means no message is posted.
	 */
	protected void reportEvent(long start, long end, int netType,
			TriggerReason reason) {
		NetworkEvent event;
		event = new NetworkEvent(start, end, netType, reason);
		if (eventLog != null) {
			eventLog.addEvent(event);
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(messageWhat,
					event.toString()));
		}
	}

	/**
	 * Each weak-signal start time is 0 while no weak period is running, and netSwitchStart is 0
	 * while no switch window is open.
	 */
	private int switchCount = 0;
	private long netSwitchStart;
	private long weak4gStart = 0, weak3gStart = 0, weak2gStart = 0;
	private NetworkType lastNetType;
	private boolean connected;

	public final void onNetworkInfo(CellInfoReader info) {
		long current;
		TriggerReason reason;
		current = System.currentTimeMillis();
		NetworkType networkType = AppUtil.getPhoneNetworkType(this.context);
		// The first reading after reset has no earlier type, so it is compared with itself and
		// cannot count as a switch or a fallback.
		if (lastNetType == null) {
			lastNetType = networkType;
		}
		if (info.isConnected()) {
			connected = true;
		} else {
			// Only the change from connected to disconnected reports. Further disconnected
			// readings stay silent until a connected reading re-arms it.
			if (connected) {
				reportEvent(current, current, networkType.ordinal(),
						TriggerReason.NetworkNoConnection);
			}
			connected = false;
		}
		// network index 0: 4G, 1: 3G, 2: 2G
		if (info.hasNetwork(0)) {
			// A weak period opens at the first reading below the threshold. It reports once it has
			// lasted weakDur seconds, then starts over. For example, with weakDur 10, readings at
			// 0 s and 12 s report with start 0 s. Any reading at or above the threshold cancels
			// the period.
			if (info.signal4g < this.config.rsrp) {
				if (weak4gStart == 0) {
					weak4gStart = current;
				} else if (current - weak4gStart >= config.weakDur * 1000) {
					reason = TriggerReason.weak4G;
					reportEvent(weak4gStart, current, networkType.ordinal(), reason);
					weak4gStart = 0;
				}
			} else {
				weak4gStart = 0;
			}
		}
		if (info.hasNetwork(1)) {
			// Same rule as the 4G band, using the rx3g threshold.
			if (info.signal3g < this.config.rx3g) {
				if (weak3gStart == 0) {
					weak3gStart = current;
				} else if (current - weak3gStart >= config.weakDur * 1000) {
					reason = TriggerReason.weak3G;
					reportEvent(weak3gStart, current, networkType.ordinal(), reason);
					weak3gStart = 0;
				}
			} else {
				weak3gStart = 0;
			}
		}
		if (info.hasNetwork(2)) {
			// Same rule again, using the rx2g threshold.
			if (info.signal2g < this.config.rx2g) {
				if (weak2gStart == 0) {
					weak2gStart = current;
				} else if (current - weak2gStart >= config.weakDur * 1000) {
					reason = TriggerReason.weak2G;
					reportEvent(weak2gStart, current, networkType.ordinal(), reason);
					weak2gStart = 0;
				}
			} else {
				weak2gStart = 0;
			}
		}
		// Only changes among LTE, EVDO and CDMA count as switches, and the window opens at the
		// first such change.
		if ((networkType == NetworkType.eLTE || networkType == NetworkType.eEVDO || networkType == NetworkType.eCDMA)
				&& (lastNetType == NetworkType.eLTE
						|| lastNetType == NetworkType.eEVDO || lastNetType == NetworkType.eCDMA)) {
			if (networkType != lastNetType) {
				switchCount++;
				if (netSwitchStart == 0) {
					netSwitchStart = current;
				}
			}
		}
		// Once the window has lasted netSwitchDur minutes, a NetworkSwitch is reported only if at
		// least netSwitchCount changes were counted; the window resets either way. For example,
		// netSwitchDur 5 with netSwitchCount 3 needs three changes counted by the first reading
		// 300000 ms after the window opened.
		if (netSwitchStart != 0
				&& current - netSwitchStart >= config.netSwitchDur * 60 * 1000) {
			if (switchCount >= config.netSwitchCount) {
				reason = TriggerReason.NetworkSwitch;
				reportEvent(netSwitchStart, current, networkType.ordinal(), reason);
			}
			switchCount = 0;
			netSwitchStart = 0;
		}
		// Fallbacks compare against the previous reading, so each downgrade reports once, at the
		// reading where it happens.
		if (lastNetType == NetworkType.eLTE
				&& networkType == NetworkType.eEVDO) {
			reason = TriggerReason.Fallback4Gto3G;
			reportEvent(current, current, networkType.ordinal(), reason);
		}
		if (lastNetType == NetworkType.eLTE
				&& networkType == NetworkType.eCDMA) {
			reason = TriggerReason.Fallback4Gto2G;
			reportEvent(current, current, networkType.ordinal(), reason);
		}
		if (lastNetType == NetworkType.eEVDO
				&& networkType == NetworkType.eCDMA) {
			reason = TriggerReason.Fallback3Gto2G;
			reportEvent(current, current, networkType.ordinal(), reason);
		}
		// Unknown readings do not overwrite the last known type. A sequence such as LTE, unknown,
		// EVDO therefore still counts a switch and reports a 4G-to-3G fallback.
		if (networkType != NetworkType.eUnknow) {
			lastNetType = networkType;
		}
	}

	/**
	 * connected starts as true, so the first disconnected reading after a reset reports.
	 */
	public final void reset() {
		eventLog.reset();
		netSwitchStart = 0;
		switchCount = 0;
		lastNetType = null;
		connected = true;
	}
}
