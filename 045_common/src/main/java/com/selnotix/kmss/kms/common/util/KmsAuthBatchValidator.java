/*
 * Runs batch permission checks on documents of a caller-named Hibernate entity. Each check builds
 * an HQL count over the given ids with extra conditions, and it succeeds only when the count
 * equals the number of ids passed. Property paths and the draft status value come from a key map,
 * either the shared default params or one supplied by the caller. The entity name is spliced into
 * the query text in the same way.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.Query;

public class KmsAuthBatchValidator {

    /**
     * Default keys: property paths for the category hierarchy, the creator id and the status, plus
     * the status value used for drafts. A caller-supplied map must provide the same keys.
     */
    private static Map<String, String> params = new HashMap<String, String>();

    static {
        params.put("docCategoryKey", "docCategory.fdHierarchyId");
        params.put("docCreatorKey", "docCreator.fdId");
        params.put("docStatusKey", "docStatus");
        params.put("docStatusValue", "10");
    }

    /**
     * 单个文档的权限检查
     * 
     * @param request
     * @param baseService
     * @param fdModelName
     * @return
     * @throws Exception
     */
    public static boolean checkMyDraft(HttpServletRequest request, IBaseService baseService, String fdModelName, String fdId) throws Exception {
        // Wraps the single id in an array, so the batch check passes only when the count is
        // exactly 1.
        String[] fdIds = new String[] { fdId };
        return checkMyDrafts(request, baseService, fdModelName, fdIds);
    }

    /**
     * 判断当前fdIds指定的全部记录都属于当前登录用户的草稿
     * 
     * @param request
     * @param baseService
     * @param fdModelName
     * @return
     * @throws Exception
     */
    public static boolean checkMyDrafts(HttpServletRequest request, IBaseService baseService, String fdModelName, String[] fdIds) throws Exception {
        return checkMyDrafts(request, baseService, fdModelName, params, fdIds);
    }
    
    public static boolean checkMyDrafts(HttpServletRequest request, IBaseService baseService, String fdModelName, Map<String, String> param, String[] fdIds) throws Exception {
        if (fdIds == null || fdIds.length == 0) {
            return false;
        }

        // The bare words fdModelName, docStatusKey and docCreatorKey are placeholders replaced by
        // String.replace below; the colon-prefixed names are bound parameters.
        String hql = " select count(*) from fdModelName where docStatusKey = :docStatusValue and docCreatorKey = :curUser and fdId in (:fdIds)";
        hql = hql.replace("fdModelName", fdModelName);
        hql = hql.replace("docStatusKey", param.get("docStatusKey"));
        hql = hql.replace("docCreatorKey", param.get("docCreatorKey"));
        // 10表示草稿
        Query query = baseService.getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("docStatusValue", param.get("docStatusValue"));
        // The creator must be the logged-in user taken from the current user context.
        query.setParameter("curUser", UserUtil.getUser().getFdId());
        query.setParameterList("fdIds", fdIds);

        // The count query yields a single Long. Example: for ids {a, b} where b is another user's
        // draft, the count is 1, not 2, so the check returns false. A repeated id is counted once,
        // so it also makes the check fail.
        int total = ((Long) (query.iterate().next())).intValue();
        if (total == fdIds.length) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 检查当前fdIds指定的所有记录是否都属于同一个分类(包含其子节点)
     * 
     * @param request
     * @param baseService
     * @param fdModelName
     * @param fdIds
     * @return
     * @throws Exception
     */
    public static boolean checkAllInCate(HttpServletRequest request, IBaseService baseService, String fdModelName, String[] fdIds, String docCategoryId) throws Exception {
        return checkAllInCate(request, baseService, fdModelName, params, fdIds, docCategoryId);
    }
    
    /**
     * 检查当前fdIds指定的所有记录是否都属于同一个分类(包含其子节点)
     * 
     * @param request
     * @param baseService
     * @param fdModelName
     * @param fdIds
     * @return
     * @throws Exception
     */
    public static boolean checkAllInCate(HttpServletRequest request, IBaseService baseService, String fdModelName, Map<String, String> param, String[] fdIds, String docCategoryId) throws Exception {

        if (fdIds == null || fdIds.length == 0) {
            return false;
        }

        // 未指定分类时直接返回true
        if (StringUtils.isBlank(docCategoryId)) {
            return true;
        }

        String hql = " select count(1) from fdModelName where docCategoryKey like :fdHierarchyId and fdId in (:fdIds)";
        hql = hql.replace("fdModelName", fdModelName);
        // The placeholder becomes the category hierarchy path property; matching it with like lets
        // documents in descendant categories count too.
        hql = hql.replace("docCategoryKey", param.get("docCategoryKey"));

        Query query = baseService.getBaseDao().getHibernateSession().createQuery(hql);
        // The category id is wrapped as %id%, so any document whose category path contains the id
        // anywhere matches.
        query.setParameter("fdHierarchyId", new StringBuilder("%").append(docCategoryId).append("%").toString());
        query.setParameterList("fdIds", fdIds);

        // Example: for three ids with only two inside the category, the count is 2, not 3, so the
        // check returns false.
        int total = ((Long) (query.iterate().next())).intValue();
        if (total == fdIds.length) {
            return true;
        } else {
            return false;
        }

    }

}
