/*
 * Builds one EZFolder per folder element, sets its name and path from the child elements, and
 * appends it to the caller's list when the folder element closes.
 */
package com.lz.share;

import java.util.List;

/**
 * reads &lt;folder&gt;&lt;name/&gt;&lt;path/&gt;&lt;/folder&gt; items
 */
public class EZFolderHandler extends EZTextHandler 
{
	private List<EZFolder> folders;
	private EZFolder folder;
	
	public EZFolderHandler(List<EZFolder> folders)
	{
		this.folders=folders;
	}
	
	@Override
	protected void start(String qName)
	{
		if("folder".equalsIgnoreCase(qName))
			folder=new EZFolder();
	}
	
	@Override
	protected void end(String qName, String value)
	{
		// Name and path tags seen outside a folder element are dropped, because no folder is open.
		if(folder==null)
			return;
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
