/*
 * Provides the admin endpoints of the multilingual resource tool. They list modules, clear or
 * reload bundle caches, query messages by module or keyword, save edited messages, show one key in
 * every supported language, and start or stop a background locale scan. Most handlers write a JSON
 * value or a boolean straight to the response through printMsg and return nothing.
 * viewDetailOriginal forwards to a page instead. The two services are fetched from the bean
 * container on first use and kept in fields. The scan is controlled by the run flag on the shared
 * SysProfile18nThreadManager.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nConfigService;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nFileKeyService;
import com.selnotix.kmss.sys.profile.service.spring.LocaleThread;
import com.selnotix.kmss.sys.profile.service.spring.SysProfile18nThreadManager;
import com.selnotix.kmss.sys.profile.util.ResourceBundle;
import com.selnotix.kmss.sys.profile.util.SysProfileI18nConfigUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysProfileI18nConfigAction extends ExtendAction {

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Filled lazily by getSysProfileI18nConfigService. Code here reads the service through that
     * getter, not this field.
     */
    private ISysProfileI18nConfigService sysProfileI18nConfigService;

    private ISysProfileI18nFileKeyService sysProfileI18nFileKeyService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        return null;
    }

    public ISysProfileI18nFileKeyService getSysProfileI18nFileKeyService() {
        // The first call looks up the bean and caches it in the field, and later calls reuse the
        // cached instance.
        if (sysProfileI18nFileKeyService == null) {
            sysProfileI18nFileKeyService = (ISysProfileI18nFileKeyService) getBean("sysProfileI18nFileKeyService");
        }
        return sysProfileI18nFileKeyService;
    }

    public ISysProfileI18nConfigService getSysProfileI18nConfigService() {
        if (sysProfileI18nConfigService == null) {
            sysProfileI18nConfigService = (ISysProfileI18nConfigService) getBean("sysProfileI18nConfigService");
        }
        return sysProfileI18nConfigService;
    }

    /**
     * 模块信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void getModules(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONArray array = JSONArray.fromObject(SysProfileI18nConfigUtil
                .getModuleList());
        printMsg(response, array);
    }

    /**
     * 清除缓存文件
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void clearCache(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String urlPrefix = request.getParameter("urlPrefix");
        // The module description is attached to the operation log only when logging is allowed for
        // "clearCache".
        if (UserOperHelper.allowLogOper("clearCache", null)) {
            UserOperHelper.setModelNameAndModelDesc(null,
                    ResourceUtil.getString("sys-profile:tools.i18n.title"));
        }
        // An empty or missing urlPrefix clears every cached bundle. Otherwise only the cache for
        // that module prefix is removed.
        if (StringUtil.isNull(urlPrefix)) {
            ResourceBundle.getInstance().removeCacheAll();
        } else {
            ResourceBundle.getInstance().removeCache(urlPrefix);
        }
        printMsg(response, true);
    }

    /**
     * 重新加载缓存
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void resetI18n(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String urlPrefix = request.getParameter("urlPrefix");
        if (UserOperHelper.allowLogOper("resetI18n", null)) {
            UserOperHelper.setModelNameAndModelDesc(null,
                    ResourceUtil.getString("sys-profile:tools.i18n.title"));
        }
        // urlPrefix is passed through unchecked and may be null.
        getSysProfileI18nConfigService().resetI18n(urlPrefix);
        printMsg(response, true);
    }

    /**
     * 清空多语言扫描时储存在数据库的数据
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void clearFileKey(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        if (UserOperHelper.allowLogOper("clearFileKey", null)) {
            UserOperHelper.setModelNameAndModelDesc(null,
                    ResourceUtil.getString("sys-profile:tools.i18n.title"));
        }
        // Deletes every file-key record stored by the scan, whatever the module.
        getSysProfileI18nFileKeyService().deleteAll();
        printMsg(response, true);
    }

    /**
     * 根据模块获取多语言信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void getMessageByModule(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String urlPrefix = request.getParameter("urlPrefix");
        if (UserOperHelper.allowLogOper("getMessageByModule", null)) {
            UserOperHelper.setModelNameAndModelDesc(null,
                    ResourceUtil.getString("sys-profile:tools.i18n.title"));
        }
        // downloadFile runs before each module query.
        getSysProfileI18nConfigService().downloadFile();
        Map<String, Map<String, Map<String, String>>> allMap = getSysProfileI18nConfigService()
                .getMessageByModule(urlPrefix);
        // The result is nested three levels deep and sent as one JSON object.
        printMsg(response, JSONObject.fromObject(allMap));
    }

    /**
     * 根据关键字获取多语言信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void getMessageByKeyWord(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String keyWord = request.getParameter("keyWord");
        if (UserOperHelper.allowLogOper("getMessageByKeyWord", null)) {
            UserOperHelper.setModelNameAndModelDesc(null,
                    ResourceUtil.getString("sys-profile:tools.i18n.title"));
        }
        // This follows the same steps as the module query but filters by keyword.
        getSysProfileI18nConfigService().downloadFile();
        Map<String, Map<String, Map<String, String>>> allMap = getSysProfileI18nConfigService()
                .getMessageByKeyWord(keyWord);
        printMsg(response, JSONObject.fromObject(allMap));
    }

    /**
     * 保存多语言信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void saveMessage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-saveMessage", true, this.getClass());
        JSONObject obj = new JSONObject();
        boolean state = true;
        try {
            if (UserOperHelper.allowLogOper("saveMessage", null)) {
                UserOperHelper.setModelNameAndModelDesc(null,
                        ResourceUtil.getString("sys-profile:tools.i18n.title"));
            }
            getSysProfileI18nConfigService().saveMessage(request);
        } catch (Exception e) {
            // The exception message is HTML-escaped before it goes into the JSON. When the message
            // is null or empty, the stack trace is logged and a generic text is sent. Example: a
            // failure with no message gives {"message":"保存多语言信息失败，请查看后台日志。","state":false}.
            state = false;
            String eMessage = "";
            if (e.getMessage() != null) {
                eMessage = StringEscapeUtils.escapeHtml(e.getMessage());
            }
            if (StringUtil.isNull(eMessage)) {
                logger.error("保存多语言信息失败：", e);
                eMessage = "保存多语言信息失败，请查看后台日志。";
            }
            obj.put("message", eMessage);
        }
        // "state" is set on both paths, so the client can branch on it alone.
        obj.put("state", state);
        TimeCounter
                .logCurrentTime("Action-saveMessage", false, this.getClass());
        printMsg(response, obj);
    }

    /**
     * print(Object) writes the value's string form, so a Boolean true sends "true". The writer is
     * flushed and closed, so nothing more can be written to this response afterwards.
     */
    private void printMsg(HttpServletResponse response, Object obj)
            throws Exception {
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(obj);
        response.getWriter().flush();
        response.getWriter().close();
    }

    /**
     * 查看详细信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response	
     * @return
     * @throws Exception
     */
    public ActionForward viewDetailOriginal(ActionMapping mapping,
    		ActionForm form, HttpServletRequest request,
    		HttpServletResponse response) throws Exception {

    	String messageKey = request.getParameter("messageKey");

    	// messageKey has the form "bundle:key". Example: "sys-profile:tools.i18n.title" gives
    	// bundle "sys-profile" and key "tools.i18n.title".
    	String[] values = messageKey.split(":");
    	String bundle = values[0];
    	String key = values[1];

    	String moduleName = SysProfileI18nConfigUtil.getModuleInfo().get(bundle);
    	Map<String, String> supportedLangs = SysProfileI18nConfigUtil.getSupportedLangs();

    	// LinkedHashMap keeps the order of the supported languages for the detail page.
    	Map<String, String> messageMap = new LinkedHashMap<String, String>();
    	String langText = null;
    	String message = null;
    	Locale locale = null;
    	// The module prefix is turned into a base name that java.util.ResourceBundle can load.
    	String resource = SysProfileI18nConfigUtil
    			.convertUrlPrefixToResource(bundle);
    	for (String langKey : supportedLangs.keySet()) {
    		// Underscores become hyphens for getLocale. Example: "en_US" becomes "en-US".
    		locale = ResourceUtil.getLocale(langKey.replaceAll("_", "-"));
    		try {
    			// A key missing for a language becomes an empty string, so every supported
    			// language still gets a row.
    			message = java.util.ResourceBundle.getBundle(resource, locale)
    					.getString(key);
    		} catch (MissingResourceException me) {
    			message = "";
    		}
    		// zh_CN gets a fixed label. Other languages show as "langKey:name", for example
    		// "en_US:" followed by the configured name.
    		if ("zh_CN".equals(langKey)) {
    			langText = "简体中文";
    		} else {
    			langText = langKey + ":" + supportedLangs.get(langKey);
    		}
    		messageMap.put(langText, message);
    	}

    	// 记录查看的多语言数据到操作日志
    	if (UserOperHelper.allowLogOper("viewDetailOriginal", null)) {
    		UserOperHelper.setModelNameAndModelDesc(null,
    				ResourceUtil.getString("sys-profile:tools.i18n.title"));
    		if (messageMap != null) {
    			for (String _key : messageMap.keySet()) {
    				// Each language label and its text are recorded as viewed content in the
    				// operation log.
    				UserOperContentHelper.putFind(_key, messageMap.get(_key), "");
    			}
    		}
    	}

    	request.setAttribute("moduleName", moduleName);
    	request.setAttribute("messageKey", key);
    	request.setAttribute("messageMap", messageMap);
    	return mapping.findForward("viewDetailOriginal");
    }
    
    
    /**
     * 开始国际化扫描
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void startLocaleQuery(ActionMapping mapping,
    		ActionForm form, HttpServletRequest request,
    		HttpServletResponse response) throws Exception {
    	
    	SysProfile18nThreadManager manager = SysProfile18nThreadManager.getInstance();
    	// Locking the manager makes check-and-set atomic across requests. Setting the flag before
    	// start stops a second concurrent request from launching another thread.
    	synchronized (manager) {
    	if (!manager.getRun()) {
			LocaleThread thead = new LocaleThread("EKP_LocaleThread");
			manager.setRun(true);
			thead.start();
		}
    	}
        printMsg(response, true);
    }

    /**
     * 停止国际化扫描
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws Exception
     */
    public void closeLocaleQuery(ActionMapping mapping,
    		ActionForm form, HttpServletRequest request,
    		HttpServletResponse response) throws Exception {
    	
    	SysProfile18nThreadManager manager = SysProfile18nThreadManager.getInstance();
    	// Stopping only clears the run flag. The thread is not interrupted here.
    	if (manager.getRun()) {
			manager.setRun(false);
		}
    	printMsg(response, true);
    }

}
