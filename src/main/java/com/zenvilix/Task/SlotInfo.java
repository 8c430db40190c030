package com.zenvilix.Task;

/**
 * Filled by summarize: subtype holds the network type, signal the subtype.
 */
public final class SlotInfo
    {
    	public String type = "";
    	public int subtype = 0;
    	public int signal = 0;
    	public int count = 0;

    	public SlotInfo(TriggerSummary summary) {
    	}
    }
