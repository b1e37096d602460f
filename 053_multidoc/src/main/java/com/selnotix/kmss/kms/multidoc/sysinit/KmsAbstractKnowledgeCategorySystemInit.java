/*
 * Saves a tree of KmsDataNode entries as knowledge categories, walking it depth-first from each
 * node to its children. For every node it looks for an existing category with the same name under
 * the same parent and reuses it, or creates a new one. Either way it records the category id on
 * the node through setChildNodeId. The parent is found from the parent node's getNodeId value,
 * used as a category primary key. The three result-set hooks are left empty for subclasses to fill
 * in.
 */
package com.selnotix.kmss.kms.multidoc.sysinit;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.kms.common.sysinit.KmsAbstractContentPackSystemInitBean;
import com.selnotix.kmss.kms.common.sysinit.KmsDataNode;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;

/**
 * @see KmsAbstractContentPackSystemInitBean
 * @description：初始化知识库分类抽象
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class KmsAbstractKnowledgeCategorySystemInit<T> extends KmsAbstractContentPackSystemInitBean<T> {

    // Injected through the setter and used for every lookup and insert, so it must be set before
    // saveCategory runs.
    private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

    /**
     * 保存分类
     * @param node KMS数据节点
     * @throws Exception
     */
    protected void saveCategory(KmsDataNode node) throws Exception {
        // A null node ends this branch of the recursion.
        if (node == null) {
            return;
        }

        KmsKnowledgeCategory model = this.getCategoryModel(node);
        // Reusing a matching category means a repeated run does not add a second category with the
        // same name and parent.
        if (model != null) {
            node.setChildNodeId(model.getFdId());
        } else {
            model = new KmsKnowledgeCategory();
            model.setFdTemplateType("1");
            model.setFdName(node.getNodeName());
            if (node.getParent() != null) {
                // If the parent id is blank or matches no category, the new category is added with
                // no parent, at top level.
                KmsKnowledgeCategory parentModel = this.getCategoryParent(node.getParent().getNodeId());
                if (parentModel != null) {
                    model.setHbmParent(parentModel);
                }
            }
            // The id is read only after add, so the node gets the id that the insert put on the
            // model.
            kmsKnowledgeCategoryService.add(model);
            node.setChildNodeId(model.getFdId());
        }

        List<KmsDataNode> listChild = node.getListChild();
        if (CollectionUtils.isEmpty(listChild)) {
            return;
        }
        // Children are handled only after their parent is stored, so each child's parent lookup
        // runs after the parent category exists.
        for (KmsDataNode childNode : listChild) {
            this.saveCategory(childNode);
        }
    }


    /**
     * 获取分类对象
     * @param node KMS数据节点
     * @return 分类对象
     * @throws Exception
     */
    protected KmsKnowledgeCategory getCategoryModel(KmsDataNode node) throws Exception {
        if (node == null) {
            return null;
        }
        String cateName = node.getNodeName();
        String parentFdId = null;
        if (node.getParent() != null) {
            parentFdId = node.getParent().getNodeId();
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
        // The match is on the exact name plus the parent, so the same name may exist under
        // different parents.
        StringBuilder whereBlock = new StringBuilder(" kmsKnowledgeCategory.fdName = :param_01");
        hqlInfo.setParameter("param_01", cateName);
        // With no parent id, the query requires hbmParent to be null. A root node named A
        // therefore matches only a top-level category named A, never a nested one.
        if (StringUtils.isNotBlank(parentFdId)) {
            whereBlock.append(" and kmsKnowledgeCategory.hbmParent.fdId = :param_02");
            hqlInfo.setParameter("param_02", parentFdId);
        } else {
            whereBlock.append(" and kmsKnowledgeCategory.hbmParent is null");
        }
        hqlInfo.setWhereBlock(whereBlock.toString());
        // Only the first match is returned, so if several categories share a name and parent, just
        // one of them is used.
        return (KmsKnowledgeCategory) kmsKnowledgeCategoryService.findFirstOne(hqlInfo);
    }

    /**
     * 获取父分类
     * @param parentNodeId 父节点ID
     * @return KmsKnowledgeCategory 分类对象
     * @throws Exception
     */
    protected KmsKnowledgeCategory getCategoryParent(String parentNodeId) throws Exception {
        // A blank id returns null without running a query.
        if (StringUtils.isBlank(parentNodeId)) {
            return null;
        }
        return (KmsKnowledgeCategory) kmsKnowledgeCategoryService.findByPrimaryKey(parentNodeId, KmsKnowledgeCategory.class, true);
    }

    /**
     * 必须重写的方法
     */
    @Override
    protected void doResultSet() throws Exception {

    }

    /**
     * 必须重写的方法
     */
    @Override
    protected void initResultSet() throws Exception {

    }

    /**
     * 必须重写的方法
     */
    @Override
    protected void dataExcelRowHandler(String sheetName, Row row) throws Exception {

    }

    public void setKmsKnowledgeCategoryService(
            IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
        this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
    }
}
