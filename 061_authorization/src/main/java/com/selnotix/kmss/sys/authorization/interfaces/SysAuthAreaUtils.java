/*
 * Stateless static helpers for area isolation, the rule deciding which authorization areas a user
 * may see or act on. The removeNoAuthIds overloads each build one URL template and drop ids that
 * fail a permission check on it. getAreaIsolation picks an isolation type for a query. It checks
 * the query's own setting, then the XML module or scene configuration read through XMLConvertor,
 * then the global ISysAuthConstant flags. isAvailableModel and isAvailableArea compare a record's
 * area hierarchy id with the current user's. getAuthAreaDictModel and isAreaEnabled decide whether
 * a model supports areas at all.
 */
package com.selnotix.kmss.sys.authorization.interfaces;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.config.IsolationConfig;
import com.selnotix.kmss.sys.authorization.model.config.Model;
import com.selnotix.kmss.sys.authorization.model.config.Scene;
import com.selnotix.kmss.sys.authorization.util.XMLConvertor;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.util.StringUtils;

public abstract class SysAuthAreaUtils {

	/**
	 * 根据单个URL路径来删除对应ID的操作权限
	 * 
	 * @param ids
	 * @param singleUrl
	 * @return
	 * @throws Exception
	 */
	public static String[] removeNoAuthIds(String[] ids, String singleUrl)
			throws Exception {
		// Removing from a copy lets the loop keep indexing the untouched input array. With
		// duplicate failing ids, each pass removes one occurrence, so all copies go.
		String[] authIds = (String[]) ArrayUtils.clone(ids);
		for (int i = 0; i < ids.length; i++) {
			// For example, the template "/a.do?fdId=${id}" with ids ["x","y"] is checked as
			// "/a.do?fdId=x" and then "/a.do?fdId=y".
			String url = singleUrl.replace("${id}", ids[i]);
			boolean isShow = UserUtil.checkAuthentication(
					url, "post");
			if (!isShow) {
				authIds = (String[]) ArrayUtils.removeElement(authIds,
						ids[i]);
			}
		}
		return authIds;
	}

	/**
	 * 根据请求的queryString来删除对应ID的操作权限
	 * 
	 * @param ids
	 * @param request
	 * @param queryString
	 * @return
	 * @throws Exception
	 */
	public static String[] removeNoAuthIds(String[] ids,
			HttpServletRequest request, String queryString) throws Exception {
		// 请求的相对路径加queryString作为单个URL路径
		String url = request.getRequestURI().replace(request.getContextPath(),
				"")
				+ "?" + queryString;
		return removeNoAuthIds(ids, url);
	}

	/**
	 * 根据模块名和queryString来删除对应ID的操作权限
	 * 
	 * @param ids
	 * @param modelName
	 * @param queryString
	 * @return
	 * @throws Exception
	 */
	public static String[] removeNoAuthIds(String[] ids, String modelName,
			String queryString) throws Exception {
		// 模块字典的URL+queryString作为单个URL路径

		SysDictModel docDict = SysDataDict.getInstance().getModel(modelName);
		String url = docDict.getUrl();
		if (StringUtils.hasText(url)) {
			// Splits on the first "?" and any whitespace around it, so "/km/view.jsp ? old=1"
			// keeps only "/km/view.jsp". When the dictionary URL is blank, it is passed on
			// unchanged and no queryString is added.
			String[] arr = url.split("\\s*[?]\\s*");
			url = arr[0] + "?" + queryString;
		}
		return removeNoAuthIds(ids, url);
	}

