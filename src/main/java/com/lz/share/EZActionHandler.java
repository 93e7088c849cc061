/*
 * Builds one EZAction per action element, sets its push status from the pushStatus text, and adds
 * it to the caller's list when the action element closes.
 */
package com.lz.share;

import java.util.List;

/**
 * reads &lt;action&gt;&lt;pushStatus/&gt;&lt;/action&gt; items
 */
public class EZActionHandler extends EZTextHandler 
{
	private List<EZAction> actions;
	private EZAction action;
	
	public EZActionHandler(List<EZAction> actions)
	{
		this.actions=actions;
	}
	
	@Override
	protected void start(String qName)
	{
		if("action".equalsIgnoreCase(qName))
			action=new EZAction();
	}
	
	@Override
	protected void end(String qName, String value)
	{
		if(action==null)
			return;
		// A pushStatus tag seen outside an action element is dropped, because no action is open.
		if("pushStatus".equalsIgnoreCase(qName))
		{
			action.setPushStatus(Integer.valueOf(value));
		}else if("action".equalsIgnoreCase(qName))
		{
			actions.add(action);
			action=null;
		}
	}
}
