/*
 * Handles the admin pages and AJAX calls that set per-language titles for notification message
 * bundles. selfTitleLang and addSelfTitleLang put the language list from SysNotifyLangUtil and the
 * multilingual switch into request attributes, then forward to their pages; selfTitleLang also
 * loads an existing record's titles through the service when fdId is given. checkBundle lets a
 * page test a bundle key against the resource files and the service's uniqueness check, returning
 * its subject in each language. addTitleLang then stores a new record, and saveTitleLang updates
 * the titles of an existing one. All three AJAX methods write JSON straight to the response and
 * return null, so no forward follows.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.notify.model.SysNotifySelfTitleSetting;
import com.selnotix.kmss.sys.notify.service.ISysNotifySelfTitleSettingService;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysNotifySelfTitleSettingAction extends ExtendAction {

	/**
	 * Service instance cached on the action after its first lookup.
	 */
	private ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService;

	@Override
    protected ISysNotifySelfTitleSettingService getServiceImp(
            HttpServletRequest request) {
		// The bean is fetched by name only on the first call; later calls, from any request, reuse
		// the stored field.
		if (sysNotifySelfTitleSettingService == null) {
			sysNotifySelfTitleSettingService = (ISysNotifySelfTitleSettingService) getBean(
					"sysNotifySelfTitleSettingService");
		}
		return sysNotifySelfTitleSettingService;
	}
	
	/**
	 * 消息段落标题多语言设置界面
	 * 
	 * @param mapping 集成ActionMapping
	 * @param form ActionForm 表单
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return 转发地址
	 * @throws Exception
	 */
	public ActionForward selfTitleLang(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		// The empty default means that without fdId all three attributes below are set to null and
		// the page opens blank.
		Map langMap = new HashMap();
		String idType = request.getParameter("idType");
		String type = request.getParameter("type");
		if (StringUtil.isNotNull(fdId)) {// 修改时需要回填数据
			// The service's map supplies the "bundle", "langTitles" and "oriLangTitles" entries
			// read below.
			langMap = getServiceImp(request).getBundleLang(fdId,type,idType);
		}
		request.setAttribute("bundle", langMap.get("bundle"));
		request.setAttribute("langTitles", langMap.get("langTitles"));
		request.setAttribute("oriLangTitles", langMap.get("oriLangTitles"));

		// The result holds an "official" object and a "support" array; each language's "value" is
		// used as a request parameter name and as a JSON key.
		JSONObject lng = SysNotifyLangUtil.getLangsJsonStr();
		JSONObject langOffical = lng.getJSONObject("official");
		JSONArray langSupport = lng.getJSONArray("support");
		
		request.setAttribute("langOffical", langOffical);
		request.setAttribute("langSupport", langSupport);
		request.setAttribute("langJson", lng.toString());
		
		// 判断是否启用多语言支持，false - 不启用 、true - 启用
		Boolean isLangSuportEnabled = SysNotifyLangUtil.isLangSuportEnabled();
		request.setAttribute("isLangSuportEnabled", isLangSuportEnabled);
		
		// The module is the part of the bundle before the first ":". For example, "sys-notify:x"
		// yields "sys-notify", which becomes "/sys/notify/" for the module lookup.
		String bundle = (String) langMap.get("bundle");
		String moduleStr = null;
		if (StringUtil.isNotNull(bundle)) {
			moduleStr = bundle.substring(0, bundle.indexOf(":"));
		}
		SysCfgModule module = null;
		if (StringUtil.isNotNull(moduleStr)) {
			moduleStr = "/" + moduleStr.replace("-", "/") + "/";
			module = SysConfigs.getInstance().getModule(moduleStr);
		}
		if (module != null) {
			// moduleMessageKey is set only when the bundle names a module that SysConfigs knows.
			request.setAttribute("moduleMessageKey", module.getMessageKey());
		}
		
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("selfTitleLang", mapping, form, request, response);
	}

	/**
	 * 自定义消息段落标题多语言界面
	 * 
	 * @param mapping 集成ActionMapping
	 * @param form ActionForm 表单
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return 转发地址
	 * @throws Exception
	 */
	public ActionForward addSelfTitleLang(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject lng = SysNotifyLangUtil.getLangsJsonStr();
		JSONObject langOffical = lng.getJSONObject("official");
		JSONArray langSupport = lng.getJSONArray("support");
		
		request.setAttribute("langOffical", langOffical);
		request.setAttribute("langSupport", langSupport);
		request.setAttribute("langJson", lng.toString());
		
		// 判断是否启用多语言支持，false - 不启用 、true - 启用
		Boolean isLangSuportEnabled = SysNotifyLangUtil.isLangSuportEnabled();
		request.setAttribute("isLangSuportEnabled", isLangSuportEnabled);
		
		
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("addSelfTitleLang", mapping, form, request, response);
	}

	/**
	 * 保存自定义消息段落标题多语言设置
	 * 
	 * @throws Exception
	 */
	public ActionForward saveTitleLang(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		new KmssMessages();
		String fdId = request.getParameter("fdId");
		String idType = request.getParameter("idType");
		String type = request.getParameter("type");
		
		JSONObject lng = SysNotifyLangUtil.getLangsJsonStr();
		JSONObject langOffical = lng.getJSONObject("official");
		JSONArray langSupport = lng.getJSONArray("support");
		
		JSONObject lngTitles = new JSONObject();
		// Each language's title arrives in a request parameter named by that language's "value".
		String offTitle = request.getParameter(langOffical.getString("value"));
		if (StringUtil.isNotNull(offTitle)) {
			lngTitles.put(langOffical.getString("value"), offTitle);
		}
		
		// The official language is skipped because it was handled above, and blank titles are left
		// out, so lngTitles holds only languages that were filled in.
		for (int i = 0; i < langSupport.size(); i++ ) {
			JSONObject lang = langSupport.getJSONObject(i);
			if (langOffical.getString("value").equals(lang.getString("value"))) {
				continue;
			}else{
				String title = request.getParameter(lang.getString("value"));
				if (StringUtil.isNotNull(title)) {
					lngTitles.put(lang.getString("value"), title);
				}	
			}
		}
		// fdId, type and idType are passed on exactly as received. The service decides how the
		// record is found and updated.
		getServiceImp(request).saveLangTitle(fdId,type,lngTitles,idType);
		JSONObject result = new JSONObject();
		// The response always reports isUpdate true; a failure in the service surfaces as an
		// exception instead of a false flag.
		result.put("isUpdate", true);
		response.setContentType("application/json;charset=utf-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * 检查key是否在配置文件中存在且在数据库中尚无记录
	 * @throws Exception
	 */
	public ActionForward checkBundle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		new KmssMessages();
		String fdBundle = request.getParameter("fdBundle");
		JSONObject lang = SysNotifyLangUtil.getLangsJsonStr();
		JSONObject langOffical = lang.getJSONObject("official");
		JSONArray langSupport = lang.getJSONArray("support");
		
		// 判断配置文件中有没有对应的key
		String subject = ResourceUtil.getStringValue(fdBundle+".subject", null, ResourceUtil.getLocale(langOffical.getString("value")));
		JSONObject result = new JSONObject();
		if (StringUtil.isNotNull(subject)) {
			// has is true only when the resource key exists and the service check returns true;
			// only then are subjects added under each language's value.
			boolean bol = getServiceImp(request).checkBundleUnique(fdBundle);
			if(bol){
				result.put("has", true);
				result.put(langOffical.getString("value"), subject);
				for (int i = 0; i < langSupport.size(); i++) {
					JSONObject lng = langSupport.getJSONObject(i);
					if (langOffical.getString("value").equals(lng.getString("value"))) {
						continue;
					} else {
						// The same key is tried for each other supported language, and only
						// non-empty subjects are included.
						String sjt = ResourceUtil.getStringValue(fdBundle+".subject", null, ResourceUtil.getLocale(lng.getString("value")));
						if (StringUtil.isNotNull(sjt)) {
							result.put(lng.getString("value"), sjt);
						}
					}
				}
			}else{//已经存在
				result.put("has", false);
			}
		}else{//配置文件不存在
			result.put("has", false);
		}
		response.setContentType("application/json;charset=utf-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * 添加输入bundle到数据库
	 * @throws Exception
	 */
	public ActionForward addTitleLang(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		new KmssMessages();
		String fdBundle = request.getParameter("fdBundle");
		JSONObject lng = SysNotifyLangUtil.getLangsJsonStr();
		JSONObject langOffical = lng.getJSONObject("official");
		JSONArray langSupport = lng.getJSONArray("support");
		
		JSONObject lngTitles = new JSONObject();
		String offTitle = request.getParameter(langOffical.getString("value"));
		if (StringUtil.isNotNull(offTitle)) {
			lngTitles.put(langOffical.getString("value"), offTitle);
		}
		
		for (int i = 0; i < langSupport.size(); i++ ) {
			JSONObject lang = langSupport.getJSONObject(i);
			if (langOffical.getString("value").equals(lang.getString("value"))) {
				continue;
			}else{
				String title = request.getParameter(lang.getString("value"));
				if (StringUtil.isNotNull(title)) {
					lngTitles.put(lang.getString("value"), title);
				}	
			}
		}
		// The new record gets a generated ID, the bundle as entered, the titles serialized as a
		// JSON string, and the current user and time as creator and creation time.
		SysNotifySelfTitleSetting setting = new SysNotifySelfTitleSetting();
		setting.setFdId(IDGenerator.generateID());
		setting.setFdBundle(fdBundle);
		setting.setFdLangTitles(lngTitles.toString());
		setting.setDocCreator(UserUtil.getUser());
		setting.setDocCreateTime(new Date());
		getServiceImp(request).add(setting);
		JSONObject result = new JSONObject();
		result.put("isUpdate", true);
		response.setContentType("application/json;charset=utf-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}
	
	
	/**
	 * The base paging query is adjusted first, and then CriteriaUtil adds the filter conditions
	 * taken from the request for SysNotifySelfTitleSetting.
	 */
	@Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, SysNotifySelfTitleSetting.class);
	}
}
