package com.lz.share;

/**
 * one file on the share card
 */
public class EZFile 
{
	private String name;
	
	//download address on the card
	private String imgURL;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name=name;
	}
	
	public String getImgURL()
	{
		return imgURL;
	}
	
	public void setImgURL(String imgURL)
	{
		this.imgURL=imgURL;
	}
}
