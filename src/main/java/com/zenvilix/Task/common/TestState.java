package com.zenvilix.Task.common;

/**
 * Test state of signal sampling: waiting for a location, sampling, uploading, done.
 */
public enum TestState {
	eReady, eWaiting, eTesting, eUploading, eComplete
}
