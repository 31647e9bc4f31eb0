/*
 * Fetches a login token from the set-top box over HTTP and sends channel-change commands to it.
 * execute() runs httpPostLogin on a worker thread, which posts "getToken", splits the reply into a
 * MAC and an md5_ip value and hashes them with a fixed prefix into a 32-digit hex MD5 token held
 * in mRemoteToken; onPostExecute then writes it to EpgSharedPreferences. sendChannel later reads
 * that stored token to build a Session/SetChannel form body. doHttpPost writes each request body
 * and readResponse collects the reply.
 */
package net.jaldalia.prov.bbtv.epg.extend.etc;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;

public class StbHttpPostAsyncTask extends AsyncTask {
    private static final String TAG = "epg";
    // The set-top box's address; the setting epg.stb.url points it elsewhere, e.g. at a stand-in.
    private static final String TARGET_URL = System.getProperty("epg.stb.url", "http://192.168.192.2:3008/");
    private static final String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private Context mContext;
	private EpgSharedPreferences mPref;
	/**
	 * Set from the mac= part of the token reply; stays null until a token fetch gets that far.
	 */
	private String Mac_Addr;
	protected String getMac() {
		return Mac_Addr;
	}
	private void setMac(String Mac_Addr) {
		this.Mac_Addr = Mac_Addr;
	}
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * empty when the fetch failed.
	 */
	private String mRemoteToken="";
	/**
	 * Milliseconds, used for both the connect and the read timeout of every POST.
	 */
	private int POST_CONTENT_TIMEOUT = 5000;
    
	public String getRemoteToken() {
		return mRemoteToken;
	}   
	public StbHttpPostAsyncTask(Context mContext)
	{
		this.mContext= mContext;
		mPref = new EpgSharedPreferences(mContext);
	}

