/*
 * Adjusts form-template (app model) records as they are copied, exported and imported, through
 * hooks that this class overrides on the base convertor. On export it adds the model's
 * database-table id and a base model id to the serialized JSON. On import it moves that table id
 * into the import context's custom context and strips address-book default values. It also resets
 * the numbering and archiving mechanisms, renames copies and duplicate names, and picks a new
 * table name when the old one is taken. Before commit it maps the old table id to the new one and
 * creates default operations. The hooks share state only through the import context: its custom
 * context, strategy, id-replace map and app map.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDbTableService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.relation.ModelingAppModelRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.ImportAddressDefaultValUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.dom4j.DocumentException;

public class ModelingAppModelConvertor extends ModelingFormBaseConvertor {

    /**
     * Receives every checkRelated call, so it must be injected through setRelationHandler before
     * dependency checks run.
     */
    private ModelingAppModelRelationHandler relationHandler;

    /**
     * Custom-context key whose value is a target application id; its presence turns on
     * re-parenting, duplicate-name renaming and default-operation setup during import.
     */
    public static final String IMPORT_FORM_FDAPPID = "import_form_fdAppId";

    /**
     * Serves as both the JSON key written on export and the custom-context key used on import for
     * the source database-table id.
     */
    public static final String FORM_FD_DB_TABLE_ID = "__fdDBTableId";

    private IModelingAppModelService modelingAppModelService;

    private IModelingDbTableService modelingDbTableService;

    private ISysModelingOperationService sysModelingOperationService;

    @Override
    public boolean isCopyConvertor() {
        return true;
    }

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    public void setRelationHandler(
            ModelingAppModelRelationHandler relationHandler) {
        this.relationHandler = relationHandler;
    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse,
            String type) {
        return relationHandler.checkRelated(fdId, inverse, type);
    }

    public void setModelingAppModelService(
            IModelingAppModelService modelingAppModelService) {
        this.modelingAppModelService = modelingAppModelService;
    }

    public void setModelingDbTableService(
            IModelingDbTableService modelingDbTableService) {
        this.modelingDbTableService = modelingDbTableService;
    }

    @Override
    public IModelingAppModelService getService() {
        return modelingAppModelService;
    }

    public void setSysModelingOperationService(
            ISysModelingOperationService sysModelingOperationService) {
        this.sysModelingOperationService = sysModelingOperationService;
    }

    @Override
    public void beforeSerializeJSON(IBaseModel model, IExtendForm form,
            JSONObject json)
            throws Exception {
        super.beforeSerializeJSON(model, form, json);
        // The table id is written only when a table exists for this model, so exported JSON
        // without the key means no table was found.
        SysFormDbTable dbTable = modelingDbTableService
                .findByModelId(model.getFdId());
        if (dbTable != null) {
            json.put(FORM_FD_DB_TABLE_ID, dbTable.getFdId());
        }
        // Falls back to the form's own id only when the serialized data carries no fdBaseModelId.
        if (!json.containsKey("fdBaseModelId")) {
            json.put("fdBaseModelId", form.getFdId());
        }
    }

    @Override
    public void beforeJSONToForm(ImportContext importContext) {
        super.beforeJSONToForm(importContext);
        JSONObject json = importContext.getJson();
        // Under any strategy except 2 the table id leaves the JSON, so it never reaches the form,
        // and waits in the custom context for beforeCommit; under strategy 2 it stays in the JSON.
        if (json.containsKey(FORM_FD_DB_TABLE_ID)
                && 2 != importContext.getStrategy()) {
            importContext.getCustomContext().put(FORM_FD_DB_TABLE_ID,
                    json.getString(FORM_FD_DB_TABLE_ID));
            json.remove(FORM_FD_DB_TABLE_ID);
        }
        //导入时清除地址本默认值
        try {
            // If parsing fails with DocumentException, setJson is skipped, so the unmodified JSON
            // is imported and the failure shows only in debug logging.
            json = ImportAddressDefaultValUtil.deleteAddressDefaultValue(json);
            importContext.setJson(json);
        } catch (DocumentException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("表单模板导入的地址本默认值为固定值全部清空失败 ModelingAppModelConvertor beforeJSONToForm：",e);
            }
        }

    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        super.beforeFormToModel(importContext);
        //清空自动流水号机制的ID，并将编号维度默认设为-1
        Map map = importContext.getForm().getMechanismMap();
        ModelingAppModelForm modelForm = (ModelingAppModelForm) importContext
                .getForm();
        // The numbering mechanism gets fdNumberId "-1" and a null fdId, so it is saved as a new
        // record, then it is re-attached to the model form.
        if (map.get("SysNumberMainMapp") != null) {
            ExtendForm sysNumberMainMappForm = (ExtendForm) importContext.getForm()
                    .getMechanismMap().get("SysNumberMainMapp");
            IBeanEnhance<ActionForm> sysNumberMainMappFormIBeanEnhance = ModuleCenter
                    .enhanceBean(sysNumberMainMappForm);
            sysNumberMainMappFormIBeanEnhance.setProperty("fdNumberId", "-1");
            sysNumberMainMappFormIBeanEnhance.setProperty("fdId", null);
            ModuleCenter.enhanceBean(modelForm).setMechanism(sysNumberMainMappFormIBeanEnhance);
        }

        // The archive template loses fdId and fdKey so a new one is created instead of overwriting
        // the source's.
        if (map.get("KmArchivesFileTemplate") != null) {
            ExtendForm KmArchivesFileTemplateForm = (ExtendForm) importContext.getForm()
                    .getMechanismMap().get("KmArchivesFileTemplate");
            IBeanEnhance<ActionForm> KmArchivesFileTemplateFormIBeanEnhance = ModuleCenter
                    .enhanceBean(KmArchivesFileTemplateForm);
            String categoryId = (String) KmArchivesFileTemplateFormIBeanEnhance
                    .getProperty("categoryId");
            KmArchivesFileTemplateFormIBeanEnhance.setProperty("fdId", null);
            KmArchivesFileTemplateFormIBeanEnhance.setProperty("fdKey", null);
            // A category id with no matching KmArchivesCategory row in this system is cleared
            // together with its name, so the template is saved without a category.
            if(StringUtil.isNotNull(categoryId)) {
                IBaseDao baseDao = (IBaseDao) SpringBeanUtil
                        .getBean("KmssBaseDao");
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setModelName("com.selnotix.kmss.km.archives.model.KmArchivesCategory");
                hqlInfo.setWhereBlock("kmArchivesCategory.fdId=:categoryId");
                hqlInfo.setParameter("categoryId", categoryId);
                List list = baseDao.findList(hqlInfo);
                if (list.size() == 0) {
                    KmArchivesFileTemplateFormIBeanEnhance.setProperty("categoryId",
                            null);
                    KmArchivesFileTemplateFormIBeanEnhance.setProperty("categoryName",
                            null);
                }
            }
            String personId = (String) KmArchivesFileTemplateFormIBeanEnhance
                    .getProperty("fdFilePersonId");
            if(StringUtil.isNotNull(personId)) {
                // The filing person must exist as a SysOrgElement; otherwise id and name are both
                // cleared.
                boolean isExist = getService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", personId);
                if(!isExist) {//用户不存在时，将其参数置为空
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder("归档机制捕捉到不存在的用户 置空处理 id=\t").append(personId).toString());
                    }
                    KmArchivesFileTemplateFormIBeanEnhance.setProperty("fdFilePersonId",
                            null);
                    KmArchivesFileTemplateFormIBeanEnhance.setProperty("fdFilePersonName",
                            null);
                }
            }
            ModuleCenter.enhanceBean(modelForm).setMechanism(KmArchivesFileTemplateFormIBeanEnhance);
        }
    }

    @Override
    public void afterFormToModel(ImportContext importContext) throws Exception {
        super.afterFormToModel(importContext);
        ModelingAppModel appModel = (ModelingAppModel) importContext.getModel();
        // fdBaseModelId defaults to the model's id when empty, and strategies 2 and 3 stop there,
        // keeping any existing value. All other strategies overwrite it with fdId and may rename
        // the table.
        if (importContext.isReplaceId()) {
            String fdTableName = appModel.getFdTableName();
            String fdId = appModel.getFdId();
            if (StringUtil.isNull(appModel.getFdBaseModelId())) {
                appModel.setFdBaseModelId(fdId);
            }
            if (2 == importContext.getStrategy()
                    || 3 == importContext.getStrategy()) {
                return;
            }
            appModel.setFdBaseModelId(fdId);
            if (StringUtil.isNotNull(fdTableName)) {
                boolean tableNameExist = getService()
                        .isTableNameExist(fdTableName, new ReturnJson());
                if (tableNameExist) {
                    // A taken table name becomes "ekp_" plus the last 20 characters of fdId; a
                    // 32-character fdId gives substring(12) and a 24-character name. fdId needs at
                    // least 20 characters, and the new name is not checked again.
                    appModel.setFdTableName("ekp_" + fdId.substring(fdId.length() - 20));
                }
            }
        }
    }

    @Override
    public void afterJSONToForm(ImportContext importContext, String oldFdId)
            throws Exception {
        // Strategy 11 turns flow on and strategy 10 turns it off; both add a time suffix, so
        // "Leave" at 14:05 becomes "Leave_1405复制". This runs before super, and it decides which
        // main model class getFdMainModelName returns.
        if (importContext.getStrategy() == 10 || importContext.getStrategy() == 11) {
            boolean isEnableFlow = importContext.getStrategy() == 11;
            ModelingAppModelForm form = (ModelingAppModelForm) importContext
                    .getForm();
            form.setFdEnableFlow(isEnableFlow);
            String fdName = form.getFdName();
            String newName = fdName + "_"
                    + new SimpleDateFormat("HHmm").format(new Date()) + "复制";
            form.setFdName(newName);
        }
        super.afterJSONToForm(importContext, oldFdId);
        if (importContext.getCustomContext()
                .containsKey(IMPORT_FORM_FDAPPID)) {
            String fdAppId = (String) importContext.getCustomContext()
                    .get(IMPORT_FORM_FDAPPID);
            ModelingAppModelForm form = (ModelingAppModelForm) importContext
                    .getForm();
            String oldAppId = form.getFdApplicationId();
            importContext.getProcessRuntime().getIdReplace().put(oldAppId,
                    fdAppId);
            String fdName = form.getFdName();
            Map<String, Map<String, String>> showMap = importContext
                    .getProcessRuntime().getAppMap();
            Map<String, String> show = new HashMap<>();
            show.put("fdId", form.getFdId());
            show.put("fdName", fdName);
            showMap.put(form.getFdId(), show);
            if (modelingAppModelService.isFdNameRepeat(fdName, fdAppId)) {
                String newName = fdName + "_"
                + new SimpleDateFormat("HHmm").format(new Date()) + "导入";
                form.setFdName(newName);
                show.put("fdName", newName);
            }
        }
    }

    @Override
    protected String getFdMainModelName(ImportContext importContext) {
        // Flow-enabled forms use ModelingAppModelMain as main model class, others
        // ModelingAppSimpleMain.
        boolean fdEnableFlow = ((ModelingAppModelForm) importContext.getForm())
                .getFdEnableFlow();
        if (fdEnableFlow) {
            return ModelingAppModelMain.class.getName();
        }
        return ModelingAppSimpleMain.class.getName();
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // Query errors are logged and turned into an empty list, so callers cannot tell a failure
        // from an app with no models.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingAppModel.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        // Returns zero or one element; an unknown id or a lookup error both give an empty list.
        List<ModelingAppModel> list = new ArrayList<>();
        try {
            IBaseModel model = getService().findByPrimaryKey(fdModelId);
            if (model != null) {
                list.add((ModelingAppModel) model);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return list;
    }

    @Override
    public Set<String> buildExportIgnoreFileds() {
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        // Operations and scenes are left out of export; imports into a target app or under
        // strategy 11 rebuild default operations in beforeCommit.
        ignoreFileds.add("fdOperations");
        ignoreFileds.add("fdScenes");
        return ignoreFileds;
    }

    @Override
    public Set<String> buildImportIgnoreFields() {
        Set<String> ignoreFileds = super.buildImportIgnoreFields();
        ignoreFileds.add("authReaderNoteFlag");
        ignoreFileds.add("__MAINDATA");
        return ignoreFileds;
    }

    @Override
    public void beforeCommit(ImportContext importContext) throws Exception {
        super.beforeCommit(importContext);
        // Default operations are created for models imported into a target application.
        if (importContext.getCustomContext()
                .containsKey(IMPORT_FORM_FDAPPID)) {
            ModelingAppModel modelingAppModel = (ModelingAppModel) importContext
                    .getModel();
            sysModelingOperationService.initAppDefaultOperations(modelingAppModel);
        }
        if (importContext.getCustomContext()
                .containsKey(FORM_FD_DB_TABLE_ID)) {
            // The table is looked up by the new model id; when none exists yet, no old-to-new
            // table id mapping is recorded.
            SysFormDbTable dbTable = modelingDbTableService
                    .findByModelId(importContext.getModel().getFdId());
            if (dbTable != null) {
                String oldFdId = (String) importContext.getCustomContext()
                        .get(FORM_FD_DB_TABLE_ID);
                String newFdId = dbTable.getFdId();
                importContext.getProcessRuntime().getIdReplace().put(oldFdId,
                        newFdId);
            }
        }
        // Strategy 11 also creates default operations, so a strategy-11 import carrying a target
        // app id calls initAppDefaultOperations twice.
        if (importContext.getStrategy() == 11) {
            // 初始化默认操作
            ModelingAppModel modelingAppModel = (ModelingAppModel) importContext.getModel();
            sysModelingOperationService.initAppDefaultOperations(modelingAppModel);
        }
    }
}
