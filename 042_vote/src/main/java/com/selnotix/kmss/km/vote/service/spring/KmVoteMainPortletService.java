/*
 * Supplies vote lists to a portal component, combining a shared cache with per-user checks.
 * getDataList builds a key from the request's category, status filters, sort order and locale
 * country. A cached list for that key is copied and re-checked for the current user's voting right
 * and voted state, while an empty result falls back to a direct database query. The cache loader
 * set up in afterContextLoaded parses the same key and queries without per-user authority, so
 * cached entries only mark votes open to everyone. Both paths turn entities into plain maps
 * through qryList2DataList.
 */
package com.selnotix.kmss.km.vote.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.km.vote.model.KmVoteConfig;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.service.IKmVoteMainService;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

public class KmVoteMainPortletService extends BaseServiceImp implements
        IXMLDataBean, ContextLoadedListener {

    /**
     * Injected through setKmVoteMainService; both query paths use it to run the paged HQL queries,
     * and the direct path uses it to report the model name for operation logging.
     */
    protected IKmVoteMainService kmVoteMainService;

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Fallback sort, newest created first, used whenever the requested order is missing or
     * rejected.
     */
    private static final String DEFAULT_ORDER_BY = "kmVoteMain.docCreateTime desc";

    /**
     * Accepts a comma-separated list of identifiers, each optionally followed by asc or desc in
     * any case. An identifier starts with a letter or underscore, then letters, digits,
     * underscores or dots. For example "kmVoteMain.fdVoteNum desc, kmVoteMain.docCreateTime"
     * matches, while a value holding parentheses, quotes or semicolons does not.
     */
    private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
            "^\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*\\s*$");

    /**
     * Returns the given sort clause only if it is non-empty and matches ORDER_BY_PATTERN,
     * otherwise DEFAULT_ORDER_BY, so callers can pass the result straight into the HQL order by.
     */
    private static String checkOrderBy(String orderby) {
        if (StringUtil.isNull(orderby)
                || !ORDER_BY_PATTERN.matcher(orderby).matches()) {
            return DEFAULT_ORDER_BY;
        }
        return orderby;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List newDataList = new ArrayList();
        String parentId = requestInfo.getParameter("fdCategoryId");
        if (StringUtil.isNull(parentId)) {
            parentId = "all";
        }
        String docStatus = requestInfo.getParameter("docStatus");
        String voteStatus = requestInfo.getParameter("voteStatus");
        // Checked here so that the cache key, and the query the loader rebuilds from it, only
        // carry an accepted sort clause.
        String orderby = checkOrderBy(requestInfo.getParameter("orderby"));
        // Uses the same class whose CacheConfig afterContextLoaded configures.
        KmssCache cache = new KmssCache(KmVoteMainPortletService.class);
        // Ordered JSON object, so fields are serialised in insertion order and equal filters
        // always yield the same key string.
        JSONObject cacheKey = new JSONObject(true);
        cacheKey.put("parentId", parentId);
        // The country only separates cache entries per locale; the loader ignores it.
        String country = SysLangUtil.getCurrentLocaleCountry();
        if (country == null) {
            country = "CN";
        }
        cacheKey.put("country", country);
        cacheKey.put("docStatus", docStatus);
        cacheKey.put("voteStatus", voteStatus);
        cacheKey.put("orderby", orderby);
        // This key string is what qryVotesCacheWithOutAuth parses back into filters.
        newDataList = (List) cache.get(cacheKey.toString());
        // An empty list, whether nothing was cached or a cached query found no votes, is treated
        // as a miss and sent to the direct per-user query.
        if (ArrayUtil.isEmpty(newDataList)) {
            // 缓存未取到，重新查投票信息
            newDataList = qryVotesWithAuth(requestInfo);
        } else {
            // 重新判断投票权限与当前用户是否已投票，并按条数截取
            newDataList = qryVotesfilterCache(requestInfo, newDataList);
        }
        return newDataList;
    }


    /**
     * Direct path. Runs getPageData with the request's filters and row size, and records the found
     * entities for operation logging when that is allowed. It then sets each vote's fdAuthVoteFlag
     * from isVoter before conversion, so the maps reflect the current user. This costs one extra
     * SQL query per returned vote.
     */
    private List qryVotesWithAuth(RequestContext requestInfo) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("投票管理门户部件-数据库中查询数据-------->>"
                    + DateUtil.convertDateToString(new Date(), "time.sec", null));
        }
        Page page = getPageData(requestInfo);
        if (UserOperHelper.allowLogOper(
                "kmVoteMainPortletService", null)) {
            UserOperHelper.setModelNameAndModelDesc(kmVoteMainService.getModelName());
            UserOperContentHelper.putFinds(page.getList());
            UserOperHelper.setOperSuccess(true);
        }
        List qryList = page.getList();
        for (int i = 0; i < qryList.size(); i++) {
            KmVoteMain kmVoteMain = (KmVoteMain) qryList.get(i);
            // Both branches overwrite the entity's flag, so an earlier value never carries into
            // qryList2DataList.
            if (isVoter(kmVoteMain.getFdId(), UserUtil.getUser().getFdId())) {
                kmVoteMain.setFdAuthVoteFlag(true);
            } else {
                kmVoteMain.setFdAuthVoteFlag(false);
            }
        }
        // hasAuth true lets the per-user flag count; a vote with no voters is still marked as
        // open.
        qryList = qryList2DataList(qryList, true);
        if (logger.isDebugEnabled()) {
            logger.debug("数据库查询的记录数目-qryList.size()=" + qryList.size());
        }
        return qryList;
    }


    /**
     * Builds the filtered, sorted HQL for the direct path and returns one page from
     * kmVoteMainService. Row size defaults to 6, and a non-numeric rowsize throws
     * NumberFormatException. Here only an empty fdCategoryId means no category filter.
     */
    public Page getPageData(RequestContext requestInfo) throws Exception {
        String orderby = requestInfo.getParameter("orderby");
        String para = requestInfo.getParameter("rowsize");
        int rowSize = 6;
        if (!StringUtil.isNull(para)) {
            rowSize = Integer.parseInt(para);
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setRowSize(rowSize);
        String whereBlock = hqlInfo.getWhereBlock();
        // A fresh HQLInfo may have no where block; " 1=1 " gives the later " and " clauses
        // something to attach to.
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = " 1=1 ";
        }

        // 所属栏目
        String fdCategoryId = requestInfo.getParameter("fdCategoryId");
        if (StringUtil.isNotNull(fdCategoryId)) {
            whereBlock = whereBlock
                    + " and  kmVoteMain.fdVoteCategory.fdId = :fdCategoryId";
            hqlInfo.setParameter("fdCategoryId", fdCategoryId);
        }
        // 投票状态
        String voteStatus = requestInfo.getParameter("voteStatus");
        if (StringUtil.isNotNull(voteStatus)) {
            Date nowDate = new Date();
            // "0" selects running votes: started at or before now, and either expiring at or after
            // now or having no expiry. The parenthesis opened here is closed by the or-clause two
            // steps later, so these three calls must stay together and in this order.
            if ("0".equals(voteStatus)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmVoteMain.fdEffectTime <= :effectTime");
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "(kmVoteMain.fdExpireTime >= :expireTime");
                whereBlock = StringUtil.linkString(whereBlock, " or ",
                        "kmVoteMain.fdExpireTime = null)");
                hqlInfo.setParameter("effectTime", nowDate);
                hqlInfo.setParameter("expireTime", nowDate);
            } else if ("1".equals(voteStatus)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmVoteMain.fdEffectTime >= :effectTime");
                hqlInfo.setParameter("effectTime", nowDate);
            } else if ("2".equals(voteStatus)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmVoteMain.fdExpireTime <= :expireTime");
                hqlInfo.setParameter("expireTime", nowDate);
            }
        }
        // 文档状态
        String docStatus = requestInfo.getParameter("docStatus");
        // docStatus "10" shows only documents in that status. Any other value, or none, shows
        // every document not in status 10, including those with a null status.
        if (StringUtil.isNotNull(docStatus) && "10".equals(docStatus)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmVoteMain.docStatus = '10'");
        } else {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "(kmVoteMain.docStatus <> '10' or kmVoteMain.docStatus is null)");
        }
        hqlInfo.setWhereBlock(whereBlock);
        // The raw request value read at the top is only used after passing this check.
        orderby = checkOrderBy(orderby);
        hqlInfo.setOrderBy(orderby);
        return kmVoteMainService.findPage(hqlInfo);
    }


    /**
     * Cached path. Walks the cached maps in order and returns at most rowsize copies (default 10)
     * with per-user fields refreshed. Each entry is copied into a new HashMap, so the values
     * written below do not change the shared cached map. Example: rowsize 3 with 8 cached entries
     * gives the first 3, and rowsize 0 gives an empty list. A negative rowsize never counts down
     * to zero, so all entries are returned.
     */
    private List qryVotesfilterCache(RequestContext requestInfo, List<Map> newDataList) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("投票管理门户部件-缓存中获取并过滤数据-------->>"
                    + DateUtil.convertDateToString(new Date(), "time.sec", null));
        }
        List rtnList = new ArrayList();
        String parRowsize = requestInfo.getParameter("rowsize");
        int rowsize = 10;
        if (!StringUtil.isNull(parRowsize)) {
            rowsize = Integer.parseInt(parRowsize);
        }

        int num = rowsize;

        for (int i = 0; i < newDataList.size() && num != 0; i++) {
            Map kmVote = new HashMap(newDataList.get(i));

            // 重新设置是否具有投票权限
            if (!(Boolean) kmVote.get("fdAuthVoteFlag")) {
                String voteFdId = String.valueOf(kmVote.get("fdId"));
                if (isVoter(voteFdId, UserUtil.getUser().getFdId())) {
                    kmVote.put("fdAuthVoteFlag", true);
                } else {
                    kmVote.put("fdAuthVoteFlag", false);
                }
            }

            String fdVotedIds = (String) kmVote.get("fdVotedIds");
            // Recomputed from the cached semicolon-separated voter ids, because the cached
            // fdIsVoted comes from the entity field rather than from this user.
            kmVote.put("fdIsVoted", hasVoted(fdVotedIds)); // 更新当前用户是否已投票
            num--;
            rtnList.add(kmVote);
        }
        return rtnList;
    }


    /**
     * Copies cache size and cache type from KmVoteConfig into this class's CacheConfig, then
     * installs the loader. A failure while reading the configuration is logged and the loader is
     * still installed. Any setting not yet copied when the failure occurs keeps its previous
     * value.
     */
    public void afterContextLoaded() {

        CacheConfig config = CacheConfig.get(KmVoteMainPortletService.class);
        try {
            KmVoteConfig kmVoteConfig = new KmVoteConfig();
            config.maxElementsInMemory = kmVoteConfig.getMaxElementsInMemory();
            config.cacheType = kmVoteConfig.getCacheType();
            if (logger.isDebugEnabled()) {
                logger.debug("正在初始化投票管理门户数据缓存配置【maxElementsInMemory="
                        + config.maxElementsInMemory + "，cacheType="
                        + config.cacheType + "】");
            }
        } catch (Exception e) {
            logger.error("初始化投票管理门户数据缓存配置失败：", e);
        }
        // The loader receives the key string built in getDataList and delegates to
        // qryVotesCacheWithOutAuth.
        config.setCacheLoader(new CacheLoader() {
            @Override
            public Object load(String key) throws Exception {
                return qryVotesCacheWithOutAuth(key);
            }
        });
    }


    /**
     * Loader query shared by all users. It rebuilds the same filters as getPageData from the JSON
     * key, where parentId "all" means no category filter. It fetches only page 1, taking the row
     * count from KmVoteConfig's cache search count and skipping the total count. The cache
     * therefore holds a bounded head of the list, which qryVotesfilterCache later trims to each
     * request's rowsize.
     */
    private List qryVotesCacheWithOutAuth(String key) throws Exception {
        JSONObject cacheKey = JSONObject.parseObject(key);
        if (logger.isDebugEnabled()) {
            logger.debug("投票管理门户部件数据--执行缓存的load方法-key:" + cacheKey.toString());
        }
        String fdCategoryId = cacheKey.getString("parentId");
        String docStatus = cacheKey.getString("docStatus");
        String voteStatus = cacheKey.getString("voteStatus");
        String orderby = cacheKey.getString("orderby");

        List<Map> dataList = new ArrayList<>();
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = hqlInfo.getWhereBlock();
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = " 1=1 ";
        }
        // 所属栏目
        if (StringUtil.isNotNull(fdCategoryId) && !"all".equals(fdCategoryId)) {
            whereBlock = whereBlock
                    + " and  kmVoteMain.fdVoteCategory.fdId = :fdCategoryId";
            hqlInfo.setParameter("fdCategoryId", fdCategoryId);
        }
        // 投票状态
        if (StringUtil.isNotNull(voteStatus)) {
            Date nowDate = new Date();
            if ("0".equals(voteStatus)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmVoteMain.fdEffectTime <= :effectTime");
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "(kmVoteMain.fdExpireTime >= :expireTime");
                whereBlock = StringUtil.linkString(whereBlock, " or ",
                        "kmVoteMain.fdExpireTime = null)");
                hqlInfo.setParameter("effectTime", nowDate);
                hqlInfo.setParameter("expireTime", nowDate);
            } else if ("1".equals(voteStatus)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmVoteMain.fdEffectTime >= :effectTime");
                hqlInfo.setParameter("effectTime", nowDate);
            } else if ("2".equals(voteStatus)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmVoteMain.fdExpireTime <= :expireTime");
                hqlInfo.setParameter("expireTime", nowDate);
            }
        }
        // 文档状态
        if (StringUtil.isNotNull(docStatus) && "10".equals(docStatus)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmVoteMain.docStatus = '10'");
        } else {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "(kmVoteMain.docStatus <> '10' or kmVoteMain.docStatus is null)");
        }
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy(checkOrderBy(orderby));
        // 只取第一页，条数由配置决定，不统计总数
        hqlInfo.setPageNo(1);
        hqlInfo.setRowSize(new KmVoteConfig().getCacheSearchCount());
        hqlInfo.setGetCount(false);

        // Authority checking is switched off so the cached list does not depend on the user who
        // triggered the load; area checking stays on.
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
        List rtnList = kmVoteMainService.findPage(hqlInfo).getList();
        // hasAuth false means only votes with an empty voter list are marked as open, leaving the
        // per-user check to qryVotesfilterCache.
        dataList = qryList2DataList(rtnList, false);
        if (logger.isDebugEnabled()) {
            logger.debug("投票管理门户部件数据--获取缓存记录数:" + dataList.size());
        }
        return dataList;
    }


    /**
     * Flattens vote entities into maps of display fields, formatting dates as strings. The cached
     * path reads back the keys fdId, fdVotedIds and fdAuthVoteFlag. It assumes each vote has a
     * creator and a non-null voter collection.
     */
    private List qryList2DataList(List<? extends BaseModel> qryList, boolean hasAuth) {
        List dataList = new ArrayList();
        for (int i = 0; i < qryList.size(); i++) {
            KmVoteMain kmVoteMain = (KmVoteMain) qryList.get(i);
            Map rtnMap = new HashMap();
            rtnMap.put("fdId", kmVoteMain.getFdId());
            rtnMap.put("docSubject", kmVoteMain.getDocSubject());
            rtnMap.put("fdVoteNum", kmVoteMain.getFdVoteNum());
            rtnMap.put("docCreator", kmVoteMain.getDocCreator().getFdName());
            rtnMap.put("docCreateTime", DateUtil.convertDateToString(kmVoteMain.getDocCreateTime(),
                    "datetime", null));
            rtnMap.put("fdIsStart", kmVoteMain.getFdIsStart());
            rtnMap.put("fdEffectTime", DateUtil.convertDateToString(kmVoteMain.getFdEffectTime(),
                    "time.sec", null));
            rtnMap.put("fdExpireTime", DateUtil.convertDateToString(kmVoteMain.getFdExpireTime(),
                    "time.sec", null));
            rtnMap.put("fdIsVoted", kmVoteMain.getFdIsVoted());
            rtnMap.put("fdVotedIds", kmVoteMain.getFdVotedIds());
            // True when the vote lists no voters or, on the direct path, when the current user is
            // a listed voter. The cached path treats true as needing no further voter check.
            rtnMap.put("fdAuthVoteFlag", kmVoteMain.getFdVoters().isEmpty()
                    || (hasAuth && Boolean.TRUE.equals(kmVoteMain.getFdAuthVoteFlag())));
            dataList.add(rtnMap);
        }
        return dataList;
    }


    /**
     * Runs native SQL on the base DAO's Hibernate session. It returns true when km_vote_main_voter
     * has any row pairing the vote id passed as the first argument with the given user id;
     * duplicate rows also give true.
     */
    private boolean isVoter(String fdVoterId, String userId)  throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select fd_voter_id from km_vote_main_voter vote");
        sb.append(" where vote.fd_main_id=:fdMainId and vote.fd_voter_id=:fdVoterId");
        Session session = getBaseDao().getHibernateSession();
        Query query = session.createSQLQuery(sb.toString());
        query.setString("fdMainId", fdVoterId);
        query.setString("fdVoterId", userId);
        List orgIds = query.list();
        if (orgIds.isEmpty()) {
            return false;
        } else {
            return true;
        }

    }


    // 判断当前用户是否已经投票
    public Boolean hasVoted(String fdVoteIdsTmp) {
        // Splits the stored ids on ";" and reports whether any part exactly equals the current
        // user's id, so surrounding spaces prevent a match. Null or empty input gives false.
        // Example: "a1;b2" with user "b2" gives true.
        boolean fdIsVoted = false;
        if (StringUtil.isNotNull(fdVoteIdsTmp)) {
            String[] fdVoteIds = fdVoteIdsTmp.split(";");
            for (int i = 0; i < fdVoteIds.length; i++) {
                if (fdVoteIds[i].equals(UserUtil.getUser().getFdId())) {
                    fdIsVoted = new Boolean(true);
                }
            }
        } else {
            fdIsVoted = new Boolean(false);
        }
        return fdIsVoted;
    }



    public IKmVoteMainService getKmVoteMainService() {
        return kmVoteMainService;
    }

    public void setKmVoteMainService(IKmVoteMainService kmVoteMainService) {
        this.kmVoteMainService = kmVoteMainService;
    }


}
