/*
 * Sends a form-encoded POST to the configured behavior analysis server and returns a JSON object
 * string that carries a boolean state. Each call reads the server base address and token from a
 * new BehaviorSettingConfig. It adds the token to the parameters, joins the path onto the base,
 * and parses the reply as JSON. Missing configuration, a refused connection or any other failure
 * inside the request comes back as state false with an error message instead of an exception.
 */
package com.selnotix.kmss.sys.profile.behavior.util;

import com.selnotix.kmss.sys.profile.behavior.model.BehaviorSettingConfig;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class BehaviorUtil {

	/*
	 * 根据url 访问 行为分析服务器，获取结果
	 */
	public static String getResult(String url) throws Exception {
		// Passes no parameters, so the token is the only value posted.
		return getResult(url,null);
	}
	/*
	 * 根据url 访问 行为分析服务器，获取结果
	 * 
	 * @param params 具体参数,以及带系统提供的token信息
	 */
	public static String getResult(String url, Map<String,String> params )throws Exception {
		JSONObject data = null;
		BehaviorSettingConfig behaviorSetting = new BehaviorSettingConfig();
		String token = behaviorSetting.getBehaviorPWD();
		String dns = behaviorSetting.getBehaviorDNS();
		// If either the token or the address is missing, the method returns the not-configured
		// message without contacting the server.
		if(StringUtil.isNull(token)||StringUtil.isNull(dns)){
			data = new JSONObject();
			data.put("state", false);
			data.put("errorMsg", "你还没有配置行为分析服务器！");
		}else{
			if(!dns.endsWith("/")){
				dns = dns+"/";
			}
			// url must not be null: it is used before the try block, so a null throws from the
			// method itself.
			if(url.startsWith("/")){
				url = url.substring(1);
			}
			url = dns + url;
			if(params==null){
				params = new HashMap<String, String>();
			}
			// When the caller passes a map, it is changed in place and still holds the token after
			// the call; an existing "token" entry is overwritten.
			params.put("token", token);
			//使用httpclient请求 接口
			HttpClient httpClient = HttpClientUtil.createClient();
			// Timeouts are in milliseconds: 6000 for connecting and 3000 for waiting on the
			// socket.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(6000);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(3000);
			PostMethod post = HttpClientUtil.createPostMethod(url);
			NameValuePair[] pairs = new NameValuePair[params.keySet().size()];
			List<String> keys = new ArrayList<String>(params.keySet());
			for(int i=0;i< keys.size();i++){
				pairs[i] = new NameValuePair(keys.get(i), params.get(keys.get(i)));
			}	
			post.setRequestBody(pairs);
			// Sends the form body as UTF-8 so non-ASCII parameter values are encoded consistently.
			post.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			try{
				String result = HttpClientUtil.getDataByHttpClient(httpClient,post);
				data = JSONObject.fromObject(result);
				// A reply that has no state field counts as success; a reply that supplies its own
				// state keeps it.
				if(!data.containsKey("state")){
					data.put("state", true);
				}
			}catch(ConnectException e){
				// data is still null when the failure happened during the request or the parse,
				// which is why a fresh object is created here.
				if(data==null){
					data = new JSONObject();
				}
				data.put("state", false);
				data.put("errorMsg", "无法连接到行为分析服务器！");
			}catch(Exception e){
				if(data==null){
					data = new JSONObject();
				}
				data.put("state", false);
				data.put("errorMsg", e.getMessage());
			}
		}
		
		return data.toString();	
	}
	
}
