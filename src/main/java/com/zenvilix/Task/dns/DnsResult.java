/*
 * Holds a DNS test's outcome: one list of IPv4 strings per lookup run, in run order, on top of the
 * shared report fields; reset sets status to -1 and empties the lists.
 */
package com.zenvilix.Task.dns;

import com.zenvilix.Task.NetSpeedReport;

import java.util.ArrayList;

public final class DnsResult extends NetSpeedReport 
{    
	public ArrayList<ArrayList<String>> addresses ;

	public DnsResult()  
	{
		addresses = new ArrayList<ArrayList<String>>() ;
	}
	 
	@Override
	public final void reset() 
    { 
		super.reset() ;
		
		this.status = -1 ; 
		this.addresses.clear();
    } 
}
