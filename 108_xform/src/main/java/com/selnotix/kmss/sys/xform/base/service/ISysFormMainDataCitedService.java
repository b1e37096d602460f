package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormMainDataCited;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * Keeps cited-data records per form template. The id used for lookup and delete is
 * SysFormTemplate.fdId. processCitedData needs both the main data id and the template object.
 */
public interface ISysFormMainDataCitedService extends IBaseService {

    /**
     * 根据模板id获取附录j中引用数据集合
     *
     * @param fdTemplateId 模板id
     * @return 附录J集合
     * @throws Exception
     */
    public List<SysFormMainDataCited> findListByTemplateId(String fdTemplateId) throws Exception;


    /**
     * 根据模板id删除附录J中引用数据集合
     *
     * @param fdTemplateId 模板id（SysFormTemplate.fdId）
     * @throws Exception
     */
    public void deleteByTemplateId(String fdTemplateId) throws Exception;


    /**
     * 根据表单数据id回写附录J中引用数据
     *
     * @param fdMainId 表单主数据id
     * @throws Exception
     */
    public void processCitedData(String fdMainId, BaseFormTemplate baseFormTemplate) throws Exception;

    /**
     * 从当前模板的数据code可以找到相关其他的模板
     * @param requestContext
     * @return
     * @throws Exception
     */
    public Page findTemplateByMainDataId(RequestContext requestContext) throws Exception;
}
