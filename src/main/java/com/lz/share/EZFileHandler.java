package com.lz.share;

import java.util.List;

/**
 * reads &lt;file&gt;&lt;name/&gt;&lt;url/&gt;&lt;/file&gt; items. The old card gives the url as a
 * request with fdir, fname and folderflag (see EZShare.parseURL); the new one gives the path.
 */
public class EZFileHandler extends EZTextHandler 
{
	private List<EZFile> files;
	private EZShare ezShare;
	private boolean newVersion;
	private EZFile file;
	
	public EZFileHandler(List<EZFile> files,EZShare ezShare,boolean newVersion)
	{
		this.files=files;
		this.ezShare=ezShare;
		this.newVersion=newVersion;
	}
	
	@Override
	protected void start(String qName)
	{
		if("file".equalsIgnoreCase(qName))
			file=new EZFile();
	}
	
	@Override
	protected void end(String qName, String value)
	{
		if(file==null)
			return;
		if("name".equalsIgnoreCase(qName))
		{
			file.setName(value);
		}else if("url".equalsIgnoreCase(qName))
		{
			if(newVersion)
				file.setImgURL("http://"+EZShare.shareHost+value);
			else
				file.setImgURL(ezShare.parseURL(value));
		}else if("file".equalsIgnoreCase(qName))
		{
			files.add(file);
			file=null;
		}
	}
}