	/**
	 * 获取区域隔离方式，获取规则（优先级由高到低）：
	 * 
	 * 1. 页面自己设置的类型
	 * 2. 根据模块Model的Class的配置获取
	 * 3. 全局默认配置
	 * 
	 * @param hqlInfo
	 * @return
	 */
	public static Object getAreaIsolation(HQLInfo hqlInfo) {
		Object checkParam = hqlInfo
				.getCheckParam(SysAuthConstant.CheckType.AreaIsolation);
		// An unset query falls back to the module config, then to the global flags. With neither
		// global flag set, null is returned.
		if (checkParam == null) {
			// 根据Model的Class获取隔离方式
			checkParam = getIsolationFromModelConfig(hqlInfo.getModelName());
			if (checkParam == null) {
				// 最后取全局默认值
				if (ISysAuthConstant.ISOLATION_TYPE_SUPER
						&& ISysAuthConstant.ISOLATION_TYPE_CHILD) {
					checkParam = SysAuthConstant.AreaIsolation.BRANCH;
				} else if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
					checkParam = SysAuthConstant.AreaIsolation.SUPER;
				} else if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
					checkParam = SysAuthConstant.AreaIsolation.CHILD;
				}
			}
		} else if (String.class.isInstance(checkParam)) {
			// 根据场景配置获取隔离方式
			Object _checkParam = null;
			// Only the string "category", on a model that has a category manager registered, tries
			// the module config before the scene lookup. Any other string is treated directly as a
			// scene key.
			if (	"category".equals(String.valueOf(checkParam))
					&& SysConfigs.getInstance().getCategoryMngs().get(hqlInfo.getModelName()) != null) {
				
				_checkParam = getIsolationFromModelConfig(hqlInfo.getModelName());
			}
			if(_checkParam==null){
				checkParam = getAreaIsolation(String.valueOf(checkParam));
			}else{
				checkParam = _checkParam;
			}

		} else if (isSimpleCategory(hqlInfo.getModelName())){
			// 简单分类根据Model的Class获取隔离方式
			Object _checkParam = getIsolationFromModelConfig(hqlInfo.getModelName());
			if(_checkParam != null){
				checkParam = _checkParam;
			}
		}
		return checkParam;
	}
	
	/**
	 * 根据场景的key获取隔离类型
	 * 
	 * @param sceneKey 场景的key
	 * @return
	 */
	public static SysAuthConstant.AreaIsolation getAreaIsolation(String sceneKey) {
		SysAuthConstant.AreaIsolation isolationType = null;
		// A null or empty scene key returns null at once, without the global fallback.
		if (StringUtil.isNotNull(sceneKey)) {
			// 根据场景的key获取配置的隔离方式
			isolationType = getIsolationFromSceneConfig(sceneKey);
			if (isolationType == null) {
				// 根据全局默认配置获取隔离方式
				if (ISysAuthConstant.ISOLATION_TYPE_SUPER
						&& ISysAuthConstant.ISOLATION_TYPE_CHILD) {
					isolationType = SysAuthConstant.AreaIsolation.BRANCH;
				} else if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
					isolationType = SysAuthConstant.AreaIsolation.SUPER;
				} else if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
					isolationType = SysAuthConstant.AreaIsolation.CHILD;
				}
			}
		}
		return isolationType;
	}

	public static SysDictModel getAuthAreaDictModel(String modelName) {
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
		try {
			// A model qualifies only if it has a dictionary entry with a table, declares an
			// "authArea" property, and its class implements ISysAuthAreaModel. Failing any of
			// these returns null.
			if (sysDictModel == null || !StringUtils.hasText(sysDictModel.getTable()) || !sysDictModel.getPropertyMap().containsKey("authArea")
					|| !ISysAuthAreaModel.class.isAssignableFrom(ClassUtils.forName(modelName))) {
				sysDictModel = null;
			}
		} catch (ClassNotFoundException e) {
			// A model name that does not resolve to a class is treated as not area-enabled rather
			// than raising an error.
			return null;
		}
		return sysDictModel;
	}

	public static boolean isAreaEnabled(final String modelName) {
		// The global switch is checked first, so with areas disabled no dictionary or class lookup
		// happens.
		if (ISysAuthConstant.IS_AREA_ENABLED) {
			if (getAuthAreaDictModel(modelName) != null) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAvailableArea(String areaHierarchyId,
			SysAuthConstant.AreaIsolation type) throws Exception {
		boolean isAvailable = false;
		// 判断用户的作用域和对象权限区域是否隔离，用于非查询时判断
		if (StringUtil.isNotNull(areaHierarchyId)) {
			// 获取当前用户所属的作用域（authAreaHierarchyId）
			KMSSUser user = UserUtil.getKMSSUser();
			String curAreaHierarchyId = user.getAuthAreaHierarchyId();
			if (StringUtil.isNotNull(curAreaHierarchyId)) {
				// 判断选项
				boolean isChildArea = areaHierarchyId
						.contains(curAreaHierarchyId);
				boolean isUpperArea = curAreaHierarchyId
						.contains(areaHierarchyId);
				boolean isTheArea = curAreaHierarchyId.equals(areaHierarchyId);
				// 判断
				if (type == null) { // 根据全局配置判断
					if (ISysAuthConstant.ISOLATION_TYPE_CHILD
							&& ISysAuthConstant.ISOLATION_TYPE_SUPER) {
						isAvailable = isChildArea || isUpperArea;
					} else if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
						isAvailable = isChildArea;
					} else if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
						isAvailable = isUpperArea;
					} else if (!ISysAuthConstant.ISOLATION_TYPE_CHILD
							&& !ISysAuthConstant.ISOLATION_TYPE_SUPER) {
						isAvailable = isTheArea;
					}
				} else { // 根据类配置来判断
					switch (type) {
					case SELF:
						isAvailable = isTheArea;
						break;
					case CHILD:
						isAvailable = isChildArea;
						break;
					case SUPER:
						isAvailable = isUpperArea;
						break;
					case BRANCH:
						isAvailable = isChildArea || isUpperArea;
						break;
					// Any other enum constant leaves the result false.
					default:
						break;
					}

				}
			}
		}
		return isAvailable;
	}

	/**
	 * 判断某模块数据是否允许操作
	 * 
	 * @param model
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static boolean isAvailableModel(IBaseModel model, SysAuthConstant.AreaIsolation type)
			throws Exception {
		boolean isAvailable = false;
		// Models without a readable "authArea" property, or with a null area, are never available.
		if (model != null && PropertyUtils.isReadable(model, "authArea")) {
			SysAuthArea authArea = (SysAuthArea) PropertyUtils.getProperty(
					model, "authArea");
			if (authArea != null) {
				isAvailable = isAvailableArea(
						authArea.getFdHierarchyId(), type);
			}
		}
		return isAvailable;
	}

	public static SysAuthConstant.AreaIsolation getIsolationFromModelConfig(String modelName) {
		SysAuthConstant.AreaIsolation areaIsolation= null;
		IsolationConfig config = XMLConvertor.getInstance().getConfiguration();
		if (config != null) {
			// The first module whose class name matches case-insensitively wins. Entries with an
			// empty class name are skipped.
			for (Model model : config.getModules()) {
				String className = model.getClassName();
				if (StringUtil.isNotNull(className) && className.equalsIgnoreCase(modelName)) {
					areaIsolation = model.getIsolationType();
					break;
				}
			}
		}
		return areaIsolation;
	}
	
	public static SysAuthConstant.AreaIsolation getIsolationFromSceneConfig(String key) {
		SysAuthConstant.AreaIsolation areaIsolation = null;
		IsolationConfig config = XMLConvertor.getInstance().getConfiguration();
		if (config != null) {
			// Scene keys are matched case-insensitively, and the first match decides.
			for (Scene scene : config.getScenes()) {
				if (StringUtil.isNotNull(scene.getKey()) && scene.getKey().equalsIgnoreCase(key)) {
					areaIsolation = scene.getIsolationType();
					break;
				}
			}
		}
		return areaIsolation;
	}
	
	/**
	 * 是否为简单分类
	 * @param modelName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static boolean isSimpleCategory(String modelName) {
		// The map is rebuilt on every call, so newly registered simple-category services are
		// picked up without caching.
		Map<String, String> simpleCategoryMap = new HashMap<String, String>();
		try {
			// The service interface is loaded by name. When it or its beans are absent, the
			// exception is swallowed and every model reports false.
			Class<?> serviceClass = ClassUtils.forName("com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService");
			List<?> list = SpringBeanUtil.getBeansForType(serviceClass);
			for (int i = 0; i < list.size(); i++) {
				// Each bean that implements IBaseService marks its own model as a simple category.
				if(list.get(i) instanceof IBaseService){
					String name = ((IBaseService) list.get(i)).getModelName();
					simpleCategoryMap.put(name,name);
				}
			}
		} catch (Exception e) {
			// 不支持简单分类	
		}
		if (simpleCategoryMap.get(modelName) != null) {
			return true;
		}
		return false;
	}
}
