package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads &lt;maxtime/&gt; and &lt;version/&gt;
 */
public class EZUtilHandler extends DefaultHandler 
{
	private EZUtil util;
	private StringBuilder text=new StringBuilder();
	
	public EZUtilHandler(EZUtil util)
	{
		this.util=util;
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
		if("maxtime".equalsIgnoreCase(qName))
		{
			util.setMaxTime(Long.parseLong(value));
		}else if("version".equalsIgnoreCase(qName))
		{
			util.setVersion(value);
		}
	}
}
