/*
 * Runs a keyword search over the template-cache rows built by the scheduled job and turns matches
 * into create-document entries. For each cached row whose fdName contains the search text, the
 * owning module's URL permission is checked first. The category tree for the row's template model
 * is then loaded with the same text, and the tree node whose value equals the cached template id
 * is returned with an add URL, module name and category name. Rows with a missing flow definition,
 * a failed permission check or an exception are skipped or logged rather than failing the whole
 * search.
 */
package com.selnotix.kmss.sys.lbpmperson.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmperson.model.LbpmPersonTemplateCache;
import com.selnotix.kmss.sys.lbpmperson.service.ILbpmPersonTemplateCacheService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class LbpmPersonTemplateCacheServiceImp extends BaseServiceImp
		implements
			ILbpmPersonTemplateCacheService {

	/**
	 * Both category services are fetched from the Spring context when this object is constructed,
	 * so those beans must be resolvable at that time.
	 */
	private ISysCategoryMainService categoryMainService = (ISysCategoryMainService) SpringBeanUtil
			.getBean("sysCategoryMainService");

	private SysSimpleCategoryServiceImp sysSimpleCategoryService = (SysSimpleCategoryServiceImp) SpringBeanUtil
			.getBean("sysSimpleCategoryService");

	private static final Log logger = LogFactory
			.getLog(LbpmPersonTemplateCacheServiceImp.class);

	/**
	 * 按fdModelName对list对象去重并排序
	 */
	private static List<LbpmPersonTemplateCache> removeDuplicateOrder(
			List<LbpmPersonTemplateCache> orderList) {
		// set.addAll()重复的元素只会添加一次
		Set<LbpmPersonTemplateCache> set = new TreeSet<>(
				new Comparator<LbpmPersonTemplateCache>() {
					@Override
					public int compare(LbpmPersonTemplateCache a,
							LbpmPersonTemplateCache b) {
						// 字符串则按照asicc码升序排列
						return a.getFdModelName().compareTo(b.getFdModelName());
					}
				});
		// The TreeSet keeps the first entry for each fdModelName and orders by it; for example,
		// model names B, A, B give [A, B] holding the first B. A null fdModelName makes compare
		// throw.
		set.addAll(orderList);
		return new ArrayList<>(set);
	}

	/**
	 * 新建常用模板
	 */
	@Override
	public JSONArray search(HttpServletRequest request) throws Exception {
		JSONArray rtnArray = new JSONArray();
		String searchText = request.getParameter("searchText");
		// A null or empty searchText returns an empty array without querying.
		if (StringUtil.isNotNull(searchText)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(LbpmPersonTemplateCache.class.getName());
			hqlInfo.setWhereBlock("fdName like :fdName");
			// The text is wrapped in % on both sides, so it matches anywhere inside fdName.
			hqlInfo.setParameter("fdName",
					new StringBuilder("%").append(searchText).append("%")
							.toString());

			List<LbpmPersonTemplateCache> list = findList(hqlInfo);
			// Maps template id to category name for the final output. If two rows share an id, the
			// later row's name wins.
			Map<String, String> hashMap = new HashMap<String, String>();
			for (LbpmPersonTemplateCache ca : list) {
				hashMap.put(ca.getFdModelId(), ca.getFdCateName());
			}
			for (LbpmPersonTemplateCache pre : list) {
				String modelName = pre.getFdModelName();
				try {
					Class clz = ClassUtils.forName(modelName);
					SysCfgFlowDef config = SysConfigs.getInstance()
							.getFlowDefByMain(pre.getFdMainModelName());
					// The flow definition is looked up by the main model name stored on the row,
					// not by the template model name.
					if (config == null) {
						logger.warn(new StringBuilder("无法获取").append(modelName)
								.append("中SysCfgFlowDef对象，该记录被忽略").toString());
						continue;
					}
					String moduleName = ResourceUtil
							.getString(config.getModuleMessageKey());

					// 无主文档模块访问权限时忽略该记录
					SysDictModel dict = SysDataDict.getInstance()
							.getModel(config.getModelName());
					// Only URLs with .do after position zero are checked. The path up to and
					// including .do is tested against the current user's rights, and a failed
					// check drops the row.
					if (dict != null && StringUtil.isNotNull(dict.getUrl())
							&& dict.getUrl().indexOf(".do") > 0) {
						String url = dict.getUrl();
						url = url.substring(0, url.indexOf(".do")) + ".do";
						if (!UserUtil.checkAuthentication(url, null)) {
							continue;
						}
					}
					String addURLPre = getAddURL(pre.getFdMainModelName());
					JSONArray arry = new JSONArray();
					// How the category tree is loaded depends on the template class kind. Any
					// other kind leaves the array empty, so the row yields nothing.
					if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)) {
						arry = sysSimpleCategoryService.loadSelectCategories(
								modelName, "", searchText, "true", "", "2");
					} else if (IBaseTemplateModel.class.isAssignableFrom(clz)) {
						List<String> categoryEditorIds = categoryMainService
								.findCategoryAllEditorIds("sysCategoryMain");
						List<String> authIds = categoryMainService
								.getCategoryAuthIds(modelName, null, "2", null);
						arry = categoryMainService.loadCategoriesByTableName(
								modelName, "", searchText, "true", "", "",
								categoryEditorIds, authIds, true);
					}
					for (int i = 0; i < arry.size(); i++) {
						JSONObject obj = arry.getJSONObject(i);
						String id = (String) obj.get("value");
						// Only the node for this cached template is kept, found by matching its
						// value against fdModelId.
						if (pre.getFdModelId().equals(id)) {
							// Every !{id} placeholder is replaced with the template id; for
							// example, fdTemplateId=!{id} becomes fdTemplateId=T1 for id T1. The
							// finished URL is then checked again for the user's rights.
							String addURL = addURLPre.replaceAll("\\!\\{id\\}", id);
							try {
								if (!UserUtil.checkAuthentication(addURL, null)) {
									continue;
								}
							} catch (Exception e) {
								logger.error(new StringBuilder("检查URL：")
										.append(addURL).append("的权限时发现异常，忽略该模板")
										.toString());
								continue;
							}
							obj.put("addURL", addURL);
							obj.put("moduleName", moduleName);
							obj.put("cateName", hashMap.get(id));

							rtnArray.add(obj);
						}
					}
				} catch (Exception e) {
					// 处理失败的记录直接忽略
					logger.error(new StringBuilder("处理").append(modelName)
							.append("时发现异常，该记录被忽略").toString(), e);
				}

			}
			return rtnArray;
		}
		return rtnArray;

	}

	/**
	 * Builds the create-document URL pattern for a main model: the dictionary URL cut after .do,
	 * then method=add, then the template parameter set to the !{id} placeholder. The parameter
	 * name comes from the flow definition, or three default names are used. For example,
	 * km/demo.do?method=view with no configured name gives
	 * /km/demo.do?method=add&fdTemplateId=!{id}&.fdTemplate=!{id}&i.docTemplate=!{id}.
	 */
	private String getAddURL(String mainModelName) {
		if (StringUtil.isNull(mainModelName)) {
			return "";
		}
		SysDictModel dict = SysDataDict.getInstance().getModel(mainModelName);
		String url = dict.getUrl();
		if (StringUtil.isNotNull(url) && url.indexOf(".do") >= 0) {
			String addUrl = url.substring(0, url.indexOf(".do")) + ".do";
			SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
					.getFlowDefByMain(mainModelName);
			if (StringUtil.isNotNull(sysCfgFlowDef.getCreateDocTemplateIdName())) {
				addUrl += "?method=add&"
						+ sysCfgFlowDef.getCreateDocTemplateIdName()
						+ "=!{id}";
			} else {
				addUrl += "?method=add&fdTemplateId=!{id}&.fdTemplate=!{id}&i.docTemplate=!{id}";
			}
			// A leading slash is added when missing, so every non-empty result begins with /.
			if (!addUrl.startsWith("/")) {
				addUrl = "/" + addUrl;
			}
			return addUrl;
		} else {
			return "";
		}
	}

}
