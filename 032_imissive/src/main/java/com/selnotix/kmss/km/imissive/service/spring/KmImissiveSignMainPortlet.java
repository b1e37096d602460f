/*
 * Supplies portal list data for sign documents with docStatus "30", newest publish time first.
 * getDataList reads a per-key cache whose loader, registered in afterPropertiesSet, runs
 * getListWithOutAuth to fetch up to 200 rows with no reader check and tag each row map with reader
 * ids or a reader flag. getDataList then filters those maps by the current user's org ids, unless
 * getPermission finds an admin or a module reader role. Mobile portal requests, searches, empty
 * cache entries and a short filtered result from a full cache go to getListWithAuth, which queries
 * the requested page directly.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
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

public class KmImissiveSignMainPortlet implements IXMLDataBean, InitializingBean {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Injected through setKmImissiveSignMainService; both query methods call findPage on it, so it
	 * must be set before any data is requested.
	 */
	protected IKmImissiveSignMainService kmImissiveSignMainService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		// True for admins and holders of the module's reader roles; such users skip the per-entry
		// reader filter below.
		Boolean isPermission = getPermission();
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String isMportal = requestInfo.getParameter("mPortal");
		String scope = requestInfo.getParameter("scope");
		String para = requestInfo.getParameter("rowsize");
		// Defaults to 10 rows when the parameter is absent; a non-numeric value makes parseInt
		// throw NumberFormatException.
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		// A new handle is made on each call, but it is named by this class, the same name that
		// afterPropertiesSet configures and clearCache clears.
		KmssCache cache = new KmssCache(KmImissiveSignMainPortlet.class);
		if (StringUtil.isNull(fdCategoryId)) {
			fdCategoryId = "all";
		}
		// The key holds every query term that getListWithOutAuth splits back out on underscores,
		// so the order must be category, scope, country, mPortal, then cloud. With no category,
		// scope "no", country CN, no mPortal and a non-cloud request the key is "all_no_CN_false";
		// a cloud request gives "all_no_CN_false_cloud".
		String cacheKey = fdCategoryId + "_" + scope;
		String country = SysLangUtil.getCurrentLocaleCountry();
		if (country == null)
			country = "CN";
		cacheKey += "_" + country;
		if (StringUtil.isNull(isMportal))
			isMportal = "false";
		cacheKey += "_" + isMportal;
		if (requestInfo.isCloud())
			cacheKey += "_cloud";
		// Cached lists hold maps built for all users at once and are shared, so each entry is
		// copied before it is changed.
		List<Map> list = (List<Map>) cache.get(cacheKey);
		// Cached rows carry no search filter, and mPortal requests expect the Page object, so
		// these cases and an empty entry query the database directly.
		if (ArrayUtil.isEmpty(list) || "true".equals(isMportal)
				|| StringUtil.isNotNull(requestInfo.getParameter("search"))) {
			return getListWithAuth(requestInfo);
		} else {
			if (logger.isDebugEnabled()) {
				KMSSUser kmssUser = UserUtil.getKMSSUser();
				logger.debug("从缓存中获取数据，缓存KEY = " + cacheKey + ", 缓存数据量：" + list.size()
						+ ", 当前用户：" + kmssUser.getUserName());
			}

			// Only non-privileged users need this; their org ids are matched against each entry's
			// reader ids.
			List authOrgIds = new ArrayList();
			if (!isPermission)
				authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
						.getAuthOrgIds();
			// num counts the rows still wanted, and the loop stops once rowsize readable entries
			// are collected; with rowsize 0 nothing is returned.
			int num = rowsize;
			for (int i = 0; i < list.size() && num != 0; i++) {
				// The copy lets the auth keys be removed below while the shared cached map stays
				// intact for other users.
				Map map = new HashMap(list.get(i));
				if (!isPermission) {
					Boolean authReaderFlag = (Boolean) map
							.get("authReaderFlag");
					// A missing or false flag means the entry carries a reader id list, and the
					// user sees it only if one of their org ids is in that list.
					if (authReaderFlag == null || !authReaderFlag.booleanValue()) {
						List<String> authPermissions = (List) map.get("authPermissions");
						Boolean permission = ArrayUtil.isListIntersect(authPermissions, authOrgIds);
						if (!permission)
							continue;
					}
				}
				// Only readable entries count toward rowsize.
				num--;
				try {
					// The auth keys exist only for this filtering and are stripped before the map
					// is returned.
					map.remove("authReaderFlag");
					map.remove("authPermissions");
				} catch (Exception e) {
				}
				rtnList.add(map);
			}
			// 当结果不满足配置，且已经无缓存，从数据库重新查询
			if (num != 0 && list.size() == 200) {
				// A cached list of exactly 200 means the loader hit its row cap, so more readable
				// rows may exist past it. For example, rowsize 10 with only 6 readable rows among
				// 200 cached triggers a fresh query, while 6 readable among 150 is the complete
				// answer and is returned.
				rtnList = getListWithAuth(requestInfo);
			}
		}

		return rtnList;

	}

	/**
	 * Queries the requested page with optional title search, category and time scope, then turns
	 * each entity into a display map. Unlike getListWithOutAuth it leaves the HQLInfo check
	 * settings untouched and adds no auth keys. For mPortal "true" it returns a one-element list
	 * that holds the Page itself.
	 */
	private List<Map> getListWithAuth(RequestContext requestInfo)
			throws Exception {
		List rtnList = new ArrayList();
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String paramRowsize = requestInfo.getParameter("rowsize");
		String paramPageno = requestInfo.getParameter("pageno");
		String isMportal = requestInfo.getParameter("mPortal");
		String scope = requestInfo.getParameter("scope");
		int rowsize = 10;
		// The page number defaults to 1 and rows to 10; both use parseInt and throw on non-numeric
		// input.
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
		String whereBlock = " kmImissiveSignMain.docStatus = :docStatus ";
		hql.setParameter("docStatus", "30");

		// 搜索特定的标题
		String search = requestInfo.getParameter("search");
		if (StringUtil.isNotNull(search)) {
			whereBlock += " and kmImissiveSignMain.docSubject like :searchDocSubject";
			// The search text is wrapped in % so it matches anywhere in the subject.
			hql.setParameter("searchDocSubject", "%" + search + "%");
		}
		String templateProperty = "kmImissiveSignMain.fdTemplate";

		if (!StringUtil.isNull(fdCategoryId)
				&& !"all".equalsIgnoreCase(fdCategoryId)) {
			// CategoryUtil builds the category restriction on the template property, and it is
			// placed in front of the status condition; an "all" or empty id means no restriction.
			String cateWhereBlock = CategoryUtil.buildChildrenWhereBlock(
					fdCategoryId, null, templateProperty, hql);
			whereBlock = StringUtil.linkString(cateWhereBlock, " and ",
					whereBlock);

		}
		// An empty scope or "no" skips the publish-time limit; otherwise rows must be published
		// after the date PortletTimeUtil gives for that scope.
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveSignMain.docPublishTime > :fdStartTime");
			hql.setParameter("fdStartTime",
					PortletTimeUtil.getDateByScope(scope));

		}
		hql.setWhereBlock(whereBlock);
		hql.setPageNo(pageno);
		hql.setOrderBy("kmImissiveSignMain.docPublishTime desc");
		hql.setRowSize(rowsize);
		Page page = kmImissiveSignMainService.findPage(hql);

		// 返回Page对象供别人读取数据
		if ("true".equals(isMportal)) {
			rtnList.add(page);
			return rtnList;
		}

		// From here the page's entity list is reused, and each entity is replaced in place by its
		// map.
		rtnList = page.getList();

		// Operation logging is set up once for the model here, then each listed entity is recorded
		// inside the loop.
		if (UserOperHelper.allowLogOper("kmImissiveSignMainPortlet", null)) {
			UserOperHelper
					.setModelNameAndModelDesc("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain");
		}
		for (int i = 0; i < rtnList.size(); i++) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) rtnList
					.get(i);
			if (UserOperHelper.allowLogOper("kmImissiveSignMainPortlet", null)) {
				UserOperContentHelper.putFind(kmImissiveSignMain);
			}
			Map map = new HashMap();
			
			// Cloud maps use the keys cateName and cateHref, a raw millisecond value for created,
			// a creator built by ListDataUtil and the send-to unit as subTitle. Other requests get
			// lowercase keys and locale-formatted date strings.
			if(requestInfo.isCloud()){
				if(kmImissiveSignMain.getDocPublishTime() != null)
				map.put("created", kmImissiveSignMain.getDocPublishTime().getTime());
				map.put("creator", ListDataUtil.buildCreator(kmImissiveSignMain.getDocCreator()));
				map.put("cateName", kmImissiveSignMain.getFdTemplate().getFdName());
				map.put("cateHref","/km/imissive/#j_path=/listAll/sign&cri.q=fdTemplate:" + kmImissiveSignMain.getFdTemplate().getFdId());
				if(kmImissiveSignMain.getFdSendtoUnit() != null)
					map.put("subTitle", kmImissiveSignMain.getFdSendtoUnit().getFdName());
			}else{
				if (kmImissiveSignMain.getDocPublishTime() != null)
					map.put("created", DateUtil.convertDateToString(kmImissiveSignMain.getDocPublishTime(),
							"date", requestInfo.getLocale()));
				map.put("creator", kmImissiveSignMain.getDocCreator().getFdName());
				map.put("catename", kmImissiveSignMain.getFdTemplate().getFdName());
				map.put("catehref","/km/imissive/#j_path=/listAll/sign&cri.q=fdTemplate:" + kmImissiveSignMain.getFdTemplate().getFdId());
			}
			
			
			// These keys are shared by both layouts; a null publish time leaves both created and
			// publishTime out.
			map.put("text", kmImissiveSignMain.getDocSubject());
			if (kmImissiveSignMain.getDocPublishTime() != null)
				map.put("publishTime", DateUtil.convertDateToString(kmImissiveSignMain.getDocPublishTime(),
						"date", requestInfo.getLocale()));
			StringBuffer sb = new StringBuffer();
			sb.append("/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=view");
			sb.append("&fdId=" + kmImissiveSignMain.getFdId());
			map.put("href", sb.toString());
			map.put("id", kmImissiveSignMain.getFdId());
			rtnList.set(i, map);
		}
		return rtnList;
	}

	// 获取不带权限的数据，供列表缓存分发数据
	private List<Map> getListWithOutAuth(String cacheKey) throws Exception {
		// 解析缓存KEY，获得查询条件
		String[] cacheKeys = cacheKey.split("_");
		// The key is the one getDataList builds: category, scope, country and mPortal flag,
		// followed by an optional cloud suffix.
		String fdCategoryId = cacheKeys[0];
		String scope = cacheKeys[1];
		// The country part is upper-cased and turned into the Locale used for date formatting,
		// because there is no request here to take it from.
		String lang = cacheKeys[2].toUpperCase();
		boolean isMportal = "true".equals(cacheKeys[3]);
		boolean isCloud = cacheKey.endsWith("_cloud");
		Locale locale = ResourceUtil.getLocale(lang);
		if (logger.isDebugEnabled()) {
			logger.debug("获取不带权限的数据(NO AUTH)，缓存KEY=" + cacheKey);
		}

		List rtnList = new ArrayList();
		HQLInfo hql = new HQLInfo();
		String whereBlock = " kmImissiveSignMain.docStatus = :docStatus ";
		hql.setParameter("docStatus", "30");

		String templateProperty = "kmImissiveSignMain.fdTemplate";
		if (!StringUtil.isNull(fdCategoryId)
				&& !"all".equalsIgnoreCase(fdCategoryId)) {
			String cateWhereBlock = CategoryUtil.buildChildrenWhereBlock(
					fdCategoryId, null, templateProperty, hql);
			whereBlock = StringUtil.linkString(cateWhereBlock, " and ",
					whereBlock);

		}

		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveSignMain.docPublishTime > :fdStartTime");
			hql.setParameter("fdStartTime",
					PortletTimeUtil.getDateByScope(scope));

		}
		hql.setWhereBlock(whereBlock);
		hql.setPageNo(1);
		hql.setOrderBy("kmImissiveSignMain.docPublishTime desc");
		hql.setRowSize(200);// 缓存200条数据
		// Loads up to 200 rows from page 1 and runs no count query; getDataList treats a 200-row
		// result as possibly cut short.
		hql.setGetCount(false);
		// 不校验读者权限，由调用方按缓存中的权限信息过滤
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AllCheck.NO);
		Page page = kmImissiveSignMainService.findPage(hql);

		// 返回Page对象供别人读取数据
		if (isMportal) {
			rtnList.add(page);
			return rtnList;
		}

		rtnList = page.getList();
		if (UserOperHelper.allowLogOper("kmImissiveSignMainPortlet", null)) {
			UserOperHelper
					.setModelNameAndModelDesc("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain");
		}
		for (int i = 0; i < rtnList.size(); i++) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) rtnList
					.get(i);
			if (UserOperHelper.allowLogOper("kmImissiveSignMainPortlet", null)) {
				UserOperContentHelper.putFind(kmImissiveSignMain);
			}
			Map map = new HashMap();
			if(isCloud){
				if(kmImissiveSignMain.getDocPublishTime() != null)
				map.put("created", kmImissiveSignMain.getDocPublishTime().getTime());
				map.put("creator", ListDataUtil.buildCreator(kmImissiveSignMain.getDocCreator()));
				map.put("cateName", kmImissiveSignMain.getFdTemplate().getFdName());
				map.put("cateHref","/km/imissive/#j_path=/listAll/sign&cri.q=fdTemplate:" + kmImissiveSignMain.getFdTemplate().getFdId());
				if(kmImissiveSignMain.getFdSendtoUnit() != null)
					map.put("subTitle", kmImissiveSignMain.getFdSendtoUnit().getFdName());
			}else{
				if (kmImissiveSignMain.getDocPublishTime() != null)
					map.put("created", DateUtil.convertDateToString(kmImissiveSignMain.getDocPublishTime(),
							"date", locale));
				map.put("creator", kmImissiveSignMain.getDocCreator().getFdName());
				map.put("catename", kmImissiveSignMain.getFdTemplate().getFdName());
				map.put("catehref","/km/imissive/#j_path=/listAll/sign&cri.q=fdTemplate:" + kmImissiveSignMain.getFdTemplate().getFdId());
			}

			map.put("text", kmImissiveSignMain.getDocSubject());
			if (kmImissiveSignMain.getDocPublishTime() != null)
				map.put("publishTime", DateUtil.convertDateToString(kmImissiveSignMain.getDocPublishTime(),
						"date", locale));
			StringBuffer sb = new StringBuffer();
			sb.append("/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=view");
			sb.append("&fdId=" + kmImissiveSignMain.getFdId());
			map.put("href", sb.toString());
			map.put("id", kmImissiveSignMain.getFdId());
			// 非所有人可阅读时，记录可阅读者ID
			if (!kmImissiveSignMain.getAuthAllReaders().contains(
					UserUtil.getEveryoneUser())
					&& (kmImissiveSignMain.getAuthReaderFlag() == null || !kmImissiveSignMain
							.getAuthReaderFlag())) {
				List<String> authPermissions = new ArrayList<String>();
				// The reader ids are the fdIds of authAllReaders, which getDataList later matches
				// against a user's authOrgIds.
				authPermissions.addAll(lists2Ids(kmImissiveSignMain.getAuthAllReaders()));
				map.put("authPermissions", authPermissions);
			} else {
				// An entry readable by everyone, or with a true reader flag, gets authReaderFlag
				// true, so getDataList shows it to any user without an id check.
				map.put("authReaderFlag", new Boolean(true));
			}

			rtnList.set(i, map);
		}
		return rtnList;

	}

	public void setKmImissiveSignMainService(
			IKmImissiveSignMainService kmImissiveSignMainService) {
		this.kmImissiveSignMainService = kmImissiveSignMainService;
	}

	/**
	 * Removes the cached lists for all keys under this class's cache name.
	 */
	public void clearCache() {
		KmssCache cache = new KmssCache(KmImissiveSignMainPortlet.class);
		cache.clear();
		if (logger.isDebugEnabled()) {
			logger.debug("每天定时清理门户公文缓存成功...");
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		CacheConfig config = CacheConfig.get(KmImissiveSignMainPortlet.class);
		// At most 100 distinct keys are held in memory.
		config.maxElementsInMemory = 100;
		config.setCacheLoader(new CacheLoader() {
			public Object load(String key) throws Exception {
				// The loader receives the cache key, and getListWithOutAuth parses it back into
				// query terms.
				return getListWithOutAuth(key);
			}
		});
	}

	/**
	 * Collects the fdId of each element; every element must be a BaseModel, or the cast throws.
	 */
	private List<String> lists2Ids(List list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			BaseModel m = (BaseModel) list.get(i);
			ids.add(m.getFdId());
		}
		return ids;
	}

	/**
	 * Copies the role names that ModelUtil returns as reader roles for the sign main model,
	 * logging each one at debug level.
	 */
	private List<String> getModuleRoles() throws Exception {
		List<String> roleList = new ArrayList<String>();
		List roles = ModelUtil.getModelRoles(
				KmImissiveSignMain.class.getName(),
				SysAuthConstant.AuthCheck.SYS_READER.toString());
		for (int i = 0; i < roles.size(); i++) {
			roleList.add((String) roles.get(i));
			if (logger.isDebugEnabled()) {
				logger.debug(KmImissiveSignMain.class.getName() + " ROLES ::"
						+ roles.get(i));
			}
		}
		return roleList;
	}

	// 判断当前登录用户是管理员还是读者
	private Boolean getPermission() throws Exception {
		Boolean isPermission = false;
		isPermission = UserUtil.getKMSSUser().isAdmin();
		List<String> authRoleAliases = new ArrayList<String>();
		List<String> moduleRoles = new ArrayList<String>();
		// Admins need no role check, so both lists stay empty and the loop below does nothing.
		if (!isPermission) {
			authRoleAliases = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthRoleAliases();
			moduleRoles = getModuleRoles();
		}
		// Sharing a single role alias with the module reader roles is enough to grant full
		// visibility.
		for (int i = 0; i < moduleRoles.size(); i++) {
			if (authRoleAliases.contains(moduleRoles.get(i))) {
				isPermission = true;
				break;
			}
		}

		return isPermission;

	}
}
