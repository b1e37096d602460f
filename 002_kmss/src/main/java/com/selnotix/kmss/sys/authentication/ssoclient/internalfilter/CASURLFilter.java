/*
 * Integrates a CAS server. GET requests that carry a service ticket are validated against the
 * server, and on success the returned user name is set on the SSO context; POST requests are
 * handled as CAS logout notices. sessionMap ties each handled ticket to the HTTP session it
 * produced: doLogin writes it after the chain has run, and doLogout removes the entry and
 * invalidates that session. init must run first, because it creates the map and reads the server
 * prefix, the ticket parameter name and the optional TLS version that chooses the validation path.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.CommonUtils;
import org.jasig.cas.client.util.XmlUtils;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas10TicketValidator;
import org.jasig.cas.client.validation.TicketValidator;

/**
 * CAS认证中心集成
 * 
 */
public class CASURLFilter extends AbstractFilter {
	

	/**
	 * Maps each service ticket to the session created for it. It is a ConcurrentHashMap because
	 * doLogin and doLogout may touch it from different request threads.
	 */
	private Map<String,HttpSession> sessionMap;
	
	private String casServerUrlPrefix;
	
	private String ticketParameterName;
	
	/**
	 * Optional. Only the value "1.2" switches validation to sendHttpsGet; otherwise it stays null
	 * and the CAS client validator is used.
	 */
	private String tlsVersion;
	
	public CASURLFilter() {

	}

	@Override
	public void init(Properties prop) throws ServletException {
		this.sessionMap = new ConcurrentHashMap<>();
		this.casServerUrlPrefix = getConfigProperty(prop,"CASURLFilter.cas.server");
		this.ticketParameterName = getConfigProperty(prop,"CASURLFilter.cas.ticket");
		// The empty catch makes this setting optional by swallowing getConfigProperty's exception
		// when the key is missing.
		try {
			this.tlsVersion = getConfigProperty(prop,"CASURLFilter.cas.tlsVersion");
		}catch(Exception e) {
			
		}
	}

	@Override
	public void destroy() {
		this.sessionMap = null;
		this.casServerUrlPrefix = null;
		this.ticketParameterName = null;
	}

