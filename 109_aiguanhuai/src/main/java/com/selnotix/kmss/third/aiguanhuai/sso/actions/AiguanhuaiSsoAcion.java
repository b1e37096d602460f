/*
 * Sends the browser to the remote SSO endpoint. The signed query string identifies the current
 * user by login name and the company by the stored unique flag. Nothing is sent when the stored
 * enable value is anything other than the exact string "true".
 */
package com.selnotix.kmss.third.aiguanhuai.sso.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.aiguanhuai.config.AiguanhuaiConfig;
import com.selnotix.kmss.third.aiguanhuai.util.AiguanhuaiUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class AiguanhuaiSsoAcion extends BaseAction {

	/**
	 * 8*3600*1000 = 28,800,000 ms, which fits in int arithmetic before it is widened to long.
	 */
	private static final long millisecondsOf8hour = 8*3600*1000;

	/**
	 * 根据配置拼接 sso 地址，并重定向到该地址。
	 */
	public ActionForward sso(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		 AiguanhuaiConfig config = new AiguanhuaiConfig();
		 String uniqueFlag  = config.getUniqueFlag();
		 String hmacKey  = config.getHmacKey();
		 String aiguanhuaiEnable  = config.getAiguanhuaiEnable();
		 // Returns null without writing a response, so a disabled integration produces no
		 // redirect.
		 if(!"true".equals(aiguanhuaiEnable)){
			 return null;
		 }
		 String redirect = request.getParameter("redirect");
		 if(StringUtil.isNull(redirect)){
			 redirect = "";
		 }
		 // The encoded redirect is used both in the signed content and in the URL, so the remote
		 // side must verify against the encoded form.
		 redirect = URLEncoder.encode(redirect);
		 String url = AiguanhuaiUtil.sso_api;
		 //获取当前登陆人信息
		 SysOrgPerson user=UserUtil.getUser();
		 // With no logged-in user, the browser is sent to the bare SSO address with no query
		 // string.
		 if(user!=null){
			// The expiry is an absolute epoch time in milliseconds, eight hours after now.
			long expires = new Date().getTime()+ millisecondsOf8hour ;
			 String nonce = IDGenerator.generateID();
			 String loginName = user.getFdLoginName();
			 //使用加密工具类生成 signature
			 String data = new AiguanhuaiSsoEncriper(uniqueFlag,hmacKey).getEncryptedStr(loginName, expires,nonce,redirect);
			 // Values are appended as-is. Only redirect is URL-encoded, and the hex signature
			 // needs no encoding.
			 url+="?" + "account="+loginName+"&corp_flag="+uniqueFlag+"&expires="+expires+"&nonce="+nonce+"&source="+AiguanhuaiUtil.source+"&signature=" + data + "&redirect="+redirect;
		 }
		 response.sendRedirect(url);
		return null;
	}

}
