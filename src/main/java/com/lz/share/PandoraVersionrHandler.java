package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads the &lt;version/&gt; number of the pandora reply; 0 when there is none
 */
public class PandoraVersionrHandler extends DefaultHandler 
{
	public int version;
	private StringBuilder text=new StringBuilder();
	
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
		if("version".equalsIgnoreCase(qName))
		{
			version=Integer.parseInt(text.toString().trim());
		}
	}
}
