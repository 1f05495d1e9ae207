/*
 * Static URL helpers: extracting the host part, resolving it to an IP address, and
 * percent-encoding multi-byte characters.
 */
package com.landario.ouba.http;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class HttpHelper {

	/**
	 * 从url中截取主机名
	 */
	public static String getHostUrl(String url){
		int pBegin = url.indexOf('/');
		int pEnd = url.indexOf('/', pBegin + 2);
		if (pEnd == -1) {
			return url.substring(pBegin + 2);
		} else {
			return url.substring(pBegin + 2, pEnd);
		}
	}
	
	public static String getHostIp(String url){
		String strIp = "";
		try{
			InetAddress ia = InetAddress.getByName(HttpHelper.getHostUrl(url).split(":")[0]);
			strIp = ia.getHostAddress();
		}catch (UnknownHostException e){
			e.printStackTrace();
		}
		return strIp;
	}
	
	/**
	 * url编码，多字节字符按UTF-8编码
	 */
	public static String urlEncode(String inStr)throws UnsupportedEncodingException {
		inStr = inStr.replaceAll(" ", "%20");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < inStr.length(); i++) {
			char c = inStr.charAt(i);
			byte bs[] = String.valueOf(c).getBytes();
			// Characters that encode to one byte in the platform charset pass through unchanged;
			// only multi-byte characters become UTF-8 percent escapes.
			if(bs == null ||bs.length<=0){
				throw new UnsupportedEncodingException();
			}else if(bs.length==1){
				buf.append(c);
			}else{
			String temp = URLEncoder.encode(new String(bs), "UTF-8");
			buf.append(temp);
			}
		}
		return buf.toString();
	}
}
