/*
 * Holds antenna readings as text, three arrays of six Stat records each, and a numeric VSWR, plus
 * a static helper that cuts a URL down to its bare host name.
 */
package com.zenvilix.Task;

public class AntennaInfo {

    public String rot = "";
	public String userNum= "";

	public String rssi = "";
	public String vswr = "";
	/**
	 * Each array starts with six Stat objects; the Stat constructor ignores the instance passed to
	 * it.
	 */
	public Stat[] rotSamples ={new Stat(this),new Stat(this),new Stat(this),new Stat(this),new Stat(this),new Stat(this)};
	public Stat[] userNumSamples ={new Stat(this),new Stat(this),new Stat(this),new Stat(this),new Stat(this),new Stat(this)};
	public Stat[] rssiSamples ={new Stat(this),new Stat(this),new Stat(this),new Stat(this),new Stat(this),new Stat(this)};
	public double vswr1;

	public AntennaInfo(boolean flag) {
	}

	 static String getHost(String url) {
	        try {
	            String start = "http://";
	            int index = 0;
	            if (url.startsWith(start)) {
	                index = start.length();
	            } else if (url.startsWith("https://")) {
	                index = "https://".length();
	            }
	            url = url.substring(index);
	            index = url.indexOf("/");
	            if (index > 0) {
	                url = url.substring(0, index);
	            }
	            index = url.indexOf(":");
	            if (index > 0) {
	                url = url.substring(0, index);
	            }
	        } catch (Exception e) {
	            url = "";
	        }
	        return url;
	        
	    }
}
