/*
 * Copies the maxtime and version element text into the given EZUtil and ignores other tags.
 */
package com.lz.share;

/**
 * reads &lt;maxtime/&gt; and &lt;version/&gt;
 */
public class EZUtilHandler extends EZTextHandler 
{
	private EZUtil util;
	
	public EZUtilHandler(EZUtil util)
	{
		this.util=util;
	}
	
	@Override
	protected void end(String qName, String value)
	{
		if("maxtime".equalsIgnoreCase(qName))
		{
			// Empty or non-numeric maxtime text throws NumberFormatException.
			util.setMaxTime(Long.parseLong(value));
		}else if("version".equalsIgnoreCase(qName))
		{
			util.setVersion(value);
		}
	}
}
