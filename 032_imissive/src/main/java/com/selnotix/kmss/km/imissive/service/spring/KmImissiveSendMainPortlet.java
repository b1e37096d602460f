/*
 * Builds the portal list rows of published KmImissiveSendMain documents for a portlet, with
 * getDataList as the entry point choosing between a shared cache and a per-user query. The cache
 * key holds category, scope, country, portal flag and cloud flag. The loader registered in
 * afterPropertiesSet turns such a key into up to 200 rows through getListWithOutAuth, which runs
 * with access checks off and tags each row with reader IDs or an authReaderFlag. getDataList
 * filters copies of those rows against the user's organisation IDs unless getPermission finds the
 * user is an admin or holds a module reader role. getListWithAuth builds the same row maps from a
 * paged query sized by rowsize and pageno.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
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

/**
 * afterPropertiesSet registers the loader that builds cache values, so it must run before the
 * cache is read, and the service must be injected before either query method runs.
 */
public class KmImissiveSendMainPortlet implements IXMLDataBean,
        InitializingBean {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Injected through setKmImissiveSendMainService; both query methods page through its findPage.
     */
    protected IKmImissiveSendMainService kmImissiveSendMainService;

    /**
     * Returns up to rowsize entries for the current user. A non-empty cached list is used unless
     * mPortal is "true" or a search term is given; otherwise, or when the cache may hold too few
     * readable entries, it queries with permission checks.
     */
    @SuppressWarnings("unchecked")
    public List getDataList(RequestContext requestInfo) throws Exception {

        // 有rtnList返回
        List rtnList = new ArrayList();
        // 判断用户是否为系统管理员或拥有模块阅读角色
        Boolean isPermission = getPermission();
        // 获取参数
        String fdCategoryId = requestInfo.getParameter("fdCategoryId");
        String isMportal = requestInfo.getParameter("mPortal");// 门户
        String scope = requestInfo.getParameter("scope");
        String para = requestInfo.getParameter("rowsize");
        // Defaults to 10, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException. On the cache path, 0 yields an empty list with no fallback, and a
        // negative value never counts down to 0, so every readable cached row is returned.
        int rowsize = 10;
        if (!StringUtil.isNull(para)) {
            rowsize = Integer.parseInt(para);
        }
        // 构造缓存，根据参数组合缓存KEY
        KmssCache cache = new KmssCache(KmImissiveSendMainPortlet.class);
		if (StringUtil.isNull(fdCategoryId)) {
			fdCategoryId = "all";
		}
		// Example: no fdCategoryId, scope "no", country CN, no mPortal and a cloud request give
		// "all_no_CN_false_cloud". getListWithOutAuth splits the key on "_" and reads its parts by
		// position, so the order built here must match. A null scope is appended as the text
		// "null".
		String cacheKey = fdCategoryId + "_" + scope;
		String country = SysLangUtil.getCurrentLocaleCountry();
		if (country == null) {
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
        // The value under this key comes from the loader set in afterPropertiesSet, that is
        // getListWithOutAuth(cacheKey). It is shared by every user, so its rows still carry the
        // permission fields checked below.
        List<Map> list = (List) cache.get(cacheKey);
        // Cached rows are built without the search filter, so any search goes to the direct query.
        // For mPortal "true" the cached value is a one-element list holding a Page rather than row
        // maps, so it is skipped too.
        if (!ArrayUtil.isEmpty(list) && !"true".equals(isMportal)
                && StringUtil.isNull(requestInfo.getParameter("search"))) {
            if (logger.isDebugEnabled()) {
                KMSSUser kmssUser = UserUtil.getKMSSUser();
                logger.debug("从缓存中获取数据，缓存KEY = " + cacheKey + ", 缓存数据量："
                        + list.size() + ", 当前用户：" + kmssUser.getUserName());
            }
            // Only filled for users without module-wide read rights, because only they go through
            // the per-row check.
            List authOrgIds = new ArrayList(); // 当前用户所拥有的机构ID
            if (!isPermission) {
                authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
                        .getAuthOrgIds();
            }
            int num = rowsize;
            // Cached rows are newest first, since the cache query orders by docPublishTime desc;
            // the loop stops once rowsize readable rows are collected.
            for (int i = 0; i < list.size() && num != 0; i++) {
                // Copies the cached map, so removing the permission keys below leaves the shared
                // cached entry intact for other users.
                Map map = new HashMap(list.get(i));
                // 权限判断
                if (!isPermission) {// 有权限时isPermission为true
                    Boolean authReaderFlag = (Boolean) map
                            .get("authReaderFlag");
                    // A row whose authReaderFlag is true is open to everyone. Any other row is
                    // kept only if its authPermissions reader IDs and the user's auth org IDs
                    // share at least one ID.
                    if (authReaderFlag == null || !authReaderFlag) {
                        List<String> authPermissions = (List<String>) map
                                .get("authPermissions");
                        Boolean permission = ArrayUtil.isListIntersect(
                                authPermissions, authOrgIds);
                        if (!permission) { // 不在权限范围内
                            continue;
                        }
                    }
                }
                // Only kept rows count toward rowsize.
                num--;
                // 去掉权限相关的无用信息
                try {
                    map.remove("authReaderFlag");
                    map.remove("authPermissions");
                } catch (Exception e) {
                }
                rtnList.add(map);
            }
            // 如果当前有权限的数据项数量不够，需要重新获取数据
            // 什么时候num不为0? 缓存list中的数据不多，而又没有查完
            if (num != 0 && list.size() == 200) {
                rtnList = getListWithAuth(requestInfo);
            }
            return rtnList;
        } else {
            // Reached when the cache value is empty, a search is given or mPortal is "true".
            rtnList = getListWithAuth(requestInfo);
            return rtnList;
        }
    }

    // 获取门户展示列表（带权限）
    @SuppressWarnings("unchecked")
    private List<Map> getListWithAuth(RequestContext requestInfo)
            throws Exception {
        // 有rtnList返回
        List rtnList = new ArrayList();
        String fdCategoryId = requestInfo.getParameter("fdCategoryId");
        String paramRowsize = requestInfo.getParameter("rowsize");// 默认提供10行
        String paramPageno = requestInfo.getParameter("pageno");// 默认为第一页
        String isMportal = requestInfo.getParameter("mPortal");// 门户
        String scope = requestInfo.getParameter("scope");
        int rowsize = 10;
        // Defaults to the first page; as with rowsize, a non-numeric value throws
        // NumberFormatException.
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
        // 构造hqlinfo查询主文档列表数据（需要验证权限）
        HQLInfo hql = new HQLInfo();
        // 只查询已发布的文档
        String whereBlock = "kmImissiveSendMain.docStatus = :docStatus ";
        hql.setParameter("docStatus", "30");
        // The term is matched anywhere in docSubject and is bound as a parameter rather than
        // written into the where block.
        String search = requestInfo.getParameter("search");
        if (StringUtil.isNotNull(search)) {
            whereBlock += " and kmImissiveSendMain.docSubject like :searchDocSubject ";
            hql.setParameter("searchDocSubject", "%" + search + "%");
        }
        String templateProperty = "kmImissiveSendMain.fdTemplate";
        // Empty or "all", which getDataList uses as its default, means no category filter.
        // Otherwise CategoryUtil's block for fdCategoryId on fdTemplate is placed in front of the
        // status condition, joined by " and ".
        if (!StringUtil.isNull(fdCategoryId)
                && !"all".equalsIgnoreCase(fdCategoryId)) {
            String fdCategoryWhereBlock = CategoryUtil
                    .buildChildrenWhereBlock(fdCategoryId, null,
                            templateProperty, hql);
            whereBlock = StringUtil.linkString(fdCategoryWhereBlock, " and ",
                    whereBlock);
        }
        // An empty scope or "no" applies no time filter. Any other value keeps documents published
        // after the date PortletTimeUtil.getDateByScope gives for it.
        if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmImissiveSendMain.docPublishTime > :fdStartTime");
            hql.setParameter("fdStartTime",
                    PortletTimeUtil.getDateByScope(scope));
        }
        hql.setWhereBlock(whereBlock);
        hql.setPageNo(pageno);
        hql.setOrderBy("kmImissiveSendMain.docPublishTime desc");
        hql.setRowSize(rowsize);
        // No setCheckParam call is made here, unlike getListWithOutAuth, which passes AllCheck.NO.
        // The query returns page pageno of rowsize rows, newest publish time first.
        Page page = kmImissiveSendMainService.findPage(hql);
        // This reads the raw parameter, not the value getDataList set to "false". Only mPortal
        // "true" returns a one-element list holding the Page, as in getListWithOutAuth.
        if (!"true".equals(isMportal)) {
            rtnList = page.getList();
            // When logging is allowed for kmImissiveSendMainPortlet, the model name is set once
            // per call and then each listed document is recorded with putFind.
            if (UserOperHelper.allowLogOper("kmImissiveSendMainPortlet", null)) {
                UserOperHelper.setModelNameAndModelDesc(KmImissiveSendMain.class
                        .getName());
            }
            for (int i = 0; i < rtnList.size(); i++) {
                KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) rtnList
                        .get(i);
                if (UserOperHelper.allowLogOper("kmImissiveSendMainPortlet",
                        null)) {
                    UserOperContentHelper.putFind(kmImissiveSendMain);
                }
                Map map = new HashMap();
                // Cloud rows use the keys cateName and cateHref, put created as epoch
                // milliseconds, and add a subTitle from the send-to unit. Other rows use catename
                // and catehref and format created as a date in the request locale.
                if (requestInfo.isCloud()) {
                    if (kmImissiveSendMain.getDocCreator() != null) {
                        map.put("creator", ListDataUtil
                                .buildCreator(kmImissiveSendMain.getDocCreator()));
                    }
                    if (kmImissiveSendMain.getDocPublishTime() != null) {
                        map.put("created", kmImissiveSendMain.getDocPublishTime()
                                .getTime());
                    }
                    if (kmImissiveSendMain.getFdTemplate() != null) {
                        map.put("cateName", kmImissiveSendMain.getFdTemplate()
                                .getFdName());
                        map.put("cateHref",
                                "/km/imissive/#j_path=/listAll/send&cri.q=fdTemplate:"
                                        + kmImissiveSendMain.getFdTemplate()
                                                .getFdId());
                    }
                    if (kmImissiveSendMain.getFdSendtoUnit() != null) {
                        map.put("subTitle",
                                kmImissiveSendMain.getFdSendtoUnit().getFdName());
                    }
                } else {
                    if (kmImissiveSendMain.getDocCreator() != null) {
                        map.put("creator",
                                kmImissiveSendMain.getDocCreator().getFdName());
                    }
                    if (kmImissiveSendMain.getDocPublishTime() != null) {
                        map.put("created", DateUtil.convertDateToString(
                                kmImissiveSendMain.getDocPublishTime(),
                                "date", requestInfo.getLocale()));
                    }
                    if (kmImissiveSendMain.getFdTemplate() != null) {
                        map.put("catename", kmImissiveSendMain.getFdTemplate()
                                .getFdName());
                        map.put("catehref",
                                "/km/imissive/#j_path=/listAll/send&cri.q=fdTemplate:"
                                        + kmImissiveSendMain.getFdTemplate()
                                                .getFdId());
                    }
                }
                map.put("text", kmImissiveSendMain.getDocSubject());
                // publishTime is added to cloud and non-cloud rows alike, formatted with the
                // request locale.
                map.put("publishTime",
						DateUtil.convertDateToString(
								kmImissiveSendMain.getDocPublishTime(),
								"date", requestInfo.getLocale()));
                // 构造链接
                StringBuffer sb = new StringBuffer();
                // The view link carries the document fdId, which id repeats as a separate field.
                sb.append("/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=view");
                sb.append("&fdId=" + kmImissiveSendMain.getFdId());
                map.put("href", sb.toString());
                map.put("id", kmImissiveSendMain.getFdId());
                // Each entity is replaced in place by its map, so the returned list holds only
                // maps.
                rtnList.set(i, map);
            }
            return rtnList;
        } else {
            rtnList.add(page);
            return rtnList;
        }

    }

    // 获取缓存CACHE VALUE（没权限）
    private List<Map> getListWithOutAuth(String cacheKey) throws Exception {
        // Rebuilds the query from the key composed in getDataList: [0] category, [1] scope, [2]
        // country, [3] portal flag, and a trailing "_cloud" marks cloud rows.
        String[] cacheKeys = cacheKey.split("_");
        String fdCategoryId = cacheKeys[0];
        String scope = cacheKeys[1];
        String lang = cacheKeys[2].toUpperCase();
        boolean isMportal = "true".equals(cacheKeys[3]);
        boolean isCloud = cacheKey.endsWith("_cloud");
        // Cached dates use the locale for the key's country rather than the caller's locale,
        // because the rows are shared by every user who maps to this key.
        Locale locale = ResourceUtil.getLocale(lang);
        if (logger.isDebugEnabled()) {
            logger.debug("获取不带权限的数据(NO AUTH)，缓存KEY=" + cacheKey);
        }
        List rtnList = new ArrayList();// 有rtnList返回
        // 构造hqlinfo查询主文档列表数据（不验证权限）
        HQLInfo hql = new HQLInfo();
        String whereBlock = " kmImissiveSendMain.docStatus = :docStatus ";
        hql.setParameter("docStatus", "30");
        String templateProperty = "kmImissiveSendMain.fdTemplate";
        if (!StringUtil.isNull(fdCategoryId)
                && !"all".equalsIgnoreCase(fdCategoryId)) {
            String fdCategoryWhereBlock = CategoryUtil
                    .buildChildrenWhereBlock(fdCategoryId, null,
                            templateProperty, hql);
            whereBlock = StringUtil.linkString(fdCategoryWhereBlock, " and ",
                    whereBlock);
        }
        if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmImissiveSendMain.docPublishTime > :fdStartTime");
            hql.setParameter("fdStartTime",
                    PortletTimeUtil.getDateByScope(scope));
        }
        hql.setWhereBlock(whereBlock);
        hql.setPageNo(1);
        // Fetches one fixed page of 200 rows. getDataList's size == 200 test depends on this
        // number to tell that the cache may not hold every matching document.
        hql.setRowSize(200);
        hql.setGetCount(false);// 不要查总页数
        hql.setOrderBy("kmImissiveSendMain.docPublishTime desc");
        hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AllCheck.NO);
        Page page = kmImissiveSendMainService.findPage(hql);
        if (!isMportal) {
            rtnList = page.getList();
            if (UserOperHelper.allowLogOper("kmImissiveSendMainPortlet", null)) {
                UserOperHelper.setModelNameAndModelDesc(KmImissiveSendMain.class
                        .getName());
            }
            for (int i = 0; i < rtnList.size(); i++) {
                KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) rtnList
                        .get(i);
                if (UserOperHelper.allowLogOper("kmImissiveSendMainPortlet",
                        null)) {
                    UserOperContentHelper.putFind(kmImissiveSendMain);

                }
                Map map = new HashMap();
                if (isCloud) {
                    if (kmImissiveSendMain.getDocCreator() != null) {
                        map.put("creator", ListDataUtil
                                .buildCreator(kmImissiveSendMain.getDocCreator()));
                    }
                    if (kmImissiveSendMain.getDocPublishTime() != null) {
                        map.put("created", kmImissiveSendMain.getDocPublishTime()
                                .getTime());
                    }
                    if (kmImissiveSendMain.getFdTemplate() != null) {
                        map.put("cateName", kmImissiveSendMain.getFdTemplate()
                                .getFdName());
                        map.put("cateHref",
                                "/km/imissive/#j_path=/listAll/send&cri.q=fdTemplate:"
                                        + kmImissiveSendMain.getFdTemplate()
                                                .getFdId());
                    }
                    if (kmImissiveSendMain.getFdSendtoUnit() != null) {
                        map.put("subTitle",
                                kmImissiveSendMain.getFdSendtoUnit().getFdName());
                    }
                } else {
                    if (kmImissiveSendMain.getDocCreator() != null) {
                        map.put("creator",
                                kmImissiveSendMain.getDocCreator().getFdName());
                    }
                    if (kmImissiveSendMain.getDocPublishTime() != null) {
                        map.put("created", DateUtil.convertDateToString(
                                kmImissiveSendMain.getDocPublishTime(),
                                "date", locale));
                    }
                    if (kmImissiveSendMain.getFdTemplate() != null) {
                        map.put("catename", kmImissiveSendMain.getFdTemplate()
                                .getFdName());
                        map.put("catehref",
                                "/km/imissive/#j_path=/listAll/send&cri.q=fdTemplate:"
                                        + kmImissiveSendMain.getFdTemplate()
                                                .getFdId());
                    }
                }
                map.put("text", kmImissiveSendMain.getDocSubject());
                // publishTime is only set when docPublishTime is present.
                if (kmImissiveSendMain.getDocPublishTime() != null) {
                    map.put("publishTime",
                            DateUtil.convertDateToString(
                                    kmImissiveSendMain.getDocPublishTime(),
                                    "date", locale));
                }
                // 构造链接
                StringBuffer sb = new StringBuffer();
                sb.append("/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=view");
                sb.append("&fdId=" + kmImissiveSendMain.getFdId());
                map.put("href", sb.toString());
                map.put("id", kmImissiveSendMain.getFdId());
                // 处理权限所需数据
                if (!kmImissiveSendMain.getAuthAllReaders()
                        .contains(UserUtil.getEveryoneUser())
                        && ((kmImissiveSendMain.getAuthReaderFlag() == null)
                                || (!kmImissiveSendMain.getAuthReaderFlag()))) {
                    List<String> authPermissions = new ArrayList<String>();
                    authPermissions.addAll(lists2Ids(kmImissiveSendMain
                            .getAuthAllReaders()));
                    map.put("authPermissions", authPermissions);
                } else { // everyone权限或所有人可阅读，不需要作过滤
                    map.put("authReaderFlag", new Boolean(true));
                }
                rtnList.set(i, map);

            }

            return rtnList;
        } else {
            // In portal mode the cached value is the raw Page wrapped in a one-element list,
            // without permission tags.
            rtnList.add(page);
            return rtnList;
        }
    }

    public void setKmImissiveSendMainService(
            IKmImissiveSendMainService kmImissiveSendMainService) {
        this.kmImissiveSendMainService = kmImissiveSendMainService;
    }

	// 清理缓存
    public void clearCache() {
        // Clears every entry of this class's cache at once, whatever the category, scope, country
        // or mode in its key.
        KmssCache cache = new KmssCache(KmImissiveSendMainPortlet.class);
        cache.clear();
        if (logger.isDebugEnabled()) {
            logger.debug("每天定时清理门户公文缓存成功...");
        }
    }

    /**
     * Runs once after Spring sets the bean's properties. CacheConfig here and the KmssCache
     * instances in getDataList and clearCache are all looked up by
     * KmImissiveSendMainPortlet.class.
     */
    public void afterPropertiesSet() throws Exception {
        CacheConfig config = CacheConfig
                .get(KmImissiveSendMainPortlet.class);
		// Keeps at most 100 keys in memory.
		config.maxElementsInMemory = 100;
        config.setCacheLoader(new CacheLoader() {
            // The key passed in is the one composed in getDataList, so the loader can rebuild the
            // whole query from the key alone.
            public Object load(String key) throws Exception {
                return getListWithOutAuth(key);
            }
        });
    }

    // 获取list的id集合,例子 [id1,id2,id3]
    @SuppressWarnings("unchecked")
    private List<String> lists2Ids(List list) {
        // Collects each element's fdId in list order, so an empty list gives an empty result. An
        // element that is not a BaseModel makes the cast throw ClassCastException.
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            BaseModel m = (BaseModel) list.get(i);
            ids.add(m.getFdId());
        }
        return ids;
    }

    // 获取文档的阅读者的角色
    @SuppressWarnings("unchecked")
    private List<String> getModuleRoles() throws Exception {
        List<String> roleList = new ArrayList<String>();
        // 该方法是通过模块获取角色
        List roles = ModelUtil.getModelRoles(KmImissiveSendMain.class.getName(),
                SysAuthConstant.AuthCheck.SYS_READER.toString());
        for (int i = 0; i < roles.size(); i++) {
            roleList.add((String) roles.get(i));
            if (logger.isDebugEnabled()) {
                logger.debug(KmImissiveSendMain.class.getName() + " ROLES ::"
                        + roles.get(i));
            }
        }
        return roleList;
    }


    // 获取查询权限对象
    private Boolean getPermission() throws Exception {
        Boolean isPermission = false;
        // An admin counts as privileged at once; both role lists then stay empty and the loop
        // below does nothing.
        isPermission = UserUtil.getKMSSUser().isAdmin();
        List<String> authRoleAliases = new ArrayList<String>(); // 用户的角色
        List<String> moduleRoles = new ArrayList<String>();// 模块的阅读者权限
        if (!isPermission) {
            authRoleAliases = UserUtil.getKMSSUser().getUserAuthInfo()
                    .getAuthRoleAliases();
            moduleRoles = getModuleRoles();
        }
        // Otherwise the user is privileged if any of their role aliases equals one of the module's
        // reader roles, and the first match ends the search. Example: module roles [A, B] and user
        // aliases [B] give true.
        for (int i = 0; i < moduleRoles.size(); i++) {
            if (authRoleAliases.contains(moduleRoles.get(i))) {
                isPermission = true;
                break;
            }
        }
        return isPermission;
    }

}
