/*
 * Talks to a Wi-Fi card device over HTTP. Most request methods build a URL in one of two styles:
 * the "/client" style when pandoraSupported is false or isShare is true, or the "/pdclient.cgi"
 * style when isPandora is set. The URL goes through the shared EZNetUtil's doHttp, and the XML
 * reply is parsed with SAX handlers into folders, files, device or version data. isShare() must
 * run first to set those flags; otherwise the builders append nothing and an empty URL is sent.
 * The static wifiChange and wifichange2 flags force a rebuilt HTTP client and fresh device probes
 * after a network change.
 */
package com.lz.share;

import android.content.Context;

import com.lz.util.EZNetUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * all request action
 */
public class EZShare 
{
	/**
	 * Built once in getInstance with the singleton passed in; every doHttp call in this class goes
	 * through it.
	 */
	private static volatile EZNetUtil ezUtil;
	/**
	 * Written only inside getInstance's locked block; volatile so other threads see the finished
	 * object.
	 */
	private static volatile EZShare instance;
	//wifi change should new a httpClient.
	private HttpClient httpClient;
	/**
	 * Holds the context from the first getInstance call; contexts passed on later calls are
	 * ignored.
	 */
	private Context context;
	/**
	 * Guards httpClient and httpClientUseNum in getHttpClient and shutdownHttpClient; being
	 * public, outside code can lock on it too.
	 */
	public final byte[] _writeLock = new byte[0]; 
	
	/**
	 * Prefix for every URL built here except the fixed one in sharePush.
	 */
	private String preProtocol="http://";
	private EZShare(Context context)
	{
		this.context=context;
	}
	
	/**
	 * The method is already synchronized, so the inner double check adds nothing but is harmless.
	 * ezUtil is created right after instance inside the same lock, so it is non-null once
	 * getInstance returns.
	 */
	public static synchronized EZShare getInstance(Context context)
	{
		if(instance==null)
		{
			synchronized(EZShare.class)
			{
				if(instance==null)
				{
					instance=new EZShare(context);
					ezUtil=new EZNetUtil(instance);
				}
			}		
		}
		return instance;
	}
	
	public Context getContext()
	{
		return this.context;
	}
	//host
	public static String shareHost=System.getProperty("fos.share.host", "192.168.4.1");
	
	public static String SHARE_VERSION="LZ1001MEAK:1.0.0:2013-1-5:00";
	
	//provide wifi has change 
	public static boolean wifiChange=true;
	
	/**
	 * Cleared by isCardTab, isShare and isPandora; while it is false, isShare and deviceMac reuse
	 * cached answers instead of asking the device.
	 */
	public static boolean wifichange2=true;
	
	/**
	 * Incremented on each client handed out by getHttpClient; while it is nonzero after a wifi
	 * change, getHttpClient returns null instead of rebuilding.
	 */
	public static int httpClientUseNum=0;
	
	/**
	 * Set by isShare(); after it runs, at most one of isShare and isPandora is true, and they pick
	 * the URL style for most requests.
	 */
	boolean isShare=false;
	
	boolean isPandora=false;
	
	/**
	 * if supported pandora
	 */
	boolean pandoraSupported=true;
	
	/**
	 * Handed to EZFileHandler by parserEZFile. isShare sets it false when the devicemac probe gets
	 * any reply, and isPandora sets it from the version in the device reply.
	 */
	boolean newVersion=true;
	
	//external entities in device responses are never resolved
	private static void disableExternalEntities(XMLReader reader)
	{
		// Each feature is set in its own try, so a parser that rejects one still gets the other; a
		// rejected feature is ignored and parsing goes on with the parser's defaults.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns 0 when the reply contains clientLogin 1, and -1 when it contains clientLogin -1 or 0
	 * or the request fails. It returns -2 when a reply has none of those tags. The share branch
	 * encodes with URLEncoder and adds a timestamp; the pandora branch uses dataReplace and no
	 * timestamp.
	 */
	public int shareLogin(String password)
	{
		StringBuffer sb=new StringBuffer();
		sb.delete(0, sb.length());
		if((!pandoraSupported)||isShare)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/publicdir/sendurl?client=1&password=");
			sb.append(URLEncoder.encode(password));
			sb.append(getTimeParam());
		}else if(isPandora)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=Login&password=");
			sb.append(dataReplace(password));			
		}
		String result=null;
		if((result=ezUtil.doHttp(sb.toString(), false))!=null)
		{
			// Both sides are lowercased, so the tag's case in the reply does not matter.
			if(result.toLowerCase().indexOf("<clientLogin>1</clientLogin>".toLowerCase())>=0)
			{
				return 0;
			}else
				if(result.toLowerCase().indexOf("<clientLogin>-1</clientLogin>".toLowerCase())<0&&result.toLowerCase().indexOf("<clientLogin>0</clientLogin>".toLowerCase())<0)
				return -2;
			return -1;
		}

