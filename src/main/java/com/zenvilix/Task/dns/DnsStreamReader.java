/*
 * Drains a lookup's error output on its own thread, logging each line through the prober and
 * turning a status of 0 into -1 as soon as any line arrives.
 */
package com.zenvilix.Task.dns;

import java.io.IOException;
import java.io.InputStreamReader;

final class DnsStreamReader implements Runnable {
	
	private DnsProber prober ;
	private InputStreamReader reader;

	DnsStreamReader(DnsProber prober, InputStreamReader reader) 
	{
		this.prober = prober;
		this.reader = reader;
	}

	@Override
	public final  void run() 
	{ 
		try 
		{     
			java.io.BufferedReader br = new java.io.BufferedReader(this.reader);
			
			String line = "";  
			
			while ((line = br.readLine()) != null) 
			{
				// Other status values are left unchanged.
				if (this.prober.result.status == 0)
				{
					this.prober.result.status = -1 ;
				}
				 
				prober.log(line);  
			}  
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

}
