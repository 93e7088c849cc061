package com.lz.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * one folder on the share card
 */
public class EZFolder 
{
	private String name;
	
	//path on the card
	private String path;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name=name;
	}
	
	public void setPath(String path)
	{
		this.path=path;
	}
	
	/**
	 * the path as one url parameter value
	 */
	public String getEncodePath() throws UnsupportedEncodingException
	{
		return URLEncoder.encode(path, "UTF-8");
	}
}
