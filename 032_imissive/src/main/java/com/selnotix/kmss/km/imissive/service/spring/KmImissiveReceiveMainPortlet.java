/*
 * Supplies portal list data for received documents. getDataList first looks in a per-class
 * KmssCache whose key combines category, scope, locale country, the mobile flag and the cloud
 * flag. On a miss, the loader registered in afterPropertiesSet fills the entry through
 * getListWithOutAuth. That method reads up to 200 published rows without permission checks and
 * tags each row with its reader ids. Cached rows are then filtered against the current user's org
 * ids unless getPermission reports an admin or a module reader role. Searches, later pages and
 * mobile requests skip the cache and go to getListWithAuth, which runs a permission-checked paged
 * query.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class KmImissiveReceiveMainPortlet implements IXMLDataBean, InitializingBean {

	private Logger logger = LoggerFactory
			.getLogger(this.getClass());

	/**
	 * Injected through the setter; both query paths page through it.
	 */
	protected IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// Returns up to rowsize maps, default 10, for the first page of an unfiltered list, or
		// hands the whole request to getListWithAuth.
		List rtnList = new ArrayList();
		// 是否拥有模块操作权限(管理员或模块读者角色)
		Boolean isPermission = getPermission();
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String isMportal = requestInfo.getParameter("mPortal");
		String scope = requestInfo.getParameter("scope");
		String para = requestInfo.getParameter("rowsize");
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			// A non-numeric rowsize makes parseInt throw a NumberFormatException.
			rowsize = Integer.parseInt(para);
		}

		KmssCache cache = new KmssCache(KmImissiveReceiveMainPortlet.class);
		if (StringUtil.isNull(fdCategoryId)) {
			fdCategoryId = "all";
		}
		// Parts are joined by underscores in the order getListWithOutAuth splits them back apart;
		// a blank category with scope no, country CN, no mPortal and no cloud gives
		// all_no_CN_false.
		String cacheKey = fdCategoryId + "_" + scope;
		String country = SysLangUtil.getCurrentLocaleCountry();
		if(country == null) {
			country = "CN";
		}
		cacheKey += "_" + country;
		if (StringUtil.isNull(isMportal)) {
			isMportal = "false";
		}
		cacheKey += "_" + isMportal;
		if (requestInfo.isCloud()) {
			cacheKey += "_cloud";
		}
		// On a miss, the loader set in afterPropertiesSet builds this entry by calling
		// getListWithOutAuth with the key.
		List<Map> list = (List<Map>) cache.get(cacheKey);
		String pageno = requestInfo.getParameter("pageno");
		// The cache serves only non-mobile, non-search requests for page one or an unset page; an
		// empty cached list also falls through to the database.
		if (!ArrayUtil.isEmpty(list) && !"true".equals(isMportal)
				&& StringUtil.isNull(requestInfo.getParameter("search"))
				&& (StringUtil.isNull(pageno) || Integer.parseInt(pageno) <= 1)) {
			if (logger.isDebugEnabled()) {
				KMSSUser kmssUser = UserUtil.getKMSSUser();
				logger.debug("从缓存中获取数据，缓存KEY = " + cacheKey + ", 缓存数据量："
						+ list.size() + ", 当前用户：" + kmssUser.getUserName());
			}

			// Org ids are read only for users who lack module-wide permission, since privileged
			// users keep every row.
			List authOrgIds = new ArrayList();
			if (!isPermission) {
				authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
						.getAuthOrgIds();
			}
			int num = rowsize;
			// num counts the slots still open, so the loop stops once rowsize rows are kept or the
			// cache runs out.
			for (int i = 0; i < list.size() && num != 0; i++) {
				// The copy lets the permission keys be removed without changing the cached map
				// that other users share.
				Map map = new HashMap(list.get(i));
				if (!isPermission) {
					Boolean authReaderFlag = (Boolean) map
							.get("authReaderFlag");
					// Rows flagged as readable by all are kept; other rows are kept only if their
					// reader ids share at least one id with the user's org ids.
					if (authReaderFlag == null || !authReaderFlag) {
						List<String> authPermissions = (List<String>) map
								.get("authPermissions");
						Boolean permission = ArrayUtil.isListIntersect(
								authPermissions, authOrgIds);
						if (!permission) {
							continue;
						}
					}
				}
				num--;
				try {
					// The internal permission keys are stripped before the map leaves this class.
					map.remove("authReaderFlag");
					map.remove("authPermissions");
				} catch (Exception e) {
				}
				rtnList.add(map);
			}

			// IMPORTANT：当前登录用户的有权限的记录不到num条时，数据库查询所有记录来补齐
			if (num != 0 && list.size() == 200) {
				// The partial list is replaced, not extended, by a fresh permission-checked page.
				rtnList = getListWithAuth(requestInfo);
			}
			return rtnList;
		} else {
			return getListWithAuth(requestInfo);
		}
	}

	/**
	 * 获取带权限的数据列表
	 */
	private List<Map> getListWithAuth(RequestContext requestInfo)
			throws Exception {
		// Unlike getListWithOutAuth, this leaves the query's check parameters at their defaults
		// and also honours pageno and search.
		List rtnList = new ArrayList();
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String paramRowsize = requestInfo.getParameter("rowsize");
		String paramPageno = requestInfo.getParameter("pageno");
		String isMportal = requestInfo.getParameter("mPortal");
		String scope = requestInfo.getParameter("scope");
		int rowsize = 10;
		int pageno = 1;
		if (!StringUtil.isNull(paramRowsize)) {
			rowsize = Integer.parseInt(paramRowsize);
		}
		if (!StringUtil.isNull(paramPageno)) {
			pageno = Integer.parseInt(paramPageno);
		}

		if (logger.isDebugEnabled()) {
			KMSSUser kmssUser = UserUtil.getKMSSUser();
			logger.debug("获取带权限的数据, 当前用户：" + kmssUser.getUserName());
		}
		HQLInfo hql = new HQLInfo();
		// Only documents with docStatus 30 are listed, on both query paths.
		String whereBlock = " kmImissiveReceiveMain.docStatus = :docStatus ";
		hql.setParameter("docStatus", "30");
		String search = requestInfo.getParameter("search");
		if (StringUtil.isNotNull(search)) {
			whereBlock += " and kmImissiveReceiveMain.docSubject like :searchDocSubject ";
			// The search text is wrapped in percent signs, so it matches anywhere in the subject.
			hql.setParameter("searchDocSubject", "%" + search + "%");
		}
		String templateProperty = "kmImissiveReceiveMain.fdTemplate";
		if (!StringUtil.isNull(fdCategoryId)
				&& !"all".equalsIgnoreCase(fdCategoryId)) {
			// The category restriction covers the category's children through the template
			// property, and it is prepended to the status test.
			String whereBlock2 = CategoryUtil.buildChildrenWhereBlock(
					fdCategoryId, null, templateProperty, hql);
			whereBlock = StringUtil.linkString(whereBlock2, " and ", whereBlock);
		}
		// A blank scope or the value no means no lower bound; otherwise the publish time must be
		// strictly after the date PortletTimeUtil derives from the scope.
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveReceiveMain.docPublishTime > :fdStartTime");
			hql.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
		}
		hql.setWhereBlock(whereBlock);
		hql.setPageNo(pageno);
		// Results are sorted with the newest publish time first.
		hql.setOrderBy("kmImissiveReceiveMain.docPublishTime desc");
		hql.setRowSize(rowsize);

		Page page = kmImissiveReceiveMainService.findPage(hql);
		// Maps are built unless mPortal is "true", which returns the raw Page as the single
		// element.
		if (!"true".equals(isMportal)) {
			rtnList = page.getList();

			// The operation-log model name is set once before the loop, and then each listed
			// entity is recorded with putFind.
			if (UserOperHelper.allowLogOper("kmImissiveReceiveMainPortlet",
					null)) {
				UserOperHelper
						.setModelNameAndModelDesc("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");
			}
			for (int i = 0; i < rtnList.size(); i++) {
				KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) rtnList
						.get(i);
				if (UserOperHelper.allowLogOper("kmImissiveReceiveMainPortlet",
						null)) {
					UserOperContentHelper.putFind(kmImissiveReceiveMain);
				}
				Map map = new HashMap();
				// Cloud output uses cateName and cateHref, a creator built by ListDataUtil,
				// created as epoch milliseconds and a subTitle from the send-to unit. Otherwise
				// the keys are catename and catehref, and created is a formatted date string.
				if (requestInfo.isCloud()) {
					if (kmImissiveReceiveMain.getDocCreator() != null) {
						map.put("creator", ListDataUtil.buildCreator(kmImissiveReceiveMain.getDocCreator()));
					}
					if (kmImissiveReceiveMain.getDocPublishTime()!=null) {
						map.put("created", kmImissiveReceiveMain.getDocPublishTime().getTime());
					}
					if (kmImissiveReceiveMain.getFdTemplate() != null) {
						map.put("cateName", kmImissiveReceiveMain.getFdTemplate().getFdName());
						map.put("cateHref", "/km/imissive/#j_path=/listAll/receive&cri.q=fdTemplate:"+kmImissiveReceiveMain
								.getFdTemplate().getFdId());
					}
					if (kmImissiveReceiveMain.getFdSendtoUnit() != null) {
						map.put("subTitle",kmImissiveReceiveMain.getFdSendtoUnit().getFdName());
					}
				} else {
					if (kmImissiveReceiveMain.getDocCreator() != null) {
						map.put("creator", kmImissiveReceiveMain.getDocCreator()
								.getFdName());
					}
					if (kmImissiveReceiveMain.getDocPublishTime() != null) {
						map.put("created",
								DateUtil.convertDateToString(
										kmImissiveReceiveMain.getDocPublishTime(),
										"date", requestInfo
												.getLocale()));
					}
					if (kmImissiveReceiveMain.getFdTemplate() != null) {
						map.put("catename", kmImissiveReceiveMain
								.getFdTemplate().getFdName());
						map.put(
								"catehref",
								"/km/imissive/#j_path=/listAll/receive&cri.q=fdTemplate:"+kmImissiveReceiveMain
										.getFdTemplate().getFdId());
					}
				}
				// These keys and the view link are filled for both output styles.
				map.put("text", kmImissiveReceiveMain.getDocSubject());
				if (kmImissiveReceiveMain.getDocPublishTime() != null) {
					map.put("publishTime",
							DateUtil.convertDateToString(kmImissiveReceiveMain
									.getDocPublishTime(), "date",
									requestInfo.getLocale()));
				}
				StringBuffer sb = new StringBuffer();
				sb
						.append("/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=view");
				sb.append("&fdId=" + kmImissiveReceiveMain.getFdId());
				map.put("href", sb.toString());
				map.put("id", kmImissiveReceiveMain.getFdId());
				// Each entity in the page's list is overwritten in place by its map, so the
				// returned list is that same list.
				rtnList.set(i, map);
			}
			return rtnList;
		} else {
			rtnList.add(page);
			return rtnList;
		}
	}

	/**
	 * 获取不带权限的数据列表
	 */
	private List<Map> getListWithOutAuth(String cacheKey)
			throws Exception {
		// The key is split by position: category, scope, country and mPortal flag. The cloud flag
		// is found from the key's suffix.
		String[] cacheKeys = cacheKey.split("_");
		String fdCategoryId = cacheKeys[0];
		String scope = cacheKeys[1];
		String lang = cacheKeys[2].toUpperCase();
		boolean isMportal = "true".equals(cacheKeys[3]);
		boolean isCloud = cacheKey.endsWith("_cloud");
		// The locale comes from the key rather than a request, because the loaded entry is shared
		// by every request with that key.
		Locale locale = ResourceUtil.getLocale(lang);
		if (logger.isDebugEnabled()) {
			logger.debug("获取不带权限的数据(NO AUTH)，缓存KEY=" + cacheKey);
		}
		List rtnList = new ArrayList();
		HQLInfo hql = new HQLInfo();
		String whereBlock = " kmImissiveReceiveMain.docStatus = :docStatus ";
		hql.setParameter("docStatus", "30");
		String templateProperty = "kmImissiveReceiveMain.fdTemplate";
		if (!StringUtil.isNull(fdCategoryId)
				&& !"all".equalsIgnoreCase(fdCategoryId)) {
			String whereBlock2 = CategoryUtil.buildChildrenWhereBlock(
					fdCategoryId, null, templateProperty, hql);
			whereBlock = StringUtil.linkString(whereBlock2, " and ", whereBlock);
		}
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveReceiveMain.docPublishTime > :fdStartTime");
			hql.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
		}
		hql.setWhereBlock(whereBlock);
		hql.setPageNo(1);
		hql.setOrderBy("kmImissiveReceiveMain.docPublishTime desc");
		// Only the first 200 rows are loaded, with no count and with permission checks switched
		// off; getDataList compares against this same 200.
		hql.setRowSize(200);
		hql.setGetCount(false);
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AllCheck.NO);

		Page page = kmImissiveReceiveMainService.findPage(hql);
		if (!isMportal) {
			rtnList = page.getList();

			if (UserOperHelper.allowLogOper("kmImissiveReceiveMainPortlet",
					null)) {
				UserOperHelper
						.setModelNameAndModelDesc("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");
			}
			for (int i = 0; i < rtnList.size(); i++) {
				KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) rtnList
						.get(i);
				if (UserOperHelper.allowLogOper("kmImissiveReceiveMainPortlet",
						null)) {
					UserOperContentHelper.putFind(kmImissiveReceiveMain);
				}
				Map map = new HashMap();
				if (isCloud) {
					if (kmImissiveReceiveMain.getDocCreator() != null) {
						map.put("creator", ListDataUtil.buildCreator(kmImissiveReceiveMain.getDocCreator()));
					}
					if (kmImissiveReceiveMain.getDocPublishTime()!=null) {
						map.put("created", kmImissiveReceiveMain.getDocPublishTime().getTime());
					}
					if (kmImissiveReceiveMain.getFdTemplate() != null) {
						map.put("cateName", kmImissiveReceiveMain.getFdTemplate().getFdName());
						map.put("cateHref", "/km/imissive/#j_path=/listAll/receive&cri.q=fdTemplate:"+kmImissiveReceiveMain
								.getFdTemplate().getFdId());
					}
					if (kmImissiveReceiveMain.getFdSendtoUnit() != null) {
						map.put("subTitle",kmImissiveReceiveMain.getFdSendtoUnit().getFdName());
					}
				} else {
					if (kmImissiveReceiveMain.getDocCreator() != null) {
						map.put("creator", kmImissiveReceiveMain.getDocCreator()
								.getFdName());
					}
					if (kmImissiveReceiveMain.getDocPublishTime() != null) {
						map.put("created",
								DateUtil.convertDateToString(
										kmImissiveReceiveMain.getDocPublishTime(),
										"date", locale));
					}
					if (kmImissiveReceiveMain.getFdTemplate() != null) {
						map.put("catename", kmImissiveReceiveMain
								.getFdTemplate().getFdName());
						map.put(
								"catehref",
								"/km/imissive/#j_path=/listAll/receive&cri.q=fdTemplate:"+kmImissiveReceiveMain
										.getFdTemplate().getFdId());
					}
				}
				map.put("text", kmImissiveReceiveMain.getDocSubject());
				if (kmImissiveReceiveMain.getDocPublishTime() != null) {
					map.put("publishTime",
							DateUtil.convertDateToString(kmImissiveReceiveMain
									.getDocPublishTime(), "date",
									locale));
				}
				StringBuffer sb = new StringBuffer();
				sb
						.append("/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=view");
				sb.append("&fdId=" + kmImissiveReceiveMain.getFdId());
				map.put("href", sb.toString());
				map.put("id", kmImissiveReceiveMain.getFdId());

				// 判断此条记录是否读者是每个人
				// 如果不是的话，将读者ID列表authPermissions放入缓存中，
				// 在每次读取缓存时判断当前登录的用户是否有权限

				if (kmImissiveReceiveMain.getAuthAllReaders().contains(
						UserUtil.getEveryoneUser())
						|| (kmImissiveReceiveMain.getAuthReaderFlag() != null && kmImissiveReceiveMain
								.getAuthReaderFlag())) {
					map
							.put("authReaderFlag",
									new Boolean(true));

				} else {
					// Reader ids come from getAuthAllReaders through lists2Ids, and getDataList
					// later matches them against each user's org ids.
					List<String> authPermissions = new ArrayList<String>();
					authPermissions.addAll(lists2Ids(kmImissiveReceiveMain
							.getAuthAllReaders()));
					map.put("authPermissions", authPermissions);

				}

				rtnList.set(i, map);
			}
			return rtnList;
		} else {
			rtnList.add(page);
			return rtnList;
		}
	}

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	/**
	 * 清掉门户公文缓存，每天定时执行
	 */
	public void clearCache() {
		// The cache is built on the same class as in getDataList, so clear drops the entries for
		// every category, scope and locale at once.
		KmssCache cache = new KmssCache(KmImissiveReceiveMainPortlet.class);
		cache.clear();
		if (logger.isDebugEnabled()) {
			logger.debug("每天定时清理门户公文缓存成功...");
		}
	}

	public void afterPropertiesSet() throws Exception {
		// Spring runs this after the properties are injected; it caps the cache at 100 entries and
		// installs the loader that fills misses.
		CacheConfig config = CacheConfig.get(KmImissiveReceiveMainPortlet.class);
		config.maxElementsInMemory = 100;
		config.setCacheLoader(new CacheLoader() {

			public Object load(String key) throws Exception {
				return KmImissiveReceiveMainPortlet.this
						.getListWithOutAuth(key);
			}
		});
	}

	private List<String> lists2Ids(List list) {
		List<String> ids = new ArrayList<String>();
		// Every element must be a BaseModel; the ids keep the list's order.
		for (int i = 0; i < list.size(); i++) {
			BaseModel m = (BaseModel) list.get(i);
			ids.add(m.getFdId());
		}
		return ids;
	}

	/*
	 * 新三大权限，门户配置读者时查询模块对应的特定角色
	 */
	private List<String> getModuleRoles() throws Exception {
		List<String> roleList = new ArrayList<String>();
		// Collects the role names that the model configures for SYS_READER.
		List roles = ModelUtil.getModelRoles(
				KmImissiveReceiveMain.class.getName(),
				SysAuthConstant.AuthCheck.SYS_READER.toString());
		for (int i = 0; i < roles.size(); i++) {
			roleList.add((String) roles.get(i));
			if (logger.isDebugEnabled()) {
				logger.debug(KmImissiveReceiveMain.class.getName()
						+ " ROLES ::" + roles.get(i));
			}
		}
		return roleList;
	}

	/*
	 * 如果是管理员或具有模块SYS_READER对应的任意一个角色，则返回true
	 */
	private Boolean getPermission() throws Exception {
		Boolean isPermission = false;
		// Admins skip the role lookup; both lists then stay empty, so the loop below does not run
		// and true is returned.
		isPermission = UserUtil.getKMSSUser().isAdmin();
		List<String> authRoleAliases = new ArrayList<String>();
		List<String> moduleRoles = new ArrayList<String>();
		if (!isPermission) {
			authRoleAliases = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthRoleAliases();
			moduleRoles = getModuleRoles();
		}
		// One shared alias is enough. For example, a module role list of A and B and a user
		// holding B gives true.
		for (int i = 0; i < moduleRoles.size(); i++) {
			if (authRoleAliases.contains(moduleRoles.get(i))) {
				isPermission = true;
				break;
			}
		}
		return isPermission;
	}

}
