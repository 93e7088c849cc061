package com.lz.share;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads &lt;file&gt;&lt;name/&gt;&lt;url/&gt;&lt;/file&gt; items. The old card gives the url as a
 * request with fdir, fname and folderflag (see EZShare.paraserURL); the new one gives the path.
 */
public class EZFileHandler extends DefaultHandler 
{
	private List<EZFile> files;
	private EZShare ezShare;
	private boolean newVersion;
	private EZFile file;
	private StringBuilder text=new StringBuilder();
	
	public EZFileHandler(List<EZFile> files,EZShare ezShare,boolean newVersion)
	{
		this.files=files;
		this.ezShare=ezShare;
		this.newVersion=newVersion;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if("file".equalsIgnoreCase(qName))
			file=new EZFile();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if(file==null)
			return;
		String value=text.toString().trim();
		if("name".equalsIgnoreCase(qName))
		{
			file.setName(value);
		}else if("url".equalsIgnoreCase(qName))
		{
			if(newVersion)
				file.setImgURL("http://"+EZShare.shareHost+value);
			else
				file.setImgURL(ezShare.paraserURL(value));
		}else if("file".equalsIgnoreCase(qName))
		{
			files.add(file);
			file=null;
		}
	}
}
