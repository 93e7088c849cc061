package com.lz.share;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads &lt;folder&gt;&lt;name/&gt;&lt;path/&gt;&lt;/folder&gt; items
 */
public class EZFolderHandler extends DefaultHandler 
{
	private List<EZFolder> folders;
	private EZFolder folder;
	private StringBuilder text=new StringBuilder();
	
	public EZFolderHandler(List<EZFolder> folders)
	{
		this.folders=folders;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if("folder".equalsIgnoreCase(qName))
			folder=new EZFolder();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if(folder==null)
			return;
		String value=text.toString().trim();
		if("name".equalsIgnoreCase(qName))
		{
			folder.setName(value);
		}else if("path".equalsIgnoreCase(qName))
		{
			folder.setPath(value);
		}else if("folder".equalsIgnoreCase(qName))
		{
			folders.add(folder);
			folder=null;
		}
	}
}
