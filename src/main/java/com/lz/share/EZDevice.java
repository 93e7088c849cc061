/*
 * Holds the card's mac and work mode, filled in by EZDeviceHandler from the card's reply.
 */
package com.lz.share;

/**
 * card configuration and mac
 */
public class EZDevice 
{
	private String mac;
	
	//1: repeat mode
	private int workmode;
	
	public String getMac()
	{
		return mac;
	}
	
	public void setMac(String mac)
	{
		this.mac=mac;
	}
	
	public int getWorkmode()
	{
		return workmode;
	}
	
	public void setWorkmode(int workmode)
	{
		this.workmode=workmode;
	}
}
