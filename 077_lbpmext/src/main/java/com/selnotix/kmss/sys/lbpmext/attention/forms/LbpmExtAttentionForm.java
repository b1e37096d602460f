/*
 * Web form for an attention record: it holds the watched person, the creator data and a list of
 * scope sub-forms, and tells the framework how to map these onto the LbpmExtAttention model.
 * getToModelPropertyMap builds that mapping once and shares it across all instances. Besides the
 * sub-form list, seven semicolon-delimited strings carry scope attributes position by position.
 * getScopeTempValues zips them into one query-style parameter string per scope and joins the
 * scopes with semicolons.
 */
package com.selnotix.kmss.sys.lbpmext.attention.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttention;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LbpmExtAttentionForm extends ExtendForm {
    /**
     * Shared by every form instance and built lazily in getToModelPropertyMap; volatile, so a
     * thread that reads a non-null map also sees it fully populated.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    private String fdPersonId;
    private String fdPersonName;
    private String docCreatorId;
    private String docCreatorName;
    private String docCreateTime;
	/**
	 * Cleared in place by reset rather than replaced; its content maps to the model's
	 * lbpmExtAttentionScopeList.
	 */
	private List<LbpmExtAttentionScopeForm> lbpmExtAttentionScopeFormList = new AutoArrayList(LbpmExtAttentionScopeForm.class);

    /**
     * 关注范围表单临时字段
     * 用于解析以及生成范围时使用
     * 各字段间使用“;”隔开
     * 若某条范围未选择某属性，该位置留空，请保证各字段位置一致
     */

    private String fdScopeFormAttentionCateIds = "";
    private String fdScopeFormAttentionCateNames = "";
    /**
     * Unlike the other temp strings, this one decides how many scopes getScopeTempValues produces.
     */
    private String fdScopeFormAttentionCateShowtexts= "";
    private String fdScopeFormModelNames = "";
    private String fdScopeFormModuleNames = "";
    private String fdScopeFormTemplateIds = "";
    private String fdScopeFormTemplateNames = "";

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears the scalar fields and the scope list before the framework repopulates the form;
        // the seven fdScopeForm strings are not touched here and keep their current values.
        docCreateTime = null;
        fdPersonId = null;
        fdPersonName = null;
        docCreatorId = null;
        docCreatorName = null;
		lbpmExtAttentionScopeFormList.clear();
        super.reset(mapping, request);
    }
	
    @Override
    public Class<LbpmExtAttention> getModelClass() {
        return LbpmExtAttention.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Check-then-build without a lock: concurrent first calls may each build a map, and the
        // last assignment wins; every built map has the same content.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            // Starts from the parent's mappings, so the entries below add to them or replace them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // The person id is converted to a SysOrgPerson and set on the model's fdPerson
            // property.
            toModelPropertyMap.put("fdPersonId",new FormConvertor_IDToModel("fdPerson",SysOrgPerson.class));
            toModelPropertyMap.put("lbpmExtAttentionScopeFormList", new FormConvertor_FormListToModelList("lbpmExtAttentionScopeList", "lbpmExtAttention"));
            // Assigned only after every entry is put, so no thread can read a half-filled map
            // through the static field.
            LbpmExtAttentionForm.toModelPropertyMap = toModelPropertyMap;
        }
        // Outside the if block this name refers to the static field again, not to the local map of
        // the same name.
        return toModelPropertyMap;
    }

	public List<LbpmExtAttentionScopeForm> getLbpmExtAttentionScopeFormList() {
		return lbpmExtAttentionScopeFormList;
	}
	public void setLbpmExtAttentionScopeFormList(
			List<LbpmExtAttentionScopeForm> lbpmExtAttentionScopeFormList) {
		this.lbpmExtAttentionScopeFormList = lbpmExtAttentionScopeFormList;
	}

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdPersonId() {
        return fdPersonId;
    }

    public void setFdPersonId(String fdPersonId) {
        this.fdPersonId = fdPersonId;
    }

    public String getFdPersonName() {
        return fdPersonName;
    }

    public void setFdPersonName(String fdPersonName) {
        this.fdPersonName = fdPersonName;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdScopeFormAttentionCateIds() {
        return fdScopeFormAttentionCateIds;
    }

    public void setFdScopeFormAttentionCateIds(String fdScopeFormAttentionCateIds) {
        this.fdScopeFormAttentionCateIds = fdScopeFormAttentionCateIds;
    }

    public String getFdScopeFormAttentionCateNames() {
        return fdScopeFormAttentionCateNames;
    }

    public void setFdScopeFormAttentionCateNames(String fdScopeFormAttentionCateNames) {
        this.fdScopeFormAttentionCateNames = fdScopeFormAttentionCateNames;
    }

    public String getFdScopeFormAttentionCateShowtexts() {
        return fdScopeFormAttentionCateShowtexts;
    }

    public void setFdScopeFormAttentionCateShowtexts(String fdScopeFormAttentionCateShowtexts) {
        this.fdScopeFormAttentionCateShowtexts = fdScopeFormAttentionCateShowtexts;
    }

    public String getFdScopeFormModelNames() {
        return fdScopeFormModelNames;
    }

    public void setFdScopeFormModelNames(String fdScopeFormModelNames) {
        this.fdScopeFormModelNames = fdScopeFormModelNames;
    }

    public String getFdScopeFormModuleNames() {
        return fdScopeFormModuleNames;
    }

    public void setFdScopeFormModuleNames(String fdScopeFormModuleNames) {
        this.fdScopeFormModuleNames = fdScopeFormModuleNames;
    }

    public String getFdScopeFormTemplateIds() {
        return fdScopeFormTemplateIds;
    }

    public void setFdScopeFormTemplateIds(String fdScopeFormTemplateIds) {
        this.fdScopeFormTemplateIds = fdScopeFormTemplateIds;
    }

    public String getFdScopeFormTemplateNames() {
        return fdScopeFormTemplateNames;
    }

    public void setFdScopeFormTemplateNames(String fdScopeFormTemplateNames) {
        this.fdScopeFormTemplateNames = fdScopeFormTemplateNames;
    }

    /**
     * 将各范围临时字段拼接为参数串，每条范围之间用“;”隔开
     */
	public String getScopeTempValues(){
		String scopeTempValues = "";
		// The limit of -1 keeps empty positions, trailing ones included, as empty entries, so
		// positions stay aligned across the fields.
		String [] cateIdsList = fdScopeFormAttentionCateIds.split(";", -1);
		String [] cateNamesList = fdScopeFormAttentionCateNames.split(";", -1);
		String [] modelNamesList = fdScopeFormModelNames.split(";", -1);
		String [] moduleNamesList = fdScopeFormModuleNames.split(";", -1);
		String [] templateIdsList = fdScopeFormTemplateIds.split(";", -1);
		String [] templateNamesList = fdScopeFormTemplateNames.split(";", -1);
		// With no limit, trailing empty entries are dropped. This length alone sets how many
		// scopes are built, and every other list is read at the same indices, so each must have at
		// least that many entries or the loop throws ArrayIndexOutOfBoundsException.
		String [] showTextsList = fdScopeFormAttentionCateShowtexts.split(";");
		String [] sTemp = new String[showTextsList.length];

		// An empty show-text string still splits into one empty entry, so one scope is built from
		// position 0 of each list.
		for(int i=0;i<showTextsList.length;i++){
			sTemp[i] = "";
			// Each attribute is appended as &key=value only when StringUtil.isNotNull accepts it;
			// names and show texts pass through StringUtil.escape, while ids and model or module
			// names go in as given.
			if(StringUtil.isNotNull(cateIdsList[i])){
				sTemp[i] += "&categoryId="+cateIdsList[i];
			}
			if(StringUtil.isNotNull(cateNamesList[i])){
				sTemp[i] += "&categoryName="+StringUtil.escape(cateNamesList[i]);
			}
			if(StringUtil.isNotNull(modelNamesList[i])){
				sTemp[i] += "&modelName="+modelNamesList[i];
			}
			if(StringUtil.isNotNull(moduleNamesList[i])){
				sTemp[i] += "&moduleName="+moduleNamesList[i];
			}
			if(StringUtil.isNotNull(templateIdsList[i])){
				sTemp[i] += "&templateId="+templateIdsList[i];
			}
			if(StringUtil.isNotNull(templateNamesList[i])){
				sTemp[i] += "&templateName="+StringUtil.escape(templateNamesList[i]);
			}
			if(StringUtil.isNotNull(showTextsList[i])){
				sTemp[i] += "&showText="+StringUtil.escape(showTextsList[i]);
			}
		}

		// Joins the per-scope strings with ';' between them and none after the last. Example: cate
		// ids 'c1;', template ids ';t2', show texts 'A;B' and the other fields ';' give
		// '&categoryId=c1&showText=' plus escaped A, then ';&templateId=t2&showText=' plus escaped
		// B.
		for(int i=0;i<sTemp.length;i++){
			scopeTempValues+=sTemp[i];
			if(i!=sTemp.length-1){
				scopeTempValues+=";";
			}
		}
		return scopeTempValues;
	}
	
}
