/*
 * Serves category trees and category or template pickers as JSON, along with the
 * permission-filtered id lists that decide which nodes appear. The request entry points index and
 * index2 first choose a parent node. They then gather allowed ids through getCategoryAuthIds or
 * ___getCategoryAuthIds, and editable category ids through findCategoryAllEditorIds. Next they
 * call the load* methods, which run the find* HQL queries and turn each row into JSON through
 * fillToJson. index nests up to three category levels by matching each row's parent id against
 * nodes already in the array (row2array), so parents must be loaded before their children.
 * loadCategoriesByTableName is a separate flat listing path: it builds its HQL in initHQLInfo and
 * the build* helpers and renders rows in listToJson, reading query rows as positional Object
 * arrays.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.interfaces.ConfigUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCategoryBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.portal.cloud.dto.IconDataVO;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the shared category base service; add and checkUniqueName override its methods, and the
 * inherited findValue and findList run the sysCategoryMain queries used below.
 */
public class SysCategoryMainServiceImp extends SysCategoryBaseService
		implements ISysCategoryMainService {

	/**
	 * Logger is keyed to the runtime class, so subclasses log under their own name; index uses it
	 * to log the url parameter.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Permission levels returned by getShowType and read only in getCategoryAuthIds: SHOW_ALL
	 * turns the all-check off, SHOW_EDIT adds the editor auth check, and SHOW_READ keeps the
	 * default all-check with no editor check.
	 */
	private static final int SHOW_ALL = 0;
	private static final int SHOW_EDIT = 1;
	private static final int SHOW_READ = 2;
	
	/**
	 * The current user's area id is looked up only when the category has no area. The area is
	 * attached only if that id is non-empty and the area service finds a row; otherwise the
	 * category goes to super.add with no area.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// 未设置权限域时取当前用户的权限域
		SysCategoryMain categoryMain = (SysCategoryMain) modelObj;
		if (categoryMain.getAuthArea() == null) {
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if (StringUtil.isNotNull(areaId)) {
				ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil
						.getBean("sysAuthAreaService");
				SysAuthArea sysAuthArea = (SysAuthArea) sysAuthAreaService
						.findByPrimaryKey(areaId, SysAuthArea.class, true);
				if (sysAuthArea != null) {
					categoryMain.setAuthArea(sysAuthArea);
				}
			}
		}
		return super.add(modelObj);
	}

	/**
	 * Returns true only when no other record has the same name and model name under the same
	 * parent and in the same auth area. The fdId<>:fdId clause excludes the record itself, so
	 * saving an existing category under its own name does not clash with its own row.
	 */
	@Override
	protected boolean checkUniqueName(IBaseModel modelObj) throws Exception {
		SysCategoryMain categoryMain = (SysCategoryMain) modelObj;
		IBaseDao daoImp = getBaseDao();
		String whereBlock = "sysCategoryMain.fdName=:catename and sysCategoryMain.fdModelName=:modelName and sysCategoryMain.fdId<>:fdId";
		// A null parent or area is matched with =null instead of a bound id, so a root category is
		// compared only with other roots and an area-less one only with other area-less ones. Each
		// clause here has a matching parameter below, and the two must stay paired.
		if (categoryMain.getFdParent() == null) {
			whereBlock += " and sysCategoryMain.hbmParent=null";
		} else {
			whereBlock += " and sysCategoryMain.hbmParent.fdId=:parentId";
		}
		if (categoryMain.getAuthArea() == null) {
			whereBlock += " and sysCategoryMain.authArea=null";
		} else {
			whereBlock += " and sysCategoryMain.authArea.fdId=:areaId";
		}
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(whereBlock);
		info.setParameter("catename", categoryMain.getFdName());
		info.setParameter("modelName", categoryMain.getFdModelName());
		info.setParameter("fdId", String.valueOf(categoryMain.getFdId()));
		if (categoryMain.getFdParent() != null) {
			info.setParameter("parentId",
					String.valueOf(categoryMain.getFdParent().getFdId()));
		}
		if (categoryMain.getAuthArea() != null) {
			info.setParameter("areaId",
					String.valueOf(categoryMain.getAuthArea().getFdId()));
		}
		// Any match at all, whatever the count, makes the name a duplicate.
		List findList = daoImp.findList(info);
		if (!findList.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the ids of categories whose authAllEditors include any org id in the current user's
	 * auth info. tableName serves as the HQL alias of the sysCategoryMainService model, which is
	 * why index and index2 pass sysCategoryMain.
	 */
	@Override
	public List<String> findCategoryAllEditorIds(String tableName)
			throws Exception {
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean("sysCategoryMainService");

		String whereBlock = tableName + ".authAllEditors.fdId in (:authOrgs)";
		String selectBlock = tableName + ".fdId";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(selectBlock);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("authOrgs",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		return baseService.findValue(hqlInfo);
	}

	/**
	 * 获取具有查询权限的分类ID列表
	 */
	@Override
	public List<String> getCategoryAuthIds(String modelName, String categoryId,
			String authType, String pAdmin) throws Exception {

		// Collects ids in two passes over the template model of modelName. The first pass takes
		// the templates the permission layer lets through; the second takes templates whose
		// category lists one of the user's org ids among its editors. Each row adds the template
		// id and every id segment of its category's hierarchy id, so the result mixes template ids
		// and ancestor category ids, without duplicates. A non-empty categoryId narrows both
		// passes to templates of that category.
		int showType = getShowType(modelName, authType, pAdmin);

		SysDictModel templateModel = SysDataDict.getInstance().getModel(
				modelName);
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(templateModel.getServiceBean());

		HQLInfo hqlInfo = new HQLInfo();
		// 使用权限，管理权限的时候不过滤，其他过滤
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					showType == SHOW_ALL ? SysAuthConstant.AllCheck.NO
							: SysAuthConstant.AllCheck.DEFAULT);
		}
		// 使用权限，管理权限
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AuthCheck) == null) {
			// Only SHOW_EDIT narrows the query to editors; SHOW_READ and SHOW_ALL leave AuthCheck
			// unset.
			if (showType == SHOW_EDIT) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_EDITOR);
			}
		}
		// 多域
		if (ISysAuthConstant.IS_AREA_ENABLED
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
					SysAuthConstant.AreaCheck.YES);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
					"category");
		}

		String modelTableName = ModelUtil.getModelTableName(modelName);
		// Column 0 is the template id and column 1 its category's hierarchy id; both loops below
		// rely on that order.
		hqlInfo.setSelectBlock(modelTableName + ".fdId, " + modelTableName
				+ ".docCategory.fdHierarchyId");
		if (StringUtil.isNotNull(categoryId)) {
			hqlInfo.setWhereBlock(modelTableName
					+ ".docCategory.fdId = :categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
		}
		List<?> results = baseService.findValue(hqlInfo);
		if (results.isEmpty()) {
			return new ArrayList<String>();
		}
		List<String> authIds = new ArrayList<String>();
		for (int i = 0; i < results.size(); i++) {
			Object[] obj = (Object[]) results.get(i);
			String id = obj[0].toString();
			if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
				authIds.add(id);
			}
			String hid = obj[1].toString();
			// Example: a hierarchy id "xa1xb2x" adds "a1" and "b2" after the template id, so
			// ancestor categories become visible too.
			convertHierarchyId2Ids(hid, authIds);
		}
		// A fresh HQLInfo carries none of the check params above. This second pass instead
		// restricts rows through the joined category editors, matched against the user's auth org
		// ids.
		hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(modelTableName + ".fdId, " + modelTableName
				+ ".docCategory.fdHierarchyId");
		if (StringUtil.isNotNull(categoryId)) {
			hqlInfo.setWhereBlock(modelTableName
					+ ".docCategory.fdId = :categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
		}
		hqlInfo.setJoinBlock(" left join " + modelTableName
				+ ".docCategory.authEditors authEditors");
		// Appends the editor condition to any categoryId condition set just above, so both apply
		// together.
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", "authEditors.fdId in (:authOrgs)"));
		hqlInfo.setParameter("authOrgs",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		results = baseService.findValue(hqlInfo);
		// An empty second pass returns the first pass's ids unchanged.
		if (results.isEmpty()) {
			return authIds;
		}
		for (int i = 0; i < results.size(); i++) {
			Object[] obj = (Object[]) results.get(i);
			String id = obj[0].toString();
			if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
				authIds.add(id);
			}
			String hid = obj[1].toString();
			convertHierarchyId2Ids(hid, authIds);
		}
		return authIds;
	}

	/**
	 * 获取指定节点下的分类或模板列表
	 * 
	 * @param modelName
	 *            模块名称，表名为空时作为模板模型名
	 * @param parentId
	 *            父节点ID，获取该节点下的子节点列表
	 * @param searchText
	 *            搜索名称过滤
	 * @param qSearch
	 *            为 "true" 时不按父节点过滤
	 * @param tempKey
	 *            模板关键字，仅在查询模板时生效
	 * @param tableName
	 *            表名，为空时查询模板
	 * @param categoryEditorIds
	 *            当前用户可维护的分类ID
	 * @param authIds
	 *            有权限的ID
	 * @param isGetTemplate
	 *            是否按权限过滤并标注节点类型
	 */
	@Override
	public JSONArray loadCategoriesByTableName(String modelName,
			String parentId, String searchText, String qSearch, String tempKey,
			String tableName, List<String> categoryEditorIds,
			List<String> authIds, Boolean isGetTemplate) throws Exception {
		// Unless a table name is given, this resolves to the sysCategoryMainService bean and lists
		// categories filtered by fdModelName.
		HQLInfo hqlInfo = new HQLInfo();
		IBaseService service = (ISysCategoryMainService) SpringBeanUtil
				.getBean("sysCategoryMainService");
		// care is true only in template mode, so tempKey filtering applies only to templates.
		Boolean isTemplate = Boolean.FALSE;
		Boolean care = false;
		String templateModelName = null;
		// An empty tableName switches to template mode: the template model's own service and table
		// alias are used. modelName moves to templateModelName and is then cleared, so initHQLInfo
		// adds no fdModelName filter.
		if (StringUtil.isNull(tableName)) {
			SysDictModel templateModel = SysDataDict.getInstance().getModel(
					modelName);
			service = (IBaseService) SpringBeanUtil.getBean(templateModel
					.getServiceBean());
			tableName = ModelUtil.getModelTableName(modelName);
			templateModelName = modelName;
			modelName = null;
			isTemplate = true;
			care = true;
		}
		// initHQLInfo must run first: it sets the where block outright, while the build* helpers
		// only append to it with " and ".
		initHQLInfo(hqlInfo, tableName, modelName, templateModelName);
		// qSearch "true" searches the whole tree: both the parent and template-key filters are
		// skipped, but searchText still applies.
		if (!(StringUtil.isNotNull(qSearch) && qSearch.equals("true"))) {
			buildParentHQLInfo(hqlInfo, tableName, parentId,
					isTemplate);
			if (StringUtil.isNotNull(tempKey) && care) {
				buildKeyHQLInfo(hqlInfo, tableName, tempKey);
			}
		}
		if (StringUtil.isNotNull(searchText)) {
			buildSearchHQLInfo(hqlInfo, tableName, searchText, templateModelName);
		}
		// Each row holds fdName, fdId, the description or '', optionally fdIcon, the hierarchy id
		// or '', and finally the localized name when one is configured.
		List<Object[]> list = service.findList(hqlInfo);
		JSONArray array = new JSONArray();
		// The node type is "category" or "template" only when isGetTemplate is true, and empty
		// otherwise. The hierarchy column sits at index 4 when fdIcon was selected and at index 3
		// otherwise, matching the select built in initHQLInfo.
		listToJson(list, array, isGetTemplate ? (!isTemplate ? "category"
				: "template") : "", false, authIds, isGetTemplate,
				categoryEditorIds, hqlInfo.getSelectBlock().contains(".fdIcon") ? 4 : 3);
		return array;
	}

	/**
	 * Turns rows into JSON nodes. When isGetTemplate is set, a row stays only if its id is in
	 * __authList or, for templates, if a segment of its category hierarchy id is in
	 * categoryEditorIds. pAdmin "1" marks rows whose id is a category the user may edit.
	 */
	private void listToJson(List<Object[]> list, JSONArray array,
			String nodeType, Boolean selected, List<String> __authList,
			Boolean isGetTemplate, List<String> categoryEditorIds, int hierarchyIndex) {
		Boolean isTemplate = "template".equals(nodeType) ? true : false;
		boolean isContinue;
		for (Object[] cate : list) {
			isContinue = false;
			if (isGetTemplate && !__authList.contains(cate[1])) {
				isContinue = true;
			}

			// Editor rights on any ancestor category outweigh a missing auth id. Example: a
			// template not in __authList, with hierarchy "xa1xb2x" and editor ids [b2], keeps its
			// row because b2 survives retainAll.
			if (isTemplate) {
				List ___list = new ArrayList();
				convertHierarchyId2Ids(String.valueOf(cate[hierarchyIndex]), ___list);
				___list.retainAll(categoryEditorIds);
				if (___list.size() > 0) {
					isContinue = false;
				}
			}
			if (isContinue) {
				continue;
			}
			JSONObject pObj = new JSONObject();
			// The localized name column exists only when initHQLInfo found a language field, which
			// makes the row longer than hierarchyIndex+1. An empty localized name falls back to
			// column 0.
			if (cate.length > hierarchyIndex + 1) {
				String text = (String) cate[hierarchyIndex + 1];
				if (StringUtil.isNull(text)) {
					text = cate[0].toString();
				}
				pObj.put("text", text);
			} else {
				pObj.put("text", cate[0].toString());
			}
			if (hierarchyIndex == 4) {
				pObj.put("fdIcon", cate[3] != null ? cate[3] : "");
			}
			pObj.put("value", cate[1]);
			pObj.put("desc", cate[2] != null ? cate[2] : "");
			pObj.put("nodeType", nodeType);
			pObj.put("selected", selected);
			if (categoryEditorIds.contains(cate[1])) {
				pObj.put("pAdmin", "1");
			}
			array.add(pObj);
		}
	}

	/**
	 * Adds a contains match on fdName, ORed with the localized name column for template models
	 * that have one. The pair is wrapped in parentheses so the OR cannot bypass the preceding
	 * and-conditions. Example: searchText "abc" is bound as "%abc%".
	 */
	private void buildSearchHQLInfo(HQLInfo hqlInfo, String tableName,
			String searchText, String templateModelName) {
		if (StringUtil.isNotNull(searchText)) {
			String whereBlock_lang = "";
			if (StringUtil.isNotNull(templateModelName)) {
				String langFieldName = SysLangUtil.getLangFieldName(
						templateModelName, "fdName");
				if (StringUtil.isNotNull(langFieldName)) {
					whereBlock_lang = " or " + tableName + "." + langFieldName
							+ " like :searchText";
				}
			}
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "(" + tableName + ".fdName like :searchText"
							+ whereBlock_lang + ")"));
			hqlInfo.setParameter("searchText", "%" + searchText + "%");
		}
	}

	/**
	 * Adds a contains match on fdTempKey; loadCategoriesByTableName calls it only in template
	 * mode.
	 */
	private void buildKeyHQLInfo(HQLInfo hqlInfo, String tableName,
			String tempKey) {
		if (StringUtil.isNotNull(tempKey)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ", "(" + tableName
							+ ".fdTempKey like :fdTempKey)"));
			hqlInfo.setParameter("fdTempKey", "%" + tempKey + "%");
		}
	}

	/**
	 * Templates are filtered by their category id, even when that id is null. Categories are
	 * filtered by parent, and an empty categoryId selects root categories through hbmParent is
	 * null.
	 */
	private void buildParentHQLInfo(HQLInfo hqlInfo, String tableName,
			String categoryId, Boolean isTemplate) {
		if (isTemplate) {
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ", tableName
							+ ".docCategory.fdId = :categoryId"));
			hqlInfo.setParameter("categoryId", categoryId);
		} else {
			if (StringUtil.isNull(categoryId)) {
				hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ", tableName
								+ ".hbmParent is null"));
			} else {
				hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ", tableName
								+ ".hbmParent.fdId=:categoryId"));
				hqlInfo.setParameter("categoryId", categoryId);
			}
		}
	}

	/**
	 * Builds the select, the optional fdModelName filter and the ordering (fdOrder, then fdId for
	 * a stable order among equal fdOrder values). Localization is looked up on the template model
	 * class in template mode and on the category model otherwise.
	 */
	private void initHQLInfo(HQLInfo hqlInfo, String tableName,
			String modelName, String templateModelName) {
		StringBuilder selectBlock = null;
		String selectBlock_lang = "";
		String modelClassName = "com.selnotix.kmss.sys.category.model.SysCategoryMain";

		if (StringUtil.isNotNull(templateModelName)) {
			modelClassName = templateModelName;
		}

		// 语言化
		String langFieldName = SysLangUtil.getLangFieldName(modelClassName,
				"fdName");
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", " + tableName + "." + langFieldName;
		}

		// 在描述信息存在的情况下
		if ("sysCategoryMain".equals(tableName)
				|| StringUtil.isNotNull(templateModelName)
						&& hasDescript(templateModelName)) {
			// fdIcon is selected only for the KmReviewTemplate model, and only when that class
			// loads, instantiates and exposes a readable fdIcon property. Any failure is printed
			// and leaves the flag false.
			boolean fdIconIsExist = false;	
			try {
				Class reviewTemplateClass =Class.forName("com.selnotix.kmss.km.review.model.KmReviewTemplate");
				Object obj = reviewTemplateClass.newInstance();
				if(obj instanceof IBaseModel){
					if(PropertyUtils.isReadable(obj, "fdIcon")){
						fdIconIsExist = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ("com.selnotix.kmss.km.review.model.KmReviewTemplate".equals(templateModelName) && fdIconIsExist) {
				selectBlock = new StringBuilder(tableName + ".fdName, "
					+ tableName + ".fdId, " + tableName + ".fdDesc, "
					+ tableName + ".fdIcon");
			} else {
				selectBlock = new StringBuilder(tableName + ".fdName, "
					+ tableName + ".fdId, " + tableName + ".fdDesc");
			}
		} else {
			selectBlock = new StringBuilder(tableName + ".fdName, "
					+ tableName + ".fdId, ''");
		}

		// Templates carry their category's hierarchy id in this position, while category rows get
		// '', so listToJson's hierarchy index lines up either way.
		if (!"sysCategoryMain".equals(tableName)) {
			selectBlock.append(", " + tableName + ".docCategory.fdHierarchyId");
		} else {
			selectBlock.append(", ''");
		}
		selectBlock.append(selectBlock_lang);
		hqlInfo.setSelectBlock(selectBlock.toString());
		// This where block is set rather than appended, which is why the build* helpers have to
		// run after it.
		if (StringUtil.isNotNull(modelName)) {
			hqlInfo.setWhereBlock(tableName + ".fdModelName = :fdModelName");
			hqlInfo.setParameter("fdModelName", modelName);
		}
		hqlInfo.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdId");
	}

	/**
	 * True when the Hibernate mapping of the named class gives a column for fdDesc; any exception,
	 * such as an unknown class or an unmapped property, yields false.
	 */
	private boolean hasDescript(String modelName) {
		boolean flag = false;
		// 取指定分类的基表数据属性
		try {
			String fdDesc = HibernateUtil.getColumnName(
					ClassUtils.forName(modelName), "fdDesc");
			if (StringUtil.isNotNull(fdDesc)) {
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Splits a hierarchy id on "x" and appends each non-empty segment not already present,
	 * mutating the caller's list. Example: "xa1xb2x" splits into "", "a1" and "b2"; the empty
	 * first piece is skipped, leaving a1 and b2. A null or empty hierarchy id adds nothing.
	 */
	private void convertHierarchyId2Ids(String hierarchyId,
			List<String> authIds) {
		if (StringUtil.isNotNull(hierarchyId)) {
			String[] ids = hierarchyId.split("x");
			for (int j = 0; j < ids.length; j++) {
				if (StringUtil.isNotNull(ids[j])
						&& !authIds.contains(ids[j])) {
					authIds.add(ids[j]);
				}
			}
		}
	}

	/*
	 * 返回用户对当前分类的权限级别 SHOW_ALL SHOW_EDIT SHOW_READ
	 */
	private int getShowType(String modelName, String authType,
			String pAdmin) {
		// Site admins, holders of the module's admin role and callers passing pAdmin "1" all get
		// SHOW_ALL. Only models whose dictionary has both authAllEditors and authAllReaders honour
		// authType, judged by its last character: "1" gives SHOW_EDIT, "2" gives SHOW_READ, and
		// anything else or nothing gives SHOW_ALL. Example: authType "21" ends in 1, so SHOW_EDIT.
		if (UserUtil.getKMSSUser().isAdmin()
				|| CategoryUtil.isAdminRole(modelName)) {
			return SHOW_ALL;
		}
		if ("1".equals(pAdmin)) {
			return SHOW_ALL;
		}
		SysDictModel dict = SysDataDict.getInstance()
				.getModel(modelName);
		if (dict.getPropertyMap().get("authAllEditors") != null
				&& dict.getPropertyMap().get("authAllReaders") != null) {
			if (StringUtil.isNull(authType)) {
				return SHOW_ALL;
			} else if (authType.endsWith("1")) {
				return SHOW_EDIT;
			} else if (authType.endsWith("2")) {
				return SHOW_READ;
			} else {
				return SHOW_ALL;
			}
		}
		return SHOW_ALL;
	}

	/**
	 * Builds a category tree for one request, up to three category levels deep, with templates
	 * attached when they are requested.
	 */
	@Override
	public JSONArray index(RequestContext request) throws Exception {
		String parentId = request.getParameter("parentId");
		String modelName = request.getParameter("modelName");
		String currId = request.getParameter("currId");
		String expandStr = request.getParameter("expand");
		String __currId = request.getParameter("__currId");//定位分类时
		String url = request.getParameter("url");
		logger.info("url:" + url);
		// expand takes effect only when a parentId is given and expand is "true"; it then forces
		// the deeper levels even when __currId is set.
		boolean expand = (StringUtil.isNotNull(parentId)
				&& "true".equals(expandStr));
		JSONArray array = new JSONArray();
		// An explicit parentId wins; otherwise currId is used, then __currId. __currId locates a
		// node by opening its parent: for a category that is its hbmParent id (column 3 of
		// findCategory), and for a template its category id (column 2 of findTemplateModel).
		if (StringUtil.isNull(parentId) && StringUtil.isNotNull(currId)) {
			parentId = currId;
		}
		if (StringUtil.isNull(parentId) && StringUtil.isNotNull(__currId)) {
			Object[] category = findCategory(__currId,modelName);
			if (category != null) {
				parentId = (String) category[3];
			} else {
				SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
				IBaseService service = (IBaseService) SpringBeanUtil.getBean(templateModel.getServiceBean());
				String tableName = ModelUtil.getModelTableName(modelName);
				Object[] template = findTemplateModel(service, tableName, __currId,modelName);
				if (template != null) {
					parentId = (String) template[2];
				}
			}
		}
		Boolean isGetTemplate = isGetTemplate(request);
		List<String> authIds = null;
		List<String> categoryEditorIds = null;
		// When the module uses permission config, ids come from getCategoryAuthIds, which honours
		// authType and pAdmin, together with the user's editable categories. Otherwise
		// ___getCategoryAuthIds is used and categoryEditorIds stays null, so only authIds can
		// admit a node. When templates are not requested both lists stay null and the category
		// loaders skip permission checks.
		if (isGetTemplate) {
			if (ConfigUtil.auth(modelName)) {
				authIds = getCategoryAuthIds(request, modelName, null);
				categoryEditorIds = findCategoryAllEditorIds("sysCategoryMain");
			} else {
				authIds = ___getCategoryAuthIds(modelName, null);
			}
		}
		List parentIds = null;
		// The first level is loaded with pAdmin false; the ids of the visible categories it
		// returns seed the next level.
		parentIds = loadCategoriesByParentId(array, parentId, modelName, true,
				authIds, categoryEditorIds, isGetTemplate, false,request);
		if (StringUtil.isNotNull(parentId)
				&& !"false".equals(request.getParameter("showTemp"))) {
			loadTemplatesByParentId(array, parentId, modelName, authIds,
					categoryEditorIds, false, request);
		}
		// Levels 2 and 3 are nested into the tree by row2array, so each level must be loaded after
		// its parents are already in the array.
		if (StringUtil.isNull(__currId) || expand) {
			List __parentIds = loadCategoriesByParentIds(array, parentIds,
					modelName, true, authIds, categoryEditorIds, isGetTemplate,
					2,request);
			loadCategoriesByParentIds(array, __parentIds, modelName, true,
					authIds, categoryEditorIds, isGetTemplate, 3,request);
			// Templates are attached under first- and second-level categories only, and only when
			// there are category ids to match.
			if (isGetTemplate) {
				if (parentIds.size() > 0) {
					loadTemplatesByParentIds(array, parentIds, modelName,
							authIds, categoryEditorIds, 2,request);
				}
				if (__parentIds.size() > 0) {
					loadTemplatesByParentIds(array, __parentIds, modelName,
							authIds, categoryEditorIds, 3,request);
				}
			}
		}
		return array;
	}
	
	/**
	 * Returns a single level: the child categories of parentId (or currId), followed by their
	 * templates, with no nesting. pAdmin=true in the request marks every node editable and
	 * disables permission skipping. _all=true wraps the array as {"datas": [...]}.
	 */
	@Override
	public JSON index2(RequestContext request) throws Exception {
		boolean loadAll = "true".equalsIgnoreCase(request.getParameter("_all"));
		String parentId = request.getParameter("parentId");
		String modelName = request.getParameter("modelName");
		String showTemp = request.getParameter("showTemp");
		String currId = request.getParameter("currId");
		Boolean pAdmin = "true".equals(request.getParameter("pAdmin"));
		JSONArray array = new JSONArray();
		List<String> authIds = null;
		List<String> categoryEditorIds = null;
		if (StringUtil.isNull(parentId) && StringUtil.isNotNull(currId)) {
			parentId = currId;
		}
		Boolean isGetTemplate = isGetTemplate(request);
		if (isGetTemplate) {
			// Editor ids are fetched only for non-admin callers in modules that use permission
			// config; authIds always come from ___getCategoryAuthIds here.
			if (!pAdmin && ConfigUtil.auth(modelName)) {
				categoryEditorIds = findCategoryAllEditorIds("sysCategoryMain");
			}
			authIds = ___getCategoryAuthIds(modelName, null);
		}
		loadCategoriesByParentId(array, parentId, modelName, true, authIds,
				categoryEditorIds, isGetTemplate, pAdmin,request);
		if (StringUtil.isNotNull(parentId) && !"false".equals(showTemp)) {
			loadTemplatesByParentId(array, parentId, modelName, authIds,
					categoryEditorIds, pAdmin, request);
		}
		if (loadAll) {
			JSONObject result = new JSONObject();
			result.put("datas", array);
			return result;
		}
		return array;
	}

	/**
	 * Returns rows of fdId, parent id and fdName for this service's model. Rows are restricted to
	 * the given parents when the list is non-empty, and to names containing keyword when one is
	 * given; the two conditions are joined with " and " only when both exist.
	 */
	@Override
	public List getCategoryByParentIdsAndKeyword(List<String> parentIds,
			String keyword) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(getModelName());
		String tableName = ModelUtil
				.getModelTableName(getModelName());
		hqlInfo.setSelectBlock(tableName + ".fdId," + tableName
				+ ".hbmParent.fdId," + tableName + ".fdName");
		StringBuilder whereBlock = new StringBuilder();
		if (!ArrayUtil.isEmpty(parentIds)) {
			whereBlock.append(HQLUtil.buildLogicIN(tableName + ".hbmParent.fdId", parentIds));
		}
		if (StringUtil.isNotNull(keyword)) {
			if (whereBlock.length() > 0) {
				whereBlock.append(" and ");
			}
			whereBlock.append(tableName + ".fdName" + " like :searchText");
			hqlInfo.setParameter("searchText", "%" + keyword + "%");
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		return this.findList(hqlInfo);
	}
	
	/**
	 * Looks up one template by id and returns fdName, fdId, its category id, the description or ''
	 * and the optional localized name, or null when no row exists. A non-empty localized name at
	 * index 4 replaces the name, so callers read the display text from index 0.
	 */
	protected Object[] findTemplateModel(IBaseService service, String tableName,
			String id, String modelName) throws Exception {
		String selectBlock_lang = "";
		// 语言化
		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", " + tableName + "." + langFieldName;
		}
		 HQLInfo info=new HQLInfo();
		if ("sysCategoryMain".equals(tableName) || hasDescript(modelName)) {
		 info.setSelectBlock(tableName + ".fdName, "
					+ tableName + ".fdId, " + tableName+ ".docCategory.fdId, "+ tableName+ ".fdDesc"
					+ selectBlock_lang);
		} else {
			// 基表数据没有描述属性时，描述取空串
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdId, ''" + selectBlock_lang);
		}
		info.setWhereBlock(tableName + ".fdId = :id");
		info.setParameter("id", id);
		List<?> list = service.findValue(info);
		if (list.isEmpty()) {
			return null;
		}
		Object[] result = (Object[]) list.get(0);
		if (StringUtil.isNotNull(langFieldName)) {
			String text = (String) result[4];
			if (StringUtil.isNotNull(text)) {
				result[0] = text;
			}
		}
		return result;
	}
	
	/**
	 * Looks up one category by id; the columns are name, id, hierarchy id, parent id, description,
	 * and the localized name at index 5, which replaces the name when non-empty. A null return
	 * makes index fall back to the template lookup.
	 */
	protected Object[] findCategory(String id,String modelName) throws Exception {
		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		String selectBlock_lang = "";
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", sysCategoryMain." + langFieldName;
		}
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId, sysCategoryMain.fdHierarchyId, sysCategoryMain.hbmParent.fdId, sysCategoryMain.fdDesc"
				+ selectBlock_lang);
		info.setWhereBlock("sysCategoryMain.fdId = :id");
		info.setParameter("id", id);
		List<?> list = findValue(info);
		if (list.isEmpty()) {
			return null;
		}
		Object[] result = (Object[]) list.get(0);
		String text = (String) result[0];
		if (StringUtil.isNotNull(langFieldName)) {
			if (StringUtil.isNotNull((String) result[5]))
				result[0] = (String) result[5];
		}
		return result;
	}
	
	/**
	 * True unless getTemplate is "0" or showTemp is "false"; either switch alone turns template
	 * handling off.
	 */
	private Boolean isGetTemplate(RequestContext request) {
		// 是否获取模板，0：不获取，其他：获取；
		String _isGetTemplate = request.getParameter("getTemplate");
		Boolean isGetTemplate = true;
		if (StringUtil.isNotNull(_isGetTemplate) && "0".equals(_isGetTemplate)) {
			isGetTemplate = false;
		}
		// 是否显示模板，false：不获取，其他：获取；
		String _isShowTemplate = request.getParameter("showTemp");
		Boolean isShowTemplate = true;
		if (StringUtil.isNotNull(_isShowTemplate)
				&& "false".equals(_isShowTemplate)) {
			isShowTemplate = false;
		}
		if (isGetTemplate && isShowTemplate) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * One-pass variant of getCategoryAuthIds: it collects the templates of modelName that the
	 * permission layer lets through, plus their category hierarchy segments. The default all-check
	 * is requested only when the module uses permission config. There is no editor pass and no
	 * authType handling, and only columns 0 and 1 are read from each row.
	 */
	protected List<String> ___getCategoryAuthIds(String modelName, String categoryId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(templateModel.getServiceBean());
		if (ConfigUtil.auth(modelName) && hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		if (ISysAuthConstant.IS_AREA_ENABLED && ISysAuthConstant.IS_ISOLATION_ENABLED) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		}
		String modelTableName = ModelUtil.getModelTableName(modelName);
		hqlInfo.setSelectBlock(modelTableName + ".fdId, " + modelTableName + ".docCategory.fdHierarchyId,"
				+ modelTableName + ".docCategory.fdName");
		if (StringUtil.isNotNull(categoryId)) {
			hqlInfo.setWhereBlock(modelTableName + ".docCategory.fdId = :categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
		}
		List<?> results = baseService.findValue(hqlInfo);
		if (results.isEmpty()) {
			return new ArrayList<String>();
		}
		List<String> authIds = new ArrayList<String>();
		for (int i = 0; i < results.size(); i++) {
			Object[] obj = (Object[]) results.get(i);
			String id = obj[0].toString();
			if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
				authIds.add(id);
			}
			String hid = obj[1].toString();
			convertHierarchyId2Ids(hid, authIds);
		}
		return authIds;
	}
	
	/**
	 * Adds the direct child categories of parentId (or the roots when it is empty) to array as
	 * top-level CATEGORY nodes with empty children, and returns the ids of those added. A row is
	 * skipped when hasAuth returns true. The pAdmin flag is true for admin callers and for
	 * categories the user edits.
	 */
	protected List loadCategoriesByParentId(JSONArray array, String parentId,
			String modelName, Boolean autoFetch, List<String> __authList, List<String> categoryEditorIds,
			Boolean isGetTemplate, Boolean pAdmin, RequestContext request) throws Exception {
		List<Object[]> list = findCategoriesByParentId(parentId, modelName);
		List ids = new ArrayList();
		for (Object[] row : list) {
			if (hasAuth(pAdmin, __authList, categoryEditorIds, isGetTemplate,
					row[1], row[2])) {
				continue;
			}
			JSONObject obj = fillToJson(row[0], row[1], row[3], request);
			obj.put("nodeType", "CATEGORY");
			obj.put("autoFetch", autoFetch);
			if (request.isCloud()) {
				IconDataVO icon = new IconDataVO();
				icon.setName("folder-open");
				obj.put("icon", icon);
			}
			obj.put("children", new JSONArray());
			obj.put("pAdmin", pAdmin || (categoryEditorIds != null && categoryEditorIds.contains(row[1])));
			array.add(obj);
			ids.add(row[1]);
		}
		return ids;
	}
	
	/**
	 * Rows hold name, id, hierarchy id, description and optionally the localized name at index 4.
	 * They are limited to modelName and ordered by fdOrder then fdId, and the localized name
	 * overwrites index 0 when non-empty.
	 */
	protected List<Object[]> findCategoriesByParentId(String parentId, String modelName) throws Exception {
		String langFieldName = SysLangUtil.getLangFieldName("com.selnotix.kmss.sys.category.model.SysCategoryMain", "fdName");
		String selectBlock_lang = "";
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", sysCategoryMain." + langFieldName;
		}
		HQLInfo info = new HQLInfo();
		info.setSelectBlock(
				"sysCategoryMain.fdName, sysCategoryMain.fdId, sysCategoryMain.fdHierarchyId, sysCategoryMain.fdDesc"
						+ selectBlock_lang);
		if (StringUtil.isNotNull(parentId)) {
			info.setWhereBlock("sysCategoryMain.hbmParent.fdId = :id");
			info.setParameter("id", parentId);
		} else {
			info.setWhereBlock("sysCategoryMain.hbmParent.fdId is null");
		}
		info.setWhereBlock(info.getWhereBlock() + " and sysCategoryMain.fdModelName = :modelName");
		info.setParameter("modelName", modelName);
		info.setOrderBy("sysCategoryMain.fdOrder, sysCategoryMain.fdId");
		List<Object[]> result = (List<Object[]>) findValue(info);
		if (StringUtil.isNotNull(langFieldName)) {
			for (Object[] o : result) {
				if (StringUtil.isNotNull((String) o[4])) {
					o[0] = (String) o[4];
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true when the row is to be hidden. The three overloads check in turn: pAdmin
	 * disables hiding, then a false isGetTemplate disables it, and the last overload decides.
	 */
	private Boolean hasAuth(Boolean pAdmin, List<String> __authList, List<String> categoryEditorIds, Boolean isGetTemplate, Object id, Object hierarchyId) {
		if (!pAdmin && hasAuth(__authList, categoryEditorIds, isGetTemplate, id, hierarchyId)) {
			return true;
		}
		return false;
	}
	
	private Boolean hasAuth(List<String> __authList, List<String> categoryEditorIds, Boolean isGetTemplate, Object id, Object hierarchyId) {
		if (isGetTemplate && hasAuth(__authList, categoryEditorIds, id, hierarchyId)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Hides a row only when its id is not in __authList and no segment of its "x"-split hierarchy
	 * id is in categoryEditorIds; a null categoryEditorIds counts as no overlap. Example: id t1
	 * absent from __authList, hierarchy "xa1xb2x", editors [b2]: b2 overlaps, so the row stays
	 * visible.
	 */
	private Boolean hasAuth(List<String> __authList, List<String> categoryEditorIds, Object id, Object hierarchyId) {
		if (!__authList.contains(id) && ((categoryEditorIds != null && !ArrayUtil.isArrayIntersect(categoryEditorIds.toArray(), hierarchyId.toString().split("x"))) || (categoryEditorIds == null))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the fields every node shares; text must be non-null because toString is called on it.
	 * In cloud mode it adds a folder icon, a link and a target that defaults to _blank. The link
	 * appends a cri.q=fdTemplate filter directly after a '#' found past position 0, and otherwise
	 * adds '#' first. Example: url "/list" with value t1 gives "/list#cri.q=fdTemplate:t1".
	 */
	protected JSONObject fillToJson(Object text, Object value, Object desc, RequestContext request) {
		JSONObject row = new JSONObject();
		row.put("value", value);
		row.put("desc", desc != null ? desc : "");
		row.put("text", text.toString());
		if (request.isCloud()) {
			IconDataVO icon = new IconDataVO();
			icon.setName("folder-open");
			row.put("icon", icon);
			String url = request.getParameter("url");
			if (StringUtil.isNotNull(url)) {
				if (url.indexOf('#') > 0) {
					url += "cri.q=fdTemplate:" + value;
				} else {
					url += "#cri.q=fdTemplate:" + value;
				}
				row.put("href", url);
			}
			String target = request.getParameter("target");
			if (StringUtil.isNull(target)) {
				target = "_blank";
			}
			row.put("target", target);
		}
		return row;
	}
	
	/**
	 * Adds nodeType and, only when it is known, the hierarchy id to the shared fields.
	 */
	protected JSONObject fillToJson(Object text, Object value, Object desc, Object hierarchyId,
			String nodeType, RequestContext request) {
		JSONObject row = fillToJson(text, value, desc, request);
		row.put("nodeType", nodeType);
		if (hierarchyId != null) {
			row.put("hierarchyId", hierarchyId);
		}
		return row;
	}
	
	/**
	 * Resolves the template model's service and table alias from the data dictionary, then
	 * delegates.
	 */
	protected void loadTemplatesByParentId(JSONArray array, String parentId,
			String modelName, List<String> __authIds, List<String> categoryEditorIds, Boolean pAdmin, RequestContext request) throws Exception {
		SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(templateModel.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		loadTemplatesByParentId(array, parentId, service, tableName, templateModel, __authIds, categoryEditorIds, pAdmin, modelName, request);
	}
	
	/**
	 * Adds the templates of one category as top-level TEMPLATE nodes with autoFetch false. Unless
	 * pAdmin is set, the permission check always runs, using the template id at index 1 and its
	 * category's hierarchy id at index 2.
	 */
	protected void loadTemplatesByParentId(JSONArray array, String parentId,
			IBaseService service, String tableName, SysDictModel templateModel, List<String> __authList, List<String> categoryEditorIds, 
			Boolean pAdmin, String modelName, RequestContext request) throws Exception {
		List<Object[]> list = findTemplatesByParentId(parentId, service, tableName, templateModel, modelName);
		JSONArray children = new JSONArray();
		for (Object[] row : list) {
			if (hasAuth(pAdmin, __authList, categoryEditorIds, true, row[1], row[2])) {
				continue;
			}
			JSONObject obj = fillToJson(row[0], row[1], row[3], request);
			obj.put("nodeType", "TEMPLATE");
			obj.put("autoFetch", false);
			// Replaces the folder icon set by fillToJson with a document icon.
			if (request.isCloud()) {
				IconDataVO icon = new IconDataVO();
				icon.setName("document");
				obj.put("icon", icon);
			}
			obj.put("children", children);
			array.add(obj);
		}
	}
	
	/**
	 * Rows hold name, id, category hierarchy id, the description or '', and the optional localized
	 * name at index 4. Templates are ordered by fdOrder only when the template model declares that
	 * property, and by id alone otherwise.
	 */
	protected List<Object[]> findTemplatesByParentId(String parentId, IBaseService service, String tableName, SysDictModel templateModel, String modelName)
			throws Exception {
		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		String selectBlock_lang = "";
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", " + tableName + "." + langFieldName;
		}
		HQLInfo info = new HQLInfo();
		// 基表数据没有描述属性时，描述取空串
		if ("sysCategoryMain".equals(tableName) || hasDescript(modelName)) {
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdHierarchyId, " + tableName+ ".fdDesc"
					+ selectBlock_lang);
		} else {
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdHierarchyId" + ", ''"
					+ selectBlock_lang);
		}
		info.setWhereBlock(tableName + ".docCategory.fdId = :id");
		info.setParameter("id", parentId);
		if (templateModel.getPropertyMap().containsKey("fdOrder")) {
			info.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdId");
		} else {
			info.setOrderBy(tableName + ".fdId");
		}
		List<Object[]> list = (List<Object[]>) service.findValue(info);
		if (StringUtil.isNotNull(langFieldName)) {
			replaceFdName(list, 0, 4);
		}
		return list;
	}
	
	/**
	 * Copies the text at pos2 over pos1 in each row when it is non-empty; otherwise rows keep
	 * their original name, and a null list is ignored.
	 */
	private void replaceFdName(List<Object[]> list, int pos1, int pos2) {
		if (list != null) {
			for (Object[] o : list) {
				String text = (String) o[pos2];
				if (StringUtil.isNotNull(text)) {
					o[pos1] = text;
				}
			}
		}
	}
	
	/**
	 * Reads authType and pAdmin from the request and calls getCategoryAuthIds on the
	 * sysCategoryMainService bean instead of on this instance.
	 */
	protected List<String> getCategoryAuthIds(RequestContext request,
			String modelName, String categoryId) throws Exception {
		ISysCategoryMainService categoryMainService = (ISysCategoryMainService) SpringBeanUtil
				.getBean("sysCategoryMainService");
		return categoryMainService.getCategoryAuthIds(modelName, categoryId,
				request.getParameter("authType"),
				request.getParameter("pAdmin"));
	}
	
	/**
	 * Loads the categories under any of parentIds and nests each one under its parent through
	 * row2array at the given level. Rows whose parent is not found there are left out of the tree,
	 * though their ids are still returned for the next level. The columns are name, id, parent id,
	 * hierarchy id, description and localized name.
	 */
	protected List loadCategoriesByParentIds(JSONArray array, List parentIds, String modelName,
			Boolean autoFetch, List<String> __authList, List<String> categoryEditorIds, Boolean isGetTemplate, int level, RequestContext request)
			throws Exception {
		List<Object[]> list = findCategoriesByParentIds(parentIds,
				modelName);
		List ids = new ArrayList();
		for (Object[] row : list) {
			if (hasAuth(__authList, categoryEditorIds, isGetTemplate, row[1], row[3])) {
				continue;
			}
			JSONObject obj = fillToJson(row[0], row[1], row[4], request);
			obj.put("nodeType", "CATEGORY");
			obj.put("autoFetch", autoFetch);
			obj.put("children", new JSONArray());
			if (request.isCloud()) {
				IconDataVO icon = new IconDataVO();
				icon.setName("folder-open");
				obj.put("icon", icon);
			}
			row2array(row, array, level, obj);
			ids.add(row[1]);
		}
		return ids;
	}
	
	/**
	 * An empty parentIds list selects root categories rather than none. The localized name, when
	 * configured, sits at index 5 and replaces the name.
	 */
	protected List<Object[]> findCategoriesByParentIds(List parentIds,
			String modelName) throws Exception {

		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		String selectBlock_lang = "";
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", sysCategoryMain." + langFieldName;
		}
		HQLInfo info = new HQLInfo();
		info.setSelectBlock(
				"sysCategoryMain.fdName, sysCategoryMain.fdId, sysCategoryMain.hbmParent.fdId, sysCategoryMain.fdHierarchyId,"
						+ " sysCategoryMain.fdDesc" + selectBlock_lang);
		if (parentIds.size() > 0) {
			info.setWhereBlock(HQLUtil.buildLogicIN(
					"sysCategoryMain.hbmParent.fdId", parentIds));
		} else {
			info.setWhereBlock("sysCategoryMain.hbmParent.fdId is null");
		}
		info.setWhereBlock(info.getWhereBlock()
				+ " and sysCategoryMain.fdModelName = :modelName");
		info.setParameter("modelName", modelName);
		info.setOrderBy("sysCategoryMain.fdOrder, sysCategoryMain.fdId");
		List<Object[]> list = (List<Object[]>) findValue(info);
		if (StringUtil.isNotNull(selectBlock_lang)) {
			replaceFdName(list, 0, 5);
		}
		return list;
	}
	
	/**
	 * Level 2 appends obj to the children of the top-level node whose value equals row[2], which
	 * is the parent or category id. Level 3 searches the children of every top-level node, taking
	 * the first match in each children list, and any other level does nothing. Example: a level-3
	 * row with row[2] = c2 lands under the second-level node c2, whichever top-level node holds
	 * it.
	 */
	private void row2array(Object[] row, JSONArray array, int level, JSONObject obj) {
		switch(level) {
		case 2 : {
			Iterator<JSONObject> it = array.iterator();
			while (it.hasNext()) {
				JSONObject _cate = it.next();
				JSONArray __children = (JSONArray) _cate.get("children");
				if (_cate.getString("value").equals(row[2])) {
					__children.element(obj);
					break;
				}
			}
			break;
		}
		case 3 : {
			Iterator<JSONObject> __it = array.iterator();
			while (__it.hasNext()) {
				JSONObject __cate = __it.next();
				JSONArray __children = (JSONArray) __cate.get("children");
				Iterator<JSONObject> ___it = __children.iterator();
				while (___it.hasNext()) {
					JSONObject ___cate = ___it.next();
					JSONArray ___children = (JSONArray) ___cate.get("children");
					if (___cate.getString("value").equals(row[2])) {
						___children.element(obj);
						break;
					}
				}
			}
			break;
		}
		default :;
		}
	}
	
	/**
	 * Resolves the service and table alias for the template model, then delegates.
	 */
	protected void loadTemplatesByParentIds(JSONArray array, List parentIds, String modelName,
			List<String> __authIds, List<String> categoryEditorIds, int level, RequestContext request)
			throws Exception {
		SysDictModel templateModel = SysDataDict.getInstance()
				.getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(templateModel.getServiceBean());
		String tableName = ModelUtil
				.getModelTableName(modelName);
		loadTemplatesByParentIds(array, parentIds, service, tableName,
				templateModel, __authIds, categoryEditorIds, level, modelName, request);
	}
	
	/**
	 * Templates under any of parentIds are nested under their category by row2array at the given
	 * level. Each row uses the category id at index 2 for placement and the hierarchy id at index
	 * 3 for the permission check, which always applies here with no pAdmin bypass.
	 */
	protected void loadTemplatesByParentIds(JSONArray array, List parentIds,
			IBaseService service, String tableName,
			SysDictModel templateModel, List<String> __authList, List<String> categoryEditorIds, int level, String modelName, RequestContext request)
			throws Exception {
		List<Object[]> list = findTemplatesByParentIds(parentIds, service, tableName, templateModel, modelName);
		JSONArray children = new JSONArray();
		for (Object[] row : list) {
			if (hasAuth(__authList, categoryEditorIds, row[1], row[3])) {
				continue;
			}
			JSONObject obj = fillToJson(row[0], row[1], row[4], request);
			obj.put("nodeType", "TEMPLATE");
			obj.put("autoFetch", false);
			obj.put("children", children);
			if (request.isCloud()) {
				IconDataVO icon = new IconDataVO();
				icon.setName("document");
				obj.put("icon", icon);
			}
			// 挂到所属分类节点的 children 下
			row2array(row, array, level, obj);
		}
	}
	
	/**
	 * Rows hold name, id, category id, category hierarchy id, the description or '', and the
	 * optional localized name at index 5. index calls this only with a non-empty parentIds list,
	 * and ordering follows the same fdOrder rule as findTemplatesByParentId.
	 */
	protected List<Object[]> findTemplatesByParentIds(List parentIds,
			IBaseService service, String tableName, SysDictModel templateModel, String modelName)
			throws Exception {

		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		String selectBlock_lang = "";
		if (StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", " + tableName + "." + langFieldName;
		}
		HQLInfo info = new HQLInfo();
		// 基表数据没有描述属性时，描述取空串
		if ("sysCategoryMain".equals(tableName) || hasDescript(modelName)) {
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdId, " + tableName
					+ ".docCategory.fdHierarchyId, " + tableName + ".fdDesc"
					+ selectBlock_lang);
		} else {
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdId, " + tableName
					+ ".docCategory.fdHierarchyId" + ", ''" + selectBlock_lang);
		}
		info.setWhereBlock(HQLUtil.buildLogicIN(tableName
				+ ".docCategory.fdId", parentIds));
		if (templateModel.getPropertyMap().containsKey("fdOrder")) {
			info.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdId");
		} else {
			info.setOrderBy(tableName + ".fdId");
		}
		List<Object[]> list = (List<Object[]>) service.findValue(info);
		if (StringUtil.isNotNull(langFieldName)) {
			replaceFdName(list, 0, 5);
		}
		return list;
	}
}
