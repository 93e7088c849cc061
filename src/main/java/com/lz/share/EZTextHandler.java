package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * base of the card's reply handlers: collects each element's text and hands it on at the
 * element's end
 */
public abstract class EZTextHandler extends DefaultHandler 
{
	private StringBuilder text=new StringBuilder();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		start(qName);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		end(qName, text.toString().trim());
	}
	
	protected void start(String name)
	{
	}
	
	protected abstract void end(String name, String value);
}
