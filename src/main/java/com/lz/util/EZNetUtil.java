package com.lz.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.lz.share.EZShare;

/**
 * http requests of the share card
 */
public class EZNetUtil 
{
	private EZShare ezShare;
	
	//characters a url may hold as they are
	private static final String URL_CHARS="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#[]@!$&'()*+,;=%";
	
	public EZNetUtil(EZShare ezShare)
	{
		this.ezShare=ezShare;
	}
	
	/**
	 * GET the url and return the reply body, null on failure or a status other than 200. The
	 * shared client holds one connection, so requests run one at a time. When processed is false,
	 * characters a url can't hold (spaces, non-ASCII) are escaped first.
	 */
	public synchronized String doHttp(String url,boolean processed)
	{
		HttpClient client=ezShare.getHttpClient();
		if(client==null)
			return null;
		try {
			HttpGet get=new HttpGet(processed?url:escape(url));
			HttpResponse response=client.execute(get);
			String body=EntityUtils.toString(response.getEntity(), "UTF-8");
			if(response.getStatusLine().getStatusCode()!=200)
				return null;
			return body;
		} catch (Exception e) {
			return null;
		}finally
		{
			synchronized(ezShare._writeLock)
			{
				EZShare.httpClientUseNum--;
			}
		}
	}
	
	private static String escape(String url)
	{
		StringBuilder sb=new StringBuilder();
		for(byte b:url.getBytes(java.nio.charset.StandardCharsets.UTF_8))
		{
			if(b>0&&URL_CHARS.indexOf(b)>=0)
				sb.append((char)b);
			else
				sb.append(String.format("%%%02X", b&0xff));
		}
		return sb.toString();
	}
	
	/**
	 * the query of a url as a map; keys in lower case, values as they stand
	 */
	public static Map<String, String> URLRequest(String url)
	{
		Map<String, String> params=new HashMap<String, String>();
		if(url==null)
			return params;
		int s=url.indexOf('?');
		if(s<0)
			return params;
		for(String pair:url.substring(s+1).split("&"))
		{
			int e=pair.indexOf('=');
			if(e>0)
				params.put(pair.substring(0, e).toLowerCase(), pair.substring(e+1));
			else if(pair.length()>0)
				params.put(pair.toLowerCase(), "");
		}
		return params;
	}
}