		return -1;
	}

	/**
	 * Never returns null: a failed request gives an empty list. A parse error is caught, so the
	 * list holds whatever the handler added before the error.
	 */
	public List<EZFolder> shareFolders(int folderType)
	{		
		StringBuffer	sb=new StringBuffer();
		if((!pandoraSupported)||isShare)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/client?command=GetFolders&FolderType=");
			sb.append(folderType);
			sb.append(getTimeParam());
		}else if(isPandora)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=GetFolders&FolderType=");
			sb.append(folderType);
		}
		
		List<EZFolder> folders=new  ArrayList<EZFolder>();
		String result=ezUtil.doHttp(sb.toString(), false);
		sb.delete(0, sb.length());
		if(result==null)
		{
			return folders;
		}
		// Writes the raw reply to standard output before parsing.
		System.out.println(result);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZFolderHandler handler=new EZFolderHandler(folders);
			reader.setContentHandler(handler);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
			reader.parse(new InputSource(tInputStringStream));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return folders;

	}

	/**
	 * Returns null when the request fails, unlike shareFolders. The share branch sends
	 * folder.getName() unencoded, plus folderFlag and a timestamp. The pandora branch sends
	 * getEncodePath() and tells doHttp the URL is already processed.
	 */
	public List<EZFile> shareFiles(EZFolder folder,int showFilterType, int pageId, int pageNum,int folderFlag)
	{		
		StringBuffer mFilesUrl=new StringBuffer();
		boolean processed=false;
		if((!pandoraSupported)||isShare)
		{
			mFilesUrl.append(preProtocol);
			mFilesUrl.append(shareHost);	
			mFilesUrl.append("/client?command=GetFiles&folderDir=");
			mFilesUrl.append(folder.getName());
			mFilesUrl.append("&showFileType=");
			mFilesUrl.append(showFilterType);
			mFilesUrl.append("&pageId=");
			mFilesUrl.append(pageId);
			mFilesUrl.append("&pageNum=");
			mFilesUrl.append(pageNum);	
			mFilesUrl.append("&folderFlag=");
			mFilesUrl.append(folderFlag);
			mFilesUrl.append(getTimeParam());
		}else if(isPandora)
		{
			// An exception while building is swallowed, so whatever was appended so far is still
			// sent, with processed set to true.
			try {
				mFilesUrl.append(preProtocol);
				mFilesUrl.append(shareHost);	
				mFilesUrl.append("/pdclient.cgi?command=GetFiles&folderDir=");
				mFilesUrl.append(folder.getEncodePath());
				mFilesUrl.append("&showFileType=");
				mFilesUrl.append(showFilterType);
				mFilesUrl.append("&pageId=");
				mFilesUrl.append(pageId);
				mFilesUrl.append("&pageNum=");
				mFilesUrl.append(pageNum);	
			} catch (Exception e) {
			}				
			processed=true;
		}

		String rs=ezUtil.doHttp(mFilesUrl.toString(), processed);
		//empty string buffer 
		mFilesUrl.delete(0, mFilesUrl.length());
		if(rs==null)
			return null;
		return parserEZFile(rs);
	}

	/**
	 * Turns a share-style file URL into a direct path on the host. For example, folderflag=1,
	 * fdir=ABC and fname=x.mts give preProtocol, host, then "/private/avchd/bdmv/ABC/x.mts". A
	 * missing flag means 0, and an unknown flag adds no root directory. A non-numeric flag throws
	 * NumberFormatException, and a missing fdir or fname appends the text "null".
	 */
	public String   parseURL(String url)
	{
		Map<String, String> params=EZNetUtil.URLRequest(url);	
		StringBuffer  murl=new StringBuffer();
		murl.delete(0, murl.length());		
		String folderFlagParam=params.get("folderflag");

		String dirs="";
		int folderFlag=0;

		if(folderFlagParam!=null)
		{
			folderFlag=Integer.valueOf(folderFlagParam);
		}       
		switch (folderFlag) {
		case 0:
			dirs="/dcim/";
			break;
		case 1:
			dirs="/private/avchd/bdmv/";
			break;
		case 2:
			dirs="/mp_root/";
			break;
		default:
			break;
		}     
		murl.append(preProtocol);
		murl.append(shareHost);		
		murl.append(dirs);		
		String subDir=params.get("fdir");
		murl.append(subDir);
		murl.append("/");
		murl.append(params.get("fname"));

		return murl.toString();
	}

	/**
	 * Returns an unconnected connection with a 5 s connect timeout; the caller sets any further
	 * options and connects.
	 */
	public HttpURLConnection DownloadConn(String url) throws Exception
	{
		URL murl=new URL(url);
		HttpURLConnection   mConnection = (HttpURLConnection) murl
		.openConnection();
		mConnection.setConnectTimeout(5*1000);
		return mConnection;
	}


	/**
	 * Both branches do the same thing, so type does not change the result. getInputStream connects
	 * and throws IOException on an error status.
	 */
	public InputStream shareDownload(String url,int type) throws IOException
	{
		URL murl=new URL(url);
		HttpURLConnection   mConnection = (HttpURLConnection) murl
		.openConnection();
		mConnection.setConnectTimeout(3*1000);
		// set config
		mConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
		
		if(type==1)
		{
			return mConnection.getInputStream();
		}
		return mConnection.getInputStream();
	}

	//将HTTP头信息中的Range 设置为bytes=x-y格式。对服务器端的文件进行分段下载。(可用于断点续传)
	//resume from the given offset.
	public synchronized  InputStream shareGetDownload(String url,long offset) throws IOException
	{
		URL murl=new URL(url);
		HttpURLConnection   mConnection = (HttpURLConnection) murl
		.openConnection();
		mConnection.setConnectTimeout(3*1000);
		// Asks for the bytes from offset to the end of the file. For example, offset 1000 sends
		// "bytes=1000-".
		mConnection.setRequestProperty("RANGE", "bytes="+offset+"-");
		
		
		// getResponseCode connects first so that 404 becomes FileNotFoundException. Other error
		// codes surface as an IOException from getInputStream. The lock covers only the setup;
		// reading the stream happens after return.
		int code=mConnection.getResponseCode();
		if(code==404)
		{
			throw new FileNotFoundException();
		}
		return mConnection.getInputStream();
	}

	/**
	 * Each call builds its own client and connection manager, shut down when the returned stream is
	 * closed. It returns null, with the manager shut down, for any status other than 200 or 206,
	 * including a failed range request.
	 */
	public synchronized  InputStream sharePostDownload(String url, long offset) throws ClientProtocolException,IOException
	{
		// These timeouts are 60 s each, and the request body and header elements are encoded as
		// GBK.
		HttpParams params = new BasicHttpParams();
		params.setParameter("http.connection.timeout",60000);
		params.setParameter("http.socket.timeout",60000);
		params.setParameter("http.protocol.element-charset","GBK");
		params.setParameter("http.protocol.content-charset","GBK");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(cm,params);

		int s=url.lastIndexOf('?');
		String postUrl=url.substring(0, s);

		HttpPost hPost = new HttpPost(postUrl);

		String	postBody=url.substring(s+1,url.length());

		StringEntity entity = new StringEntity(postBody,"GBK");

		hPost.setEntity(entity);

		String headRange="bytes="+offset+"-";

		hPost.addHeader("Range",headRange);

		HttpResponse httpResponse = httpClient.execute(hPost);

		int statusCode = httpResponse.getStatusLine().getStatusCode();	
		if(statusCode == 200 || statusCode ==206)
		{
			// The wrapper shuts the connection manager down even if closing the body throws, so
			// the caller must close this stream to free the connection.
			InputStream responseStream = new java.io.FilterInputStream(httpResponse.getEntity().getContent())
			{
				@Override
				public void close() throws IOException
				{
					try
					{
						super.close();
					}
					finally
					{
						cm.shutdown();
					}
				}
			};
			return responseStream;
		}
		else
		{
			cm.shutdown();
			return null;
		}
	}

	/**
	 * Sends to its own fixed host rather than shareHost. Returns true only when the first parsed
	 * action has a pushStatus above 0. It returns false for a failed request, a reply with no
	 * actions, or a status of 0 or below.
	 */
	public boolean sharePush(boolean isSupportTimeStamp)
	{
		List<EZAction> actions=new ArrayList<EZAction>();
		StringBuilder sb=new StringBuilder("http://ezshare.card/client?command=push&pushAction=");
		if(isSupportTimeStamp)
			sb.append("1");
		else
			sb.append("0");
		String result=null;
		if((result=ezUtil.doHttp(sb.toString(), false))==null)
		{
			return false;
		}		

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZActionHandler handler=new EZActionHandler(actions);
			reader.setContentHandler(handler);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
			reader.parse(new InputSource(tInputStringStream));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		if(actions.size()<1)
			return false;

		if(0>=actions.get(0).pushStatus().intValue())
			return false;
		return true;
	}

	/**
	 * Returns null when the request fails; otherwise it returns an EZUtil filled as far as the
	 * parse got. The pandora branch asks for filetype 0, and neither branch adds a timestamp.
	 */
	public EZUtil shareMaxTime()
	{	
		StringBuffer sb=new StringBuffer();
		sb.delete(0, sb.length()); 
		
		if((!pandoraSupported)||isShare)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/client?command=maxtime");
		} else if(isPandora)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=maxtime&filetype=0");
		}    

		String result=null;
		if((result=ezUtil.doHttp(sb.toString(), false))==null)
		{
			return null;
		}
		EZUtil util=new EZUtil();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZUtilHandler handler=new EZUtilHandler(util);
			reader.setContentHandler(handler);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
			reader.parse(new InputSource(tInputStringStream));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}		
		
		
		return util;
	}

	/**
	 * Passes ctime 0 and an empty row id, so no filename parameter is sent.
	 */
	public List<EZFile> shareAllFile(int allmask)

	{				
		return shareUpdate(allmask, 0, "");
	}

	/**
	 * Parameter names differ by style: fileType and ctime for share, filetype and filetime for
	 * pandora. Returns null when the request fails.
	 */
	public List<EZFile> shareUpdate(int allmask,long maxctime,String maxrowid)
	{		
		StringBuffer	sb=new StringBuffer();
		boolean processed=false;
		if((!pandoraSupported)||isShare)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/client?command=Getallfiles&fileType=");
			sb.append(allmask);
			sb.append("&ctime=");
			sb.append(maxctime);
		}else if(isPandora)
		{
			processed=true;
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=Getallfiles&filetype=");
			sb.append(allmask);
			sb.append("&filetime=");
			sb.append(maxctime);
		}

		// Only values longer than one character are sent, and they are sent unencoded. For
		// example, "" and "5" are left out, while "12" gives "&filename=12".
		if(maxrowid!=null&&maxrowid.length()>1)
		{
			sb.append("&filename=");
			sb.append(maxrowid);
		}
		if((!pandoraSupported)||isShare)
		{
			sb.append(getTimeParam());
		}

		String rs=ezUtil.doHttp(sb.toString(), processed);
		//empty string buffer 
		sb.delete(0, sb.length());
		if(rs==null)
			return null;

		return parserEZFile(rs);
	}

	/**
	 * Reads the text through a StringReader, so no byte conversion takes place, unlike the other
	 * parsers here. The handler gets the singleton and the current newVersion, so isShare or
	 * isPandora should have set it first. Parse errors are dropped, and the files collected so far
	 * are returned.
	 */
	public List<EZFile> parserEZFile(String result)
	{
		List<EZFile> files = new  ArrayList<EZFile>();
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZFileHandler handler = new EZFileHandler(files,instance,newVersion);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {
			e.getMessage();
		}
		return files;
	}

	/**
	 * Returns null when the request fails; otherwise it returns an EZUtil filled by EZUtilHandler
	 * as far as the parse got.
	 */
	public EZUtil shareVersion()

	{				
		StringBuffer sb=new StringBuffer();
		if((!pandoraSupported)||isShare)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/client?command=version");
		}else if(isPandora)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=version");			
		}    
		String result=null;
		if((result=ezUtil.doHttp(sb.toString(),false))==null)
		{
			return null;
		}		
		sb.delete(0, sb.length());
		EZUtil util=new EZUtil();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZUtilHandler handler=new EZUtilHandler(util);
			reader.setContentHandler(handler);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
			reader.parse(new InputSource(tInputStringStream));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}		
		return util;
	}

	/**
	 * All state changes happen under _writeLock. After a wifi change, it returns null while the
	 * use count is nonzero. If an old client exists, it is shut down and wifiChange is cleared.
	 * Each client handed out raises httpClientUseNum by one.
	 */
	public HttpClient getHttpClient()
	{
		synchronized(_writeLock)
		{
			if(wifiChange)
			{
				if(httpClientUseNum!=0)
					return null;
				if(httpClient!=null&&httpClient.getConnectionManager()!=null)
				{
					httpClient.getConnectionManager().shutdown();
					httpClient=null;
					wifiChange=false;
				}
			}
			if(httpClient==null)
			{
				// http parameter
				HttpParams mHttpParameter = new BasicHttpParams();
				// The client uses HTTP/1.1 with UTF-8 content and expect-continue; the timeouts
				// below are 3 s to connect and 60 s per socket read.
				HttpProtocolParams.setVersion(mHttpParameter, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(mHttpParameter,"UTF-8");
				HttpProtocolParams.setUseExpectContinue(mHttpParameter, true);
				//Connection Timeout 3s
				HttpConnectionParams.setConnectionTimeout(mHttpParameter, 3*1000);
				//Socket Timeout 60s
				HttpConnectionParams.setSoTimeout(mHttpParameter, 60*1000);	
			
				httpClient= new DefaultHttpClient(mHttpParameter);
			}
			httpClientUseNum++;
			return this.httpClient;
		}
		
		
		
	}
	/**
	 * Leaves httpClientUseNum and wifiChange unchanged; the next getHttpClient call builds a new
	 * client unless the wifiChange rule makes it return null first.
	 */
	public void shutdownHttpClient()
	{
		synchronized(_writeLock)
		{
			if(httpClient!=null)
			{
				httpClient.getConnectionManager().shutdown();
				httpClient=null;
			}
		}
	}

	/**
	 * Share-style setup: values are encoded with URLEncoder and a timestamp is added. Returns true
	 * as soon as the config request gets a reply.
	 */
	public boolean shareConfig(String ssid,String pass,int channel,String auth)
	{		
		StringBuffer sb=new StringBuffer();
		sb.append(preProtocol);
		sb.append(shareHost);
		sb.append("/config?client=1");				
		sb.append("&ssid=");
		sb.append(URLEncoder.encode(ssid));
		sb.append("&pass=");
		sb.append(URLEncoder.encode(pass));
		sb.append("&channel=");
		sb.append(channel);
		sb.append("&auth=");
		sb.append(URLEncoder.encode(auth));
		sb.append(getTimeParam());
		
		String configUrl=sb.toString();
		String rs=ezUtil.doHttp(configUrl, false);
		sb.delete(0, sb.length());
		if(rs==null)
			return false;
		//restart
		sb.append(preProtocol);
		sb.append(shareHost);
		sb.append("/config?reset=1");
		String resetUrl=sb.toString();
		// The reply to the reset request is not checked, since the device restarts after it.
		ezUtil.doHttp(resetUrl, false);
		sb.delete(0, sb.length());
		return true;
	}
	
	/**
	 * Pandora-style setup with a fixed pwtype of WPA2. mNetworkList must hold at least three
	 * entries. A shorter list, or a null value reaching dataReplace, throws; that is caught and
	 * false is returned. The reboot reply is not checked.
	 */
	public	boolean	shareConfig(	String	ssid,	String	pass,	int	channel,	String	auth,	int	repeaterSel,ArrayList<StationInfo> mNetworkList)
	{	
		try	
		{		
			StringBuffer sb=new StringBuffer();
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=sconfig&auth=");
			sb.append(this.dataReplace(auth));	
			sb.append("&ssid=");
			sb.append(this.dataReplace((ssid)));
			
			sb.append("&pwtype=WPA2&password=");
			sb.append(this.dataReplace((pass)));
			
			
			sb.append("&channel=");
			sb.append(channel);			
			sb.append("&repeater=");
			sb.append(repeaterSel);
			sb.append("&repeater_ap1=");
			sb.append(this.dataReplace(mNetworkList.get(0).getSSID()));
			
			sb.append("&repeater_pwd1=");
			sb.append(this.dataReplace(mNetworkList.get(0).getPassword()));

			sb.append("&repeater_ty1=");
			sb.append(mNetworkList.get(0).getType());
			
			sb.append("&repeater_ap2=");
			sb.append(this.dataReplace(mNetworkList.get(1).getSSID()));
			
			sb.append("&repeater_pwd2=");
			sb.append(this.dataReplace(mNetworkList.get(1).getPassword()));
			
			sb.append("&repeater_ty2=");
			sb.append(mNetworkList.get(1).getType());
			
			sb.append("&repeater_ap3=");
			sb.append(this.dataReplace(mNetworkList.get(2).getSSID()));
			
			sb.append("&repeater_pwd3=");
			sb.append(this.dataReplace(mNetworkList.get(2).getPassword()));
			
			sb.append("&repeater_ty3=");
			sb.append(mNetworkList.get(2).getType());
			
			String configUrl=sb.toString();
			String rs=ezUtil.doHttp(configUrl, false);
			sb.delete(0, sb.length());
			if(rs==null)
				return false;
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=reboot");
			String resetUrl=sb.toString();
			ezUtil.doHttp(resetUrl, false);
			sb.delete(0, sb.length());
			return true;
			}catch(Exception e)	
			{		
			e.printStackTrace();	
			return false;	
			}			
	}
	
	public String dataReplace(String value)
	{
		// "%" is replaced first so the percent signs added by later replacements are not escaped
		// again. For example, "a b&c" becomes "a%20b%26c" and "50%" becomes "50%25". A null value
		// throws NullPointerException.
		value = value.replace("%", "%25");	
		value = value.replace(" ", "%20");	
		value = value.replace("+", "%2B");	
		value = value.replace("#", "%23");
		value = value.replace("&", "%26");
		value = value.replace("=", "%3D");
		value = value.replace("^", "%5E");
		return value;
	}

	/**
	 * device is or not in repeat mode
	 * @return
	 */
	public	boolean		isRepeat()
	{
		// Makes a full deviceInfo request on each call; returns false when the request fails or
		// workmode is anything but 1.
		EZDevice mDevice=deviceInfo();
		if(null!=mDevice&&mDevice.getWorkmode()==1)
			return true;
		return false;
	}

	/**
	 * Returns null when the request fails; otherwise it returns an EZDevice filled by
	 * EZDeviceHandler as far as the parse got.
	 */
	public EZDevice deviceInfo()
	{
		StringBuffer	sb=new StringBuffer();
		if((!pandoraSupported)||isShare)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/config?client=1");
		}
		else if(isPandora)
		{
			sb.append(preProtocol);
			sb.append(shareHost);
			sb.append("/pdclient.cgi?command=gconfig");
		}	
		String result=ezUtil.doHttp(sb.toString(), false);
		sb.delete(0, sb.length());
		if(result==null)
			return null;

		EZDevice device=new EZDevice();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZDeviceHandler handler=new EZDeviceHandler(device);
			reader.setContentHandler(handler);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
			reader.parse(new InputSource(tInputStringStream));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}	
		return device;		
	}

	/**
	 * Returns an unconnected HEAD request with a 3 s connect timeout; the caller connects it and
	 * reads the headers.
	 */
	public	HttpURLConnection		shareHead(String	url) throws IOException
	{		
		URL murl=new	URL(url);
		HttpURLConnection mConnection	=(HttpURLConnection)	murl		.openConnection();
		//specifies that the requirement must meet
		mConnection.setRequestProperty("Content-type",	"application/x-java-serialized-object");
		mConnection.setRequestMethod("HEAD");
		mConnection.setConnectTimeout(3*1000);
		return	mConnection;	
	}
	
	/**
	 * Static cache of the device MAC, shared by every instance; deviceMac overwrites it after each
	 * query.
	 */
	public static String mac=null;
	/**
	 * Reuses the cached value only when wifichange2 is false and a MAC is stored. It does not
	 * clear wifichange2 itself, and it stores whatever getMac gives, which may be null if the
	 * reply lacked the field.
	 */
	public String deviceMac()
	{
		if((!wifichange2)&&mac!=null)
			return mac;
		
		StringBuffer	murl=new StringBuffer();
		murl.delete(0, murl.length());       
		if((!pandoraSupported)||isShare)
		{
			murl.append(preProtocol);
			murl.append(shareHost);
			murl.append("/client?command=devicemac");
		}
		else if(isPandora)
		{
			murl.append(preProtocol);
			murl.append(shareHost);
			murl.append("/pdclient.cgi?command=devicemac");
		}	
		String	result=ezUtil.doHttp(murl.toString(), false);
		murl.delete(0, murl.length());
		if(result==null)
			return null;
		EZDevice device=new EZDevice();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			disableExternalEntities(reader);
			EZDeviceHandler handler=new EZDeviceHandler(device);
			reader.setContentHandler(handler);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
			reader.parse(new InputSource(tInputStringStream));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}	
		mac=device.getMac();
		return mac;
	} 
	
	/**
	 * Uses the pandora path only when pandoraSupported and isPandora are both true; every other
	 * case, including no probe yet, uses "/logout". The reply is ignored and the method always
	 * returns true.
	 */
	public boolean shareLogout()
	{
		StringBuffer murl=new StringBuffer();
		if(pandoraSupported&&isPandora){

			murl.append(preProtocol);
			murl.append(shareHost);
			murl.append("/pdclient.cgi?command=logout");
		}
		else{

			murl.append(preProtocol);
			murl.append(shareHost);
			murl.append("/logout");
			
		}
		ezUtil.doHttp(murl.toString(), false);
		murl.delete(0, murl.length());	
		return true;
	}
	
	/**
	 * http://192.168.4.1/pdclient.cgi?command=getcardmode
	 * @return
	 */
	public boolean isCardTab()
	{
		// Always uses the pandora-style URL and clears wifichange2. Returns false only when the
		// reply contains mode USB, compared case-insensitively; a failed request gives true.
		StringBuffer	murl=new StringBuffer();
		murl.append(preProtocol);
		murl.append(shareHost);
		murl.append("/pdclient.cgi?command=getcardmode");
		
		
		String	result=ezUtil.doHttp(murl.toString(), false);
		murl.delete(0, murl.length());
		wifichange2=false;
		if(result==null)
			return true;
		if(result.toLowerCase().indexOf("<mode>USB</mode>".toLowerCase())<0)
		{
			return true;
		}
		return false;		
	}
	
	/**
	 * http://192.168.4.1/pdclient.cgi?command=setcardmode
	 * @return
	 */
	public boolean cardSwitch(boolean isCardTab)
	{
		
		// false maps to "sd" and true to "usb". The method returns true whenever the device sends
		// any reply.
		String mode="";
		if(!isCardTab)
		{
			mode="sd";			
		}
		else mode="usb";
		
		StringBuffer	murl=new StringBuffer();
		murl.append(preProtocol);
		murl.append(shareHost);
		murl.append("/pdclient.cgi?command=setcardmode&mode=");
		murl.append(mode);		
		String	result=ezUtil.doHttp(murl.toString(), false);
		murl.delete(0, murl.length());
		if(result==null)
			return false;	
		return true;	
	}
	
	public String otherRequest(String url)
	{
		// Sends the given URL as-is and returns the raw reply, or null on failure.
		return ezUtil.doHttp(url, false);
	}
	
	/**
	 *  exist file or dir 
	 */
	public boolean isExist(String url)
	{
		// Treats any non-null reply from doHttp as proof the target exists; the reply body is not
		// inspected.
		if(url==null)
		{
			return false;
		}
		if(ezUtil.doHttp(url, false)==null)
		{
			return false;			
		}		
		return true;
	}
	
	/**
	 * Unpacks a DOS/FAT style timestamp: the high 16 bits are the date and the low 16 bits are the
	 * time. For example, fatTime 0x4A216000 gives date 0x4A21, which is year 37+1980=2017, month 1
	 * and day 1, and time 0x6000, which is hour 12, minute 0 and second 0. The result is
	 * "2017:01:01  12:00:00".
	 */
	public String getDate(long fatTime)
	{
		int d=(int)((fatTime>>16)&0xffff);
		int t=(int)((fatTime)&0xffff);
		StringBuilder sb=new StringBuilder();
		
		String year=String.valueOf(((0xfe00&d)>>9)+1980);//得出年
		sb.append(year);
		sb.append(":");
		int  month = (0x1e0&d)>>5;//得出月
		sb.append(getDateFormat(month));
		int  day= 0x1f&d;//得出日
		sb.append(":");
		sb.append(getDateFormat(day));
		sb.append("  ");

		int  hour=(0xf800&t)>>11;//时
		sb.append(getDateFormat(hour));
		sb.append(":");
		int  minute=(0x7e0&t)>>5;//分
		sb.append(getDateFormat(minute));
		sb.append(":");
		// The stored value counts 2-second units, so raw 0 to 29 gives 0 to 58 seconds; raw 15,
		// for example, gives "30".
		int  second=(0x1f&t)*2;//秒
		sb.append(getDateFormat(second));
		

		return sb.toString();
	}
	
	private String getDateFormat(int value)
	{
		// Pads single digits with one zero, so 5 gives "05"; values of 10 and up are unchanged.
		String num=String.valueOf(value);
		if(value<10)
		{
			num="0"+num;
		}
		return num;
	}
	
	/**
	 * is share by pandora
	 * @return
	 */
	public int getCardType()
	{
		// Returns 0 for the share style (pandoraSupported false or isShare true), and 1 when
		// pandora is supported and isPandora is set. It returns -1 when pandora is supported but
		// neither flag is set.
		if(pandoraSupported&&(!isShare))
		{
			if(isPandora)
			{
				return 1;
			}
		}else{
			return 0;
		}
		return -1;
	}
	
	/**
	 * Matched as uppercase suffixes with no dot, so "IMG.cr2" matches CR2, and any name ending in
	 * these letters matches too. PNG, TIF, TIFF and BMP are included.
	 */
	private String[] RAW_File_Class={"RAW","CRW","DCR","MRW","ORF","RAF","X3F","NEF","KDC","PTX","PEF","CR2","TIF","MOS","K25","MEF","MPO","SRF","SR2","DNG","ARW","RW2","BAY","DCS","DRF","NRW","RWL","SRW","3FR","PNG","TIFF","BMP"};
	/**
	 * 	text can raw thumb
	 * @param fileName
	 * @return
	 */
	public boolean isRAW(String fileName)
	{		
		// A null name is never a match.
		if(fileName==null)
			return false;
		for(int i=0;i<RAW_File_Class.length;i++)
		{
			if(fileName.toUpperCase().endsWith(RAW_File_Class[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Matched the same way as the RAW list: an uppercase suffix without the dot, so "clip.mp4"
	 * matches MP4.
	 */
	private String[] VIDEO_Class={"AVI","MOV","MP4","MPG","MTS","ASF","3GP"};
	/**
	 * 	whether the file is a video
	 * @param fileName
	 * @return
	 */
	public boolean isVideo(String fileName)
	{		
		if(fileName==null)
			return false;
		for(int i=0;i<VIDEO_Class.length;i++)
		{
			if(fileName.toUpperCase().endsWith(VIDEO_Class[i]))
				return true;
		}
		return false;
	}
	
	public boolean isShare()
	{
		// The cache is used only when a flag is already set; with wifichange2 false and neither
		// flag set, the device is probed again.
		if(!wifichange2)
		{
			if(isShare||isPandora)
				return true;
		}
		StringBuffer	murl=new StringBuffer();
		murl.delete(0, murl.length());   
		{
			murl.append(preProtocol);
			murl.append(shareHost);
			murl.append("/client?command=devicemac");
		}
	
		// Always probes the share-style devicemac path, whatever the current flags, and clears
		// wifichange2 before looking at the result.
		String	result=ezUtil.doHttp(murl.toString(), false);
		murl.delete(0, murl.length());
		wifichange2=false;
		if(result!=null)
		{
			// Any reply sets newVersion false, even one without "mac"; the isPandora probe below
			// may set it again.
			newVersion=false;
			if(result.indexOf("mac")>=0)
			{
				isShare=true;	
				isPandora=false;
				return true;
			}
		}		
		isShare=false;
		if(!pandoraSupported)
			return false;
		// Calls the probe method of the same name; this method, not the probe, sets the isPandora
		// field.
		if(isPandora())
		{
			isPandora=true;
			isShare=false;
			return true;
		}
		isPandora=false;
		return false;
	}
	
	public boolean isPandora()
	{
		StringBuffer	murl=new StringBuffer();
		murl.append(preProtocol);
		murl.append(shareHost);
		murl.append("/pdclient.cgi");
		// Any non-null reply counts as a pandora device. A version above 0 sets newVersion true,
		// and anything else sets it false. If parsing throws, newVersion is left unchanged but
		// true is still returned.
		String	result=ezUtil.doHttp(murl.toString(), false);
		murl.delete(0, murl.length());
		wifichange2=false;
		if(result!=null)
		{
			//xml parser version 
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				PandoraVersionrHandler versionHandler=new PandoraVersionrHandler();
				SAXParser saxParser = factory.newSAXParser();
				XMLReader reader = saxParser.getXMLReader();
				disableExternalEntities(reader);
				reader.setContentHandler(versionHandler);
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
				reader.parse(new InputSource(tInputStringStream));
				if((versionHandler.version>0))
				{
					newVersion=true;	
				}else
				{
					newVersion=false;
				}
			} catch (Exception e) {
			}
			
			return true;
		}		
		return false;	
	}
	
	public boolean isNewVersion()
	{
		return newVersion;
	}
	
	private String getTimeParam()
	{
		// Adds the current epoch time in milliseconds, so each share-style request URL carries a
		// different time value.
		Date d=new Date();
		return "&time="+String.valueOf(d.getTime());
	}

}
