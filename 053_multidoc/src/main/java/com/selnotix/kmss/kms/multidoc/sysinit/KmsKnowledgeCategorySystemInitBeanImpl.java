/*
 * Turns Excel category sheets into one node tree per sheet, saves each tree as knowledge
 * categories, and then imports the management documents into one of them. The base class's reading
 * is expected to call initResultSet first, then dataExcelRowHandler for each row, then
 * doResultSet. All three share nodeMap, which holds one root node per sheet.
 */
package com.selnotix.kmss.kms.multidoc.sysinit;

import com.selnotix.kmss.kms.common.sysinit.KmsContentPackEnum;
import com.selnotix.kmss.kms.common.sysinit.KmsDataNode;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;

/**
 * @see KmsAbstractKnowledgeCategorySystemInit
 * @description：知识库初始化分类
 */
public class KmsKnowledgeCategorySystemInitBeanImpl extends KmsAbstractKnowledgeCategorySystemInit<File> {

    /**
     * Keyed by the stripped sheet name. LinkedHashMap keeps the order in which sheets were first
     * seen, so their trees are saved in that order.
     */
    private Map<String, KmsDataNode> nodeMap;

    private KmsKnowledgeManagementServiceImpl kmsKnowledgeManagementService;

    /**
     * The inherited settings are assigned before initialization() runs, so that call sees them
     * filled in.
     */
    public KmsKnowledgeCategorySystemInitBeanImpl() {
        this.cateStorePath = "knowledge/cate/";
        this.initName = ResourceUtil.getString("kms-knowledge:kmsKnowledgeCategory.contentpack.sysinit");
        this.successMessageKey = "kms-knowledge:kmsKnowledgeCategory.contentpack.sysinit.success";
        this.failureMessageKey = "kms-knowledge:kmsKnowledgeCategory.contentpack.sysinit.failure";
        this.kmsContentPack = KmsContentPackEnum.KNOWLEDGE_CATE;
        this.initialization();
    }

    /**
     * 初次调用Excel工作薄前执行
     */
    @Override
    protected void initResultSet() throws Exception {
        // The map is kept and cleared rather than replaced, so each run starts empty and trees
        // from an earlier run are not saved again.
        if (nodeMap == null) {
            nodeMap = new LinkedHashMap<>();
        } else {
            nodeMap.clear();
        }
    }

    /**
     * 当取到Excel工作表行数据时调用
     */
    @Override
    protected void dataExcelRowHandler(String sheetName, Row row) throws Exception {
        if (StringUtils.isBlank(sheetName)) {
            return;
        }

        // Stripping makes " Cate" and "Cate" share one root node. The root is registered before
        // the null-row check, so a sheet with no rows still yields a root category.
        sheetName = StringUtils.strip(sheetName);
        if (!nodeMap.containsKey(sheetName)) {
            nodeMap.put(sheetName, new KmsDataNode(sheetName));
        }

        if (row == null) {
            return;
        }

        KmsDataNode root = nodeMap.get(sheetName);
        // The text of cells 0 to 2 of the row is passed together to createNode on the sheet's root
        // node.
        root.createNode(root, new String[]{getCellValue(row.getCell(0)), getCellValue(row.getCell(1)), getCellValue(row.getCell(2))});
    }

    /**
     * 标准Map中集合对象时执行
     */
    @Override
    protected void doResultSet() throws Exception {
        if (MapUtils.isEmpty(nodeMap)) {
            return;
        }

        // Every sheet tree is saved before the documents are created, because the document import
        // looks up its category in the database by name and parent.
        Collection<KmsDataNode> values = nodeMap.values();
        for (KmsDataNode node : values) {
            this.saveCategory(node);
        }
        /** 创建系统知识文档 */
        kmsKnowledgeManagementService.saveMultidocKnowledge(nodeMap.get(kmsKnowledgeManagementService.getRootName()), this);
    }

    /**
     * Must be set before doResultSet runs, since its root name picks the sheet node and it creates
     * the documents.
     */
    public void setKmsKnowledgeManagementService(KmsKnowledgeManagementServiceImpl kmsKnowledgeManagementService) {
        this.kmsKnowledgeManagementService = kmsKnowledgeManagementService;
    }
}
