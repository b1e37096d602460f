package com.selnotix.kmss.sys.modeling.base.formlog.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFormModifiedLogForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 建模字段映射的接口
 */
public interface IModelingFieldMappingService extends IExtendDataService {

    /**
     * 按新旧字段对比，维护对象映射信息
     * @param modelObj
     * @throws Exception
     */
    public void maintainFieldMapping(IBaseModel modelObj, boolean onlyNew) throws Exception;
    
    /**
     * 删除对象映射信息
     * @param modelObj
     * @throws Exception
     */
    public void deleteFieldMapping(IBaseModel modelObj) throws Exception;
    
    /**
     * 删除对象映射信息
     * @param modelObjs
     * @throws Exception
     */
    public void deleteFieldMapping(List<IBaseModel> modelObjs) throws Exception;
    
    /**
     * 删除映射信息
     * @param modelId       对象ID
     * @param modelClass    对象类
     * @throws Exception
     */
    public void deleteById(String modelId, Class modelClass) throws Exception;
    
    /**
     * 删除映射信息
     * @param ids           对象ID
     * @param modelClass    对象类
     * @throws Exception
     */
    public void deleteByIds(String[] ids, Class modelClass) throws Exception;

    /**
     * 删除应用下的记录
     * @param modelappId
     * @throws Exception
     */
    public void deleteByAppModel(String modelappId) throws Exception;

    /**
     * 根据主应用修改状态维护映射表
     * @param formLog       表单变更日志
     * @throws Exception
     */
    public void maintainFieldMappingByMainModel(ModelingFormModifiedLog formLog) throws Exception;

    /**
     * 根据主应用修改状态维护映射表
     * @param formLogId       表单变更日志id
     * @throws Exception
     */
    public void maintainFieldMappingByMainModel(String formLogId) throws Exception;

    /**
     * 根据主应用修改状态更新mapping
     * @param mainModelId   主应用Id
     * @param fieldId       字段id
     * @throws Exception
     */
    public void updateStatusByMainModelModified(String mainModelId, String fieldId, List<String> selCols) throws Exception;

    /**
     * 维护映射表
     * @param mappingNew    最新mapping
     * @throws Exception
     */
    public String maintainFieldMapping(ModelingFieldMapping mappingNew) throws Exception;

    /**
     * 维护多条映射表
     * @param mappingNew    最新mapping
     * @throws Exception
     */
    public List<String> maintainFieldMapping(List<ModelingFieldMapping> mappingNew) throws Exception;

    /**
     * 返回表单变更记录具体影响
     * @param formLogForm       表单变更记录
     * @return
     */
    public JSONObject listNeedModifiedJson(ModelingFormModifiedLogForm formLogForm) throws Exception;

    /**
     * 字段是否有需要更新的独立内容
     * @param mainModelId       主应用Id
     * @param fieldId           字段id
     * @return
     * @throws Exception
     */
    public JSONObject singleNeedModifiedJson(String mainModelId, String fieldId) throws Exception;

    /**
     * 字段是否有需要更新的内容
     * @param mainModelId       主应用Id
     * @param fieldId           字段id
     * @return
     * @throws Exception
     */
    public List<ModelingFieldMapping> listNeedModified(String mainModelId, String fieldId) throws Exception;
    
    
    /**
     * 字段是否有需要更新的内容
     * @param mainModelId       主应用Id
     * @param fieldIds          子字段id
     * @return
     * @throws Exception
     */
    public JSONObject listNeedModifiedJson(String mainModelId, List<String> fieldIds) throws Exception;

    /**
     * 字段是否有需要更新的内容
     * @param mainModelId       主应用Id
     * @param fieldIds          子字段id
     * @return
     * @throws Exception
     */
    public List<ModelingFieldMapping> listNeedModified(String mainModelId, List<String> fieldIds) throws Exception;

    /**
     * 明确需要调整的内容
     * @param mainModelId       主应用Id
     * @param fieldId           字段id
     * @param local             内容区域
     * @return
     * @throws Exception
     */
    public JSONObject getNeedModifiedLocal(String mainModelId, String fieldId, String local) throws Exception;

    /**
     * 是否有映射信息
     * @param mainModelId       主应用Id
     * @param fieldId           字段id
     * @return
     */
    public boolean isNeedModifiedLocal(String mainModelId, String fieldId);


}
