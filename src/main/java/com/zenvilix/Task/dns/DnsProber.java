/*
 * Resolves a task's domain name with up to two nslookup queries run through NsLookup, collecting
 * the IPv4 addresses each query prints into a DnsResult. installBusybox clears that result and
 * marks the prober ready. execute then calls runLookup twice: first with an empty or fixed server,
 * then with the task's own server. It judges success from the second address list when there is
 * one. runLookup reads standard output on the calling thread while a DnsStreamReader thread reads
 * standard error, and both log through the same listener.
 */
package com.zenvilix.Task.dns;

import android.content.Context;

import com.zenvilix.Task.DnsTask;
import com.zenvilix.Task.common.LogListener;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs nslookup (NsLookup, in place of the busybox binary) and keeps the IPv4 addresses each run
 * prints. One DnsResult is shared by every run.
 */
public final class DnsProber 
{
	private boolean installed ;
	private LogListener listener ;
	/**
	 * runLookup appends one address list per call, and DnsStreamReader reads and writes the status
	 * field directly, which is why this field is package-visible.
	 */
	DnsResult result;
	private DnsTask task;
	
	/**
	 * Guards appends to result.addresses together with the index taken from them, so each run's
	 * key keeps pointing at its own list.
	 */
	private Object lock = new Object() ;
	private Context context = null ;
	/**
	 * Counts finished runs modulo two: 0, then 1 after the first run, then back to 0 after the
	 * second run of an execute call.
	 */
	private int runCount = 0 ;
	private Object countLock = new Object() ;
	
	public DnsProber(Context ctx, DnsTask task, LogListener listener) 
	{
		TaskState state = TaskState.eReady ;
		this.context = ctx ;
		this.task = task ;
		
		this.installed = false ;
		this.listener = listener ;
		this.result = new DnsResult() ;
	}
	 
