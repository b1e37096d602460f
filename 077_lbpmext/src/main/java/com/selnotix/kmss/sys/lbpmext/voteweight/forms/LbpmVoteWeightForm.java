/*
 * Carries a vote weight record between web requests and the LbpmVoteWeight model: a voter, an
 * integer weight, audit display values and a list of scope sub-forms. Scope data also arrives
 * flattened into seven semicolon-separated strings, one entry per scope, which getScopeTempValues
 * regroups into one query-style fragment per scope. getToModelPropertyMap tells the common
 * conversion layer how voter and creator ids become organisation elements and how the scope
 * sub-forms become model scope entries.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LbpmVoteWeightForm extends ExtendForm {

    private Integer fdVoteWeight = null;

    private String fdVoterId = null;

    private String fdVoterName = null;

    private String fdCreatorId = null;

    private String fdCreatorName = null;

    private String fdCreateTime = null;

    private String docAlterorName = null;

    private String docAlterTime = null;

    /**
     * These seven strings hold one entry per scope, separated by semicolons, and are read position
     * by position in getScopeTempValues; they default to empty rather than null so split can be
     * called on them directly.
     */
    private String fdScopeFormVoteWeightCateIds = "";

    private String fdScopeFormVoteWeightCateNames = "";

    private String fdScopeFormVoteWeightCateShowtexts = "";

    private String fdScopeFormModelNames = "";

    private String fdScopeFormModuleNames = "";

    private String fdScopeFormTemplateIds = "";

    private String fdScopeFormTemplateNames = "";

    /**
     * Sub-forms for the scope entries, converted to the model's scope list when saving.
     */
    private List<LbpmVoteWeightScopeForm> lbpmVoteWeightScopeFormList = new ArrayList<LbpmVoteWeightScopeForm>();

    /**
     * Shared by all instances and built once on first use; volatile makes the finished map visible
     * to other threads.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    public List<LbpmVoteWeightScopeForm> getLbpmVoteWeightScopeFormList() {
        return lbpmVoteWeightScopeFormList;
    }

    public void setLbpmVoteWeightScopeFormList(
            List<LbpmVoteWeightScopeForm> lbpmVoteWeightScopeFormList) {
        this.lbpmVoteWeightScopeFormList = lbpmVoteWeightScopeFormList;
    }

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdVoteWeight = null;
        fdVoterId = null;
        fdVoterName = null;
        fdCreatorId = null;
        fdCreatorName = null;
        fdCreateTime = null;
        docAlterorName = null;
        docAlterTime = null;
        // Empties the existing list instead of replacing it, so the same list instance is kept
        // across resets.
        lbpmVoteWeightScopeFormList.clear();
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        return LbpmVoteWeight.class;
    }

    public Integer getFdVoteWeight() {
        return fdVoteWeight;
    }

    public void setFdVoteWeight(Integer fdVoteWeight) {
        this.fdVoteWeight = fdVoteWeight;
    }

    public String getFdVoterId() {
        return fdVoterId;
    }

    public void setFdVoterId(String fdVoterId) {
        this.fdVoterId = fdVoterId;
    }

    public String getFdVoterName() {
        return fdVoterName;
    }

    public void setFdVoterName(String fdVoterName) {
        this.fdVoterName = fdVoterName;
    }

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    public String getDocAlterorName() {
        return docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getFdScopeFormVoteWeightCateIds() {
        return fdScopeFormVoteWeightCateIds;
    }

    public void setFdScopeFormVoteWeightCateIds(
            String fdScopeFormVoteWeightCateIds) {
        this.fdScopeFormVoteWeightCateIds = fdScopeFormVoteWeightCateIds;
    }

    public String getFdScopeFormVoteWeightCateNames() {
        return fdScopeFormVoteWeightCateNames;
    }

    public void setFdScopeFormVoteWeightCateNames(
            String fdScopeFormVoteWeightCateNames) {
        this.fdScopeFormVoteWeightCateNames = fdScopeFormVoteWeightCateNames;
    }

    public String getFdScopeFormVoteWeightCateShowtexts() {
        return fdScopeFormVoteWeightCateShowtexts;
    }

    public void setFdScopeFormVoteWeightCateShowtexts(
            String fdScopeFormVoteWeightCateShowtexts) {
        this.fdScopeFormVoteWeightCateShowtexts = fdScopeFormVoteWeightCateShowtexts;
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

    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        // No lock guards this check, so concurrent first calls may each build a map; the maps are
        // identical and the last assignment wins. The map is filled completely in a local before
        // it is published, so readers never see it half-built.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            // Turns the submitted voter id into a SysOrgElement set on the model's fdVoter
            // property.
            map.put("fdVoterId",
                    new FormConvertor_IDToModel("fdVoter", SysOrgElement.class));

            map.put("fdCreatorId",
                    new FormConvertor_IDToModel("fdCreator",
                            SysOrgElement.class));

            // Converts the scope sub-form list into the model property lbpmVoteWeightScopeList.
            map.put("lbpmVoteWeightScopeFormList",
                    new FormConvertor_FormListToModelList(
                            "lbpmVoteWeightScopeList", "lbpmVoteWeight"));

            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }


	/**
	 * Regroups the flattened scope strings into one string with one segment per scope, joined by
	 * semicolons, each made of &key=value pairs for its non-empty fields. Category name, template
	 * name and show text go through StringUtil.escape; ids, model and module names are used as
	 * they are. Example: cateIds "c1;c2", templateIds ";t2", show texts "A;B" and the other lists
	 * ";" give "&categoryId=c1&showText=" plus escaped A, then ";", then
	 * "&categoryId=c2&templateId=t2&showText=" plus escaped B.
	 */
	public String getScopeTempValues() {

		String scopeTempValues = "";

		// 保留末尾空段，使各数组与范围条目一一对应
		String[] cateIdsList = fdScopeFormVoteWeightCateIds.split(";", -1);
		String[] cateNamesList = fdScopeFormVoteWeightCateNames.split(";", -1);
		String[] modelNamesList = fdScopeFormModelNames.split(";", -1);
		String[] moduleNamesList = fdScopeFormModuleNames.split(";", -1);
		String[] templateIdsList = fdScopeFormTemplateIds.split(";", -1);
		String[] templateNamesList = fdScopeFormTemplateNames.split(";", -1);
		// Without the -1 limit, trailing empty show texts are dropped, so the segment count is set
		// by the last non-empty show text; each other list must hold at least that many entries or
		// indexing it throws.
		String[] showTextsList = fdScopeFormVoteWeightCateShowtexts.split(";");

		// With no show text at all, the split still yields one empty element, so the result is a
		// single empty segment, that is, an empty string.
		String[] scopeItems = new String[showTextsList.length];

		for (int i = 0; i < showTextsList.length; i++) {

			// Starts empty so the appends below never produce the text null.
			scopeItems[i] = "";

			// 分类ID
			if (StringUtil.isNotNull(cateIdsList[i])) {
				scopeItems[i] += "&categoryId=" + cateIdsList[i];
			}

			// 分类名称
			if (StringUtil.isNotNull(cateNamesList[i])) {
				scopeItems[i] += "&categoryName="
						+ StringUtil.escape(cateNamesList[i]);
			}

			// 模型名称
			if (StringUtil.isNotNull(modelNamesList[i])) {
				scopeItems[i] += "&modelName=" + modelNamesList[i];
			}

			// 业务模块名称
			if (StringUtil.isNotNull(moduleNamesList[i])) {
				scopeItems[i] += "&moduleName=" + moduleNamesList[i];
			}

			// 模板ID
			if (StringUtil.isNotNull(templateIdsList[i])) {
				scopeItems[i] += "&templateId=" + templateIdsList[i];
			}

			// 模板名称
			if (StringUtil.isNotNull(templateNamesList[i])) {
				scopeItems[i] += "&templateName="
						+ StringUtil.escape(templateNamesList[i]);
			}

			// 适用范围
			if (StringUtil.isNotNull(showTextsList[i])) {
				scopeItems[i] += "&showText="
						+ StringUtil.escape(showTextsList[i]);
			}
		}

		for (int i = 0; i < scopeItems.length; i++) {
			scopeTempValues += scopeItems[i];
			// The separator goes between segments only, so two segments give "x;y" with no
			// trailing semicolon.
			if (!(i == scopeItems.length - 1)) {
				scopeTempValues += ";";
			}
		}

		return scopeTempValues;
	}



}
