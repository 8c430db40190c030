package com.zenvilix.Task.common.config;

/**
 * Regional config value sent along when fetching task configs (read by LocationUtils.getConfigValue).
 */
public final class TaskConfig {
	public static String value = "";
}
