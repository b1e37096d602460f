package com.selnotix.kmss.tic.core.inoutdata.service;

import java.util.List;
import java.util.Map;

/**
 * Builds category nodes for the import/export tree. The authType codes are 00 for create, 01 for
 * edit and 02 for all permissions.
 */
public interface ITicCoreInoutdataCategoryService {

    public static final String TIC_COREMAPPINGMAIN_NAME = "com.selnotix.kmss.tic.core.mapping.model.TicCoreMappingMain";

    /**
     * 导入导出左侧树结构简单树
     * 
     * @param parentId
     * @param placeName 
     * @param authType 权限类型：00 新建权限、01 编辑权限、02 默认所有权限   
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getSimpleCategoryList(String parentId,
            String placeName, String authType) throws Exception;

    /**
     * 导入导出左侧树结构全局树
     * 
     * @param parentId
     * @param authType 权限类型：00 新建权限、01 编辑权限、02 默认所有权限
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getGlobalCategoryList(String parentId,
            String categoryName, String authType,String isGetTemplate,String showType) throws Exception;
}
