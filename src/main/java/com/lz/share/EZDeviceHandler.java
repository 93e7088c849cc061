package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads &lt;mac/&gt; and &lt;workmode/&gt; of the config and devicemac replies
 */
public class EZDeviceHandler extends DefaultHandler 
{
	private EZDevice device;
	private StringBuilder text=new StringBuilder();
	
	public EZDeviceHandler(EZDevice device)
	{
		this.device=device;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String value=text.toString().trim();
		if("mac".equalsIgnoreCase(qName))
		{
			device.setMac(value);
		}else if("workmode".equalsIgnoreCase(qName))
		{
			device.setWorkmode(Integer.parseInt(value));
		}
	}
}
