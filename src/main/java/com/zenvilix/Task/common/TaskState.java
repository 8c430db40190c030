package com.zenvilix.Task.common;

/**
 * 任务及作业的测试状态。
 */
public enum TaskState {
	eReady, eStarting, eTesting, eComplete, eStoped
}
