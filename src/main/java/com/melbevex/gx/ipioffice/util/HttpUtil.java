/*
 * Sends HTTP requests for the app and hands back response bodies as strings, logging or dropping
 * caught failures so callers get null, an empty string or false instead of an exception. The GET
 * and form post use the Apache HttpClient, each building its own DefaultHttpClient and shutting it
 * down afterwards. The XML, JSON, image and token posts use HttpURLConnection: they write a body,
 * read the reply line by line, and release the connection and readers in finally. The two
 * token-header XML posts share the static loginDone and loginSuccess flags with the login flow
 * started by MainActivity.requestToken: they clear both flags, poll until loginDone turns true,
 * then resend with the token held by MainApplication.
 */
package com.melbevex.gx.ipioffice.util;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.activity.MainActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Every member except postForm is static, so getInstance and the handler field are only needed to
 * reach postForm.
 */
public class HttpUtil {
	/**
	 * Shared instance
	 */
	public static HttpUtil handler; 

	/**
	 * boolean to check it the login is succeessful
	 */
	public static volatile boolean loginSuccess;
	
	/**
	 * boolean to check if the login is done
	 */
	public static volatile boolean loginDone;
	
	/**
	 * Returns the shared instance, creating it on first use
	 * @return the shared instance
	 */
	public static HttpUtil getInstance(){
		if(handler == null){
			handler = new HttpUtil();
		}
		return handler;
	}
	
