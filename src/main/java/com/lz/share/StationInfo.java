/*
 * Holds one network's ssid, password and type, set once in the constructor and read through
 * getters only.
 */
package com.lz.share;

/**
 * a network the card repeats
 */
public class StationInfo 
{
	private String ssid;
	
	private String password;
	
	private int type;
	
	public StationInfo(String ssid,String password,int type)
	{
		this.ssid=ssid;
		this.password=password;
		this.type=type;
	}
	
	public String getSSID()
	{
		return ssid;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public int getType()
	{
		return type;
	}
}