	@Override
	public void doFilter(EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException {
		// CAS sends single-logout notices as POSTs, so every POST goes to doLogout and every other
		// method to doLogin.
		if("POST".equals(context.getRequest().getMethod())) {
			doLogout(context,chain);
		}else {
			doLogin(context,chain);
		}
		
	}
	
	private void doLogout(EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException {
        final String logoutRequest = CommonUtils.safeGetParameter(context.getRequest(),"logoutRequest");
        if (CommonUtils.isNotBlank(logoutRequest)) {
            // The SessionIndex of the logout XML is the service ticket, which is the key used in
            // sessionMap.
            final String sessionIdentifier = XmlUtils.getTextForElement(logoutRequest, "SessionIndex");
            if (CommonUtils.isNotBlank(sessionIdentifier)) {
                // remove rather than get, so a repeated notice for the same ticket finds no
                // session and is skipped.
                final HttpSession session = this.sessionMap.remove(sessionIdentifier);
                if (session != null) {
                    try {
                    	// invalidate throws IllegalStateException if the session was already
                    	// invalidated; that case is ignored.
                    	session.invalidate();
					} catch (IllegalStateException ignore) {
						// ignore
					}
                }
            }
        }
        chain.doNextFilter();
	}
	
	private void doLogin(EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException {
		
		HttpServletRequest request = context.getRequest();
		HttpServletResponse response = context.getResponse();

		String ticket = request.getParameter(ticketParameterName);
		// A ticket already in sessionMap was validated before. CAS service tickets are single-use,
		// so the request just passes on instead of validating again.
		if(StringUtil.isNull(ticket) || this.sessionMap.containsKey(ticket)) {
			//没有ticket参数或该ticket已处理过，跳过
			chain.doNextFilter();
			return;
		}
		String uri = request.getRequestURI();
		String localServerName = request.getRequestURL().toString();
		if(StringUtil.isNotNull(uri)) {
			localServerName = localServerName.substring(0,localServerName.length() - uri.length());
		}
		//有ticket值
		Logger.debug(new StringBuilder("从URL中获取到的").append(ticketParameterName).append("参数为：").append(ticket).toString());
		
		// Rebuilds the service URL from the request without the ticket parameter, so it matches
		// the service the ticket was issued for.
		String serviceURL = CommonUtils.constructServiceUrl(request, response, null, localServerName, ticketParameterName, true);
        String scheme = request.getScheme();//协议
        if(!serviceURL.startsWith(scheme)){
            serviceURL = scheme + serviceURL.substring(serviceURL.indexOf("://"));
        }

        try {
        	String username = null;
			
        	// With tlsVersion "1.2", the CAS 1.0 /validate endpoint is called directly over
        	// TLSv1.2. Its reply is "yes" followed by the user name on the next line, or "no". For
        	// "yes\nuser1\n" the split gives ["yes","user1"], so the user name is "user1".
        	if("1.2".equals(tlsVersion)) {
        		String validateUrl=casServerUrlPrefix+"/validate?ticket="+URLEncoder.encode(ticket, "UTF-8")+"&service="+URLEncoder.encode(serviceURL, "UTF-8");
				Logger.warn("校验票据URL："+validateUrl);
        		String result=sendHttpsGet(validateUrl);
        		if(result.startsWith("yes")) {
        			String[] ss = result.split("\n");
        			username = ss[1];
        		}else {
        			throw new Exception("ticket校验失败，"+result);
        		}
        	}else {
        		// Otherwise the client library's CAS 1.0 validator does the same check and throws
        		// on rejection, which the catch below turns into a 403.
        		TicketValidator validator = new Cas10TicketValidator(casServerUrlPrefix);//后台对票据进行校验
    			Assertion assertion = validator.validate(ticket, serviceURL);
    			AttributePrincipal principal = assertion.getPrincipal();
    			username = principal.getName();
        	}
        	Logger.debug(new StringBuilder("经过验证票据，得到用户名：").append(username).toString());
			
			if(StringUtil.isNotNull(username)){
				//设置当前用户名，便于平台内会话控制器识别到（登录已认证）
				context.setCurrentUsername(username, null);	
			}else{
				// An empty name leaves the user unset and clears ticket, so no session is recorded
				// for it below.
				ticket = null;
			}
			
		} catch (Exception e) {
			// Every validation failure sets 403 and rethrows, so the chain does not continue.
			response.setStatus(403);
			throw new ServletException(e);//抛到外层
		}
        chain.doNextFilter();
        // The ticket is recorded only after the rest of the chain has run and isFinish() is true,
        // binding it to the request's session for later logout.
        if(chain.isFinish() && ticket != null){
            // 记录ticket对应的会话，供CAS注销请求使之失效
            this.sessionMap.put(ticket, request.getSession());
        }
	}
	/**
	 * Manual check of sendHttpsGet against a local validate URL. It prints the user line for a
	 * "yes" reply and then the raw reply.
	 */
	public static void main(String[]args) throws Exception {
		String ticket="ST-2-qmrCKKQHo3YxfBPlRbOz-cas";
		String url="http://localhost:8090/validate?ticket="+ticket+"&service=https://www.baidu.com";
		String result=CASURLFilter.sendHttpsGet(url);
		if(result.startsWith("yes")) {
			String[] ss = result.split("\n");
			System.out.println(ss[1]);
		}
		System.out.println(result);
	}
	/**
	 * Sends a GET through a TLSv1.2 SSLContext initialised with the default key managers, trust
	 * managers and random source. Returns the body decoded as UTF-8, or null when the response has
	 * no entity.
	 */
	public static String sendHttpsGet(String url) throws Exception {
		System.out.println("票据校验URL："+url);
		 SSLContext sc = SSLContext.getInstance("TLSv1.2");
	     sc.init(null, null, null);
	     SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sc);
	     CloseableHttpClient httpClient = null;
	     HttpGet httpGet = null;
	     String result=null;
	     HttpResponse resp = null;   // 响应
	     
         httpClient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
         httpGet = new HttpGet(url);
		 resp = httpClient.execute(httpGet);
         if (resp != null) {  
            HttpEntity resEntity = resp.getEntity();  
            if (resEntity != null) {  
                result = EntityUtils.toString(resEntity,"UTF-8");  
             }  
        }  
		 Logger.warn(url+"---"+result);
         return result;
	}

	
	

}