	/**
	 * Returns the body decoded as UTF-8 only when the status is exactly 200. A malformed URI, any
	 * other status such as 404 or 302, or a protocol or IO error all give null.
	 */
	public static String get(String edmDownloadUrl) {
		URI uri = null;
		try {
			uri = new URI(edmDownloadUrl);
		} catch (URISyntaxException e) {
			Logger.error("HttpUtil", "URISyntaxException:" + e);
			return null;
		}
			
		HttpGet get = new HttpGet(uri);
		// A new client is made for every call, and the shutdown in finally releases its
		// connections whether execute returned or threw.
		HttpClient client = new DefaultHttpClient();
		HttpResponse res;
		String strResult = null;  
		try {
			res = client.execute(get);
		
			if (res.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(res.getEntity(),"UTF-8");  
			}
		} catch (ClientProtocolException e) {
			Logger.error("HttpUtil", "ClientProtocolException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}

	public static String uploadImage(String edmUploadUrl, String strPictureFilePath) {
		BufferedReader reader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;
		
		HttpURLConnection conn = null;
		byte[] bytesPic = null;
		String edmRet = "";
		try {
			// The picture is decoded scaled to the 768 by 1024 bounds, turned into bytes with the
			// argument 200, and those raw bytes become the whole request body.
			Bitmap bitmapTemp = BitmapUtils.decodeScaledBitmap(strPictureFilePath, 768, 1024);
			bytesPic = BitmapUtils.compressToBytes(bitmapTemp, 200);
			// The bitmap is recycled as soon as its bytes are taken, because only bytesPic is used
			// after this point.
			bitmapTemp.recycle();

			URL url = new URL(edmUploadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "multipart/form-data");
			conn.setDoOutput(true);  
			conn.setUseCaches(false);

	        OutputStream outStream = conn.getOutputStream();
	        outStream.write(bytesPic);
	        outStream.flush();
	        outStream.close();
	        
	        // 获取响应   
	        inputStream = conn.getInputStream();
	        streamReader = new InputStreamReader(inputStream,"utf-8");
	        reader = new BufferedReader(streamReader);
	        String line = "";
	        // readLine drops line terminators, so a reply of the lines "a" and "b" comes back as
	        // "ab". If reading fails partway, whatever was already appended is returned.
	        while ((line = reader.readLine()) != null) {
	        	edmRet += line;
	        }
		} catch (FileNotFoundException e) {
			// HttpURLConnection throws from getInputStream when the status is an error, with
			// FileNotFoundException for 404. The error body is therefore never read, and the
			// method returns the empty string.
			Logger.error("HttpUtil", "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} catch (Exception e) {
			Logger.error("HttpUtil", "Exception:" + e);
		} finally {
			// The connection is disconnected first. Then the three readers are closed one by one,
			// each in its own try, so a close that throws does not skip the remaining ones.
			if (conn != null)
				conn.disconnect();
			
    		if(reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(streamReader != null){
    			try {
    				streamReader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(inputStream != null){
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
		}
		
		return edmRet;
	}
	
	/**
	 * Posts UTF-8 XML with the token in the net-disk-token header. Being static synchronized, this
	 * method and postXmlWithTokenRelogin share the class lock, so only one of them runs at a time
	 * across all threads. A thread waiting for a new login keeps that lock for the whole wait.
	 */
	public static synchronized String postXmlWithTokenResultCheck(String url, String xmlContent, String token, MainApplication application) {
        BufferedReader reader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;
		
		HttpURLConnection conn = null;
		byte[] bytesXml = null;
		String edmRet = "";
		try {
			// The body is encoded to bytes before the connection opens, so an encoding failure
			// ends the call before any request is sent.
			bytesXml = xmlContent.getBytes("utf-8");

			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.addRequestProperty("net-disk-token", token);
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/xml");
			conn.setDoOutput(true);
			conn.setUseCaches(false);

	        OutputStream outStream = conn.getOutputStream();
	        outStream.write(bytesXml);
	        outStream.flush();
	        outStream.close();

	        // 获取响应   
	        inputStream = conn.getInputStream();
	        streamReader = new InputStreamReader(inputStream,"utf-8");
	        reader = new BufferedReader(streamReader);
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	        	edmRet += line;
	        }
	        // Only a non-blank reply is parsed. A reply that is not JSON makes parseObject throw,
	        // which lands in the generic catch, and the raw reply text is returned unchanged.
	        if (OfficeTextUtil.isNotBlank(edmRet)) {
	        	JSONObject json = JSON.parseObject(edmRet);
	        	String resultCode = json.getString("resultCode");
	        	 // Here rejection is signalled by the key resultCode with the value "400".
	        	 // postXmlWithTokenRelogin instead checks the key code for "399".
	        	 if (OfficeTextUtil.isNotBlank(resultCode) && "400".equals(resultCode)) {
	        		 // token rejected: ask for a new login, wait for it, then retry with the new token
	        		 loginDone = false;
 					 loginSuccess = false;
 					 MainActivity.requestToken();
 					 // The loop checks loginDone every 500 ms and has no limit. It therefore
 					 // depends on the login flow setting loginDone from another thread, and
 					 // volatile makes that write visible here.
 					 while (!loginDone) {
 						 Thread.sleep(500);
 					 }
 					 // After a successful login the request is resent with the SSO token just
 					 // obtained. A failed login turns the result into the empty string rather than
 					 // the rejection reply.
 					 if (loginSuccess) {
						// Calling this synchronized method from inside another one works because
						// the class lock is reentrant and is already held by this thread.
						edmRet = postXmlWithTokenRelogin(url, xmlContent, application.getSSOToken(), application);
 					 } else {
 						edmRet = "";
 					 }
	        	 }
	        }
		} catch (FileNotFoundException e) {
			Logger.error("HttpUtil", "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} catch (Exception e) {
			Logger.error("HttpUtil", "Exception:" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
			
    		if(reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "IOException:" + e);
    			}
    		}
    		
    		if(streamReader != null){
    			try {
    				streamReader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(inputStream != null){
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
		}
		
		return edmRet;
	}
	
	/**
	 * Builds the same request as postXmlWithTokenResultCheck but treats the key code with value
	 * "399" as rejection. It retries by calling itself, so each further "399" reply starts another
	 * login round before the next attempt.
	 */
	public static synchronized String postXmlWithTokenRelogin(String url, String xmlContent, String token, MainApplication application) {
        BufferedReader reader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;
		
		HttpURLConnection conn = null;
		byte[] bytesXml = null;
		String edmRet = "";
		try {
			bytesXml = xmlContent.getBytes("utf-8");

			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.addRequestProperty("net-disk-token", token);
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/xml");
			conn.setDoOutput(true);
			conn.setUseCaches(false);

	        OutputStream outStream = conn.getOutputStream();
	        outStream.write(bytesXml);
	        outStream.flush();
	        outStream.close();

	        // 获取响应   
	        inputStream = conn.getInputStream();
	        streamReader = new InputStreamReader(inputStream,"utf-8");
	        reader = new BufferedReader(streamReader);
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	        	edmRet += line;
	        }
	        if (OfficeTextUtil.isNotBlank(edmRet)) {
	        	JSONObject json = JSON.parseObject(edmRet);
	        	String code = json.getString("code");
	        	 // An absent code key gives null from getString, which isNotBlank rejects, so
	        	 // ordinary replies are returned as read.
	        	 if (OfficeTextUtil.isNotBlank(code) && "399".equals(code)) {
	        		 // token rejected: ask for a new login, wait for it, then retry with the new token
	        		 loginDone = false;
 					 loginSuccess = false;
 					 MainActivity.requestToken();
 					 while (!loginDone) {
 						 Thread.sleep(500);
 					 }
 					 if (loginSuccess) {
						edmRet = postXmlWithTokenRelogin(url, xmlContent, application.getSSOToken(), application);
 					 } else {
 						edmRet = "";
 					 }
	        	 }
	        }
		} catch (FileNotFoundException e) {
			Logger.error("HttpUtil", "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} catch (Exception e) {
			Logger.error("HttpUtil", "Exception:" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
			
    		if(reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "IOException:" + e);
    			}
    		}
    		
    		if(streamReader != null){
    			try {
    				streamReader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(inputStream != null){
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
		}
		
		return edmRet;
	}
	
	/**
	 * Plain XML post with no token header and no inspection of the reply. It returns the joined
	 * reply lines, or the empty string when the request fails before anything is read.
	 */
	public static String postXml(String url, String xmlContent) {
        BufferedReader reader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;
		
		HttpURLConnection conn = null;
		byte[] bytesXml = null;
		String edmRet = "";
		try {
			bytesXml = xmlContent.getBytes("utf-8");

			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			// The connect timeout is 90 s here as in the token posts, three times the 30 s read
			// timeout.
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/xml");
			conn.setDoOutput(true);
			conn.setUseCaches(false);

	        OutputStream outStream = conn.getOutputStream();
	        outStream.write(bytesXml);
	        outStream.flush();
	        outStream.close();
	        
	        // 获取响应   
	        inputStream = conn.getInputStream();
	        streamReader = new InputStreamReader(inputStream,"utf-8");
	        reader = new BufferedReader(streamReader);
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	        	edmRet += line;
	        }
		} catch (FileNotFoundException e) {
			Logger.error("HttpUtil", "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} catch (Exception e) {
			Logger.error("HttpUtil", "Exception:" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
			
    		if(reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "IOException:" + e);
    			}
    		}
    		
    		if(streamReader != null){
    			try {
    				streamReader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(inputStream != null){
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
		}
		
		return edmRet;
	}
	
	/**
	 * Requests a Baidu OAuth token and returns the raw response body
	 */
	public static String fetchBaiduAccessToken() {
		// Sends a bodiless POST to a fixed OAuth token endpoint, with the client-credentials grant
		// parameters carried in the query string. doOutput is set but no output stream is opened,
		// so the request goes out when getInputStream is called.
		BufferedReader reader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;
		
		HttpURLConnection conn = null;
		String edmRet = "";
		try {
			URL realUrl = new URL("https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET");
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			// This header is sent with no body behind it. Whatever the reply contains is returned
			// raw, without being parsed here.
			conn.setRequestProperty("content-type", "text/json");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
	        
	        // 获取响应   
	        inputStream = conn.getInputStream();
	        streamReader = new InputStreamReader(inputStream,"utf-8");
	        reader = new BufferedReader(streamReader);
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	        	edmRet += line;
	        }
		} catch (FileNotFoundException e) {
			Logger.error("HttpUtil", "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} catch (Exception e) {
			Logger.error("HttpUtil", "Exception:" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
    		
    		if(reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "IOException:" + e);
    			}
    		}
    		
    		if(streamReader != null){
    			try {
    				streamReader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(inputStream != null){
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
		}
		
		return edmRet;
	}
	
	/**
	 * Posts UTF-8 JSON and returns the joined reply lines, or the empty string on failure,
	 * following the same flow as postXml.
	 */
	public static String postJson(String url, String jsonContent) {
        BufferedReader reader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;
		
		HttpURLConnection conn = null;
		byte[] bytesJson = null;
		String edmRet = "";
		try {
			bytesJson = jsonContent.getBytes("utf-8");

			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json");
			// The length is taken from the encoded bytes, not the string. For example, "é" is one
			// char but two UTF-8 bytes, so {"a":"é"} declares 10 rather than 9.
			conn.setRequestProperty("content-length", bytesJson.length + "");
			conn.setDoOutput(true);
			conn.setUseCaches(false);

	        // The body must be written before getInputStream is called, since the response can
	        // only be read after the request body has been sent.
	        OutputStream outStream = conn.getOutputStream();
	        outStream.write(bytesJson);
	        outStream.flush();
	        outStream.close();
	        
	        // 获取响应   
	        inputStream = conn.getInputStream();
	        streamReader = new InputStreamReader(inputStream,"utf-8");
	        reader = new BufferedReader(streamReader);
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	        	edmRet += line;
	        }
		} catch (FileNotFoundException e) {
			Logger.error("HttpUtil", "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error("HttpUtil", "IOException:" + e);
		} catch (Exception e) {
			Logger.error("HttpUtil", "Exception:" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
			
    		if(reader != null) {
    			try {
    				reader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "IOException:" + e);
    			}
    		}
    		
    		if(streamReader != null){
    			try {
    				streamReader.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
    		
    		if(inputStream != null){
    			try {
    				inputStream.close();
    			} catch (Exception e) {
    				Logger.error("HttpUtil", "Exception:" + e);
    			}
    		}
		}
		
		return edmRet;
	}
	
	/**
	 * Posts a single form parameter; true when the server answers 200 with body "1"
	 */
	public boolean postForm(String url, String key, String value) {
		// The single pair is form-encoded by UrlEncodedFormEntity using its default charset,
		// because no charset argument is given.
		HttpPost post = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair(key, value));
		HttpClient client = new DefaultHttpClient();
		try {
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse res = client.execute(post);
			// Success needs both status 200 and a body exactly equal to "1". A body of "1\n", " 1"
			// or "true" gives false, as does any other status.
			if (res.getStatusLine().getStatusCode() == 200
					&& EntityUtils.toString(res.getEntity(), "UTF-8").equals("1")) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			// Any exception, including one from building the entity, is dropped without logging.
			// The client is still shut down, and the method falls through to return false.
			client.getConnectionManager().shutdown();
		}
		return false;
	}
}
