/*
 * Backs a list view definition: it carries the view's settings as strings, maps them to
 * ModelingAppListview, and turns the JSON column lists in fdDisplay and fdCondition into readable
 * label text. getPropertyText drives the label path. It first fills propLangInfo from the
 * list-view service's form-template language data, then loads the dictionary property list and
 * parent labels once through ModelingAppListviewDictUtil, and finally joins the labels of the
 * named fields with semicolons. propLangInfo, allProperties and parentLabel are cached on the
 * instance until reset nulls them, and propLangInfo must be built before getLangLabel reads it.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 列表视图基础表单
 */
public class ModelingAppListviewBaseForm extends ExtendForm {

    private static final long serialVersionUID = 1L;

    /**
     * 条件类型
     */
    public final static int TYPE_CONDITION = 1;
    /**
     * 显示类型
     */
    public final static int TYPE_DISPLAY = 2;
    /**
     * 参数类型
     */
    public final static int TYPE_PARAM = 3;

    public final static int TYPE_ORDER = 4;

    private static final Logger logger = LoggerFactory.getLogger(ModelingAppListviewBaseForm.class);

    /**
     * Read only for the message-key lookup of plain properties in getPropertyText; getLangLabel
     * takes the user's locale from ResourceUtil instead.
     */
    private Locale locale = null;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }

    private String authSearchReaderIds;

    public String getAuthSearchReaderIds() {
        return this.authSearchReaderIds;
    }

    public void setAuthSearchReaderIds(String authSearchReaderIds) {
        this.authSearchReaderIds = authSearchReaderIds;
    }

    private String authSearchReaderNames;

    public String getAuthSearchReaderNames() {
        return this.authSearchReaderNames;
    }

    public void setAuthSearchReaderNames(String authSearchReaderNames) {
        this.authSearchReaderNames = authSearchReaderNames;
    }

    private String fdName = null;
    private String fdDisplayCssSet;

    public String getFdName() {
        return this.fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdDisplayCssSet() {
        return fdDisplayCssSet;
    }

    public void setFdDisplayCssSet(String fdDisplayCssSet) {
        this.fdDisplayCssSet = fdDisplayCssSet;
    }

    private String fdDisplay = null;

    public String getFdDisplay() {
        return this.fdDisplay;
    }

    public void setFdDisplay(String fdDisplay) {
        this.fdDisplay = fdDisplay;
    }

    /**
     * Semicolon-joined labels of the fields listed in the fdDisplay JSON; returns "" when
     * StringUtil.isNull accepts fdDisplay.
     */
    public String getFdDisplayText() {
        return getPropertyText(this.fdDisplay);
    }

    private String fdCondition = null;

    public String getFdCondition() {
        return this.fdCondition;
    }

    public void setFdCondition(String fdCondition) {
        this.fdCondition = fdCondition;
    }

    /**
     * Same label text as getFdDisplayText, but built from the fdCondition JSON.
     */
    public String getFdConditionText() {
        return getPropertyText(this.fdCondition);
    }

    private String fdModelName = null;
    private String fdModelShowName;
    private String docCreateTime;
    private String docCreatorName;
    private String fdOrderBy;
    private String fdWhereBlock;
    private String fdWhereType;
    private String fdInWhereType;
    private String fdPageSetting;
    private String fdModelId;
    private String fdTemplateName;
    private String fdTemplateFullName;
    private String fdViewFlag;
    private String fdAuthEnabled;
    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelShowName() {
        return fdModelShowName;
    }

    public void setFdModelShowName(String fdModelShowName) {
        this.fdModelShowName = fdModelShowName;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdOrderBy() {
        return fdOrderBy;
    }

    public void setFdOrderBy(String fdOrderBy) {
        this.fdOrderBy = fdOrderBy;
    }

    public String getFdWhereBlock() {
        return fdWhereBlock;
    }

    public void setFdWhereBlock(String fdWhereBlock) {
        this.fdWhereBlock = fdWhereBlock;
    }

    public String getFdWhereType() {
        return fdWhereType;
    }

    public void setFdWhereType(String fdWhereType) {
        this.fdWhereType = fdWhereType;
    }

    public String getFdInWhereType() {
        return fdInWhereType;
    }

    public void setFdInWhereType(String fdInWhereType) {
        this.fdInWhereType = fdInWhereType;
    }

    public String getFdPageSetting() {
        return fdPageSetting;
    }

    public void setFdPageSetting(String fdPageSetting) {
        this.fdPageSetting = fdPageSetting;
    }

    public String getFdTemplateFullName() {
        return fdTemplateFullName;
    }

    public void setFdTemplateFullName(String fdTemplateFullName) {
        this.fdTemplateFullName = fdTemplateFullName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdTemplateName() {
        return fdTemplateName;
    }

    public void setFdTemplateName(String fdTemplateName) {
        this.fdTemplateName = fdTemplateName;
    }

    public String getFdViewFlag() {
        return fdViewFlag;
    }

    public void setFdViewFlag(String fdViewFlag) {
        this.fdViewFlag = fdViewFlag;
    }

    public String getFdAuthEnabled() {
        return fdAuthEnabled;
    }

    public void setFdAuthEnabled(String fdAuthEnabled) {
        this.fdAuthEnabled = fdAuthEnabled;
    }

    protected Boolean fdEnableFlow = Boolean.FALSE;

    public Boolean getFdEnableFlow() {
        // A null field is reported as false, so callers never get a null Boolean back, even after
        // setFdEnableFlow(null).
        if (fdEnableFlow == null) {
            return false;
        }
        return fdEnableFlow;
    }

    public void setFdEnableFlow(Boolean fdEnableFlow) {
        this.fdEnableFlow = fdEnableFlow;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Also clears the cached allProperties, parentLabel and propLangInfo, so the next label
        // lookup rebuilds them from the new request's data.
        this.fdName = null;
        this.fdModelName = null;
        this.docCreateTime = null;
        this.docCreatorName = null;

        this.locale = null;
        this.fdOrderBy = null;
        this.fdModelId = null;
        this.fdTemplateName = null;
        this.parentLabel = null;
        this.allProperties = null;
        this.propLangInfo = null;

        // fdViewFlag and fdAuthEnabled go back to "true" rather than null. fdModelShowName,
        // fdInWhereType, fdTemplateFullName and fdEnableFlow are not cleared and keep their
        // values.
        this.fdViewFlag = "true";
        this.fdDisplay = null;
        this.fdCondition = null;
        this.fdWhereBlock = null;
        this.fdWhereType = null;
        this.fdAuthEnabled = "true";
        this.authSearchReaderIds = null;
        this.authSearchReaderNames = null;
        this.fdPageSetting = null;
        this.fdDisplayCssSet = null;
        super.reset(mapping, request);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class<ModelingAppListview> getModelClass() {
        return ModelingAppListview.class;
    }

    /**
     * Expects a JSON array of objects. Each object with a field key contributes that name cut at
     * the first dot, so "fd_a.fd_b" becomes "fd_a". A name with no label that is not one of the
     * two workflow log names is skipped: for [{"field":"x"},{"field":"y"}] with only y known, the
     * result is just y's label.
     */
    private String getPropertyText(String arrJSON) {
        if (StringUtil.isNull(arrJSON)) {
            return "";
        }
        // Must run before the label loop, because getLangLabel reads propLangInfo and needs it
        // already set.
        this.buildFormTemplateLangInfo();
        List<String> propertyNameList = new ArrayList<String>();
        JSONArray arr = JSONArray.fromObject(arrJSON);
        if (arr != null) {
            for (Object object : arr) {
                // Every element is cast to an object; elements with no field key add nothing.
                JSONObject json = (JSONObject) object;
                if (json.containsKey("field")) {
                    String filed = json.getString("field");
                    if (filed.contains(".")) {
                        filed = filed.substring(0, filed.indexOf("."));
                    }
                    propertyNameList.add(filed);
                }
            }
        }
        // Each dictionary property gets one labelText entry keyed by its name, and three kinds of
        // property are handled differently.
        List<?> properties = this.getAllProperties();
        Map<String, String> labelText = new HashMap<String, String>();
        for (int i = 0; i < properties.size(); i++) {
            SysDictCommonProperty property = (SysDictCommonProperty) properties
                    .get(i);
            // Each child of a sub-table is labelled as its parentLabel prefix, a dot, then its own
            // label. For example, prefix "Items" and label "Qty" give "Items.Qty", and a missing
            // prefix gives ".Qty".
            if (property instanceof SysDictExtendSubTableProperty) {
                SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
                SysDictExtendModel subDictModel = subProperty
                        .getElementDictExtendModel();
                List<?> subProperties = subDictModel.getPropertyList();
                for (int si = 0; si < subProperties.size(); si++) {
                    SysDictCommonProperty p = (SysDictCommonProperty) subProperties
                            .get(si);
                    String pre = parentLabel.get(p.getName());
                    if (pre == null) {
                        pre = "";
                    }
                    labelText.put(p.getName(), pre + "."
                            + ((SysDictExtendProperty) p).getLabel());
                }
            } else if (property instanceof SysDictExtendProperty) {
                SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
                // A multilingual label from the form template wins, and the dictionary label is
                // used when none exists for the user's language or for "default".
                String label = this.getLangLabel(extendProperty.getName());
                if (StringUtil.isNull(label)) {
                    label = extendProperty.getLabel();
                }
                labelText.put(extendProperty.getName(), label);
            } else {
                // Other properties resolve their message key in this form's locale, which reset
                // sets to null.
                labelText.put(property.getName(),
                        ResourceUtil.getString(property.getMessageKey(), this.locale));
            }
        }
        StringBuilder rtnStr = new StringBuilder();
        // Output follows the order of the JSON entries, and a field listed twice appears twice,
        // because propertyNameList is a list rather than a set.
        for (String pName : propertyNameList) {
            if (labelText.containsKey(pName)) {
                rtnStr.append(";").append(labelText.get(pName));
            }else if("LbpmExpecterLog_fdHandler".equals(pName)) {
                rtnStr.append(";").append("当前处理人");
            }else if("LbpmExpecterLog_fdNode".equals(pName)) {
                rtnStr.append(";").append("当前环节");
            }
        }
        if (rtnStr.length() == 0) {
            return "";
        }
        // Every piece starts with ";", so substring(1) drops the leading one: ";A;B" becomes
        // "A;B".
        return rtnStr.substring(1);
    }

    private Map<String, String> parentLabel;
    private List<SysDictCommonProperty> allProperties;

    /**
     * Loads the property list and the parent labels together on first call. parentLabel is filled
     * only here, which is why getPropertyText calls this before reading parentLabel.
     */
    private List<SysDictCommonProperty> getAllProperties() {
        if (allProperties == null) {
            allProperties = ModelingAppListviewDictUtil
                    .getDictPropertyList(this, "");
            parentLabel = ModelingAppListviewDictUtil
                    .getParentLabel(allProperties);
        }
        return allProperties;
    }

    /**
     * One map per form instance rather than a static one; reset does not clear it, so it lives as
     * long as the form.
     */
    FormToModelPropertyMap formToModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Adds four id rules on top of the superclass entries. Reader ids become a SysOrgElement
        // list, and the model, view and operation ids become references; each target property is
        // named without the Id or Ids suffix.
        if (formToModelPropertyMap == null) {
            formToModelPropertyMap = new FormToModelPropertyMap();
            formToModelPropertyMap.putAll(super.getToModelPropertyMap());
            formToModelPropertyMap.put("authSearchReaderIds",
                    new FormConvertor_IDsToModelList("authSearchReaders",
                            SysOrgElement.class));
            formToModelPropertyMap.put("fdModelId",
                    new FormConvertor_IDToModel("fdModel",
                            ModelingAppModel.class));
            formToModelPropertyMap.put("fdViewId",
                    new FormConvertor_IDToModel("fdView",
                            ModelingAppView.class));
            formToModelPropertyMap.put("listOperationIds",
                    new FormConvertor_IDsToModelList("listOperation",
                            SysModelingOperation.class));

        }
        return formToModelPropertyMap;
    }

    /**
     * Splits a semicolon-separated list into the set, so "a;b;a" adds a and b once; null or blank
     * input adds nothing.
     */
    private void mergeAttribute(Set<String> propertyNameList,
                                String propertyName) {
        if (StringUtil.isNotNull(propertyName)) {
            String[] arr = propertyName.split(";");
            for (String prop : arr) {
                propertyNameList.add(prop);
            }
        }
    }

    /**
     * Adds each element's field value whole, dot included, unlike getPropertyText, which cuts at
     * the first dot; the language lookup therefore matches c_id against the full text.
     */
    private void mergeJSONAttribute(Set<String> propertyNameList,
                                    String propertyName) {
        if (StringUtil.isNotNull(propertyName)) {
            JSONArray arr = JSONArray.fromObject(propertyName);
            if ((arr != null) && !arr.isEmpty()) {
                for (Object obj : arr) {
                    JSONObject json = (JSONObject) obj;
                    propertyNameList.add(json.getString("field"));
                }
            }
        }
    }

    /**
     * Maps a field name to its label object, whose keys are language tags such as "zh-CN" and
     * possibly "default".
     */
    private JSONObject propLangInfo;

    /**
     * 构建表单字段的多语言信息
     */
    private void buildFormTemplateLangInfo() {
        // Built once and kept until reset. Later calls reuse the result even if fdCondition,
        // fdDisplay or fdOrderBy change afterwards.
        if (propLangInfo == null) {
            // A set, so a field named in more than one of the three JSON lists is looked up only
            // once.
            Set<String> propertyNameList = new HashSet<String>();
            this.mergeJSONAttribute(propertyNameList, this.fdCondition);
            this.mergeJSONAttribute(propertyNameList, this.fdDisplay);
            this.mergeJSONAttribute(propertyNameList, this.fdOrderBy);
            // Set before the service call, so a failure still leaves an empty object, and the
            // lookup is not retried until reset.
            this.propLangInfo = new JSONObject();
            try {
                JSONArray langInfo = ((IModelingAppListviewService) SpringBeanUtil
                        .getBean("modelingAppListviewService"))
                        .getFormTemplateLangInfo(fdId);
                if ((langInfo != null) && (langInfo.size() > 0)) {
                    for (String name : propertyNameList) {
                        // 从langInfo中找到name属性的语言信息
                        for (int i = 0; i < langInfo.size(); i++) {
                            JSONObject obj = langInfo.getJSONObject(i);
                            // The first entry whose c_id equals the name decides. A missing
                            // c_option stops the search, content is preferred over label, and
                            // either way the scan for that name ends there.
                            if (obj.containsKey("c_id") && obj.getString("c_id").equals(name)) {

                                JSONObject option = obj.getJSONObject("c_option");
                                if(option == null){
                                    break;
                                }
                                JSONObject label = null;
                                if(option.containsKey("content")){
                                    label = option.getJSONObject("content");
                                }else if(option.containsKey("label")){
                                    label = option.getJSONObject("label");
                                }
                                if(label != null){
                                    this.propLangInfo.put(name, label);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The failure is logged and swallowed, so getPropertyText falls back to dictionary
                // labels.
                logger.warn("构建表单字段多语言失败：", e);
            }
        }
    }

    /**
     * Builds a tag from the user's locale, looks it up, and falls back to "default"; returns null
     * when the name has no entry. For example, zh_CN gives "zh-CN", while a locale with no country
     * such as "en" ends as "en-".
     */
    private String getLangLabel(String name) {
        String label = null;
        // Needs propLangInfo to be non-null, which getPropertyText ensures by calling
        // buildFormTemplateLangInfo first.
        if (this.propLangInfo.containsKey(name)) {
            JSONObject langLabel = this.propLangInfo.getJSONObject(name);
            if (langLabel != null) {
                Locale locale = ResourceUtil.getLocaleByUser();
                String lang = locale.getLanguage();
                if (!lang.contains("-")) {
                    lang = locale.toString().replace("_", "-");
                }
                if (!lang.contains("-")) {
                    lang = locale.getLanguage() + "-" + locale.getCountry();
                }
                if (langLabel.containsKey(lang)) {
                    label = langLabel.getString(lang);
                }
                if (StringUtil.isNull(label) && langLabel.containsKey("default")) {
                    label = langLabel.getString("default");
                }
            }
        }
        return label;
    }
}
