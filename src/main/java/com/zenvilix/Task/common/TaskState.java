package com.zenvilix.Task.common;

/**
 * Test state of tasks and jobs.
 */
public enum TaskState {
	eReady, eStarting, eTesting, eComplete, eStoped
}
