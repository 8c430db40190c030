package com.zenvilix.Task.common.config;

/**
 * 取任务配置时附带的地区配置值（LocationUtils.getConfigValue 读取）。
 */
public final class TaskConfig {
	public static String value = "";
}
