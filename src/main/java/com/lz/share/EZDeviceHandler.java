package com.lz.share;

/**
 * reads &lt;mac/&gt; and &lt;workmode/&gt; of the config and devicemac replies
 */
public class EZDeviceHandler extends EZTextHandler 
{
	private EZDevice device;
	
	public EZDeviceHandler(EZDevice device)
	{
		this.device=device;
	}
	
	@Override
	protected void end(String qName, String value)
	{
		if("mac".equalsIgnoreCase(qName))
		{
			device.setMac(value);
		}else if("workmode".equalsIgnoreCase(qName))
		{
			device.setWorkmode(Integer.parseInt(value));
		}
	}
}
