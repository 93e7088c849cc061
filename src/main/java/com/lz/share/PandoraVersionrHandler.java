package com.lz.share;

/**
 * reads the &lt;version/&gt; number of the pandora reply; 0 when there is none
 */
public class PandoraVersionrHandler extends EZTextHandler 
{
	public int version;
	
	@Override
	protected void end(String qName, String value)
	{
		if("version".equalsIgnoreCase(qName))
		{
			version=Integer.parseInt(value);
		}
	}
}
