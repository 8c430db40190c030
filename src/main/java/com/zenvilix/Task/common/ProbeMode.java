package com.zenvilix.Task.common;

/**
 * 探测模式：主动探测（阻塞采集）或被动探测（广播触发）。
 */
public enum ProbeMode {
	Active, Passive
}
