/*
 * Manages anonym categories: it stamps the last editor and edit time on save, checks that a name
 * is unique among siblings, and serves tree nodes for category pickers. getDataList is the tree
 * entry point. Category-role users get every child of the requested parent. Other users get the
 * children from findAll, filtered by the direct-grant ids of findReaderIds or findEditorIds and by
 * the ancestor ids that findHierarchyReaderIds or findHierarchyEditorsIds derive through
 * hierarchyId2Fdid. Each node map carries text, value and isShowCheckBox, and every permission
 * query matches against the current user's authorization org ids.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCateService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

public class SysAnonymCateServiceImp extends BaseServiceImp implements
        ISysAnonymCateService, IXMLDataBean {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysAnonymCate sysAnonymCate = (SysAnonymCate) modelObj;
        // Alteror and alter time are filled in only when the caller left them null, so values set
        // beforehand survive add.
        if (sysAnonymCate.getDocAlteror() == null) {
            sysAnonymCate.setDocAlteror(UserUtil.getUser());
        }
        if (sysAnonymCate.getDocAlterTime() == null) {
            sysAnonymCate.setDocAlterTime(new Date());
        }
        return super.add(modelObj);
    }

    @Override
    public boolean checkUniqueName(String fdId, String fdParentId,
            String fdName, String modeName) throws Exception {
        IBaseDao daoImp = getBaseDao();
        String whereBlock = " sysAnonymCate.fdName = :cateName and sysAnonymCate.fdModelName = :modelName and sysAnonymCate.fdId <> :fdId";
        if (StringUtil.isNull(fdParentId)) {
            whereBlock += " and sysAnonymCate.hbmParent = null";
        } else {
            whereBlock += " and sysAnonymCate.hbmParent.fdId = :fdParentId";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("fdId", fdId);
        hqlInfo.setParameter("fdParentId", fdParentId);
        hqlInfo.setParameter("cateName", fdName);
        hqlInfo.setParameter("modelName", modeName);

        List list = daoImp.findList(hqlInfo);
        if (list != null && !list.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysAnonymCate sysAnonymCate = (SysAnonymCate) modelObj;
        // Unlike add, update always overwrites alteror and alter time with the current user and
        // the current time.
        sysAnonymCate.setDocAlteror(UserUtil.getUser());
        sysAnonymCate.setDocAlterTime(new Date());
        super.update(modelObj);
    }

    @SuppressWarnings("unchecked")
    private List<SysAnonymCate> findAll(String categoryId, String modelName,
            RequestContext xmlContext) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String keyword = xmlContext.getParameter("keyword");
        if (StringUtil.isNotNull(keyword)) {
            hqlInfo.setWhereBlock("sysAnonymCate.fdName like:searchText and sysAnonymCate.fdModelName=:modelName");
            hqlInfo.setParameter("searchText", "%" + keyword + "%");
        } else {
            if (StringUtil.isNull(categoryId)) {
                hqlInfo.setWhereBlock(
                        "sysAnonymCate.hbmParent is null and sysAnonymCate.fdModelName=:modelName");
            } else {
                hqlInfo.setWhereBlock(
                        "sysAnonymCate.hbmParent.fdId=:categoryId and sysAnonymCate.fdModelName=:modelName");
                hqlInfo.setParameter("categoryId", categoryId);
            }
        }
        hqlInfo.setParameter("modelName", modelName);
        hqlInfo.setOrderBy("sysAnonymCate.fdOrder, sysAnonymCate.fdId");
        return findList(hqlInfo);
    }
    @SuppressWarnings("unchecked")
    private List findEditorIds(String categoryId, String modelName)
            throws Exception {

        String hql = "select sysAnonymCate.fdId from "
                + "com.selnotix.kmss.sys.anonym.model.SysAnonymCate sysAnonymCate  "
                + "inner join sysAnonymCate.authAllEditors editors where ";
        if (StringUtil.isNull(categoryId)) {
            hql += "sysAnonymCate.hbmParent is null";
        } else {
            hql += "sysAnonymCate.hbmParent.fdId=:categoryId";
        }
        hql += " and editors.fdId in (:orgIds)";
        // categoryId is bound only when the where clause built above uses it, so the binding must
        // follow the same blank test.
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        if (StringUtil.isNotNull(categoryId)) {
            query.setParameter("categoryId", categoryId);
        }
        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        return query.list();
    }

    @SuppressWarnings("unchecked")
    private List findReaderIds(String categoryId, String modelName)
            throws Exception {

        String hql = "select sysAnonymCate.fdId from "
                + " com.selnotix.kmss.sys.anonym.model.SysAnonymCate sysAnonymCate"
                + " left join  sysAnonymCate.authAllReaders readers where ";

        if (StringUtil.isNull(categoryId)) {
            hql += "sysAnonymCate.hbmParent is null";
        } else {
            hql += "sysAnonymCate.hbmParent.fdId=:categoryId";
        }

        hql += " and (sysAnonymCate.authReaderFlag = 1 or readers.fdId in (:orgIds))";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);

        if (StringUtil.isNotNull(categoryId)) {
            query.setParameter("categoryId", categoryId);
        }

        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        return query.list();
    }


    @SuppressWarnings("unchecked")
    private List findHierarchyReaderIds() throws Exception {
        String tableName = "com.selnotix.kmss.sys.anonym.model.SysAnonymCate";
        String hql = "select distinct sysAnonymCate.fdHierarchyId from "
                + tableName + " sysAnonymCate";
        hql += " left join sysAnonymCate.authAllEditors editors";
        hql += " left join sysAnonymCate.authAllReaders readers";

        hql += " where (editors.fdId in (:orgIds)";

        hql += " or sysAnonymCate.authReaderFlag = 1 or readers.fdId in (:orgIds))";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        return hierarchyId2Fdid(query.list());
    }

    @SuppressWarnings("unchecked")
    private List findHierarchyEditorsIds() throws Exception {
        String tableName = "com.selnotix.kmss.sys.anonym.model.SysAnonymCate";
        String hql = "select distinct sysAnonymCate.fdHierarchyId from "
                + tableName + " sysAnonymCate";
        hql += " left join sysAnonymCate.authAllEditors editors";

        hql += " where editors.fdId in (:orgIds)";

        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        return hierarchyId2Fdid(query.list());
    }

    /**
     * Skips null or empty values, splits each hierarchy id on "x", and keeps only the pieces
     * strictly between the first and the last, without duplicates; for example, "AxBxC" yields
     * only B. Java's split drops trailing empty pieces, so "xAxBxCx" yields A and B.
     */
    private List<String> hierarchyId2Fdid(List hierarchyIds) {
        List<String> results = new ArrayList<String>();
        for (Object hierarchyId : hierarchyIds) {
            if (StringUtil.isNull((String) hierarchyId)) {
                continue;
            }
            String[] ids = ((String) hierarchyId).split("x");
            for (int i = 1; i < ids.length - 1; i++) {
                if (!results.contains(ids[i])) {
                    results.add(ids[i]);
                }
            }
        }
        return results;

    }

    /**
     * Returns true only when the category has no editors of its own, has a parent, and the user is
     * among that parent's own editors; only one level up is checked.
     */
    private boolean checkIsInheritMaintainer(SysAnonymCate sysAnonymCate) {

        boolean isInheritMaintainer = false;
        SysAnonymCate sysAnonymCateParent = (SysAnonymCate) sysAnonymCate.getFdParent();
        if ((sysAnonymCate.getAuthEditors() == null || sysAnonymCate
                .getAuthEditors().isEmpty()) && sysAnonymCateParent != null) {
            isInheritMaintainer = UserUtil
                    .checkUserModels(sysAnonymCateParent.getAuthEditors());
        }
        return isInheritMaintainer;
    }

    private boolean checkIsShowCheckBox(SysAnonymCate sysAnonymCate,
            List categoryAuthList, String fdShowType) {
        // In edit mode, an inherited maintainer gets a checkbox even without a direct grant;
        // otherwise the box shows only for ids in categoryAuthList.
        if ("edit".equals(fdShowType)) {
            if (checkIsInheritMaintainer(sysAnonymCate)) {
                return true;
            }
        }
        return categoryAuthList.contains(sysAnonymCate.getFdId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getDataList(RequestContext requestInfo)
            throws Exception {
        String parentId = requestInfo.getParameter("parentId");
        String fdId = requestInfo.getParameter("fdId");
        String fdModelName = requestInfo.getParameter("modelName");
        String fdShowType = requestInfo.getParameter("showType");
        List rtnList = new ArrayList();
        if (StringUtil.isNotNull(fdModelName)) {
        	// Category-role users skip every permission query and see all categories at the
        	// requested level.
        	if (SysAnonymUtil.isCateRole()) {
        		// 分类角色直接列出该层级下的全部分类
        		HQLInfo hqlInfo = new HQLInfo();
        		if (StringUtil.isNull(parentId)) {
        			hqlInfo.setWhereBlock(
        					"sysAnonymCate.hbmParent is null and sysAnonymCate.fdModelName = :fdModelName");
        			hqlInfo.setParameter("fdModelName", fdModelName);
        		} else {
        			hqlInfo.setWhereBlock(
        					"sysAnonymCate.hbmParent.fdId=:parentId and sysAnonymCate.fdModelName = :fdModelName");
        			hqlInfo.setParameter("parentId", parentId);
        			hqlInfo.setParameter("fdModelName", fdModelName);
        		}
        		List<SysAnonymCate> result = findList(hqlInfo);
        		for (int i = 0; i < result.size(); i++) {
                    SysAnonymCate sysAnonymCate = result.get(i);
                    Map node = new HashMap();
                    // Every node is selectable except the one whose id equals the fdId parameter.
                    node.put("isShowCheckBox", true);
                    if (StringUtil.isNotNull(fdId)) {
                        if (fdId.equals(sysAnonymCate.getFdId())) {
                            node.put("isShowCheckBox", false);
                        }
                    }
                    node.put("text", sysAnonymCate.getFdName());
                    node.put("value", sysAnonymCate.getFdId());
                    rtnList.add(node);
                }
                return rtnList;

        	}
            List<SysAnonymCate> categoriesList = findAll(parentId, fdModelName,
                    requestInfo);
            List categoryAuthList = new ArrayList();
            // Any showType other than "read", including null, uses the editor queries, while the
            // inherited-maintainer check below runs only for exactly "edit".
            if ("read".equals(fdShowType)) {
                categoryAuthList = findReaderIds(parentId, fdModelName);
            } else {
                categoryAuthList = findEditorIds(parentId, fdModelName);
            }

            List hierarchyList = new ArrayList<>();
            if ("read".equals(fdShowType)) {
                hierarchyList = findHierarchyReaderIds();
            } else {
                hierarchyList = findHierarchyEditorsIds();
            }
            for (int i = 0; i < categoriesList.size(); i++) {
                SysAnonymCate sysAnonymCate = categoriesList.get(i);
                String id = sysAnonymCate.getFdId();
                HashMap<String, Object> node = new HashMap<String, Object>();
                boolean isInheritMaintainer = Boolean.FALSE;
                // When no hierarchy ids were found, this filter is skipped and every category from
                // findAll is listed. Otherwise a category without a direct grant is dropped,
                // unless its id appears in hierarchyList or, in edit mode, the user inherits
                // maintainer rights. For example, in read mode a parent that is kept only because
                // it lies on the path of a readable child is shown with isShowCheckBox false.
                if (hierarchyList != null && hierarchyList.size() > 0) {
                    if (categoryAuthList != null
                            && !categoryAuthList.contains(id)) {
                        if ("edit".equals(fdShowType)) {
                            // 判断是否继承类
                            isInheritMaintainer = checkIsInheritMaintainer(
                                    sysAnonymCate);
                        }
                        if (!hierarchyList.contains(id)) {
                            if (!isInheritMaintainer) {
                                continue;
                            }
                        }
                    }
                }

                node.put("text", sysAnonymCate.getFdName());
                node.put("value", id);

                boolean showValue = checkIsShowCheckBox(sysAnonymCate,
                        categoryAuthList, fdShowType);
                if (!showValue) {
                    node.put("isShowCheckBox", false);
                } else {
                    node.put("isShowCheckBox", true);
                }
                rtnList.add(node);
            }

        }
        return rtnList;

    }
}
