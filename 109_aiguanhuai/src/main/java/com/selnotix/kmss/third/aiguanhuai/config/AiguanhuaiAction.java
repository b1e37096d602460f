/*
 * Lets an administrator view and save the integration settings and the web-service account used by
 * the remote side. config seeds the settings from the kmss configuration when no unique flag is
 * stored yet, then puts the settings and the account on the request for the "config" page.
 * saveProperties and saveProPerties write the three settings through AiguanhuaiConfig, then create
 * or update the web-service user with login id "aiguanhuai". Each Spring service is fetched by
 * name through SpringBeanUtil on every call; no state is kept between requests.
 */
package com.selnotix.kmss.third.aiguanhuai.config;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceMain;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceUser;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceMainService;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceUserService;
import com.selnotix.kmss.sys.webservice2.util.SysWsUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class AiguanhuaiAction extends ExtendAction {
	/**
	 * Returns a map with keys "userName" and "password" for the user with login id "aiguanhuai",
	 * or null when there is none. The password is the stored value, which saveWebserviceUser
	 * writes through SysWsUtil.encryptPwd.
	 */
	public Map<String, String> getWebserviceUser() throws Exception{
		ISysWebserviceUserService sysWebserviceUserService=(ISysWebserviceUserService)SpringBeanUtil.getBean("sysWebserviceUserService");
		SysWebserviceUser sysWebserviceUser=sysWebserviceUserService.findUser("", "aiguanhuai");
		Map<String,String> result=new HashMap<String,String>();
		if(sysWebserviceUser!=null){
			String userName=sysWebserviceUser.getFdUserName();
			String password=sysWebserviceUser.getFdPassword();
			result.put("userName", userName);
			result.put("password", password);
			return result;
		}
		return null;
	}

	private SysWebserviceMain findByServiceBean(String serviceBean) throws Exception{
		ISysWebserviceMainService sysWebserviceMainService=(ISysWebserviceMainService) SpringBeanUtil.getBean("sysWebserviceMainService");
		return sysWebserviceMainService.findByServiceBean(serviceBean);
	}

	/**
	 * Escapes a string for use between double quotes in a JSON literal. A null input returns the
	 * four letters null, so the caller still gets a quoted string.
	 */
	private static String escapeJson(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A quote or backslash gets a leading backslash, so a"b becomes a\"b.
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void saveWebserviceUser(String fdUserName,String fdPassword) throws Exception{
		boolean add = false;
		ISysWebserviceUserService sysWebserviceUserService=(ISysWebserviceUserService) SpringBeanUtil.getBean("sysWebserviceUserService");
		SysWebserviceUser sysWebserviceUser=sysWebserviceUserService.findUser("", "aiguanhuai");
		if(sysWebserviceUser==null){
			add = true;
			sysWebserviceUser = new SysWebserviceUser();
		}
		sysWebserviceUser.setFdLoginId("aiguanhuai");
		sysWebserviceUser.setFdUserName(fdUserName);
		// A blank password leaves any stored password unchanged, so the form can resubmit without
		// re-entering it.
		if (StringUtil.isNotNull(fdPassword)) {
			sysWebserviceUser.setFdPassword(SysWsUtil.encryptPwd(fdPassword));
		}
		List<SysWebserviceMain> fdService = sysWebserviceUser.getFdService();
		if(fdService == null){
			fdService = new ArrayList<SysWebserviceMain>();
		}
		SysWebserviceMain sysSynchroGetOrgWebService = findByServiceBean("sysSynchroGetOrgWebService");
		// Each service is added only when its bean is registered and it is not already in the
		// list. contains relies on SysWebserviceMain equality, so re-saving does not duplicate
		// entries.
		if(sysSynchroGetOrgWebService != null && !fdService.contains(sysSynchroGetOrgWebService)){
			fdService.add(sysSynchroGetOrgWebService);
		}
		SysWebserviceMain sysNotifyTodoWebService = findByServiceBean("sysNotifyTodoWebService");
		if(sysNotifyTodoWebService != null && !fdService.contains(sysNotifyTodoWebService)){
			fdService.add(sysNotifyTodoWebService);
		}
		sysWebserviceUser.setFdService(fdService);
		// The add flag chosen at lookup decides between insert and update, so a new user is never
		// passed to update.
		if(add){
			sysWebserviceUserService.add(sysWebserviceUser);
		}else{
			sysWebserviceUserService.update(sysWebserviceUser);
		}
		ISysWebserviceMainService sysWebserviceMainService=(ISysWebserviceMainService) SpringBeanUtil.getBean("sysWebserviceMainService");
		// This starts every linked service, including any the user already had before this call,
		// not only the two added here.
		for(SysWebserviceMain sysWebserviceMain:fdService){
			sysWebserviceMainService.startService(sysWebserviceMain);
		}
	}


	/**
	 * Returns no service; each method here fetches the services it needs from SpringBeanUtil.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * Loads the settings and the web-service account into request attributes. Any exception is
	 * collected into KmssMessages and sends the request to the "failure" forward instead.
	 */
	public ActionForward config(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		try{
			AiguanhuaiConfig config = new AiguanhuaiConfig();
			String uniqueFlag = config.getUniqueFlag();
			// A null unique flag is taken to mean the settings were never saved, so they are
			// seeded from the kmss configuration first.
			if(uniqueFlag == null){
				initConfig();
			}
			// A new instance is created after initConfig has saved, and the values are read from
			// it.
			config = new AiguanhuaiConfig();
			uniqueFlag = config.getUniqueFlag();
			String hmacKey = config.getHmacKey();
			String aiguanhuaiEnable = config.getAiguanhuaiEnable();

			Map<String,String> result=getWebserviceUser();
			String userName="";
			String password="";
			// Without a stored user, both attributes stay empty strings rather than null.
			if(result!=null){
				userName=result.get("userName");
				password=result.get("password");

			}
			request.setAttribute("uniqueFlag", uniqueFlag);
			request.setAttribute("hmacKey", hmacKey);
			request.setAttribute("aiguanhuaiEnable", aiguanhuaiEnable);
			request.setAttribute("userName", userName);
			request.setAttribute("password", password);
		}catch(Exception e){
			e.printStackTrace();
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("config", mapping, form, request, response);
	}

	/**
	 * Copies the unique flag, HMAC key and enable switch from the kmss configuration into the
	 * stored settings.
	 */
	private void initConfig() throws Exception{
		String uniqueFlag = ResourceUtil.getKmssConfigString("kmss.aiguanhuai.unique_flag");
		String hmacKey = ResourceUtil.getKmssConfigString("kmss.aiguanhuai.encryptKey");
		String aiguanhuai_enabled = ResourceUtil.getKmssConfigString("kmss.integrate.aiguanhuai.enabled");
		// When the enable key is null or empty, the unique flag and the enable value are both
		// saved as empty strings; hmacKey keeps whatever was read.
		if(StringUtil.isNull(aiguanhuai_enabled)){
			aiguanhuai_enabled = "false";
			uniqueFlag = "";
			aiguanhuai_enabled = "";
		}
		AiguanhuaiConfig config = new AiguanhuaiConfig();
		config.setAiguanhuaiEnable(aiguanhuai_enabled);
		config.setHmacKey(hmacKey);
		config.setUniqueFlag(uniqueFlag);
		config.save();
	}
	/**
	 * Takes the same steps and gives the same responses as saveProperties; only the declared
	 * exception differs.
	 */
	public void saveProPerties(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		String userName=request.getParameter("userName");
		String password=request.getParameter("password");

		String aiguanhuaiEnable = request.getParameter("aiguanhuaiEnable");
		String uniqueFlag = request.getParameter("uniqueFlag");
		String hmacKey = request.getParameter("hmacKey");
		try{
			AiguanhuaiConfig config = new AiguanhuaiConfig();
			config.setAiguanhuaiEnable(aiguanhuaiEnable);
			config.setHmacKey(hmacKey);
			config.setUniqueFlag(uniqueFlag);
			// Settings are saved before the user, so if the user save fails, the new settings stay
			// stored and the response still reports failure.
			config.save();
			saveWebserviceUser(userName, password);
		}catch(Exception e){
			response.setContentType("text/html;charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			// The reply is text/html carrying a JSON body whose isSuccess is the string "false",
			// with the exception message escaped.
			response.getWriter().write("{\"isSuccess\":\"false\",\"msg\":\"" + escapeJson(e.getMessage()) + "\"}");
			return;
		}
		response.setContentType("text/html;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write("{\"isSuccess\":\"true\"}");
	}

	/**
	 * Saves the posted settings and web-service account, then writes a JSON body whose isSuccess
	 * is the string "true" or "false".
	 */
	public void saveProperties(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String userName=request.getParameter("userName");
		String password=request.getParameter("password");
		String aiguanhuaiEnable = request.getParameter("aiguanhuaiEnable");
		String uniqueFlag = request.getParameter("uniqueFlag");
		String hmacKey = request.getParameter("hmacKey");

		try{
			AiguanhuaiConfig config = new AiguanhuaiConfig();
			config.setAiguanhuaiEnable(aiguanhuaiEnable);
			config.setHmacKey(hmacKey);
			config.setUniqueFlag(uniqueFlag);
			config.save();
			saveWebserviceUser(userName, password);
		}catch(Exception e){
			response.setContentType("text/html;charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			response.getWriter().write("{\"isSuccess\":\"false\",\"msg\":\"" + escapeJson(e.getMessage()) + "\"}");
			return;
		}
		response.setContentType("text/html;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write("{\"isSuccess\":\"true\"}");
	}

}
