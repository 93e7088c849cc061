package com.lz.share;

/**
 * newest file time and firmware version of the card
 */
public class EZUtil 
{
	private long maxTime;
	
	private String version;
	
	public long getMaxTime()
	{
		return maxTime;
	}
	
	public void setMaxTime(long maxTime)
	{
		this.maxTime=maxTime;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String version)
	{
		this.version=version;
	}
}
