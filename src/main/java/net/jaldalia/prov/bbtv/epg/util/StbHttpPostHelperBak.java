/*
 * Sends form-encoded HTTP POSTs to a fixed set-top-box endpoint to log in and change channels.
 * httpPostLogin posts "getToken" and parses a reply of the form mac=...&md5_ip=.... It stores the
 * MD5 hex of a fixed prefix plus both values as the session token. SendChannel then posts that
 * token together with a channel number. doHttpPost opens and writes each request, and readResponse
 * collects the reply. Call httpPostLogin first, since until then the session is sent as an empty
 * string.
 */
package net.jaldalia.prov.bbtv.epg.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//STB remote HTTP Post 
public class StbHttpPostHelperBak {

	private static final String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";
	private static final String TAG = "epg"; 
	private static final String TARGET_URL = "http://192.168.192.2:3008/";
	/**
	 * Used in milliseconds for both the connect and read timeouts, so each wait gives up after 2
	 * seconds.
	 */
	private static final Integer CONNECTION_TIMEOUT = 2000;
	private String Mac_Addr;
	/**
	 * Empty until login, and empty again after a failed login, because getRemoteToken then returns
	 * "".
	 */
	private String RemoteToken = "";
	
	protected String getMac() {
		return this.Mac_Addr;
	}
	
	private void setMac(String mac) {
		this.Mac_Addr = mac;
	}
	
	//BUAT 8340B MAC_ADDRESS md5_ip MD5加密
	private String getRemoteToken() {
		String login_token = "";
		try {
			 //登入取 stb 資料 ( mac address and md5_ip address) 8340B + Mac_address + md5_ip
			String urlEncodedContent = "getToken";	
			HttpURLConnection urlConnection = doHttpPost(TARGET_URL,urlEncodedContent);		    
		    // The split must give at least two fields; a shorter reply throws
		    // ArrayIndexOutOfBoundsException, which the outer catch handles, leaving the token
		    // empty.
		    String[] token = readResponse(urlConnection).split("&");  
		    
		   
		    //mac_address
		    String stb_mac_addr = token[0].replace("mac=","");
		    // Stored before hashing, so the mac is kept even if building the token fails later.
		    setMac(stb_mac_addr);
		    
		    //md5_ip address
		    String ip_token =token[1].replace("md5_ip=", "");		    
		    // Joined with no separators, e.g. mac AA and ip token BB give "8340BAABB".
		    String input = "8340B" + stb_mac_addr + ip_token;
		    
		    //產生 MD5 字串      
 	    	 // Static getInstance method is called with hashing MD5     
	         
             try {
            	
                 // digest() method is called to calculate message digest of an input digest() return array of byte
 	    	    MessageDigest md = MessageDigest.getInstance("MD5");
	            byte[] messageDigest = md.digest(input.getBytes());       
	        	 // Convert byte array into signum representation 
	           BigInteger number = new BigInteger(1, messageDigest);        
	        	 // Convert message digest into hex value, 32 digits with leading zeros
	           login_token = String.format("%032x", number); 	               
           
            }catch (NoSuchAlgorithmException e){
                // The outer catch also catches this RuntimeException, so a missing MD5 algorithm
                // only yields an empty token.
                throw new RuntimeException(e);
            }
		} catch (Exception e) {           
	        System.err.println(e);        
	        e.printStackTrace();       
	    } 
	   return login_token;
	}
	
	public String httpPostLogin() {
		 RemoteToken = getRemoteToken();
		return RemoteToken;
	}
	/**
	 * Returns true only for HTTP 200 with a body that was read. Any other status is printed, and
	 * any exception, including a timeout, gives false.
	 */
	private boolean SendCommand(String urlEncodedContent) {
		boolean result = false;		
		String response = null;
	    try {	    	
	    	HttpURLConnection urlConnection = doHttpPost(TARGET_URL, urlEncodedContent);	    	
		    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {			  
				 response = readResponse(urlConnection);
				
				 // readResponse returns a string or throws, so this is true even for an empty
				 // body.
				 if(response!=null) result = true;								 
			}else  {
		        System.err.println("HTTP Status :" + urlConnection.getResponseCode() + "["
	            + urlConnection.getResponseMessage() + "]");       
		       
	    	}
		    urlConnection.disconnect();
		} catch (Exception e) {
	    	System.out.println("Problems encounterd.");     
	    	e.printStackTrace(); 
		}
	  return result;	
	}
	
	
	public boolean SendChannel(int channel_no) {
		
		// For example, token abc and channel 12 give Session=abc&SetChannel=12; a hex token and an
		// int need no URL encoding.
		String urlEncodedContent =  "Session=" +RemoteToken+ "&SetChannel=" + channel_no;
		return	SendCommand(urlEncodedContent);	
    }
	
	
	/**
	 * Returns the connection with the body already written and the stream closed; the caller reads
	 * the reply and disconnects. On IOException it closes whatever it opened and rethrows.
	 */
	protected HttpURLConnection doHttpPost(String targetUrl, String content) throws IOException {
		HttpURLConnection urlConnection = null;
		DataOutputStream dataOutputStream = null;
		try {
			URL url = new URL(targetUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", POST_CONTENT_TYPE);
			urlConnection.setRequestMethod("POST");

			// getOutputStream connects, so every request property must be set before this line.
			dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the content has to be ASCII.
			dataOutputStream.writeBytes(content);
			dataOutputStream.flush();
			dataOutputStream.close();
			return urlConnection;
		} catch (IOException e) {
			e.printStackTrace();
			if(dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (Throwable ignore) {					
				}
			}
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
			throw e;
		}
	}

	/**
	 * Reads the whole body and drops the line terminators, so a multi-line reply becomes one
	 * string; the finally block closes the reader whether or not the read succeeds.
	 */
	private String readResponse(HttpURLConnection urlConnection) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			StringBuilder response = new StringBuilder();
			String responeLine = "";
			while ((responeLine = reader.readLine()) != null) {
				response.append(responeLine);
			}
			return response.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (Throwable e) {					
				}
			}
		}
	}
}