	@Override
    protected Object doInBackground(Object... params) {
        httpPostLogin();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) 
    {
    	// Runs on the UI thread after doInBackground; an empty token is saved too, so a failed
    	// fetch leaves the preference empty.
    	mPref.saveRemoteTokenValue(mRemoteToken);
    }
    
    
	/** 
	* Send POST Token Request to the STB and build the login token
	 * @return login token, empty on failure
	*/ 
    private String getRemoteTokenFromStb()
	{
    	String login_token="";
    	try
    	{
		    String urlEncodedContent = "getToken";
		
	    	// send post command to stb, return content	    
	    	HttpURLConnection urlConnection=doHttpPost(TARGET_URL, urlEncodedContent);
	    	String response=readResponse(urlConnection);
	    	// get ethernet mac and md5_ip
		    String[] token=response.split("&");
		    // Expects a reply such as "mac=001122&md5_ip=abc": token[0] gives "001122" and
		    // token[1] gives "abc". A reply without "&" makes token[1] throw, which the outer
		    // catch turns into an empty token.
		    String stb_mac_addr=token[0].replace("mac=","");
		    setMac(stb_mac_addr);
		    String ip_token=token[1].replace("md5_ip=","");
		    // combine 8340B mac md5_ip construct the input 
		    String input = "8340B" + stb_mac_addr + ip_token;
	        // generate the checksum key
			MessageDigest m;
			try {
				// A missing MD5 provider is rethrown, then caught by the outer catch, so it also
				// yields an empty token.
				m = MessageDigest.getInstance("MD5");
		        byte[] messageDigest = m.digest(input.getBytes());
		        // Convert byte array into signum representation, as 32 hex digits with leading zeros
		        BigInteger number = new BigInteger(1, messageDigest);
		        // Signum 1 keeps the number non-negative and %032x pads with zeros, so a digest
		        // whose first byte is 0x0a gives a token starting "0a" and the length stays 32.
		        login_token = String.format("%032x", number);
		        
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
	    }
    	catch(Exception e)
	    {
	                // Any failure in connecting, reading or parsing ends here and login_token
	                // stays empty.
	                System.err.println(e); 
	                e.printStackTrace();
	    }				
		
	return login_token;
	}

	/***
	 * Request the login token from the STB
	 */
   public String httpPostLogin(){
	        
        // Runs synchronously on the calling thread and stores the result so onPostExecute can save
        // it.
        mRemoteToken=getRemoteTokenFromStb();
        
        return mRemoteToken;
    
   }
	
	

		/**
		 * Send POST Request to the STB
		 * Content-Type: application/x-www-form-urlencoded
		 * Session=xxxx&SetChannel=[1-250]
		 */ 
	    private boolean sendCommand(String urlEncodedContent)
	    {
	    	// Returns true only for HTTP 200 with a readable body; other statuses are logged with
	    	// their code and message.
	    	boolean result=false;
	    	try  {
		    	HttpURLConnection urlConnection=doHttpPost(TARGET_URL, urlEncodedContent);
		        if (urlConnection.getResponseCode() ==  urlConnection.HTTP_OK) {
		        	String response=readResponse(urlConnection);
		        	if (response!=null)
		        		result=true;
		        } 
		        else {
		            System.err.println("HTTP Status :" + urlConnection.getResponseCode()+"[" + urlConnection.getResponseMessage()+"]");
		            result=false;
		        }
		        urlConnection.disconnect();
	    	}
	    	catch(Exception e)
	    	{
				// Exceptions from connecting, writing or reading end here and leave the result
				// false.
				System.out.println("Problems encounterd." );
				e.printStackTrace();
	    	}
	        return result;
	    } 


  
   	/**
   	 * Send POST and Set to the Channel
   	 * @param channel_no
   	 * @return
   	 */
    public boolean sendChannel(int channel_no){    
        // Uses the token saved in preferences, not mRemoteToken; with token "abc" and channel 5
        // the body is "Session=abc&SetChannel=5". The POST runs on the calling thread, not through
        // execute().
        String urlEncodedContent="Session="+mPref.getRemoteTokenValue()+"&SetChannel="+channel_no;
	    return sendCommand(urlEncodedContent );
    }
	
	   /**
	    * The helper method to execute the HttpPost request
	    * @param targetURL
	    * @param urlEncodedContent to send to the targeted server
	    * @return
	    * @throws IOException
	    */
		protected HttpURLConnection doHttpPost(String targetURL, String urlEncodedContent) throws IOException
		   {
	        HttpURLConnection urlConnection=null;
	        DataOutputStream outputStream =null;
	      
	        
	        try
	        {
	            // No connection is made until getOutputStream below, so every property must be set
	            // before that call.
	            urlConnection = (HttpURLConnection) new URL(targetURL).openConnection();
	           
	            urlConnection.setReadTimeout(POST_CONTENT_TIMEOUT);
	            urlConnection.setConnectTimeout(POST_CONTENT_TIMEOUT);
	            urlConnection.setDoInput(true);
	            urlConnection.setDoOutput(true);
	            urlConnection.setRequestProperty("Content-Type", POST_CONTENT_TYPE );
	            urlConnection.setRequestMethod("POST");
	         
	            
	            outputStream=new DataOutputStream(urlConnection.getOutputStream());
                outputStream.writeBytes(urlEncodedContent);                        
                outputStream.flush();                
                // Closing the stream ends the request body; the connection stays open for the
                // caller, who reads the reply and disconnects.
                outputStream.close();
	            return  urlConnection;
	        }
	        catch(IOException e)
	        {
	            e.printStackTrace();
	            // On failure the stream and connection are released before the exception is
	            // rethrown, so callers get no connection to clean up.
	            if(outputStream!=null)
	            {
	                try
	                {
	                     outputStream.close();
	                }
	                catch(Throwable theException) { }
	            }
	            if(urlConnection!=null)
	                urlConnection.disconnect();
	            throw e;
	        }
	    }

    /**
     * Read the response from the server
     * @param urlConnection
     * @return
     * @throws IOException
     */
    private String readResponse(HttpURLConnection urlConnection) throws IOException
    {
    	
        BufferedReader responseReader = null;
        try
        {
        	try
        	{
        		// getInputStream throws for HTTP error statuses; the exception reaches the caller
        		// after the trace is printed.
        		responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        	}
        	catch(IOException e)
        	{
                e.printStackTrace();
                throw e;
        	}     
        	try
        	{
            	StringBuilder response = new StringBuilder();
    	        // Lines are appended without separators, so a reply of lines "a" and "b" becomes
    	        // "ab".
    	        for(String responeLine = null; (responeLine=responseReader.readLine())!=null;)
	                response.append(responeLine);
	            return response.toString();
        	}
        	catch(IOException e)
        	{
                e.printStackTrace();
                throw e;
        	}
        }
        finally
        {            
            // The reader is closed whether reading succeeded or threw; errors from closing are
            // ignored.
            if(responseReader!=null)
            {
                try
                {
                    responseReader.close();
                }
                catch (Throwable theException)
                { }
            }
       }
    }
    
	/**
	 * @param mRemoteToken the mRemoteToken to set
	 */
	public void setRemoteToken(String mRemoteToken) {
		this.mRemoteToken = mRemoteToken;
	}
}
