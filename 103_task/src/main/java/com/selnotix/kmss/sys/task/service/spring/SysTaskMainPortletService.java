/*
 * Supplies rows for a task list portlet, each a map with id, text, creator, creation time and a
 * view link, plus status and category fields for cloud requests. getDataList first tries a shared
 * cache whose lists are built by getTasksCacheWithOutAuth without permission filtering; each
 * cached row carries reader data, and getDataList uses it to drop rows the user cannot read. When
 * the cache is bypassed, empty or too short, getTasksWithAuth runs a live query, and
 * getModelWhereBlock builds its filters from the request. afterContextLoaded registers the size,
 * type and loader of the cache configured for this class, which getDataList then reads. The cache
 * key is a JSON string that the loader parses back to rebuild the same query.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.portal.cache.SysPortalCacheUtil;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.sys.task.model.SysTaskConfig;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskCategoryService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获取 全部任务 门户部件数据
 */
public class SysTaskMainPortletService
        implements IXMLDataBean, ContextLoadedListener {

    /**
     * Set through its setter. Used for the live page query, for the model name in operation logs
     * and for the loader's query.
     */
    protected ISysTaskMainService sysTaskMainService;

    public void setSysTaskMainService(
            ISysTaskMainService sysTaskMainService) {
        this.sysTaskMainService = sysTaskMainService;
    }

    public void setSysTaskCategoryService(
            ISysTaskCategoryService sysTaskCategoryService) {
        this.sysTaskCategoryService = sysTaskCategoryService;
    }

    /**
     * Read only by the cache loader, which uses it to look up a category's name for its debug
     * message.
     */
    protected ISysTaskCategoryService sysTaskCategoryService;
    private Log logger = LogFactory
            .getLog(getClass());

    /**
     * Returns up to rowsize task maps. Unfiltered requests read the cache first. Each cached row
     * is copied before its auth fields are stripped, so the cached maps are left unchanged. A live
     * query supplies the result when the cache has no rows, or when the cache may be holding back
     * readable rows.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
        List<Map> rtnList = new ArrayList<Map>();

        // 缓存键：parentId,scope,country,isNew2,isNew,day,cloud
        Boolean isPermission = SysPortalCacheUtil.getPermission(
                com.selnotix.kmss.sys.task.model.SysTaskMain.class.getName());
        String para = requestInfo.getParameter("rowsize");
        // An absent cateid becomes "all". Both the loader and getModelWhereBlock treat "all" as no
        // category filter, so "all" and a missing value share one cache entry.
        String parentId = requestInfo.getParameter("cateid");
        String type = requestInfo.getParameter("type");
        List authOrgIds = new ArrayList();

        List<Map> tasksList = null;
        int rowsize = 10;
        if (StringUtil.isNull(parentId)) {
            parentId = "all";
        }
        if (StringUtil.isNotNull(para)) {
            // rowsize defaults to 10. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException out of this method.
            rowsize = Integer.parseInt(para);
        }
        String scope = requestInfo.getParameter("scope");
        // Both queries skip the time condition when scope is "no", so the default means no time
        // bound.
        if (StringUtil.isNull(scope)) {
            scope = "no";
        }
        // 判断是否需要记录日志
        if (UserOperHelper.allowLogOper("sysTaskMainPortletService",
                sysTaskMainService.getModelName())) {
            // 设置为操作的模块
            UserOperHelper
                    .setModelNameAndModelDesc(sysTaskMainService.getModelName());
            // 默认为成功
            UserOperHelper.setOperSuccess(true);
        }

        // The cache settings are logged only at debug level, and only when the request carries a
        // cacheConfig parameter.
        if (logger.isDebugEnabled() && StringUtil.isNotNull(requestInfo.getParameter("cacheConfig"))) {
            CacheConfig config = CacheConfig.get(SysTaskMainPortletService.class);
            logger.debug("【任务管理配置】缓存最大内存数量："+config.maxElementsInMemory+"，缓存类型："+(config.cacheType==1 ? "本地(Ehcache)":config.cacheType==2 ? "集群(Ehcache)":config.cacheType==3 ? "Redis" : "-")+"，缓存查询数量："+new SysTaskConfig().getCacheSearchCount());
        }

        // The cache is created for the same class as the CacheConfig that afterContextLoaded
        // fills, so it uses that size, type and loader.
        KmssCache cache = new KmssCache(SysTaskMainPortletService.class);

        // The key is built in insertion order so equal parameters always give the same string. The
        // loader parses this string back and reads parentId, scope, country, cloud and isNew by
        // these names, so key names must stay in step with getTasksCacheWithOutAuth.
        JSONObject cacheKey = new JSONObject(true);
        cacheKey.put("parentId", parentId);
        cacheKey.put("scope", scope);
        String country = SysLangUtil.getCurrentLocaleCountry();
        // A missing locale country falls back to "CN". The loader turns the country back into a
        // Locale for formatting dates in non-cloud rows.
        if (country == null) {
            country = "CN";
        }
        cacheKey.put("country", country);

        // 云门户
        if (requestInfo.isCloud()) {
            // The loader does not read isNew2 or day. They only keep cache entries for different
            // cloud requests apart. Non-cloud keys have no cloud field, and the loader treats that
            // as non-cloud.
            boolean isNew2 = "true".equals(requestInfo.getParameter("isNew2"));
            String isnew = requestInfo.getParameter("isnew");
            int day = 0;
            if (StringUtil.isNotNull(isnew)) {
                // A non-numeric isnew value throws NumberFormatException here.
                day = Integer.parseInt(isnew);
            }

            cacheKey.put("isNew2", isNew2);
            cacheKey.put("isNew", "true".equals(requestInfo.getParameter("isNew")));
            cacheKey.put("day", day);
            cacheKey.put("cloud", true);
        }

        // The loader registered in afterContextLoaded builds this entry without permission
        // filtering, so the list may hold tasks this user cannot read.
        // Type, model and status filters are not applied by the loader, so such requests skip the
        // cache.
        boolean filtered = "iDrafted".equals(type) || "mytask".equals(type) || "myFocus".equals(type)
                || StringUtil.isNotNull(requestInfo.getParameter("fdModelId"))
                || StringUtil.isNotNull(requestInfo.getParameter("fdModelName"))
                || StringUtil.isNotNull(requestInfo.getParameter("fdKey"))
                || StringUtil.isNotNull(requestInfo.getParameter("fdStatus"));
        // Filtered requests never read the cache and are answered by the live query below.
        tasksList = filtered ? null : (List<Map>) cache.get(cacheKey.toString());
        // With no cached rows, the request is answered wholly by getTasksWithAuth and returned at
        // once. Each returned row is logged as viewed when operation logging is allowed for this
        // service.
        if (ArrayUtil.isEmpty(tasksList)) {
            rtnList = getTasksWithAuth(rowsize, type, parentId, requestInfo);
            // 记录查看日志
            if (UserOperHelper.allowLogOper("SysTaskMainPortletService", null)
                    && rtnList != null) {
                // Each logged row needs a non-null id and text, because toString is called on
                // both.
                for (Map map : rtnList) {
                    UserOperContentHelper.putFind(map.get("id").toString(),
                            map.get("text").toString(),
                            null);
                }
            }
            return rtnList;
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("任务管理部件数据【从缓存中获取数据】："
                        + "缓存数量=" + tasksList.size());
            }
            // num counts the rows still needed. The loop stops when it reaches zero or when the
            // cached list runs out.
            int num = rowsize;

            for (int i = 0; i < tasksList.size() && num != 0; i++) {
                // Copying the cached map keeps the removals below from altering the shared cache
                // entry.
                Map map = new HashMap(tasksList.get(i));
                // When isPermission is true, every cached row is shown. Otherwise each row is
                // checked against the current user's auth org ids.
                if (!isPermission) {
                    authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
                            .getAuthOrgIds();
                    if (!canReadCachedTask(map, authOrgIds)) {
                        continue;
                    }
                }
                try {
                    // authReaderFlag and authPermissions exist only for the permission check, and
                    // they are kept out of the returned rows.
                    map.remove("authReaderFlag");
                    map.remove("authPermissions");
                } catch (Exception e) {

                }

                // Only rows that pass the check count towards rowsize.
                num--;
                rtnList.add(map);
            }
            // A short result is trusted only when the cache held fewer rows than the loader's cap,
            // which means it held every matching task. Example: with a cap of 100 and rowsize 10,
            // 100 cached rows of which 6 are readable leave num at 4, so the live query runs. With
            // 40 cached rows, the same 6 rows are returned as they are.
            if (num != 0 && tasksList
                    .size() == new SysTaskConfig().getCacheSearchCount()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("任务管理部件数据【缓存命中率不够，需要实时查询】，命中的数量："
                            + rtnList.size() + "，请求需要的数量：" + rowsize);
                }
                // The live result replaces the partial list entirely and is not merged with it.
                rtnList = getTasksWithAuth(rowsize, type, parentId, requestInfo);
            }
        }
        return rtnList;
    }

    /**
     * Reads the two fields the loader writes. An authReaderFlag of true grants access at once.
     * Otherwise access needs an org id in authOrgIds that also appears in authPermissions. A
     * missing or non-list authPermissions, or a null authOrgIds, denies the row. Example:
     * permissions [A, B] and user ids [C, B] match on B.
     */
    private boolean canReadCachedTask(Map map, List authOrgIds) {
        if (Boolean.TRUE.equals(map.get("authReaderFlag"))) {
            return true;
        }
        Object permissions = map.get("authPermissions");
        if (permissions instanceof List && authOrgIds != null) {
            for (Object id : (List) permissions) {
                if (authOrgIds.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 带权限 实时查询数据库
     */
    @SuppressWarnings("unchecked")
    private List<Map> getTasksWithAuth(int rowsize, String type, String parentId, RequestContext requestInfo) throws Exception {

        // Fetches one page of rowsize tasks, newest creation time first. Unlike the loader, it
        // sets no AuthCheck parameter and leaves that at findPage's default. It applies the type,
        // model, key, status and category filters taken from the request.
        if (logger.isDebugEnabled()) {
            logger.debug("任务管理门户部件数据【带权限实时查询】，需要查询数据库");
        }

        String parentName = null;
        HQLInfo hqlInfo = new HQLInfo();

        // The where block starts empty. getModelWhereBlock writes the finished block into hqlInfo,
        // and the scope condition below is appended to it.
        getModelWhereBlock("", requestInfo, hqlInfo);

        hqlInfo.setOrderBy("sysTaskMain.docCreateTime desc");
        hqlInfo.setPageNo(1);
        hqlInfo.setRowSize(rowsize);
        hqlInfo.setGetCount(false);
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);

        // scope is read again from the request, so a missing value or "no" skips the filter. Here
        // the time bound applies to docCreateTime.
        String scope = requestInfo.getParameter("scope");
        if (StringUtil.isNotNull(scope) && !scope.equals("no")) {
            String block = hqlInfo.getWhereBlock();
            hqlInfo.setWhereBlock(
                    StringUtil.linkString(block, " and ", "sysTaskMain.docCreateTime > :fdStartTime"));
            // PortletTimeUtil turns the scope value into the earliest creation date that is kept.
            hqlInfo.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
        }

        List<SysTaskMain> taskList = sysTaskMainService
                .findPage(hqlInfo)
                .getList();
        List<Map> rtnList = new ArrayList<Map>();
        for (int i = 0; i < taskList.size(); i++) {
            SysTaskMain sysTaskMain = taskList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", sysTaskMain.getFdId());
            map.put("text", sysTaskMain.getDocSubject());

            if (requestInfo.isCloud()) {
                // This reads the "isNew" parameter, as the cache loader does from the key. When
                // true, fields are wrapped as structured info objects; otherwise the label and
                // colour go into separate fields and created is epoch milliseconds.
                boolean isNew = "true".equals(requestInfo.getParameter("isNew"));
                // Status codes 1 to 6 each map to a resource label and a colour name. Any other
                // status leaves statusInfo and statusColor unset.
                if (sysTaskMain.getFdStatus().equals("1")) {
                    if (isNew) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.inactive", "sys-task"),
                                null, "warning", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.inactive", "sys-task"));
                        map.put("statusColor", "warning");
                    }
                } else if (sysTaskMain.getFdStatus().equals("2")) {
                    if (isNew) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.progress", "sys-task"),
                                null, "primary", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.progress", "sys-task"));
                        map.put("statusColor", "primary");
                    }
                } else if (sysTaskMain.getFdStatus().equals("3")) {
                    if (isNew) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.complete", "sys-task"),
                                null, "success", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.complete", "sys-task"));
                        map.put("statusColor", "success");
                    }
                } else if (sysTaskMain.getFdStatus().equals("4")) {
                    if (isNew) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.terminate", "sys-task"),
                                null, "weaken", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.terminate", "sys-task"));
                        map.put("statusColor", "weaken");
                    }
                } else if (sysTaskMain.getFdStatus().equals("5")) {
                    if (isNew) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task"),
                                null, "error", null));
                    } else {
                        map.put("statusInfo", ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task"));
                        map.put("statusColor", "error");
                    }
                } else if (sysTaskMain.getFdStatus().equals("6")) {
                    if (isNew) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.close", "sys-task"),
                                null, "info", null));
                    } else {
                        map.put("statusInfo", ResourceUtil.getString("tree.sysTaskMain.status.close", "sys-task"));
                        map.put("statusColor", "info");
                    }
                }
                map.put("creator", sysTaskMain.getDocCreator().getFdName());
                if (isNew) {
                    // With isNew, the creation date is formatted as a date in the request's
                    // locale. Otherwise created holds the epoch milliseconds.
                    map.put("created", DateUtil.convertDateToString(sysTaskMain.getDocCreateTime(), "date", requestInfo.getLocale()));
                } else {
                    map.put("created", sysTaskMain.getDocCreateTime().getTime());
                }
                // A task without a category gets neither cateName nor cateHref.
                if (sysTaskMain.getSysTaskCategory() != null) {
                    if (isNew) {
                        // With isNew, the category name and its list link go into one info object.
                        // Otherwise they are two separate fields.
                        map.put("cateName",
                                ListDataUtil.buildIinfo(null, sysTaskMain.getSysTaskCategory().getFdName(), "/sys/task/#j_path=/listAll&mydoc=all&cri.q=taskCategory:" + sysTaskMain.getSysTaskCategory().getFdId(), null, null));
                    } else {
                        map.put("cateName", sysTaskMain.getSysTaskCategory().getFdName());
                        map.put("cateHref",
                                "/sys/task/#j_path=/listAll&mydoc=all&cri.q=taskCategory:"
                                        + sysTaskMain.getSysTaskCategory()
                                        .getFdId());
                    }
                }
            } else {
                // Non-cloud rows carry only the formatted date and the creator name, besides id,
                // text and href.
                map.put("created", DateUtil.convertDateToString(sysTaskMain.getDocCreateTime(), "date", requestInfo.getLocale()));
                map.put("creator", sysTaskMain.getDocCreator().getFdName());
            }

            // Every row, cloud or not, gets a link to the task's view page built from its fdId.
            StringBuffer sb = new StringBuffer();
            sb.append("/sys/task/sys_task_main/sysTaskMain.do?method=view");
            sb.append("&fdId=" + sysTaskMain.getFdId());
            map.put("href", sb.toString());
            rtnList.add(map);
        }

        return rtnList;
    }

    /**
     * 不带权限   数据库实时查询所有可维护缓存数据
     */
    @SuppressWarnings("unchecked")
    private Object getTasksCacheWithOutAuth(String key) throws Exception {
        // Builds the shared list for one cache key without permission filtering. It reads the key
        // names that getDataList wrote. Only tasks with docStatus 30 are kept, up to
        // getCacheSearchCount rows. Each row carries reader data, so getDataList can filter per
        // user later.
        JSONObject cacheKey = JSONObject.parseObject(key);
        String parentId = cacheKey.getString("parentId");
        String scope = cacheKey.getString("scope");
        String _lang = cacheKey.getString("country");

        // 查询条件
        String whereBlock = "sysTaskMain.docStatus=:docStatus";

        // The country stored in the key selects the locale for non-cloud dates, since this code
        // runs without a request.
        Locale locale = ResourceUtil.getLocale(_lang);

        String parentName = null;

        HQLInfo hqlInfo = new HQLInfo();

        // Fields absent from the key come back null, and BooleanUtils.isTrue treats null as false.
        Boolean isCloud = cacheKey.getBoolean("cloud");
        Boolean isNew = cacheKey.getBoolean("isNew");

        List<Map> dataList = new ArrayList<Map>();

        // In the cached query, the scope bound applies to fdPlanCompleteDateTime.
        if (StringUtil.isNotNull(scope) && !scope.equals("no")) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdPlanCompleteDateTime > :fdStartTime");
            hqlInfo.setParameter("fdStartTime",
                    PortletTimeUtil.getDateByScope(scope));
        }
        // A category other than "all" restricts the list to tasks in that category.
        if (StringUtil.isNotNull(parentId) && !"all".equals(parentId)) {
            whereBlock = whereBlock
                    + " and (sysTaskMain.sysTaskCategory.fdId = :cateid) ";
            hqlInfo.setParameter("cateid", parentId);

            // The category lookup only supplies the name shown in the debug message below.
            SysTaskCategory category = (SysTaskCategory)sysTaskCategoryService.findByPrimaryKey(parentId);
            parentName = category.getFdName();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("任务管理门户部件数据【不带权限实时查询数据】：cacheKey=" + key + "，需要查询数据库" + (StringUtil.isNotNull(parentName) ? "，当前分类："+parentName : ""));
        }

        hqlInfo.setWhereBlock(whereBlock);

        hqlInfo.setPageNo(1);
        // The row cap is getCacheSearchCount. getDataList compares a cached list's size against
        // the same number to decide whether a short result is complete.
        hqlInfo.setRowSize(new SysTaskConfig().getCacheSearchCount());
        hqlInfo.setGetCount(false);
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE); // 关闭权限过虑
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
        hqlInfo.setParameter("docStatus", "30");

        List rtnList = sysTaskMainService.findPage(hqlInfo).getList();
        // Reader and editor ids for all returned tasks are fetched in two calls, each keyed by
        // task id, before the loop.
        Map<String, List<String>> readers = SysPortalCacheUtil
                .getAuthIdsByModel(rtnList, "sys_task_main_areaders", "fd_task_main_id",
                        "auth_all_reader_id");

        Map<String, List<String>> editors = SysPortalCacheUtil
                .getAuthIdsByModel(rtnList, "sys_task_main_aeditor", "fd_task_main_id",
                        "auth_all_editor_id");

        for (int i = 0; i < rtnList.size(); i++) {
            SysTaskMain sysTaskMain = (SysTaskMain) rtnList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", sysTaskMain.getFdId());
            map.put("text", sysTaskMain.getDocSubject());

            if (BooleanUtils.isTrue(isCloud)) {
                if (sysTaskMain.getFdStatus().equals("1")) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null, ResourceUtil.getString("tree.sysTaskMain.status.inactive", "sys-task"), null, "warning", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.inactive", "sys-task"));
                        map.put("statusColor", "warning");
                    }
                } else if (sysTaskMain.getFdStatus().equals("2")) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.progress", "sys-task"),
                                null, "primary", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.progress", "sys-task"));
                        map.put("statusColor", "primary");
                    }
                } else if (sysTaskMain.getFdStatus().equals("3")) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.complete", "sys-task"),
                                null, "success", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.complete", "sys-task"));
                        map.put("statusColor", "success");
                    }
                } else if (sysTaskMain.getFdStatus().equals("4")) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.terminate", "sys-task"),
                                null, "weaken", null));
                    } else {
                        map.put("statusInfo",
                                ResourceUtil.getString("tree.sysTaskMain.status.terminate", "sys-task"));
                        map.put("statusColor", "weaken");
                    }
                } else if (sysTaskMain.getFdStatus().equals("5")) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task"),
                                null, "error", null));
                    } else {
                        map.put("statusInfo", ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task"));
                        map.put("statusColor", "error");
                    }
                } else if (sysTaskMain.getFdStatus().equals("6")) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("tree.sysTaskMain.status.close", "sys-task"),
                                null, "info", null));
                    } else {
                        map.put("statusInfo", ResourceUtil.getString("tree.sysTaskMain.status.close", "sys-task"));
                        map.put("statusColor", "info");
                    }
                }
                // Cached cloud rows hold the creator as built by ListDataUtil.buildCreator. With
                // isNew, they hold the creation time as an info object wrapping its epoch
                // milliseconds.
                map.put("creator", ListDataUtil.buildCreator(sysTaskMain.getDocCreator()));
                if (BooleanUtils.isTrue(isNew)) {
                    map.put("created", ListDataUtil.buildIinfo(Long.valueOf(sysTaskMain.getDocCreateTime().getTime())));
                } else {
                    map.put("created", sysTaskMain.getDocCreateTime().getTime());
                }
                if (sysTaskMain.getSysTaskCategory() != null) {
                    if (BooleanUtils.isTrue(isNew)) {
                        map.put("cateName",
                                ListDataUtil.buildIinfo(null, sysTaskMain.getSysTaskCategory().getFdName(), "/sys/task/#j_path=/listAll&mydoc=all&cri.q=taskCategory:" + sysTaskMain.getSysTaskCategory().getFdId(), null, null));
                    } else {
                        map.put("cateName", sysTaskMain.getSysTaskCategory().getFdName());
                        map.put("cateHref",
                                "/sys/task/#j_path=/listAll&mydoc=all&cri.q=taskCategory:"
                                        + sysTaskMain.getSysTaskCategory()
                                        .getFdId());
                    }
                }
            } else {
                // Non-cloud dates are formatted with the locale rebuilt from the key's country.
                map.put("created", DateUtil.convertDateToString(sysTaskMain.getDocCreateTime(), "date", locale));
                map.put("creator", sysTaskMain.getDocCreator().getFdName());
            }

            // A task that everyone may read, or whose authReaderFlag is true, is marked with
            // authReaderFlag true. Any other task stores its reader ids followed by its editor ids
            // in authPermissions. canReadCachedTask matches these against the user's org ids, so
            // editors count as readers of a cached row.
            if (!SysPortalCacheUtil
                    .isContainsEveryone(readers.get(sysTaskMain.getFdId()))
                    && (sysTaskMain.getAuthReaderFlag() == null
                    || !sysTaskMain.getAuthReaderFlag().booleanValue())) {
                List<String> authPermissions = new ArrayList<>();
                ArrayUtil.concatTwoList(readers.get(sysTaskMain.getFdId()),
                        authPermissions);
                ArrayUtil.concatTwoList(editors.get(sysTaskMain.getFdId()),
                        authPermissions);
                map.put("authPermissions", authPermissions);
            } else {
                map.put("authReaderFlag", new Boolean(true));
            }

            StringBuffer sb = new StringBuffer();
            sb.append("/sys/task/sys_task_main/sysTaskMain.do?method=view");
            sb.append("&fdId=" + sysTaskMain.getFdId());
            map.put("href", sb.toString());
            dataList.add(map);
        }

        return dataList;
    }

    /**
     * Appends request filters to whereBlock and stores the result in hqlInfo. The caller's string
     * is not changed, so the result is reachable only through hqlInfo. type selects at most one of
     * three user-based conditions. The model, key, status and category filters are added
     * independently, and each is bound as a named parameter.
     */
    private void getModelWhereBlock(String whereBlock,
                                    RequestContext requestInfo, HQLInfo hqlInfo) {
        String fdModelId = requestInfo.getParameter("fdModelId");
        String fdModelName = requestInfo.getParameter("fdModelName");
        String fdKey = requestInfo.getParameter("fdKey");
        String type = requestInfo.getParameter("type");
        // 任务状态
        String fdStatus = requestInfo.getParameter("fdStatus");
        // 自定义分类id，为空或all时不按分类过滤
        String cateid = requestInfo.getParameter("cateid");
        // iDrafted keeps only tasks created by the current user.
        if ("iDrafted".equals(type)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.docCreator.fdId = :docCreatorId");
            hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        } else if ("mytask".equals(type)) {
            // mytask keeps tasks whose performer is any of the user's auth orgs, limited to status
            // 1 or 2.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    HQLUtil.buildLogicIN("sysTaskMain.toSysOrgPerform.fdId",
                            UserUtil.getKMSSUser().getUserAuthInfo()
                                    .getAuthOrgIds()));
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "(sysTaskMain.fdStatus = 1 or sysTaskMain.fdStatus = 2)");
        } else if ("myFocus".equals(type)) {
            // myFocus keeps tasks followed by any of the user's auth orgs that have a positive
            // attention count.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    HQLUtil.buildLogicIN("sysTaskMain.toSysOrgAttention.fdId",
                            UserUtil.getKMSSUser().getUserAuthInfo()
                                    .getAuthOrgIds()));
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdAttentionCount > 0 ");
        }
        if (StringUtil.isNotNull(fdModelId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdModelId = :fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
        }
        if (StringUtil.isNotNull(fdModelName)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdModelName = :fdModelName");
            hqlInfo.setParameter("fdModelName", fdModelName);
        }
        if (StringUtil.isNotNull(fdKey)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdKey = :sysTaskMainKey");
            hqlInfo.setParameter("sysTaskMainKey", fdKey);
        }

        if (StringUtil.isNotNull(fdStatus)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdStatus = :fdStatus");
            hqlInfo.setParameter("fdStatus", fdStatus);
        }

        // An empty cateid or "all" adds no category condition, which matches the default that
        // getDataList uses.
        if (StringUtil.isNotNull(cateid) && !"all".equals(cateid)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.sysTaskCategory.fdId = :cateid");
            hqlInfo.setParameter("cateid", cateid);
        }

        hqlInfo.setWhereBlock(whereBlock);
    }

    /**
     * Runs after the application context loads. The cache size and type come from SysTaskConfig.
     * If reading them throws, the error is logged and the config keeps its previous values, but
     * the loader is still registered.
     */
    @Override
    public void afterContextLoaded() {
        // 注册缓存配置
        CacheConfig config = CacheConfig.get(SysTaskMainPortletService.class);
        try {
            SysTaskConfig sysTaskConfig = new SysTaskConfig();
            config.maxElementsInMemory = sysTaskConfig.getMaxElementsInMemory(); // 缓存条数

            config.cacheType = sysTaskConfig.getCacheType();
            if (logger.isDebugEnabled()) {
                logger.debug("正在初始化任务管理门户数据缓存配置【maxElementsInMemory="+config.maxElementsInMemory+"，cacheType="+config.cacheType+"】");
            }
        } catch (Exception e) {
            logger.error("初始化任务管理门户失败！", e);
        }
        // The loader is given the key string that getDataList passes to cache.get, and it hands
        // that string to getTasksCacheWithOutAuth.
        config.setCacheLoader(new CacheLoader() {
            @Override
            public Object load(String key) throws Exception {
                return getTasksCacheWithOutAuth(key);
            }
        });


    }

}
