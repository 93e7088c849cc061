package com.lz.share;

/**
 * one push action of the card
 */
public class EZAction 
{
	private Integer pushStatus=Integer.valueOf(0);
	
	public Integer pushStatus()
	{
		return pushStatus;
	}
	
	public void setPushStatus(Integer pushStatus)
	{
		this.pushStatus=pushStatus;
	}
}
