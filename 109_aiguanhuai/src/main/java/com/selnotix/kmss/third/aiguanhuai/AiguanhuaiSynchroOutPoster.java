/*
 * Sends signed form POSTs to a remote HTTP endpoint and parses the reply as JSON. Each postData
 * call builds four form fields through getPostDatas: the stored unique flag, an expiry time, an
 * HMAC-SHA256 hex signature over the flag followed by that expiry, and the URL-encoded JSON
 * payload. The flag and key are plain fields set by the constructor or setters and are read on
 * every request, so they must hold their final values before posting.
 */
package com.selnotix.kmss.third.aiguanhuai;

import com.selnotix.kmss.third.aiguanhuai.util.AiguanhuaiUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.util.encoders.Hex;

public class AiguanhuaiSynchroOutPoster {
	private static final Log logger = LogFactory.getLog(AiguanhuaiSynchroOutPoster.class);
	
	public String uniqueFlag;
	public String hmacKey;
	
	public String getHmacKey() {
		return hmacKey;
	}
	public void setHmacKey(String hmacKey) {
		this.hmacKey = hmacKey;
	}
	public String getUniqueFlag() {
		return uniqueFlag;
	}
	public void setUniqueFlag(String uniqueFlag) {
		this.uniqueFlag = uniqueFlag;
	}
	
	public AiguanhuaiSynchroOutPoster(String uniqueFlag,String hmacKey) {
		this.uniqueFlag = uniqueFlag;
		this.hmacKey = hmacKey;
	}
	
	/**
	 * Only a 200 status has its body read. Any other status leaves the buffer empty, so an empty
	 * string is passed to JSONObject.fromObject. The connection is released in the finally block
	 * even when executeMethod throws.
	 */
	public JSONObject postData(String url,JSONObject jsonData) throws Exception{
		String result = "";
		HttpClient httpClient = new HttpClient();
		PostMethod postMethod = new PostMethod(url);
		try {
		
		List list = this.getPostDatas(jsonData);
		NameValuePair[] pairs = new NameValuePair[list.size()];
		pairs = this.getPostDatas(jsonData).toArray(pairs);
		
		postMethod.setRequestBody(pairs);
		
		// POST the message and receive a response from the remote server
		int statusCode = httpClient.executeMethod(postMethod);
		
		// Get the content of the response to a string
		StringBuffer contentBuffer = new StringBuffer();
		if (statusCode == 200) {
			InputStream in = postMethod.getResponseBodyAsStream();
			try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, postMethod.getResponseCharSet()));
			String inputLine = null;

			// Lines are appended without their line breaks, so the whole body becomes one string
			// for the JSON parser.
			while ((inputLine = reader.readLine()) != null) {
				contentBuffer.append(inputLine);
			}
			} finally {
				in.close();
			}
		}
		result = contentBuffer.toString();
		} finally {
			postMethod.releaseConnection();
		}
		logger.info(url+" result: "+ result);
		
		return JSONObject.fromObject(result);
	}
	public JSONObject postData(JSONObject jsonData) throws Exception{
		return postData(AiguanhuaiUtil.omsApi,jsonData);
	}
	
	private List<NameValuePair>  getPostDatas(JSONObject jsonData) throws Exception{
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new NameValuePair("unique_flag", uniqueFlag));
		long expiresTime = getExpiresTime();
		result.add(new NameValuePair("expires", String.valueOf(expiresTime)));
		result.add(new NameValuePair("signature",generateSignature(expiresTime)));
		// post_data is URL-encoded as UTF-8 before it goes into the form. The JSON text therefore
		// reaches the server in encoded form inside the form body.
		result.add(new NameValuePair("post_data",URLEncoder.encode(jsonData.toString(),"UTF-8")));
		return result;
	}
	
	// Expiry timestamp: now plus 3 seconds
	private static long getExpiresTime() {
        return new Date().getTime() + 3000;
    }
	
	private String generateSignature(long expires) {
		// String.valueOf turns a null flag into the text "null" instead of throwing. For example,
		// flag "abc" with expires 5000 signs the string "abc5000".
		String content = new StringBuilder(String.valueOf(uniqueFlag)).append(expires)	.toString();
        return encryptByHmac256(content, hmacKey);
    }
	
	private static String encryptByHmac256(String content, String encryptKey) {
        String result = "";
        try{
        	// Content and key are both read as UTF-8 bytes. The 32-byte MAC becomes a 64-character
        	// lowercase hex string. If any step throws, the stack trace is printed and the empty
        	// initial result is returned as the signature.
        	byte[] contentData = content.getBytes("UTF-8");
        	SecretKey secretKey = new SecretKeySpec(encryptKey.getBytes("UTF-8"), "HmacSHA256");
        	Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        	mac.init(secretKey);
        	byte[] encryptData = mac.doFinal(contentData);
        	result =  Hex.toHexString(encryptData);
        }catch(Exception e){
        	e.printStackTrace();
        }
        return result;
    }
	
}
