/*
 * Holds the request fields for one view tab and maps them onto the ModelingAppViewtab model,
 * converting five ID fields into linked view, list view, mobile list view, model and application
 * objects. The PC list view ID, the mobile list view ID and fdCollectionViewId fall back on one
 * another through getters and setters that overwrite the fields they read. Because of this, the
 * stored values depend on the order in which setters and getters run. Several getters fill in
 * defaults ("1" for the open and show flags) or return escaped copies (the config and the include
 * parameters).
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;

public class ModelingAppViewtabForm extends ExtendForm {

    private static FormToModelPropertyMap toModelPropertyMap;

    private String fdName;
    private String fdOrder;
    private String fdMainId;
    private String fdMainName;
    private String fdType;
    /**
     * Stored raw; getFdConfig returns it with each backslash-quote pair escaped once more.
     */
    private String fdConfig;
    private String fdShowType;
    private String fdListviewId;
    private String fdListviewName;
    private String fdMobileListViewId;
    private String fdMobileListViewName;
    private String fdApplicationId;
    private String fdApplicationName;
    private String fdModelId;
    private String fdModelName;
    private String fdRelationSubField;
    private String fdRelationMainField;
    private String fdListviewIncParams;
    private String fdLinkParams;
    private String fdIncParamsSubTableId;
    private String fdIsOpen;
    private String fdIsShow;
    private String fdTabType;
    private String fdMobileTabId;
    private String fdIsNewPc;
    /**
     * Shared fallback between fdListviewId and fdMobileListViewId. When a value is present, the
     * getter replaces it with whichever of those two is set.
     */
    private String fdCollectionViewId;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        fdName = null;
        fdOrder = null;
        fdMainId = null;
        fdMainName = null;
        fdType = null;
        fdConfig = null;
        fdShowType = null;
        fdListviewId = null;
        fdListviewName = null;
        fdMobileListViewId = null;
        fdMobileListViewName = null;
        fdApplicationId = null;
        fdApplicationName = null;
        fdModelId = null;
        fdModelName = null;
        fdRelationSubField = null;
        fdRelationMainField = null;
        fdListviewIncParams = null;
        fdIncParamsSubTableId = null;
        fdIsOpen = null;
        fdIsShow = null;
        fdTabType = null;
        fdMobileTabId = null;
        fdIsNewPc = null;
        fdCollectionViewId = null;
        super.reset(mapping, request);
    }

    public String getFdIsNewPc() {
        return fdIsNewPc;
    }

    public void setFdIsNewPc(String fdIsNewPc) {
        this.fdIsNewPc = fdIsNewPc;
    }

    public String getFdMobileTabId() {
        return fdMobileTabId;
    }

    public void setFdMobileTabId(String fdMobileTabId) {
        this.fdMobileTabId = fdMobileTabId;
    }

    public String getFdIsOpen() {
        // Only null is replaced; an empty string is returned as it is. The default "1" is written
        // back into the field, so the next read sees it as stored.
        if (fdIsOpen == null) {
            fdIsOpen = "1";
        }
        return fdIsOpen;
    }

    public void setFdIsOpen(String fdIsOpen) {
        this.fdIsOpen = fdIsOpen;
    }

    public String getFdIsShow() {
        if (fdIsShow == null) {
            fdIsShow = "1";
        }
        return fdIsShow;
    }

    public void setFdIsShow(String fdIsShow) {
        this.fdIsShow = fdIsShow;
    }

    public String getFdTabType() {
        return fdTabType;
    }

    public void setFdTabType(String fdTabType) {
        // A null tab type is stored as "0", while an empty string is kept. The getter adds no
        // default of its own.
        if (fdTabType == null) {
            fdTabType = "0";
        }
        this.fdTabType = fdTabType;
    }

    @Override
    public Class<ModelingAppViewtab> getModelClass() {
        return ModelingAppViewtab.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once into the static field and shared by all instances. The parent's entries are
        // copied first, then the five ID-to-model conversions are added on top.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdMainId", new FormConvertor_IDToModel("fdMain", ModelingAppView.class));
            toModelPropertyMap.put("fdListviewId", new FormConvertor_IDToModel("fdListview", ModelingAppListview.class));
            toModelPropertyMap.put("fdMobileListViewId", new FormConvertor_IDToModel("fdMobileListView", ModelingAppMobileListView.class));
            toModelPropertyMap.put("fdModelId", new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
            toModelPropertyMap.put("fdApplicationId", new FormConvertor_IDToModel("fdApplication", ModelingApplication.class));
        }
        return toModelPropertyMap;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getFdMainId() {
        return fdMainId;
    }

    public void setFdMainId(String fdMainId) {
        this.fdMainId = fdMainId;
    }

    public String getFdMainName() {
        return fdMainName;
    }

    public void setFdMainName(String fdMainName) {
        this.fdMainName = fdMainName;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdMobileListViewId() {
        // An empty mobile ID is filled from getFdCollectionViewId, which prefers fdListviewId. For
        // example, with only fdListviewId set to l1, this returns l1 and stores l1 as the mobile
        // ID too.
        if (StringUtil.isNull(fdMobileListViewId)) {
            fdMobileListViewId = this.getFdCollectionViewId();
        }
        return fdMobileListViewId;
    }

    public void setFdMobileListViewId(String fdMobileListViewId) {
        // An empty argument takes the current collection value. With fdListviewId set to l1, for
        // instance, the mobile ID becomes l1 rather than staying empty.
        if (StringUtil.isNull(fdMobileListViewId)) {
            fdMobileListViewId = this.getFdCollectionViewId();
        }
        this.fdMobileListViewId = fdMobileListViewId;
    }

    public String getFdMobileListViewName() {
        return fdMobileListViewName;
    }

    public void setFdMobileListViewName(String fdMobileListViewName) {
        this.fdMobileListViewName = fdMobileListViewName;
    }

    public String getFdCollectionViewId() {
        // Precedence is fdListviewId, then fdMobileListViewId, then the value already stored. With
        // both IDs empty, a previously set collection ID is kept. With the list ID l1 and the
        // mobile ID m1, the result is l1.
        if (StringUtil.isNotNull(fdListviewId)) {
            fdCollectionViewId = fdListviewId;
        } else if (StringUtil.isNotNull(fdMobileListViewId)) {
            fdCollectionViewId = fdMobileListViewId;
        }
        return fdCollectionViewId;
    }

    public void setFdCollectionViewId(String fdCollectionViewId) {
        // An empty argument is replaced by the PC list ID, or else the mobile ID. If both are
        // empty, the empty argument is stored as given.
        if (StringUtil.isNull(fdCollectionViewId)) {
            if (StringUtil.isNotNull(fdListviewId)) {
                fdCollectionViewId = fdListviewId;
            } else if (StringUtil.isNotNull(fdMobileListViewId)) {
                fdCollectionViewId = fdMobileListViewId;
            }
        }
        this.fdCollectionViewId = fdCollectionViewId;
    }

    public String getFdListviewId() {
        // An empty PC list ID is filled from getFdCollectionViewId. For example, with only the
        // mobile ID m1 set, the collection ID becomes m1 and so does this field.
        if (StringUtil.isNull(fdListviewId)) {
            fdListviewId = this.getFdCollectionViewId();
        }
        return fdListviewId;
    }

    public void setFdListviewId(String fdListviewId) {
        // An empty argument takes the current collection value. If the mobile ID was set earlier,
        // it is copied here, so the order in which setters run decides the outcome.
        if (StringUtil.isNull(fdListviewId)) {
            fdListviewId = this.getFdCollectionViewId();
        }
        this.fdListviewId = fdListviewId;
    }

    public String getFdListviewName() {
        return fdListviewName;
    }

    public void setFdListviewName(String fdListviewName) {
        this.fdListviewName = fdListviewName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdRelationSubField() {
        return fdRelationSubField;
    }

    public void setFdRelationSubField(String fdRelationSubField) {
        this.fdRelationSubField = fdRelationSubField;
    }

    public String getFdRelationMainField() {
        return fdRelationMainField;
    }

    public void setFdRelationMainField(String fdRelationMainField) {
        this.fdRelationMainField = fdRelationMainField;
    }

    public String getFdListviewIncParams() {
        if (fdListviewIncParams != null) {
            // Returns the field HTML-escaped, e.g. a<b as a&lt;b, and keeps the field as it is, so
            // each call gives the same text.
            return StringEscapeUtils.escapeHtml4(fdListviewIncParams);
        }
        return fdListviewIncParams;
    }

    public void setFdListviewIncParams(String fdListviewIncParams) {
        this.fdListviewIncParams = fdListviewIncParams;
    }

    public String getFdApplicationId() {
        return fdApplicationId;
    }

    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdApplicationName() {
        return fdApplicationName;
    }

    public void setFdApplicationName(String fdApplicationName) {
        this.fdApplicationName = fdApplicationName;
    }

    public String getFdIncParamsSubTableId() {
        return fdIncParamsSubTableId;
    }

    public void setFdIncParamsSubTableId(String fdIncParamsSubTableId) {
        this.fdIncParamsSubTableId = fdIncParamsSubTableId;
    }

    public String getFdLinkParams() {
        return fdLinkParams;
    }

    public void setFdLinkParams(String fdLinkParams) {
        this.fdLinkParams = fdLinkParams;
    }


    public String getFdConfig() {
        String config = null;
        if (StringUtil.isNotNull(fdConfig)) {
            // Same rewrite as the judge config: each backslash before a quote is doubled, so a\"b
            // is returned as a\\"b. Null or empty config gives null.
            config = fdConfig.replaceAll("\\\\\"", "\\\\\\\\\"");
        }
        return config;
    }

    public void setFdConfig(String fdConfig) {
        this.fdConfig = fdConfig;
    }

    public String getFdShowType() {
        return fdShowType;
    }

    public void setFdShowType(String fdShowType) {
        this.fdShowType = fdShowType;
    }
}
