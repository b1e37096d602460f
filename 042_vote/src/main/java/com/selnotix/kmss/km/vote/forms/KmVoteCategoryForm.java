/*
 * Binds the vote category screens to the KmVoteCategory model; all fields and behaviour come from
 * SysSimpleCategoryAuthTmpForm.
 */
package com.selnotix.kmss.km.vote.forms;

import com.selnotix.kmss.km.vote.model.KmVoteCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 投票分类表单
 */
@SuppressWarnings("serial")
public class KmVoteCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<KmVoteCategory> getModelClass() {
		return KmVoteCategory.class;
	}
}
