package com.zenvilix.Task.netmonitor;

/**
 * What triggered a network-drop event.
 */
public enum TriggerReason {
	NetworkNoConnection, NetworkSwitch, Fallback4Gto3G, Fallback4Gto2G, Fallback3Gto2G, weak4G, weak3G, weak2G
}
