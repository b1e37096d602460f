/*
 * Adapts application version records to the modeling import/export framework, with behaviour
 * chosen by the import context's strategy number (0 to 3). On export, the origin-version and
 * publish-time fields are left out. On import, afterJSONToForm first sets the form's base or
 * origin version id. afterFormToModel then sets the model's version number, status, creator and
 * audit fields, and records fdVersion and fdVersionText in the process runtime's per-application
 * map. The isAdd, isUpdate, isReplaceFdId and isKeepTimestamp overrides tell the framework whether
 * a record may be added, updated, given a new id or keep its timestamps.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.base;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppVersionForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.ModelingCommonHandler;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelingAppVersionConvertor extends ModelingBaseConvertor{

    /**
     * Set through setModelingAppVersionService and returned by getService, so every query here
     * needs it to be injected before use.
     */
    private IModelingAppVersionService modelingAppVersionService;

    @Override
    public IModelingAppVersionService getService() {
        return modelingAppVersionService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingAppVersion.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    @Override
    public Set<String> buildExportIgnoreFileds() {
        // Adds to the parent's ignore set in place and returns that same set.
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        ignoreFileds.add("fdOriginVersionId");
        ignoreFileds.add("fdPublishTime");
        return ignoreFileds;
    }

    @Override
    public void afterJSONToForm(ImportContext importContext, String oldFdId)
            throws Exception {
        super.afterJSONToForm(importContext, oldFdId);
        // Under strategy 2, if a version with the source id already exists in the target, the form
        // keeps that id as fdOriginVersionId. afterFormToModel later uses it to find the version
        // chain to continue. Exceptions are logged and the import goes on.
        if (importContext.getStrategy() == 2) {
            try {
                if (getService().getBaseDao().isExist(ModelingAppVersion.class.getName(), oldFdId)) {
                    ModelingAppVersionForm form = (ModelingAppVersionForm) importContext.getForm();
                    form.setFdOriginVersionId(oldFdId);
                }
            } catch (Exception e) {
                logger.error("处理fdOriginVersion时发生异常", e);
            }
        } else if (importContext.getStrategy() == 0
                || 1 == importContext.getStrategy()
                || 3 == importContext.getStrategy()) {
            // Under strategies 0, 1 and 3 each version becomes its own base: fdBaseVersionId is
            // overwritten with the form's fdId whenever the two differ.
            try {
                ModelingAppVersionForm form = (ModelingAppVersionForm) importContext.getForm();
                String fdId = form.getFdId();
                String fdBaseVersionId = form.getFdBaseVersionId();
                if (!fdId.equals(fdBaseVersionId)) {
                    form.setFdBaseVersionId(fdId);
                }
            } catch (Exception e) {
                logger.error("处理FdBaseVersionId时发生异常", e);
            }
        }
    }

    @Override
    public void afterFormToModel(ImportContext importContext) throws Exception {
        // Maps the generic create-info names onto this model's fdCreator and fdCreateTime fields
        // for the shared handler.
        Map<String, String> fieldNameMap = new HashMap<>();
        fieldNameMap.put("creator", "fdCreator");
        fieldNameMap.put("createTime", "fdCreateTime");
        ModelingCommonHandler.initCreateInfo(importContext, getService(), fieldNameMap);
        // 策略3下不处理版本信息
        if (importContext.getStrategy() == 3) {
            return;
        }else if (importContext.getStrategy() == 2) {
            ModelingAppVersion model = (ModelingAppVersion) importContext.getModel();
            // A returned fdVersion of 0 means the base chain has no earlier version. In that case
            // the origin chain is tried, and it becomes the base if it has a version. For example,
            // an empty base chain and an origin chain at 3 give base = origin and fdVersion 4; if
            // both chains are empty, fdVersion is 1.
            ModelingAppVersion lastVer = getService().findLastVerByBaseVersionId(model.getFdBaseVersionId());
            if (lastVer.getFdVersion() == 0) {
                lastVer = getService().findLastVerByBaseVersionId(model.getFdOriginVersionId());
                if (lastVer.getFdVersion() != 0) {
                    model.setFdBaseVersionId(model.getFdOriginVersionId());
                }
            }
            model.setFdVersion(lastVer.getFdVersion() + 1);
            // The new version gets status "new" and the import's creator and start time. Publish
            // and modify fields are cleared so the copy starts unpublished.
            model.setFdStatus("new");
            SysOrgPerson person = (SysOrgPerson) getService().findByPrimaryKey(
                    importContext.getProcessRuntime().getDocCreatorId(), SysOrgPerson.class, false);
            model.setFdCreator(person);
            model.setFdCreateTime(importContext.getProcessRuntime().getStartTime());

            String oldFdId = importContext.getJson().getString("fdId");
            model.setFdOriginVersionId(oldFdId);
            model.setFdPublishTime(null);
            model.setFdPublisher(null);
            model.setFdUpdateTime(null);
            model.setFdModifier(null);

            // 把该版本号的草稿置成正式版
            List<ModelingAppVersion> verList = getService().findAllVersionByBaseVersionId(model.getFdBaseVersionId());
            for (ModelingAppVersion version : verList) {
                if ("dra".equals(version.getFdStatus())) {
                    version.setFdStatus("cur");
                }
            }

            // Stores the number and its display text under the application's id.
            // ModelingApplicationConvertor moves this entry when the application id is replaced.
            importContext.getProcessRuntime().appMapPut(
                    model.getFdApplication().getFdId(), "fdVersion", model.getFdVersion().toString());
            importContext.getProcessRuntime().appMapPut(
                    model.getFdApplication().getFdId(), "fdVersionText", VersionUtil.buildVersionText(model));
        } else if (importContext.getStrategy() == 0) {
            ModelingAppVersion model = (ModelingAppVersion) importContext.getModel();
            // Strategy 0 always restarts at version 1 as a draft ("dra") with no origin version.
            model.setFdVersion(1);
            model.setFdStatus("dra");
            model.setFdOriginVersionId(null);
            model.setFdPublishTime(null);
            model.setFdPublisher(null);
            model.setFdUpdateTime(null);
            model.setFdModifier(null);

            importContext.getProcessRuntime().appMapPut(
                    model.getFdApplication().getFdId(), "fdVersion", model.getFdVersion().toString());
            importContext.getProcessRuntime().appMapPut(
                    model.getFdApplication().getFdId(), "fdVersionText", VersionUtil.buildVersionText(model));
        } else if (1 == importContext.getStrategy()) {

        }
    }

    @Override
    public boolean isKeepTimestamp(ImportContext importContext){
        // Imported versions never keep the source timestamps.
        return false;
    }

    @Override
    public boolean isReplaceFdId(ImportContext importContext) {
        // Strategy 3 keeps the source fdId; the other strategies defer to the parent.
        if (importContext.getStrategy() == 3) {
            return false;
        }
        return super.isReplaceFdId(importContext);
    }

    @Override
    public boolean isUpdate(ImportContext importContext){
        // Strategies 2 and 3 never update an existing version row, so strategy 2 can only add new
        // versions.
        if (importContext.getStrategy() == 2
                || importContext.getStrategy() == 3) {
            return false;
        }
        return super.isUpdate(importContext);
    }

    @Override
    public boolean isAdd(ImportContext importContext) {
        // Strategy 1 never adds a version row; whether it updates one is left to the parent.
        if (importContext.getStrategy() == 1) {
            return false;
        }
        return super.isAdd(importContext);
    }


    public void setModelingAppVersionService(IModelingAppVersionService modelingAppVersionService) {
        this.modelingAppVersionService = modelingAppVersionService;
    }
}
