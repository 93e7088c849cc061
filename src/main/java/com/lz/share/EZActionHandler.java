package com.lz.share;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads &lt;action&gt;&lt;pushStatus/&gt;&lt;/action&gt; items
 */
public class EZActionHandler extends DefaultHandler 
{
	private List<EZAction> actions;
	private EZAction action;
	private StringBuilder text=new StringBuilder();
	
	public EZActionHandler(List<EZAction> actions)
	{
		this.actions=actions;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if("action".equalsIgnoreCase(qName))
			action=new EZAction();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if(action==null)
			return;
		if("pushStatus".equalsIgnoreCase(qName))
		{
			action.setPushStatus(Integer.valueOf(text.toString().trim()));
		}else if("action".equalsIgnoreCase(qName))
		{
			actions.add(action);
			action=null;
		}
	}
}
