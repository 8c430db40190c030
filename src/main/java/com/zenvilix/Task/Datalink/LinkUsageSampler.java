package com.zenvilix.Task.Datalink;

/**
 * Exposes a static lastTime, initially zero, that DatalinkObj.onReceive reads.
 */
public final class LinkUsageSampler implements Runnable {
	public static long lastTime = 0;
	
	public LinkUsageSampler() {
	}

	public final void run() {
	}
}
