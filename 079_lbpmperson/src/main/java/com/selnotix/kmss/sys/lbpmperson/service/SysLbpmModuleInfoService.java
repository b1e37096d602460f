/*
 * Builds the list of process-capable modules returned as XML data: getDataList reads the
 * configured module scope from LbpmSettingDefault and passes either the scoped model names or null
 * to getModuleList. getModuleList takes its entries from getSortedModule, which sorts by pinyin
 * the permission-filtered map that getModuleMap builds from every flow definition in SysConfigs.
 * It drops excluded entries through checkModulePath and turns each remaining one into a string map
 * holding module path, display text, model name and category type. The request parameters value,
 * authAdd and ignoreOtherCate steer the filtering.
 */
package com.selnotix.kmss.sys.lbpmperson.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 予筛选有流程能力的模块信息
 *
 */
public class SysLbpmModuleInfoService implements IXMLDataBean {
	/**
	 * Written to only when the add-permission check in getModuleMap throws.
	 */
	private static final Log logger = LogFactory.getLog(SysLbpmModuleInfoService.class);

	/**
	 * Scope ids and names are split on semicolons and must be non-empty and equal in count. When
	 * both settings are set but the counts differ (for example "a;b" and "x"), the loop is skipped
	 * and the empty list is returned. A missing setting means no scope, so every module is listed.
	 * Only the ids are matched; the names take part only in the length check.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {

		List<Map> resultList = new ArrayList<Map>();
		List<String> compareList = new ArrayList<String>();
		// 模块应用范围ids
		LbpmSettingDefault lbpmSettingDefault = new LbpmSettingDefault();
		String moduleScopeIdsStr = lbpmSettingDefault.getModuleScopeIds();
		String moduleScopeNamesStr = lbpmSettingDefault.getModuleScopeNames();
		if (StringUtil.isNotNull(moduleScopeIdsStr) && StringUtil.isNotNull(moduleScopeNamesStr)) {
			String[] spModuleScopeIds = moduleScopeIdsStr.split(";");
			String[] spModuleScopeNames = moduleScopeNamesStr.split(";");

			// 判断 spModuleScopeIds 和 spModuleScopeNames 的长度
			if (spModuleScopeIds.length != 0 && spModuleScopeNames.length != 0
					&& spModuleScopeIds.length == spModuleScopeNames.length) {
				for(int i = 0; i < spModuleScopeIds.length; i++) {
					compareList.add(spModuleScopeIds[i]);
				}
				resultList = getModuleList(requestInfo, compareList);
				return resultList;
			}
		} else {
			resultList = getModuleList(requestInfo, null);
		}
		return resultList;
	}

	/**
	 * Returns an empty list whenever the value parameter is non-empty. With no scope list the
	 * output keeps the pinyin order of getSortedModule. With a scope list the outer loop runs over
	 * the scope ids, so the output follows the configured order, and an id listed twice yields its
	 * module twice.
	 */
	private List<Map> getModuleList(RequestContext requestInfo, List<String> compareeList) throws Exception {
		List<Map> list = new ArrayList<Map>();
		String value = requestInfo.getParameter("value");
		if (StringUtil.isNotNull(value)) {
			return list;
		} 
		// 是否过滤新增权限，默认不过滤
		String authAdd = requestInfo.getParameter("authAdd");
		List<Map.Entry<String, SysCfgFlowDef>> moduleList = getSortedModule(authAdd);
		if (compareeList == null || compareeList.size() == 0) {
			for (Map.Entry<String, SysCfgFlowDef> entry : moduleList) {
				Map<String, String> moduleMap = new HashMap<String, String>();
				SysCfgFlowDef sysCfgFlowDef = entry.getValue();
				if (!StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
					if ("com.selnotix.kmss.sys.lbpmdocking.config.model.LbpmDockingTemplate"
							.equals(sysCfgFlowDef.getTemplateModelName())) {
						continue;
					}
					String modelName = entry.getKey();
					// The model name is checked against the exclusion list here, and the derived
					// path again below, so a match on either one drops the module.
					if (checkModulePath(modelName)) {
						continue;
					}
					// Example: "com.selnotix.kmss.km.review.model.KmReviewMain" gives
					// "/km/review/". Without a "model" segment, segments 3 and 4 are used, so the
					// name needs at least five segments.
					String[] arr = modelName.split("\\.");
					int index = findModelIndex(arr);
					String path = "";
					// If "model" sits before segment 3, the loop adds nothing and path becomes
					// just "/".
					if (index >= 0) {
						for (int i = 3; i < index; i++) {
							path += "/" + arr[i];
						}
						path += "/";
					} else {
						path = "/" + arr[3] + "/" + arr[4] + "/";
					}
					SysCfgModule module = SysConfigs.getInstance().getModule(path);
					if(this.checkModulePath(path)) {
						continue;
					}
					// modelPath and pathText appear only when SysConfigs knows the path; text,
					// value, key, templateModelName and cateType are set in every case.
					if (module != null) {
						moduleMap.put("modelPath", path);
						moduleMap.put("pathText", ResourceUtil.getString(module.getMessageKey()));
					}

					moduleMap.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
					moduleMap.put("value", entry.getKey());
					moduleMap.put("key", sysCfgFlowDef.getKey());
					moduleMap.put("templateModelName", sysCfgFlowDef.getTemplateModelName());
					moduleMap.put("cateType", "");
					// The simple-category test runs first, so a class implementing both interfaces
					// is reported as simpleCategory. Any other class keeps an empty cateType,
					// unless ignoreOtherCate is "true", in which case the module is left out.
					Class clz = ClassUtils.forName(sysCfgFlowDef.getTemplateModelName());
					if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)) {
						moduleMap.put("cateType", "simpleCategory");
					} else if (IBaseTemplateModel.class.isAssignableFrom(clz)) {
						moduleMap.put("cateType", "globalCategory");
					} else {
						if ("true".equals(requestInfo.getParameter("ignoreOtherCate"))) {
							continue;
						}
					}
					list.add(moduleMap);
				}
			}
		} else {
			for (String id : compareeList) {
				for (Map.Entry<String, SysCfgFlowDef> entry : moduleList) {
					if (!id.equals(entry.getKey())) {
						continue;
					}
					// Unlike the unscoped branch, this map gets no "key" entry.
					Map<String, String> moduleMap = new HashMap<String, String>();
					SysCfgFlowDef sysCfgFlowDef = entry.getValue();
					if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName()) || "com.selnotix.kmss.sys.lbpmdocking.config.model.LbpmDockingTemplate"
							.equals(sysCfgFlowDef.getTemplateModelName())) {
						continue;
					}
					String modelName = entry.getKey();
					if (checkModulePath(modelName)) {
						continue;
					}
					String[] arr = modelName.split("\\.");
					int index = findModelIndex(arr);
					String path = "";
					if (index >= 0) {
						for (int i = 3; i < index; i++) {
							path += "/" + arr[i];
						}
						path += "/";
					} else {
						path = "/" + arr[3] + "/" + arr[4] + "/";
					}
					SysCfgModule module = SysConfigs.getInstance().getModule(path);
					if(this.checkModulePath(path)) {
						continue;
					}
					if (module != null) {
						moduleMap.put("modelPath", path);
						moduleMap.put("pathText", ResourceUtil.getString(module.getMessageKey()));
					}

					moduleMap.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
					moduleMap.put("value", entry.getKey());
					moduleMap.put("templateModelName", sysCfgFlowDef.getTemplateModelName());
					moduleMap.put("cateType", "");
					Class clz = ClassUtils.forName(sysCfgFlowDef.getTemplateModelName());
					if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)) {
						moduleMap.put("cateType", "simpleCategory");
					} else if (IBaseTemplateModel.class.isAssignableFrom(clz)) {
						moduleMap.put("cateType", "globalCategory");
					} else {
						if ("true".equals(requestInfo.getParameter("ignoreOtherCate"))) {
							continue;
						}
					}
					list.add(moduleMap);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the position of the first segment equal to "model" ignoring case, or -1 if there is
	 * none; for example, [com, selnotix, kmss, km, review, model, KmReviewMain] gives 5.
	 */
	private int findModelIndex(String[] attr) {
		for (int i = 0; i < attr.length; i++) {
			if ("model".equalsIgnoreCase(attr[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 检查modulePath是否不支持，若不支持则过滤掉
	 * 
	 * @param path
	 * @return true：不支持；false：支持
	 */
	private boolean checkModulePath(String path) {
		// A null or empty value counts as unsupported, so the caller filters it out.
		if (StringUtil.isNull(path)) {
			return true;
		}
		// The list mixes full model names and module paths because the caller passes both kinds.
		// Matching is exact, so "/km/firm" without the trailing slash would not match.
		String[] agr = new String[] { 
			"com.selnotix.kmss.eop.supplier.model.EopSupplierModify",
			"com.selnotix.kmss.eps.bid.model.EpsBidModify",
			"com.selnotix.kmss.eps.enquiry.model.EpsEnquiryStopMain",
			"/km/firm/",
			"/eop/supplier/",
			"/km/counsel/",
			"/km/dispute/",
			"/km/lcase/",
			"/km/agreement/",
			"/km/affairs/",
			"/km/settlement/",
			"/km/relative/",
			"/km/classify/",
			"/km/clause/"
		};
		for (String s : agr) {
			if (path.equals(s)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 获取 module 并按拼音排序
	 * @param authAdd    是否过滤有新增权限的模板
	 * @return
	 */
	private List<Map.Entry<String, SysCfgFlowDef>> getSortedModule(String authAdd) {
		// Display names are resolved again on every comparison rather than cached.
		List<Map.Entry<String, SysCfgFlowDef>> sortedModuleList = new ArrayList<Map.Entry<String, SysCfgFlowDef>>(
				this.getModuleMap(authAdd).entrySet());
		Collections.sort(sortedModuleList, new Comparator<Map.Entry<String, SysCfgFlowDef>>() {
			@Override
			public int compare(Map.Entry<String, SysCfgFlowDef> o1, Map.Entry<String, SysCfgFlowDef> o2) {
				String name1 = ResourceUtil.getString(o1.getValue().getModuleMessageKey());
				String name2 = ResourceUtil.getString(o2.getValue().getModuleMessageKey());
				return ChinesePinyinComparator.compare(name1, name2);
			}
		});
		return sortedModuleList;
	}

	/**
	 * 获取所有可用的模块
	 * 
	 * @return
	 */
	private Map<String, SysCfgFlowDef> getModuleMap(String authAdd) {
		Map<String, SysCfgFlowDef> moduleMap = new HashMap<String, SysCfgFlowDef>();
		List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance().getAllFlowDef();
		// A model name is skipped as a duplicate only if an earlier definition was stored. A
		// definition dropped for permissions leaves room for a later one with the same model name.
		for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
			if (moduleMap.get(sysCfgFlowDef.getModelName()) != null
					|| StringUtil.isNull(sysCfgFlowDef.getModuleMessageKey())) {
				continue;
			}
			String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());
			SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getModelName());
			// Only definitions whose data-dictionary URL contains ".do" after the first character
			// are permission-checked; all others go straight on to the name check.
			if (dict != null && StringUtil.isNotNull(dict.getUrl()) && dict.getUrl().indexOf(".do") > 0) {
				String url = dict.getUrl();
				// The URL is cut right after ".do" before access is checked; for example,
				// "/a/b.do?method=view" becomes "/a/b.do".
				url = url.substring(0, url.indexOf(".do")) + ".do";
				// 检查URL权限
				if(!UserUtil.checkAuthentication(url, null)) {
					continue;
				}
				// authAdd=true，过滤没有“新增”权限的模板
				if("true".equals(authAdd)) {
					// A failure while checking add access drops just this module and is logged,
					// rather than aborting the whole list.
					try {
						if(!UserUtil.checkAuthentication(url + "?method=add", null)) {
							continue;
						}
					}catch (Exception e) {
						logger.error("检查URL：" + url +"?method=add 的权限时发现异常，忽略该模板");
						continue;
					}
				}
			}

			// A definition is kept only if its message key resolves to a non-empty name.
			if (StringUtil.isNotNull(moduleName)) {
				moduleMap.put(sysCfgFlowDef.getModelName(), sysCfgFlowDef);
			}
		}
		return moduleMap;
	}
}
