/*
 * Records the moment of creation, in milliseconds since the epoch.
 */
package com.zenvilix.Task.Datalink;

public final class DatalinkSample {	
	public long time;
	
	public DatalinkSample(){
		time = System.currentTimeMillis();
	}
}
