package com.zenvilix.Task;

/**
 * Filled by summarize: a network type and subtype, its name and how often it was seen.
 */
public final class SlotInfo
    {
    	public String name = "";
    	public int type = 0;
    	public int subtype = 0;
    	public int count = 0;

    	public SlotInfo(TriggerSummary summary) {
    	}
    }
