/*
 * Adapts modeling application records to the import/export framework, with behaviour chosen by the
 * import context's strategy number. On import, afterFormToModel resets the publish, license and
 * self-build settings; for strategies 1 to 3 it copies them from a source application and rebuilds
 * the cd key. It also moves the runtime's per-application map entry when ids are replaced, renames
 * clashing names under strategies 0 and 1, and holds back the version reference in the custom
 * context. beforeCommit then puts that version back and runs a second update, so the application
 * is first saved without its version and then updated with it.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.base;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.TransactionStatus;

public class ModelingApplicationConvertor extends ModelingBaseConvertor{

    /**
     * Set through setModelingApplicationService and used both through getService and directly for
     * the name check.
     */
    private IModelingApplicationService modelingApplicationService;
    @Override
    public IModelingApplicationService getService() {
        return modelingApplicationService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            ModelingApplication model = (ModelingApplication) getService().findByPrimaryKey(fdAppId);
            List<ModelingApplication> list = new ArrayList<>();
            if (model != null) {
                list.add(model);
            }
            return list;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    @Override
    public Set<String> buildExportIgnoreFileds() {
        // The application's fdModels collection is never exported.
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        ignoreFileds.add("fdModels");
        return ignoreFileds;
    }
    @Override
    public Set<String> buildImportIgnoreFields() {
        // authReaderNoteFlag is skipped when reading the import JSON.
        Set<String> ignoreFileds = super.buildImportIgnoreFields();
        ignoreFileds.add("authReaderNoteFlag");
        return ignoreFileds;
    }

    @Override
    public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
                                          RequestContext requestContext) throws Exception {
        return super.convertModelToForm(form, model, requestContext);
    }
    @Override
    public void afterFormToModel(ImportContext importContext) throws Exception {
        super.afterFormToModel(importContext);

        setModelingApplicationStatusByStrategy(importContext);

        ModelingApplication model = (ModelingApplication) importContext.getModel();
        // Every import leaves the application unpublished; under strategy 2, fdValid stays as the
        // form gave it.
        model.setFdPublish(false);
        if(2 != importContext.getStrategy()){
            model.setFdValid(true);
        }

        // 需要把当前源文件中的fdId用顶替掉的id来覆盖
        if (importContext.isReplaceId()) {
            ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
            Map<String, Map<String, String>> appMap = importContext.getProcessRuntime().getAppMap();

            String oldFdId = importContext.getJson().getString("fdId");
            if (idReplace.containsKey(oldFdId) && appMap.containsKey(oldFdId)) {
                String newFdId = idReplace.get(oldFdId);
                Map<String, String> app = appMap.get(oldFdId);

                appMap.remove(oldFdId);
                app.put("fdId", newFdId);
                appMap.put(newFdId, app);
            }
        }

        // 如果应用名称已存在，就自动重命名
        if(importContext.getStrategy() == 1 || importContext.getStrategy() == 0){
            String fdAppName = model.getFdAppName();
            if(modelingApplicationService.isFdNameRepeat(fdAppName, null)){
                String newAppName = new StringBuilder(String.valueOf(fdAppName)).append("_")
                        .append(new SimpleDateFormat("HHmm").format(new Date())).append("导入").toString();
                model.setFdAppName(newAppName);
                importContext.getProcessRuntime().appMapPut(model.getFdId(), "fdAppName", newAppName);
            }
        }

        // Strategy 3 publishes the attached version's number and text to the app map.
        if (importContext.getStrategy() == 3) {
            if (model.getFdVersion() != null) {
                importContext.getProcessRuntime().appMapPut(model.getFdId(), "fdVersion", model.getFdVersion().getFdVersion().toString());
                importContext.getProcessRuntime().appMapPut(model.getFdId(), "fdVersionText", VersionUtil.buildVersionText(model.getFdVersion()));
            }
        }
        // For every strategy except 1, the version is held under "relation_fdVersion" and removed
        // so the first save runs without it. Strategy 1 drops the version for good and records a
        // null number with text built from null.
        if (1 != importContext.getStrategy()) {
            if (model.getFdVersion() != null) {
                importContext.getCustomContext().put("relation_fdVersion", model.getFdVersion());
                model.setFdVersion(null);
            }
        } else {
            // 清空应用对应版本信息
            model.setFdVersion(null);
            importContext.getProcessRuntime().appMapPut(model.getFdId(), "fdVersion", null);
            importContext.getProcessRuntime().appMapPut(model.getFdId(), "fdVersionText", VersionUtil.buildVersionText(null));
        }
    }
    @Override
    public void beforeCommit(ImportContext importContext) throws Exception {
        super.beforeCommit(importContext);
        ModelingApplication model = (ModelingApplication) importContext.getModel();
        // A non-empty event parameter map supplies the source application id through its "fdId"
        // entry.
        if (!importContext.getProcessRuntime().getEventParam().isEmpty()) {
            String sourceId = (String) importContext.getProcessRuntime().getEventParam().get("fdId");
            model.setFdSourceId(sourceId);
        }
        if (importContext.getStrategy() != 1) {
            // Puts back the version held by afterFormToModel and calls update again so the link is
            // stored.
            if (importContext.getCustomContext().containsKey("relation_fdVersion")) {
                ModelingAppVersion version = (ModelingAppVersion) importContext.getCustomContext().get("relation_fdVersion");
                model.setFdVersion(version);
                update(importContext); // 继续更新一次关联
            }
        }
    }
    @Override
    public String add(ImportContext importContext) throws Exception {
        // The creator comes from the runtime's docCreatorId; only strategy 1 passes true as the
        // service add's last argument.
        SysOrgPerson person = (SysOrgPerson) getService().findByPrimaryKey(
                importContext.getProcessRuntime().getDocCreatorId(), SysOrgPerson.class, false);
        if (importContext.getStrategy() != 1) {
            return getService().add(importContext.getModel(), person, false);
        } else {
            return getService().add(importContext.getModel(), person, true);
        }
    }

    public void setModelingApplicationService(
            IModelingApplicationService modelingApplicationService) {
        this.modelingApplicationService = modelingApplicationService;
    }

    // 根据导入模式设置导入的应用状态及cdCode
    private void setModelingApplicationStatusByStrategy(ImportContext importContext) throws Exception {
        ModelingApplication model = (ModelingApplication) importContext.getModel();
        // Each import starts as not self-built with license type "0", and strategy 0 keeps these
        // defaults.
        model.setFdSelfBuild(false);
        model.setFdLicenseType("0");
        if (importContext.getStrategy() == 0) {
            return;
        }
        String sourceFdAppId = null;
        // Strategy 3 keeps ids, so the source is the model's own id. Otherwise idReplace is
        // scanned for the key whose replacement equals the model's id, and the first match wins.
        // With no source id the defaults stay.
        if (3 == importContext.getStrategy()) {
            sourceFdAppId = model.getFdId();
        } else {
            // 按替换后的ID反查源应用ID
            ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
            for (Map.Entry<String, String> entry : idReplace.entrySet()) {
                if (model.getFdId().equals(entry.getValue())) {
                    sourceFdAppId = entry.getKey();
                    break;
                }
            }
        }
        if (StringUtil.isNull(sourceFdAppId)) {
            return;
        }
        ModelingApplication sourceModel = null;
        TransactionStatus status = null;
        try {
            // The source is looked up in a separate transaction. If it is missing, the application
            // of the package's base version is used instead. An exception rolls back and is
            // swallowed, which leaves sourceModel null.
            status = TransactionUtils.beginNewTransaction();
            sourceModel = (ModelingApplication) importContext.getConvertor().getService().findByPrimaryKey(
                    sourceFdAppId, ModelingApplication.class, true);
            if (sourceModel == null) { // 源应用不存在时，从导入包的版本信息中取应用
                sourceModel = getSourceApp(importContext);
            }
            TransactionUtils.commit(status);
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
        }
        JSONObject applicationJson = null;
        String cdKey = null;
        switch (importContext.getStrategy()) {
            case 3:
                // Strategy 3 copies the source flags and cd key unchanged.
                model.setFdSelfBuild( sourceModel.getFdSelfBuild() );
                model.setFdCdKey(sourceModel.getFdCdKey());
                model.setFdLicenseType(sourceModel.getFdLicenseType());
                break;
            case 1:
                // License type comes from the source, or "1" when the source has none. Self-built
                // is true when the source has no flag; otherwise it is true only for license "1",
                // so a source with license "2" gives false.
                if (sourceModel.getFdLicenseType() == null) { // 源应用未设置授权类型时默认设置为1
                    model.setFdLicenseType("1");
                } else {
                    model.setFdLicenseType(sourceModel.getFdLicenseType());
                }
                if (sourceModel.getFdSelfBuild() == null) {
                    model.setFdSelfBuild(true);
                } else {
                    if ("1".equals(model.getFdLicenseType())) {
                        model.setFdSelfBuild(true);
                    } else {
                        model.setFdSelfBuild(false);
                    }
                }
                // The cd key is rebuilt with applicationId set to this model's id.
                // extendApplicationId is added only for self-built apps that lack it, so an
                // inherited top-level parent is kept.
                applicationJson = ModelingCdKeyUtil.getCdKeyJson(sourceModel.getFdCdKey());
                applicationJson.put("applicationId", model.getFdId());
                // 如果'extendApplicationId'已经存在，以最上层父应用为准
                if (model.getFdSelfBuild() && !applicationJson.containsKey("extendApplicationId")) {
                    applicationJson.put("extendApplicationId", sourceModel.getFdId());
                }
                cdKey = ModelingCdKeyUtil.getCdKeyStr(applicationJson);
                model.setFdCdKey(cdKey);
                break;
            case 2:
                // Throws when the source is explicitly not self-built and has license type "0".
                if (sourceModel.getFdSelfBuild() != null && !sourceModel.getFdSelfBuild() && "0".equals(sourceModel.getFdLicenseType())) {
                    throw new RuntimeException("未激活的应用只允许覆盖");
                }
                model.setFdSelfBuild( sourceModel.getFdSelfBuild() );
                model.setFdLicenseType(sourceModel.getFdLicenseType());
                // Strategy 2 always ends with an extendApplicationId, using the source id only
                // when none is present, and sets applicationId to this model's id.
                applicationJson = ModelingCdKeyUtil.getCdKeyJson(sourceModel.getFdCdKey());
                if (!applicationJson.containsKey("extendApplicationId")) {
                    applicationJson.put("extendApplicationId", sourceModel.getFdId());
                }
                applicationJson.put("applicationId", model.getFdId());
                cdKey = ModelingCdKeyUtil.getCdKeyStr(applicationJson);
                model.setFdCdKey(cdKey);
                break;
            default:
                break;
        }
    }
    // 获取导入包的源应用
    private ModelingApplication getSourceApp(ImportContext importContext) throws Exception {
        // Scans all import contexts for version records; the last one found supplies
        // fdBaseVersionId. That version is loaded through the "modelingAppVersionService" bean,
        // and its application is returned.
        String fdBaseVersionId = null;
        ProcessRuntime processRuntime = importContext.getProcessRuntime();
        for (ImportContext context : processRuntime.getImportContexts()) {
            net.sf.json.JSONObject json = context.getJson();
            if (ModelingAppVersion.class.getName().equals(getJSONString(json, "modelClass"))) {
                fdBaseVersionId = getJSONString(json, "fdBaseVersionId");
            }
        }
        IModelingAppVersionService modelingAppVersionService = (IModelingAppVersionService) SpringBeanUtil
                    .getBean("modelingAppVersionService");
        ModelingAppVersion modelingAppBaseVersion = (ModelingAppVersion) modelingAppVersionService.findByPrimaryKey(
                fdBaseVersionId, ModelingAppVersion.class, true);
        return modelingAppBaseVersion.getFdApplication();
    }
    private String getJSONString(net.sf.json.JSONObject json, String key) {
        // A missing key gives "" rather than null.
        if (json.containsKey(key)) {
            return json.getString(key);
        }
        return "";
    }

}
