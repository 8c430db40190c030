package com.zenvilix.Task.common;

/**
 * 信号采样的测试状态：等待定位、采样、上传、完成。
 */
public enum TestState {
	eReady, eWaiting, eTesting, eUploading, eComplete
}
