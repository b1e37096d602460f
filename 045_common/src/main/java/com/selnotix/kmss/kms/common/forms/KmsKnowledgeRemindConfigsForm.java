/*
 * Form bean wrapping a list of single reminder-configuration forms so several configurations
 * travel in one request; it maps to the same KmsKnowledgeRemindConfig model as each entry.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindConfig;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 知识提醒配置
 * 
 */
public class KmsKnowledgeRemindConfigsForm extends ExtendForm {
	private static final long serialVersionUID = 1L;
	
	protected List<KmsKnowledgeRemindConfigForm> knowledgeRemindConfigForms = 
			new AutoArrayList(KmsKnowledgeRemindConfigForm.class);

	public List<KmsKnowledgeRemindConfigForm> getKnowledgeRemindConfigForms() {
		return knowledgeRemindConfigForms;
	}

	public void setKnowledgeRemindConfigForms(
			List<KmsKnowledgeRemindConfigForm> knowledgeRemindConfigForms) {
		this.knowledgeRemindConfigForms = knowledgeRemindConfigForms;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		
		// Empties the current list in place rather than replacing it, so a list installed through
		// the setter is cleared too.
		this.knowledgeRemindConfigForms.clear();
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsKnowledgeRemindConfig.class;
	}
}
