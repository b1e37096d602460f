/*
 * Backs the tutorial (help) module settings. It answers whether the module that owns a URL has
 * help switched on, lists the stored module settings as forms, and merges the system's configured
 * modules with the stored paths for display. Stored rows are keyed by fdModulePath. That key is
 * compared either with the first two URL segments or with a configured URL prefix whose trailing
 * slash has been removed. Saving runs the inherited update once per submitted module form.
 */
package com.selnotix.kmss.sys.help.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.help.forms.SysHelpModuleForm;
import com.selnotix.kmss.sys.help.forms.SysHelpModuleMainForm;
import com.selnotix.kmss.sys.help.model.SysHelpModule;
import com.selnotix.kmss.sys.help.service.ISysHelpModuleService;
import com.selnotix.kmss.sys.help.util.SysHelpUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 教程模块配置 服务实现
 * 
 */
public class SysHelpModuleServiceImp extends ExtendDataServiceImp implements ISysHelpModuleService {

	@Override
	public boolean checkModuleIsOpen(String url) throws Exception {
		//取URL的前两段作为模块路径，检查该模块是否开启
		boolean flag=false;
		if (StringUtil.isNotNull(url)){
			//去掉前后的/
			if (url.startsWith("/"))
				url=url.substring(1,url.length());
			if (url.endsWith("/"))
				url=url.substring(0,url.length()-1);
			// Only one leading and one trailing slash are stripped. For example,
			// "/km/doc/index.jsp" becomes "km/doc/index.jsp", splits into three parts and yields
			// the key "/km/doc". A single-segment URL such as "/km" returns false.
			String[] arr=url.split("/");
			if (arr.length<2)
				return false;
			String fdModulePath = "/"+arr[0]+"/"+arr[1];
			//判断该模块是否开启
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fdModulePath = :fdModulePath ");
			hqlInfo.setParameter("fdModulePath", fdModulePath);
			List<SysHelpModule> list = findList(hqlInfo);
			// Help counts as open only when exactly one stored row has this path and that row is
			// flagged open. No row, duplicate rows, or a null or empty URL all give false.
			if (!list.isEmpty() &&list.size()==1 && list.get(0).getFdIsOpen())
				flag=true;
		}
		return flag;
	}

	@Override
	public List<SysHelpModuleForm> getModuleForm() throws Exception {
		List<SysHelpModuleForm> listFrom = new ArrayList<SysHelpModuleForm>();
		List<SysHelpModule> list =findList(new HQLInfo());
		for (SysHelpModule sysHelpModule : list) {
			//排除证书分享详情页面
			if ("kms_diploma_ui/kmsDiplomaPerson.do&method=shareDetail*".equals(sysHelpModule.getFdModulePath()))
				continue;
			SysHelpModuleForm form = new SysHelpModuleForm();
			form.setFdId(sysHelpModule.getFdId());
			form.setFdName(sysHelpModule.getFdName());
			form.setFdModulePath(sysHelpModule.getFdModulePath());
			form.setFdIsOpen(sysHelpModule.getFdIsOpen());
			listFrom.add(form);
		}
		return listFrom;
	}
	
	@Override
	public List<JSONObject> getShowModule() throws Exception{
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<SysCfgModuleInfo> moduleInfoList = SysConfigs.getInstance().getModuleInfoList();
		if (!moduleInfoList.isEmpty()) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(" fdModulePath ");
			// With only fdModulePath in the select block, the query returns the stored paths as
			// plain strings. They are used below only as a membership list.
			List<String> pathList = findList(hqlInfo);
			for (SysCfgModuleInfo sysCfgModuleInfo :moduleInfoList ) {
				JSONObject jsonObject = new JSONObject();
				String urlPrefix = sysCfgModuleInfo.getUrlPrefix();
				String messageKey = sysCfgModuleInfo.getMessageKey();
				if (StringUtil.isNull(urlPrefix))
					continue;
				// One trailing slash is dropped so that a prefix of "/km/doc/" matches a stored
				// "/km/doc".
				if (urlPrefix.endsWith("/"))
					urlPrefix = urlPrefix.substring(0, urlPrefix.length()-1);
				boolean isFirst = false;
				if (pathList.contains(urlPrefix)) {
					jsonObject.put("isSave", true);
					isFirst = true;
				}else {
					jsonObject.put("isSave", false);
				}
				
				jsonObject.put("fdModulePath", urlPrefix);
				jsonObject.put("fdModuleName", messageKey);
				// Saved modules are inserted at index 0, so they come before unsaved ones but in
				// reverse configuration order. fdModuleName carries the raw message key, not its
				// resolved text.
				if (isFirst) {
					list.add(0, jsonObject);					
				}else {
					list.add(jsonObject);
				}
			}
			return list;
		}
		return list;
	}

	@Override
	public List<JSONObject> updateModule(String moduleInfo) {
		List<JSONObject> rtnList = new ArrayList<JSONObject>();
		if (StringUtil.isNotNull(moduleInfo)) {
			// Each ';'-separated token is compared with every configured prefix, after its
			// trailing slash is removed. Output follows token order, an unknown token adds
			// nothing, and a repeated token adds its entry again. Only display entries are built;
			// nothing is stored.
			String[] modules = moduleInfo.split(";");
			List<SysCfgModuleInfo> moduleInfoList = SysConfigs.getInstance().getModuleInfoList();
			for (String str : modules) {
				for (SysCfgModuleInfo sysCfgModuleInfo : moduleInfoList) {
					String urlPrefix = sysCfgModuleInfo.getUrlPrefix();
					if (StringUtil.isNull(urlPrefix))
						continue;
					if (urlPrefix.endsWith("/")) {
						urlPrefix = urlPrefix.substring(0, urlPrefix.length()-1);
					}
					if (str.equals(urlPrefix)) {
						String rescource = ResourceUtil.getString(sysCfgModuleInfo.getMessageKey());
						// Falls back to the path when the message key resolves to nothing.
						if (StringUtil.isNull(rescource)) {
							rescource = urlPrefix;
						}
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("fdName", rescource);
						jsonObject.put("fdModulePath", urlPrefix);
						rtnList.add(jsonObject);
					}
				}
			}
			return rtnList;
			
		}
		return rtnList;
	}

	@Override
	public void updateModule(SysHelpModuleMainForm sysHelpModuleMainForm,HttpServletRequest request) throws Exception{
		List<SysHelpModuleForm> listForm =sysHelpModuleMainForm.getModuleList();
		for (SysHelpModuleForm sysHelpModuleForm : listForm) {
			// Each form is saved through the inherited update, with a fresh RequestContext
			// wrapping the same request.
			update(sysHelpModuleForm, new RequestContext(request));
		}
		
	}
	
	public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
		SysHelpModule sysHelpModule = new SysHelpModule();
		// The new model starts empty, and SysHelpUtil copies the request values into it.
		SysHelpUtil.initModelFromRequest(sysHelpModule, requestContext);
		return sysHelpModule;
	}
}
