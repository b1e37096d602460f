/*
 * Serves the profile-centre configuration pages: it picks menu entries by a request type,
 * assembles all module menus plus home pages into JSON, and shows the custom browser setting. Menu
 * lists come from ProfileMenuUtil keyed by module names. In data the chosen list is logged as a
 * find operation when logging allows it, converted to a JSONArray, passed through every registered
 * profile plugin filter, and stored as the "lui-source" request attribute. getAllData instead
 * writes its JSON straight to the response and returns no forward. Any exception is collected into
 * KmssMessages, which switches the result to the failure page, or to the text "false" in
 * getAllData.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysCfgProfileConfig;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.profile.interfaces.ISysProfilePluginFilter;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.profile.util.SysProfileFilterPluginUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;

public class SysCfgProfileConfigAction extends ExtendAction {
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // No method in this action calls getServiceImp; each one reads configuration through
        // static helpers, so no service is supplied.
        return null;
    }

    /**
     * Chooses the menu set from the "type" parameter, for example "lding" merges four module lists
     * and any unlisted type is passed straight to getMenus, then forwards to "lui-source" with the
     * JSON, or to "failure" if anything threw.
     */
    public ActionForward data(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            String type = request.getParameter("type");
            if (StringUtil.isNull(type)) {
                type = "system";// 默认system
            }
            List<SysCfgProfileConfig> rtnConfigList = new ArrayList<SysCfgProfileConfig>();
            // The merged list keeps module order ekp, hr, agreement, kms, so entries appear
            // grouped by module in that sequence.
            if ("lding".equals(type)) {
                List<SysCfgProfileConfig> ekpConfigList = ProfileMenuUtil
                        .getMenus("ekp");
                List<SysCfgProfileConfig> hrConfigList = ProfileMenuUtil
                        .getMenus("hr");
                List<SysCfgProfileConfig> agreementConfigList = ProfileMenuUtil
                        .getMenus("agreement");
                List<SysCfgProfileConfig> kmsConfigList = ProfileMenuUtil.getMenus("kms");
                rtnConfigList.addAll(ekpConfigList);
                rtnConfigList.addAll(hrConfigList);
                rtnConfigList.addAll(agreementConfigList);
                rtnConfigList.addAll(kmsConfigList);

            } 
            else if("ldingOmsInfo".equals(type)) {//整合人员信息
            	rtnConfigList = ProfileMenuUtil.getMenus("ldingOmsIn");
            }
            else if("ldingSysService".equals(type)) {
            	List<SysCfgProfileConfig> orgConfigList = ProfileMenuUtil
                        .getMenus("integrate");
                // Only entries whose key is exactly RestService or webservice2 are kept from the
                // integrate menus; any other key is dropped.
                if(!orgConfigList.isEmpty()) {
                	for (SysCfgProfileConfig sysCfgProfileConfig : orgConfigList) {
    					if("RestService".equals(sysCfgProfileConfig.getKey())||"webservice2".equals(sysCfgProfileConfig.getKey())) {
    						rtnConfigList.add(sysCfgProfileConfig);
    					} 
    				}
                	
                }
                
              
            }
            else if("lding_portal".equals(type)) {
            	// Whether the directory "/lding/tic" exists under the kmss config path decides the
            	// portal menu. Without it only the pc_scheme_explains and pc_portal entries are
            	// shown, and with it the full lding_portal list is returned.
            	File file  = new File(
            			PluginConfigLocationsUtil.getKmssConfigPath()+ "/lding/tic");
            	if(!file.exists()) {
            		List<SysCfgProfileConfig> ldingportalwList = ProfileMenuUtil
                            .getMenus("lding_portal");
            		for (SysCfgProfileConfig sysCfgProfileConfig : ldingportalwList) {
   					 if ("pc_scheme_explains".equals(sysCfgProfileConfig.getKey()) || "pc_portal".equals(sysCfgProfileConfig.getKey())) {
                             rtnConfigList.add(sysCfgProfileConfig);
                         }
    				}
            	}
            	else {
            		rtnConfigList = ProfileMenuUtil.getMenus(type);
            	}
            }
            else {
            	rtnConfigList = ProfileMenuUtil.getMenus(type);
            }
			// The log records the list before the plugin filters run, so it may hold entries a
			// filter later changes or removes. Each entry is logged with its key, message key and
			// URL prefix.
			if (UserOperHelper.allowLogOper("Action_Find",null)) {
				UserOperHelper.setEventType(ResourceUtil.getString("sys-profile:sys.profile.centre.data"));
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil
								.getString("sys-profile:module.sys.profile"));
				for (SysCfgProfileConfig config : rtnConfigList) {
					UserOperContentHelper
							.putFind(config.getKey(),
									config.getMessageKey(), config.getUrlPrefix());
				}
			}
			JSONArray jsonArray = JSONArray.fromObject(rtnConfigList);
			// Nothing is taken back from filter, so a filter takes effect only by changing the
			// array it is handed. Filters run in the order getFilter returns them, and each sees
			// the previous filter's changes.
			List<ISysProfilePluginFilter> filters = SysProfileFilterPluginUtil.getFilter();
			if(CollectionUtils.isNotEmpty(filters)){
				for(ISysProfilePluginFilter filter:filters) {
					filter.filter(jsonArray);
				}
			}
			request.setAttribute("lui-source", jsonArray);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            // The error page offers button 0, and the messages are saved in the request before
            // forwarding to "failure".
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("lui-source");
        }
    }

    /**
     * Reads the custom browser value from PasswordSecurityConfig into the "kmssCustomBrowser"
     * attribute and, when logging is allowed, records it as a find on that config class.
     */
    public ActionForward customBrowser(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            String kmssCustomBrowser = PasswordSecurityConfig.newInstance()
                    .getKmssCustomBrowser();
            request.setAttribute("kmssCustomBrowser", kmssCustomBrowser);
			if (UserOperHelper.allowLogOper("Action_Find", null)) {
				UserOperHelper.setModelNameAndModelDesc(
						null,
						ResourceUtil.getString("sys-profile:module.sys.profile"));
				UserOperContentHelper.putFind("kmssCustomBrowser",
						kmssCustomBrowser, PasswordSecurityConfig.class.getName());
			}
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("customBrowser");
        }
    }

    /**
     * Builds one JSON list pairing each usable home page with its menu entry. Menus from seven
     * modules are merged in turn, skipping any module whose list is null. Then every home page
     * with both a URL and a URL prefix is checked, and matching menu entries, or synthetic ones,
     * are collected.
     */
    public ActionForward getAllData(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONArray json = new JSONArray();
        SysCfgProfileConfig profileConfig = null;
        KmssMessages messages = new KmssMessages();
        List list = new ArrayList();
        try {
            List<SysCfgProfileConfig> rtnConfigList = new ArrayList<SysCfgProfileConfig>();
            List<SysCfgProfileConfig> ekpRtnConfigList = ProfileMenuUtil.getMenus("ekp");
            List<SysCfgProfileConfig> kmsRtnConfigList = ProfileMenuUtil.getMenus("kms");
            List<SysCfgProfileConfig> leaRnrtnConfigList = ProfileMenuUtil.getMenus("learn");
            List<SysCfgProfileConfig> snsRtnConfigList = ProfileMenuUtil.getMenus("sns");
            List<SysCfgProfileConfig> fsRtnConfigList = ProfileMenuUtil.getMenus("fs");
            List<SysCfgProfileConfig> reportRtnConfigList = ProfileMenuUtil.getMenus("report");
            List<SysCfgProfileConfig> agreemtnRtnConfigList = ProfileMenuUtil.getMenus("agreement");
            if(ekpRtnConfigList!=null){
            	rtnConfigList.addAll(ekpRtnConfigList);
            }
            if(kmsRtnConfigList!=null){
            	rtnConfigList.addAll(kmsRtnConfigList);
            }
            if(leaRnrtnConfigList!=null){
            	rtnConfigList.addAll(leaRnrtnConfigList);
            }
            if(snsRtnConfigList!=null){
            	rtnConfigList.addAll(snsRtnConfigList);
            }
            if(fsRtnConfigList!=null){
            	rtnConfigList.addAll(fsRtnConfigList);
            }
            if(reportRtnConfigList!=null){
            	rtnConfigList.addAll(reportRtnConfigList);
            }
            if(agreemtnRtnConfigList!=null){
            	rtnConfigList.addAll(agreemtnRtnConfigList);
            }

            SysConfigs configs = SysConfigs.getInstance();
            Map map = configs.getHomePages();
            Iterator entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                SysCfgHomePage value = (SysCfgHomePage) entry.getValue();
                String valueUrl = value.getUrl();
                String valueUrlPrefix = value.getUrlPrefix();
                if (StringUtil.isNotNull(valueUrl)
                        && StringUtil.isNotNull(valueUrlPrefix)) {
                    // The prefix is given a leading and a trailing slash, so "km/doc" becomes
                    // "/km/doc/", while "/km/doc/" stays unchanged.
                    valueUrlPrefix = valueUrlPrefix.substring(0, 1)
                            .equals("/") ? valueUrlPrefix : "/"
                            + valueUrlPrefix;
                    valueUrlPrefix = valueUrlPrefix
                            .substring(
                                    valueUrlPrefix.length() - 1)
                            .equals("/") ? valueUrlPrefix
                            : valueUrlPrefix + "/";
                    // The normalised prefix is used only for this checkUrl test. The match against
                    // menu keys below uses the raw getUrlPrefix value.
                    if (ProfileMenuUtil.checkUrl(valueUrlPrefix)
                            && ProfileMenuUtil.checkUrl(valueUrl)) {
                        boolean flag = false;
                        // Only the first menu entry whose key equals the raw prefix is added,
                        // because of the break. Two home pages sharing a prefix each add that
                        // entry again.
                        for (SysCfgProfileConfig sysCfgProfileConfig : rtnConfigList) {
                            if (value.getUrlPrefix().equals(
                                    sysCfgProfileConfig.getKey())) {
                                list.add(sysCfgProfileConfig);
                                flag = true;
                                break;
                            }
                        }
                        // When no menu matches, a placeholder entry is built from the home page
                        // instead. It has an empty description, the raw prefix as its key, and the
                        // message key wrapped in braces, for example "abc" becomes "{abc}".
                        if (!flag) {
                            profileConfig = new SysCfgProfileConfig();
                            profileConfig.setDescription("");
                            profileConfig.setKey(value.getUrlPrefix());
                            profileConfig.setMessageKey("{"
                                    + value.getMessageKey() + "}");
                            list.add(profileConfig);
                        }
                    }
                }
            }
            json = JSONArray.fromObject(list);
            // The encoding is set before getWriter is first called, which the servlet API requires
            // for it to apply to the writer.
            response.setCharacterEncoding("UTF-8");
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            // Callers receive the plain text "false" on failure instead of a JSON array, and the
            // method returns null so no forward follows.
            response.getWriter().print("false");
        } else {
            response.getWriter().print(json);
        }
        return null;
    }
}