	/**
	 * Forwards non-empty messages to the listener; null, empty text and a missing listener are all
	 * ignored.
	 */
	void log(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (this.listener != null)
			{
				this.listener.log(msg);		
			}
		}
	}
	
	/**
	 * installBusybox must be called first: until installed is true no lookup runs, and only what
	 * result already holds is judged. On success status becomes 0 and hasSuccess true; otherwise
	 * both keep the values the lookups or reset left.
	 */
	public final DnsResult execute()
	{   
		// With no network the lookups are skipped, but the address check below still runs on the
		// existing result.
		if (!AppUtil.isNetworkAvailable(context))
		{
			this.result.hasSuccess = false ;
			this.log("网络异常,请检查网络连接");
		}
		else if (this.installed)
		{
			String localDns = "" ;
			String dns = "" ;
			
			// The task's configured server is saved here and put back before the second run; an
			// empty setting falls back to a fixed default server.
			localDns = task.dnsServer ;
			if (localDns.length() == 0)
			{
				localDns = "202.96.128.86" ;
			}
			
			dns = "" ; 
			// Clearing dnsServer makes runLookup pass no server argument for the first query,
			// unless checked is false, in which case the fixed server is passed.
			task.dnsServer = dns ;
			
			if (!task.checked)
			{
				task.dnsServer = "202.96.128.86" ; 
			}
			this.runLookup(task) ;
			
			this.log("\n");
			
			dns = localDns ;
			// The task keeps this value after execute returns, so an empty setting stays replaced
			// by the default.
			task.dnsServer = dns ;
			
			this.runLookup(task) ;
		}
		
		String domain = task.domainName ;
		
		ArrayList<String> addrs = null ;
		// Prefers the second run's list, the one made with the configured server, and uses the
		// only list when there is just one. Example: lists [a] and [] give an empty list at index
		// 1, so no success is reported even though the first run found an address.
		if (this.result.addresses.size() > 1)
		{
			addrs = this.result.addresses.get(1) ;
		}
		else if (this.result.addresses.size() > 0)
		{
			addrs = this.result.addresses.get(0) ;
		}
		
		if (addrs != null && addrs.size() > 0)
		{
			addrs.get(0) ;
			this.result.status = 0 ;
			this.result.hasSuccess = true ;
		}
		
		return this.result ;
	}
	
	/**
	 * Runs one query into a fresh address list whose index is fixed before the query starts, so
	 * this run's output is always added to its own list.
	 */
	private void runLookup(DnsTask task)
	{
		int key = 0 ;
		
		synchronized (this.lock) 
		{       
			this.result.addresses.add(new ArrayList<String>()) ;
			key = this.result.addresses.size() - 1 ;
		}  
		
		// startTime and lastDelay are overwritten on each run, so after execute they describe only
		// the last query.
		this.result.startTime = System.currentTimeMillis() ;  
		TaskState state = TaskState.eTesting ;  
		
		try 
		{ 
			// 执行命令
			ArrayList<String> sc = new ArrayList<String>() ;
			// The list has the busybox command layout: binary path, applet name, domain, and then
			// the server only when one is set.
			sc.add(this.context.getFilesDir() + "/busybox") ;
			sc.add("nslookup") ;
			sc.add(task.domainName) ;
			 
			if (task.dnsServer.length() > 0)
			{ 
				sc.add(task.dnsServer) ;
			}
			
			// busybox is not shipped: NsLookup runs the same command's query in Java.
			Process process = new NsLookup(this.context, sc);  
			// 读取命令产生的输出
			java.io.InputStreamReader reader = new java.io.InputStreamReader(process.getErrorStream());  
	
			// Standard error is read at the same time by a DnsStreamReader thread that is never
			// joined, so its status change may land after this method returns.
			DnsStreamReader dnsReader = new DnsStreamReader(this, reader) ; 
			Thread t1 = new Thread(dnsReader);  
			t1.start() ; 
			
			reader = new java.io.InputStreamReader(process.getInputStream());
			java.io.BufferedReader br = new java.io.BufferedReader(reader);  
			
			String line = "";  
			boolean startCopy = false ;
			
			while ((line = br.readLine()) != null) 
			{ 
				this.log(line) ;
				// Scanning starts only after the first line that names the domain, so addresses
				// printed before it, such as the queried server's, are not kept; the naming line
				// itself is not scanned.
				if (startCopy)
				{
					// Only the first dotted quad on each line is taken, and the pattern does not
					// check octet ranges.
					Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)") ; 
					Matcher matcher = pattern.matcher(line) ;
					if (matcher.find())
					{
						String temp = matcher.group(1) ;
						synchronized (this.lock)
						{
							ArrayList<String> al = this.result.addresses.get(key) ;
							al.add(temp) ;
						}
					}
				}
				
				if (!startCopy && line.contains(task.domainName))
				{
					startCopy = true ; 
				}
			}
			 
		} 
		catch (IOException e) 
		{ 
			// A read failure marks the whole result failed, but execute can still set status back
			// to 0 if the chosen list has an address.
			this.result.status = -1 ;
			e.printStackTrace();  
		}  
		
		long now = System.currentTimeMillis() ;   
		this.result.lastDelay  =  now - this.result.startTime ;  
		state = TaskState.eStoped ;
		
		synchronized (this.countLock) 
		{
			this.runCount++ ;
			if (this.runCount > 1)
			{
				this.runCount = 0 ;
			}
		}
	}
	 
	/**
	 * Resets the shared result before every test. No binary is copied: NsLookup stands in for
	 * busybox's nslookup, so the prober counts as installed.
	 */
	public final void installBusybox() 
	{
		// Resetting here clears address lists left by earlier execute calls; skipped, the lists
		// keep growing and index 1 stays the older run's.
		this.result.reset() ;
		this.installed = true ;
		
		if (!this.installed) 
		{  
			File busybox = new File(this.context.getFilesDir(), "busybox");
			
			if (busybox.exists() == false) 
			{ 
				try
				{
					InputStream in = this.context.getAssets().open("busybox") ; 
					// 获取文件的字节数
					int lenght = in.available();
					byte[] buffer = new byte[lenght];
					in.read(buffer);
					
					// 生成安装文件
					FileOutputStream fos = new FileOutputStream(busybox);
					fos.write(buffer, 0, lenght);
					fos.close();
					in.close();
					
					Process process = Runtime.getRuntime().exec("/system/bin/chmod 744 " + busybox);
					process.waitFor();
					process.destroy();
					
					this.installed = true ;
				} 
				catch (IOException e)  
				{
					this.installed = false ;
					e.printStackTrace();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
		        
			} 
			else  
			{
				this.installed = true ;
			}
		} 
	}
}
