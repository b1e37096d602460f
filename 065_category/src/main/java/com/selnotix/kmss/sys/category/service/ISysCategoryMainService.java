package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;

/**
 * index returns a JSONArray, but index2 returns the wider JSON type, so its callers must handle
 * either an array or an object.
 */
public interface ISysCategoryMainService extends IBaseService {
    /**
     * 获取有权限的权限ID
     *
     * @param modelName
     * @param id
     * @param personId
     * @param authType
     * @return
     * @throws Exception
     */
    public List<String> getCategoryAuthIds(String modelName, String id, String personId, String authType) throws Exception;

    /**
     * 获取有权限的权限ID
     *
     * @param serachId
     * @return
     * @throws Exception
     */
    public List<String> findCategoryAllEditorIds(String serachId) throws Exception;

    /**
     * 加载数据配置
     *
     * @param modelName
     * @param className
     * @param id
     * @param name
     * @param parentId
     * @param type
     * @param authIds
     * @param extIds
     * @param isClass
     * @return
     * @throws Exception
     */
    public JSONArray loadCategoriesByTableName(String modelName, String className, String id, String name, String parentId, String type, List<String> authIds, List<String> extIds, Boolean isClass) throws Exception;

    /**
     * 获取根节点和后代节点
     *
     * @param requestInfo
     * @return
     * @throws Exception
     */
    public JSONArray index(RequestContext requestInfo) throws Exception;

    /**
     * @param requestInfo
     * @return
     * @throws Exception
     */
    public JSON index2(RequestContext requestInfo) throws Exception;

    /**
     * Takes a list of parent ids even though the parameter name is singular; the keyword narrows
     * the matches under them.
     */
    List getCategoryByParentIdsAndKeyword(List<String> parentId, String keyword)
            throws Exception;

}
