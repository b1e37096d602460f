/*
 * Property value service contract. It covers paged listing for one model instance, marking display
 * flags on a page, and reading and updating stored values keyed by model id, model class name and
 * define id.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyVal;
import com.sunbor.web.tag.Page;

import java.util.List;

public interface ISysPropertyValService extends IBaseService {

    /**
     * 根据模型id modelId 和 模型类名 fdModelName 获取分页列表数据
     *
     * @param hqlInfo
     * @param fdModelName
     * @param fdModelId
     */
    Page findPropertyList(HQLInfo hqlInfo,
            String fdModelName,
            String fdModelId) throws Exception;

    /**
     * 设置分页数据的展示标识
     *
     * @param page
     */
    void setShowFlag(Page page) throws Exception;

    /**
     * Returns a name as a plain String for one fdId, with no model object attached.
     */
    String findPropertyName(String fdId) throws Exception;

    /**
         查询属性值列表
     */
    List<SysPropertyVal> findValList(String fdModelId, String fdModelName)
            throws Exception;

    /**
         使用属性Id查出某个值
     */
    String findValString(String fdModelId, String fdModelName, String fdDefineId)
            throws Exception;

    /**
         发起人自定义弹出框修改属性保存值
     */
    Boolean updateVal(String fdModelId, String modelName, String defaultStringVal)
            throws Exception;

}
