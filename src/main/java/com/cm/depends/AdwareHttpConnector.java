/*
 * Downloads a URL's body as bytes and follows 301 and 302 redirects by hand. The static entry
 * point builds a fresh connector for each call, so the redirect counter starts at zero. It opens
 * the first connection with 60-second timeouts and passes it to reload. reload returns either that
 * same connection or the final one that reloadForward reaches. Only a 200 response has its body
 * read by readHTTPBuffer; any other code, a redirect loop or a chain that runs too long yields
 * null.
 */
package com.cm.depends;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AdwareHttpConnector {

	private static final int SOCKET_TIMEOUT = 60000;
	/**
	 * Counts the forwards already followed in the current redirect chain; reload resets it and
	 * reloadForward reads and raises it.
	 */
	private int mIterateCount = 0;
	
	static public byte[] GetHttpResult(String strUrlPara) throws Exception 
	{
		return new AdwareHttpConnector().GetHttpResult2(strUrlPara);
	}
	
	private byte[] GetHttpResult2(String strUrlPara) throws Exception
	{
		URL url = null;
		HttpURLConnection httpconn = null;
		HttpURLConnection httpFix = null;
		byte[] bufferRes = null;
		int nHTTPCode = 0;
		
		try {
			url = new URL(strUrlPara);		
			httpconn = (HttpURLConnection) url.openConnection();
			httpconn.setConnectTimeout(SOCKET_TIMEOUT);
			httpconn.setReadTimeout(SOCKET_TIMEOUT);
			
			if (httpconn != null) 
			{
				// When there is no redirect, this is the same object as httpconn, so both
				// disconnect calls in the finally block act on one connection.
				httpFix = (HttpURLConnection)reload(httpconn);
				if (httpFix != null) 
				{
					nHTTPCode = httpFix.getResponseCode();
					switch (nHTTPCode) 
					{
					case HttpURLConnection.HTTP_OK:
						bufferRes = readHTTPBuffer(httpFix.getInputStream());
						break;
					default:
						break;

					}
					
					Log.e("AdwareHttpConnector", Integer.toString(nHTTPCode));
				}
			}
		} finally {
			if (httpFix != null) {
				httpFix.disconnect();
			}
			
			if (httpconn != null) {
				httpconn.disconnect();
			}
		}
		
		return bufferRes;
	}
	
	
	private URLConnection reload(URLConnection uc) throws Exception 
	{
		HttpURLConnection huc = (HttpURLConnection)uc;
		mIterateCount = 0;
		int resCode = huc.getResponseCode();
		if (resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM) 
		{
			uc = reloadForward(huc);
		}

		return uc;
	}
	
	private URLConnection reloadForward(HttpURLConnection uc)
	{
		HttpURLConnection urlConnection = null;
		try 
		{
			// Each level disconnects the connection it was handed in its finally block, so only
			// the returned connection stays open.
			String sUrl = uc.getHeaderField("location");
			URL url = new URL(sUrl);
			urlConnection = (HttpURLConnection)url.openConnection();
			int resCode = urlConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM) 
			{
				String sNextUrl = urlConnection.getHeaderField("location");
				if (sUrl.equalsIgnoreCase(sNextUrl)) 
				{
					return null;
				} 
				else 
				{
					// The check runs before the increment, so recursion stops once the counter has
					// passed 20.
					if (mIterateCount > 20) 
					{
						// too many redirects
						return null;
					} else 
					{
						mIterateCount++;
						return reloadForward(urlConnection);
					}
				}
			} 
			else 
			{
				return urlConnection;
			}
		} 
		catch (Exception e) 
		{
		} 
		finally 
		{
			if (uc != null) 
			{
				uc.disconnect();
			}
		}
		
		return urlConnection;
	}
	
	private byte[] readHTTPBuffer(InputStream is) {
		try {
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            // Reads in 1024-byte chunks until end of stream; if a read throws, the partial data is
            // dropped and null is returned.
            while ((len = is.read(b)) != -1) {
                outs.write(b, 0, len);
            }
            
            return outs.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
