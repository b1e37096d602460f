/*
 * Keeps a model's check templates and check groups in step with its edit form, in both directions.
 * On the way in, convertFormToModel URL-decodes and parses the form's two strings into JSON on the
 * model. save then writes that JSON to storage: the groups array goes into one group record per
 * model, and the add/update/del arrays drive template records. On the way out, loadTemplateForm
 * rebuilds both JSON structures from stored records and URL-encodes them into the form. Copy mode
 * gives every template a fresh key. Templates are updated or deleted only when their stored model
 * id matches the model being saved.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.iassister.forms.ISysIassisterTemplateForm;
import com.selnotix.kmss.sys.iassister.model.ISysIassisterTemplateModel;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterItemService;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTemplateCoreService;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTemplateService;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTgroupService;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.sys.iassister.util.RuleUtils;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetParamService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so each call works only on its arguments and on records fetched through
 * AssisterUtils services.
 */
public class SysIassisterTemplateCoreServiceImp extends BaseCoreOuterServiceImp
        implements ISysIassisterTemplateCoreService {

    /**
     * Models that are not template models are ignored. Groups are written before templates, and
     * each step runs only when the model returns non-null JSON. convertFormToModel sets empty JSON
     * rather than null for a blank form value, so after form conversion both steps run.
     */
    protected void save(IBaseModel model) throws Exception {
        if (model instanceof ISysIassisterTemplateModel) {
            ISysIassisterTemplateModel templateModel = (ISysIassisterTemplateModel) model;
            if (templateModel.getCheckGroups() != null) {
                saveCheckGroups(templateModel);
            }
            if (templateModel.getCheckTemplates() != null) {
                saveCheckTemplates(templateModel);
            }
        }
    }

    private void saveCheckTemplates(ISysIassisterTemplateModel templateModel)
            throws Exception {
        String modelId = templateModel.getFdId();
        String modelName = ModelUtil.getModelClassName(templateModel);
        JSONObject checkTemplates = templateModel.getCheckTemplates();
        // A missing "add", "update" or "del" key gives a null array, and the matching loop below
        // is skipped.
        JSONArray addTemplates = checkTemplates.getJSONArray("add");
        JSONArray updateTemplates = checkTemplates.getJSONArray("update");
        JSONArray delTemplates = checkTemplates.getJSONArray("del");

        // Deletions run first, then additions, then updates.
        if (delTemplates != null && delTemplates.size() > 0) {
            int len = delTemplates.size();
            for (int i = 0; i < len; i++) {
                String delId = delTemplates.getString(i);
                SysIassisterTemplate dt = (SysIassisterTemplate) AssisterUtils
                        .getService(ISysIassisterTemplateService.class)
                        .findByPrimaryKey(delId);
                // An id that is not found, or that belongs to another model, is skipped without
                // error, so a form cannot delete another model's templates.
                if (!belongsToModel(dt, modelId)) {
                    continue;
                }
                AssisterUtils.getService(ISysIassisterTemplateService.class)
                        .delete(delId);
            }
        }

        if (addTemplates != null && addTemplates.size() > 0) {
            int len = addTemplates.size();
            for (int i = 0; i < len; i++) {
                JSONObject templateInfo = addTemplates.getJSONObject(i);
                addTemplate(templateInfo, modelId, modelName);
            }
        }
        if (updateTemplates != null && updateTemplates.size() > 0) {
            int len = updateTemplates.size();
            for (int i = 0; i < len; i++) {
                JSONObject templateInfo = updateTemplates.getJSONObject(i);
                updateTemplate(templateInfo, modelId, modelName);
            }
        }
    }

    /**
     * One group record per model holds the whole groups array as a JSON string, and that string is
     * replaced wholesale on each save.
     */
    private void saveCheckGroups(ISysIassisterTemplateModel templateModel)
            throws Exception {
        String modelId = templateModel.getFdId();
        String modelName = ModelUtil.getModelClassName(templateModel);

        JSONArray checkGroups = templateModel.getCheckGroups();
        SysIassisterTgroup group = AssisterUtils
                .getCheckGroupByModel(templateModel);
        // Whether the record existed is captured here, before group is replaced by a new instance.
        // This choice decides between update and add below.
        boolean exist = group != null;
        if (group == null) {
            group = new SysIassisterTgroup();
            group.setFdModelId(modelId);
            group.setFdModelName(modelName);
        }
        group.setGroups(checkGroups.toJSONString());
        if (exist) {
            AssisterUtils.getService(ISysIassisterTgroupService.class)
                    .update(group);
        } else {
            AssisterUtils.getService(ISysIassisterTgroupService.class).add(
                    group);
        }
    }

    /**
     * Changes only the label, the groups and the field side of each parameter mapping; the check
     * item and the mapped parameters stay as stored.
     */
    private void updateTemplate(JSONObject templateInfo, String modelId,
            String modelName) throws Exception {
        String templateId = templateInfo.getString("key");
        SysIassisterTemplate ut = (SysIassisterTemplate) AssisterUtils
                .getService(ISysIassisterTemplateService.class)
                .findByPrimaryKey(templateId);
        if (!belongsToModel(ut, modelId)) {
            return;
        }
        ut.setFdName(templateInfo.getString("label"));
        // The "groups" key must be present in the JSON, since its array is serialized directly.
        ut.setGroups(templateInfo.getJSONArray("groups").toJSONString());
        JSONArray pmsjs = templateInfo.getJSONArray("paramsMapping");
        int idx = 0;
        // Mappings are matched by position: the i-th stored mapping takes fieldKey and fieldLabel
        // from the i-th JSON entry. The JSON array therefore needs at least as many entries as
        // there are stored mappings.
        for (SysIassisterPm pm : ut.getParamsMapping()) {
            JSONObject mappingField = pmsjs.getJSONObject(idx);
            pm.setFieldId(mappingField.getString("fieldKey"));
            pm.setFieldName(mappingField.getString("fieldLabel"));
            idx++;
        }
        AssisterUtils.getService(ISysIassisterTemplateService.class)
                .update(ut);
    }

    /**
     * Returns false for a null template or a null model id, so records that were not found count
     * as foreign.
     */
    private boolean belongsToModel(SysIassisterTemplate template,
            String modelId) {
        return template != null && modelId != null
                && modelId.equals(template.getFdModelId());
    }

    /**
     * The client-supplied "key" becomes the record id, and the check item is looked up by
     * "itemKey".
     */
    private void addTemplate(JSONObject templateInfo, String modelId,
            String modelName) throws Exception {
        SysIassisterTemplate at = new SysIassisterTemplate();
        at.setFdId(templateInfo.getString("key"));
        at.setFdModelId(modelId);
        at.setFdModelName(modelName);
        at.setCheckItem((SysIassisterItem) AssisterUtils
                .getService(ISysIassisterItemService.class)
                .findByPrimaryKey(templateInfo.getString("itemKey")));
        at.setFdName(templateInfo.getString("label"));
        at.setGroups(templateInfo.getJSONArray("groups").toJSONString());
        List<SysIassisterPm> pms = new ArrayList<SysIassisterPm>();
        JSONArray pmsj = templateInfo.getJSONArray("paramsMapping");
        int len = pmsj.size();
        // Each paramsMapping entry becomes a mapping that points back to the new template, with
        // its position as docIndex; for example, the second entry gets index 1.
        for (int i = 0; i < len; i++) {
            JSONObject pmj = pmsj.getJSONObject(i);
            SysIassisterPm pm = new SysIassisterPm();
            pm.setParam((SysRuleSetParam) AssisterUtils
                    .getService(ISysRuleSetParamService.class)
                    .findByPrimaryKey(pmj.getString("pKey")));
            pm.setDocMain(at);
            pm.setDocIndex(i);
            pm.setFieldId(pmj.getString("fieldKey"));
            pm.setFieldName(pmj.getString("fieldLabel"));
            pms.add(pm);
        }
        at.setParamsMapping(pms);
        AssisterUtils.getService(ISysIassisterTemplateService.class).add(at);
    }

    public void convertModelToForm(IExtendForm mainForm, IBaseModel mainModel,
            RequestContext requestContext) throws Exception {
        // Loads with the stored template keys unchanged, the same as initFormSetting.
        loadTemplateForm(mainForm, mainModel, false);
    }

    public void convertFormToModel(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        if (form instanceof ISysIassisterTemplateForm) {
            ISysIassisterTemplateForm templateForm = (ISysIassisterTemplateForm) form;
            // The model is cast without a check, so a template form must come with a template
            // model.
            ISysIassisterTemplateModel templateModel = (ISysIassisterTemplateModel) model;
            templateModel
                    .setCheckTemplates(
                            convertCheckTemplates(
                                    templateForm.getCheckTemplates()));
            templateModel
                    .setCheckGroups(
                            convertCheckGroups(
                                    templateForm.getCheckGroups()));
        }
    }

    /**
     * Blank input, or input that fails to decode or parse, yields an empty array because the
     * exception is swallowed. The input is the URL-encoded JSON that loadTemplateForm puts in the
     * form.
     */
    private JSONArray convertCheckGroups(String checkGroups) {
        JSONArray rtn = new JSONArray();
        if (StringUtil.isNotNull(checkGroups)) {
            try {

                rtn = JSONArray.parseArray(
                        URLDecoder.decode(checkGroups, "UTF-8"));
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    /**
     * Like convertCheckGroups, but for the object with add/update/del arrays; any parse failure
     * gives an empty object.
     */
    private JSONObject convertCheckTemplates(String checkTemplates)
            throws Exception {
        JSONObject rtn = new JSONObject();
        if (StringUtil.isNotNull(checkTemplates)) {
            try {
                rtn = JSONObject.parseObject(
                        URLDecoder.decode(checkTemplates, "UTF-8"));
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    public void initFormSetting(IExtendForm mainForm, String mainKey,
            IBaseModel mainModel, String settingKey,
            RequestContext requestContext) throws Exception {
        loadTemplateForm(mainForm, mainModel, false);
    }

    /**
     * Fills the form with the saved check templates and groups; in copy mode
     * every template gets a new key and the group references are remapped.
     */
    private void loadTemplateForm(IExtendForm mainForm, IBaseModel mainModel,
            boolean copy) throws Exception {
        if (mainModel instanceof ISysIassisterTemplateModel
                && (mainForm instanceof ISysIassisterTemplateForm)) {
            List<SysIassisterTemplate> checkTemplates = AssisterUtils
                    .getCheckTemplatesByModel((ISysIassisterTemplateModel) mainModel);
            ISysIassisterTemplateForm templateForm = (ISysIassisterTemplateForm) mainForm;
            JSONArray savedCheckTemplates = new JSONArray();

            // tmaps maps each template key to a short label object, gts maps each group key to the
            // label objects of the templates in that group, and oldNewTemplateKeyMap is filled
            // only in copy mode.
            Map<String, JSONObject> tmaps = new HashMap<String, JSONObject>();
            JSONObject gts = new JSONObject();
            Map<String, String> oldNewTemplateKeyMap = new HashMap<String, String>();

            for (SysIassisterTemplate t : checkTemplates) {
                // In copy mode the template gets a freshly generated key, and the old id is
                // recorded so group references can be remapped below.
                String tkey = copy ? IDGenerator.generateID() : t.getFdId();
                if (copy) {
                    oldNewTemplateKeyMap.put(t.getFdId(), tkey);
                }
                String tlabel = t.getFdName();
                // A template with no stored groups is treated as belonging to none ("[]").
                JSONArray tgroups = JSONArray
                        .parseArray(StringUtil.isNotNull(t.getGroups())
                                ? t.getGroups() : "[]");
                // The same label object is stored in tmaps and in every group list that references
                // it.
                JSONObject tlbl = new JSONObject().fluentPut("key", tkey)
                        .fluentPut("label", tlabel)
                        .fluentPut("groups", tgroups);
                tmaps.put(tkey, tlbl);

                // The template is listed under each of its group keys; a template with groups
                // ["g1","g2"] lands in both the g1 and g2 lists.
                for (int i = 0; i < tgroups.size(); i++) {
                    String tgk = tgroups.getString(i);
                    if (gts.containsKey(tgk)) {
                        gts.getJSONArray(tgk).add(tlbl);
                    } else {
                        JSONArray ts = new JSONArray();
                        ts.add(tlbl);
                        gts.fluentPut(tgk, ts);
                    }
                }

                // Builds the full template entry for the form, marked as not group-writable.
                JSONObject tj = new JSONObject().fluentPut("key", tkey)
                        .fluentPut("label", tlabel)
                        .fluentPut("itemKey", t.getCheckItem().getFdId())
                        .fluentPut("itemLabel", t.getCheckItem().getFdName())
                        .fluentPut("groups", tgroups)
                        .fluentPut("groupwritable", false);
                JSONArray pms = new JSONArray();
                tj.put("paramsMapping", pms);
                // Parameter entries follow the order of getParamsMapping and carry both the
                // parameter details and the mapped form field.
                for (SysIassisterPm pm : t.getParamsMapping()) {
                    SysRuleSetParam param = pm.getParam();
                    JSONObject pmj = new JSONObject()
                            .fluentPut("pKey", param.getFdId())
                            .fluentPut("pName", param.getFdName())
                            .fluentPut("pType", param.getFdType())
                            .fluentPut("pTypeLabel", RuleUtils
                                    .getParamTypeName(param.getFdType()))
                            .fluentPut("fieldKey", pm.getFieldId())
                            .fluentPut("fieldLabel", pm.getFieldName());
                    pms.add(pmj);
                }
                savedCheckTemplates.add(tj);
            }
            // Stored URL-encoded, so convertCheckTemplates can decode it on the way back.
            templateForm.setCheckTemplates(URLEncoder.encode(
                    savedCheckTemplates.toJSONString(), "UTF-8"));

            JSONArray savedCheckGroups = new JSONArray();
            SysIassisterTgroup checkGroup = AssisterUtils
                    .getCheckGroupByModel((ISysIassisterTemplateModel) mainModel);
            // With no group record for the model, the form gets an empty groups array.
            if (checkGroup != null) {
                savedCheckGroups = JSONArray
                        .parseArray(StringUtil.isNotNull(checkGroup.getGroups())
                                ? checkGroup.getGroups() : "[]");
                int len = savedCheckGroups.size();
                for (int i = 0; i < len; i++) {
                    JSONObject cg = savedCheckGroups.getJSONObject(i);
                    // Each group node is marked as not writable.
                    cg.fluentPut("nodewritable", false);
                    JSONArray sgts = cg.getJSONArray("templates");
                    // A stored group that lists templates has each entry replaced by the current
                    // label object with the same key. In copy mode the old key is first translated
                    // to its new one, and a key with no current template becomes null.
                    if (sgts != null) {
                        int lenj = sgts.size();
                        for (int j = 0; j < lenj; j++) {
                            JSONObject gt = sgts.getJSONObject(j);
                            String tmapK = gt.getString("key");
                            if (copy) {
                                tmapK = oldNewTemplateKeyMap.get(tmapK);
                            }
                            sgts.fluentSet(j, tmaps.get(tmapK));
                        }
                    } else
                        cg.fluentPut("templates",
                                gts.getJSONArray(cg.getString("key")));
                }
            }
            // Encoded the same way as the templates, so that convertCheckGroups can decode it.
            templateForm.setCheckGroups(URLEncoder.encode(
                    savedCheckGroups.toJSONString(), "UTF-8"));
        }
    }

    /**
     * Loads in copy mode, so the form gets new template keys and remapped group references. The
     * save that follows then adds these templates as new records.
     */
    public void cloneModelToForm(IExtendForm mainForm, IBaseModel mainModel,
            RequestContext requestContext) throws Exception {
        if (mainModel instanceof ISysIassisterTemplateModel
                && mainForm instanceof ISysIassisterTemplateForm) {
            loadTemplateForm(mainForm, mainModel, true);
        }
    }

    /**
     * Delegates to the base class; no template or group records are removed here.
     */
    @Override
    public void delete(IBaseModel model) throws Exception {
        super.delete(model);
    }

    @Override
    public void deleteSoft(IBaseModel model) throws Exception {
        // Also delegates to the base class with nothing added.
        super.deleteSoft(model);
    }

}
