package com.zenvilix.Task.common;

/**
 * Probe mode: active probing (blocking sampling) or passive probing (broadcast-triggered).
 */
public enum ProbeMode {
	Active, Passive
}
