/*
 * Stores and queries field mapping rows, each linking a form field to a component by class, id,
 * name and location, so that form changes can flag the affected components. maintainFieldMapping
 * reads a model's mappings by calling its createFieldMapping method reflectively and adds them,
 * after deleting the old rows on update. Deletes find rows by component class and id. When a
 * form's modified-field log arrives, matching rows of that main model are flagged as needing
 * modification and tagged with the log id. Later queries return the flagged rows, grouped into
 * JSON by field and class or by component location.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service.mapping;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComClassEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFormModifiedLogForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldModifiedLog;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFormModifiedLogService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingFieldMappingServiceImp extends ExtendDataServiceImp implements IModelingFieldMappingService {

    /**
     * Name of the no-argument method that models, such as those built on the two abstract mapping
     * bases, declare to return their mappings.
     */
    private static final String MAPPING_MOTHOD_NAME = "createFieldMapping";

    private static Logger logger = LoggerFactory.getLogger(ModelingFieldMappingServiceImp.class);

    // 这些组件类的映射在新增、删除时直接走DAO，不经过扩展数据核心逻辑
    private static final List<String> NEED_NOT_CORE_LIST = new ArrayList<>();
    static {
        // Entries are matched against each mapping's fdComClass as exact class-name strings.
        NEED_NOT_CORE_LIST.add(SysModelingBehavior.class.getName());
        NEED_NOT_CORE_LIST.add(SysModelingOperation.class.getName());
        NEED_NOT_CORE_LIST.add(ModelingAppListview.class.getName());
        NEED_NOT_CORE_LIST.add(ModelingAppCollectionView.class.getName());
        NEED_NOT_CORE_LIST.add(ModelingAppView.class.getName());
        NEED_NOT_CORE_LIST.add(ModelingPcAndMobileListView.class.getName());
        NEED_NOT_CORE_LIST.add(ModelingPcAndMobileView.class.getName());
        NEED_NOT_CORE_LIST.add(SysModelingRelation.class.getName());
        NEED_NOT_CORE_LIST.add(ModelingExternalQuery.class.getName());

    }

    @Override
    public void maintainFieldMapping(IBaseModel modelObj, boolean isUpdate) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("saveOrUpdateFormMapping=====");
            logger.debug(modelObj.toString());
        }

        Class<?> clazz = modelObj.getClass();
        // getMethods includes inherited public methods, so a createFieldMapping declared in a
        // superclass and implemented lower down is found; the first method with that name wins,
        // and it is invoked with no arguments.
        Method[] methods = clazz.getMethods();
        Method mappingMethod = null;

        for (Method methodItems : methods) {
            if(MAPPING_MOTHOD_NAME.equals(methodItems.getName())){
                mappingMethod = methodItems;
                break;
            }
        }

        // Models without the method are skipped, so the add and update hooks do nothing for them;
        // on update nothing is deleted either.
        if(mappingMethod == null){
            if (logger.isDebugEnabled()) {
                logger.debug(modelObj.getClass()+"未实现 createModelingFormMapping 方法"+ " 映射维护返回");
            }
            return;
        }

        // Deleting before re-creating leaves one set of rows per model; the old rows are found by
        // this model's id and class.
        if(isUpdate){
            deleteFieldMapping(modelObj);
        }

        // A null or empty result adds nothing.
        List<ModelingFieldMapping> fieldMappingList = (List<ModelingFieldMapping>) mappingMethod.invoke(modelObj);
        maintainFieldMapping(fieldMappingList);
    }

    @Override
    public String add( IBaseModel modelObj)
            throws Exception {
        // The cast fails for any model that is not a ModelingFieldMapping.
        ModelingFieldMapping modelingFieldMapping = (ModelingFieldMapping) modelObj;
        // Rows whose component class is listed are written straight through the DAO, with extend
        // fields recalculated only if the DAO supports it; all others go through the parent add.
        if (NEED_NOT_CORE_LIST.contains(modelingFieldMapping.getFdComClass())) {
            if (this.getBaseDao() instanceof IExtendDataDao) {
                ((IExtendDataDao) this.getBaseDao()).recalculateExtendFields(modelObj);
            }
            return this.getBaseDao().add(modelObj);
        }
        return super.add(modelObj);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        ModelingFieldMapping modelingFieldMapping = (ModelingFieldMapping) modelObj;
        if (NEED_NOT_CORE_LIST.contains(modelingFieldMapping.getFdComClass())) {
            // The direct path records the delete through UserOperHelper before the DAO delete;
            // other classes use the parent delete.
            UserOperHelper.logDelete(modelObj);
            this.getBaseDao().delete(modelObj);
        }else{
            super.delete(modelObj);
        }
    }

    // 删除表单映射表的信息
    @Override
    public void deleteFieldMapping(IBaseModel modelObj) throws Exception{
        String fdId = modelObj.getFdId();
        // The runtime class is passed on so deleteById can match it against fd_com_class.
        deleteById(fdId,modelObj.getClass());
    }

    @Override
    public void deleteFieldMapping(List<IBaseModel> modelObjs) throws Exception{
        for (IBaseModel m : modelObjs) {
            deleteFieldMapping(m);
        }
    }


    @Override
    public void deleteById( String modelObjId, Class clazz)
            throws Exception {
        String fdComClass = clazz.getName();
        // The class name is cut before the first character whose code is 36, and only that prefix
        // is compared with fd_com_class; a name without that character is used whole.
        int classIdx = fdComClass.indexOf(36);
        if(classIdx > -1){
            fdComClass = fdComClass.substring(0,classIdx);
        }
        HQLInfo hqlInfo = new HQLInfo();
        // The where block uses column names, and both values are bound as named parameters.
        hqlInfo.setWhereBlock(" fd_com_class = :comClass and fd_com_id = :comId ");
        hqlInfo.setParameter("comClass",fdComClass);
        hqlInfo.setParameter("comId",modelObjId);

        List<ModelingFieldMapping> list = findList(hqlInfo);
        for (int i = 0; i < list.size(); i++) {
            // Each match is deleted by its own id, one call per row; when nothing matches, nothing
            // happens.
            delete(list.get(i).getFdId());
        }

    }

    @Override
    public void deleteByIds( String[] modelObjIds, Class clazz)
            throws Exception {
        for (String id : modelObjIds) {
            deleteById(id,clazz);
        }
    }

    @Override
    public void deleteByAppModel(String appModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Joins to the main model so that rows can be selected by the app model id.
        hqlInfo.setJoinBlock("left join modelingFieldMapping.modelMain modelMain");
        String whereBlock = "modelMain.fdId = :mid";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("mid",appModelId);
        List<ModelingFieldMapping> modelingFieldMappings = this.findList(hqlInfo);
        for (ModelingFieldMapping fieldMapping : modelingFieldMappings) {
            // Calls the parent delete directly, so the direct-DAO branch of this class's delete is
            // not taken for these rows.
            super.delete(fieldMapping);
        }
    }

    @Override
    public void maintainFieldMappingByMainModel(ModelingFormModifiedLog modelingFormModifiedLog) throws Exception {
        String appModelId = modelingFormModifiedLog.getModelMain().getFdId();
        List<String> fieldList = new ArrayList<>();
        List<ModelingFieldModifiedLog> modifieldLogs = modelingFormModifiedLog.getModifiedLogs();
        // A log without field entries changes no mapping.
        if (ArrayUtil.isEmpty(modifieldLogs)) {
            return;
        }else{
            for (int i = 0; i < modifieldLogs.size(); i++) {
                ModelingFieldModifiedLog field = modifieldLogs.get(i);
                fieldList.add(field.getFdFieldId());
            }
        }
        // For a log listing fields f1 and f2, every mapping of this main model with fdFieldId f1
        // or f2 is flagged and stamped with this log's id.
        updateStatusByMainModelModified(appModelId,modelingFormModifiedLog.getFdId(),fieldList);
    }

    @Override
    public void maintainFieldMappingByMainModel(String formLogId) throws Exception {
        // The log service is looked up from Spring on each call.
        IModelingFormModifiedLogService modelingFormModifiedLogService = (IModelingFormModifiedLogService) SpringBeanUtil.getBean("modelingFormModifiedLogService");
        ModelingFormModifiedLog modelingFormModifiedLog = (ModelingFormModifiedLog) modelingFormModifiedLogService.findByPrimaryKey(formLogId);
        maintainFieldMappingByMainModel(modelingFormModifiedLog);
    }

    @Override
    public void updateStatusByMainModelModified(String appModelId,String formLogId, List<String> filedIds) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock("left join modelingFieldMapping.modelMain modelMain");
        // buildLogicIN turns the id list into an IN condition on fdFieldId.
        String filedIdIn = HQLUtil.buildLogicIN("modelingFieldMapping.fdFieldId", filedIds);
        String whereBlock = "modelMain.fdId = :mid and "+filedIdIn;
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("mid",appModelId);
        List<ModelingFieldMapping> modelingFieldMappings = this.findList(hqlInfo);
        // Flags each row found as needing modification and records the form log id on it.
        updateNeedModified(true,formLogId,modelingFieldMappings);
    }

    @Override
    public String maintainFieldMapping(ModelingFieldMapping fieldMapping) throws Exception {
        // Goes through this class's add, so listed component classes take the direct-DAO branch.
        return this.add(fieldMapping);
    }

    @Override
    public List<String> maintainFieldMapping(List<ModelingFieldMapping> fieldMappings) throws Exception {
        List<String> ids =new ArrayList<>();
        // Null or empty input returns an empty list rather than null; otherwise the ids come back
        // in input order.
        if(fieldMappings==null||fieldMappings.size()<=0){
            return ids;
        }else{
            for (ModelingFieldMapping fieldMapping : fieldMappings) {
                String id = this.add(fieldMapping);
                ids.add(id);
            }
            return ids;
        }
    }

    @Override
    public JSONObject listNeedModifiedJson(ModelingFormModifiedLogForm form) throws Exception {
        // Uses the form's id as the form log id; a null field id returns every flagged field of
        // that log.
        return singleNeedModifiedJson(form.getFdId(),null);
    }

    @Override
    public JSONObject singleNeedModifiedJson(String formId, String fieldId) throws Exception {
        List<ModelingFieldMapping> listNeedModified = listNeedModified(formId, fieldId);
        return createMappingJson(listNeedModified);
    }

    @Override
    public JSONObject listNeedModifiedJson(String appModelId, List<String> filedIds) throws Exception {
        List<ModelingFieldMapping> listNeedModified = listNeedModified(appModelId, filedIds);
        return createMappingJson(listNeedModified);
    }

    @Override
    public List<ModelingFieldMapping> listNeedModified(String formLogId,String fieldId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Only rows that are currently flagged are returned, and fdFormLogId is the log that last
        // flagged them.
        String whereBlock ="modelingFieldMapping.fdNeedModified is TRUE and fdFormLogId = :mid ";
        if (fieldId != null) {
            whereBlock += " and modelingFieldMapping.fdFieldId =:fid";
            hqlInfo.setParameter("fid", fieldId);
        }
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("mid",formLogId);
        return this.findList(hqlInfo);
    }

    @Override
    public List<ModelingFieldMapping> listNeedModified(String appModelId, List<String> filedIds) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock("left join modelingFieldMapping.modelMain modelMain");
        String whereBlock = "modelingFieldMapping.fdNeedModified is TRUE and modelMain.fdId = :mid ";
        // A null list returns all flagged rows of the main model; an empty list is still passed to
        // buildLogicIN.
        if (filedIds != null) {
            String filedIdIn = HQLUtil.buildLogicIN("modelingFieldMapping.fdFieldId", filedIds);
            whereBlock = whereBlock+" and "+filedIdIn;
        }
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("mid",appModelId);
        return this.findList(hqlInfo);
    }

    public List<ModelingFieldMapping> listNeedModified(String fdComName,String fdComClass,String fdComId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Component id is required and name takes precedence over class; when both are null, every
        // flagged row for that component id is returned.
        String whereBlock ="modelingFieldMapping.fdNeedModified is TRUE and modelingFieldMapping.fdComId = :fdComId ";
        hqlInfo.setParameter("fdComId", fdComId);
        if(fdComName != null){
            whereBlock+= " and modelingFieldMapping.fdComName = :fdComName ";
            hqlInfo.setParameter("fdComName", fdComName);
        }else if(fdComClass != null){
            whereBlock+= " and modelingFieldMapping.fdComClass = :fdComClass ";
            hqlInfo.setParameter("fdComClass", fdComClass);
        }
        hqlInfo.setWhereBlock(whereBlock);
        return this.findList(hqlInfo);
    }


    @Override
    public JSONObject getNeedModifiedLocal(String fdComName, String fdComClass, String fdComId) throws Exception {
        List<ModelingFieldMapping> list = listNeedModified(fdComName, fdComClass, fdComId);

        // An empty result gives null rather than an empty object, so callers must check for it.
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (ModelingFieldMapping fieldMapping : list) {
            JSONObject item = null;
            // Rows are grouped by fdComLocal into field id to form log id pairs: rows for f1 and
            // f2 at location L1 become {L1:{f1:log,f2:log}}, and a repeated field at the same
            // location keeps the later log id.
            if(jsonObject.containsKey(fieldMapping.getFdComLocal())){
                item = jsonObject.getJSONObject(fieldMapping.getFdComLocal());
            }else{
                item = new JSONObject();
            }
            item.put(fieldMapping.getFdFieldId(),fieldMapping.getFdFormLogId());
            jsonObject.put(fieldMapping.getFdComLocal(),item);
        }
        return jsonObject;
    }

    @Override
    public boolean isNeedModifiedLocal(String fdComClass, String fdComId) {
        try {
            // Any query failure is logged and reported as false instead of being thrown.
            return !ArrayUtil.isEmpty(listNeedModified(null,fdComClass,fdComId));
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            logger.warn("isNeedModifiedLocal error \nfdComClass::"+fdComClass+"\nfdComId::"+fdComId);
            return false;
        }
    }

    /**
     * status and formLogId are set on every row and each row is saved through the parent update;
     * an empty list returns at once.
     */
    private void updateNeedModified(boolean status,String formLogId,List<ModelingFieldMapping> modelingFieldMappings) throws Exception {
        if (ArrayUtil.isEmpty(modelingFieldMappings)) {
            return ;
        }
        for (ModelingFieldMapping mapping : modelingFieldMappings) {
            mapping.setFdNeedModified(status);
            mapping.setFdFormLogId(formLogId);
            super.update(mapping);
        }
    }

    private JSONObject createMappingJson(List<ModelingFieldMapping> listNeedModified){
        JSONObject fieldJson = new JSONObject();
        for (ModelingFieldMapping mapping : listNeedModified) {
            // 字段
            String fieldId = mapping.getFdFieldId();
            // Rows named as the mobile view have their component class replaced in place with the
            // enum's class name before grouping, so they group under that class.
            if (MappingComClassEnum.MOBILEVIEW.getClassLabel().equals(mapping.getFdComName())){
                mapping.setFdComClass(MappingComClassEnum.MOBILEVIEW.getClassName());
            }
            JSONObject classJson = new JSONObject();
            if (fieldJson.containsKey(fieldId)) {
                classJson= fieldJson.getJSONObject(fieldId);
            }
            // accumulate stores a single mapping as an object and turns a repeated class key into
            // an array: two rows for field f1 and class A give {f1:{A:[m1,m2]}}.
            classJson.accumulate(mapping.getFdComClass(),mapping.toJSONObject());
            fieldJson.put(fieldId,classJson); // 类型映射
        }
        return fieldJson;
    }
}
