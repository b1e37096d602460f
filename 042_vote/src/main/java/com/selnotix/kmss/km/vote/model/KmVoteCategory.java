/*
 * Vote category model, paired with KmVoteCategoryForm for form conversion; everything else is
 * inherited from SysSimpleCategoryAuthTmpModel.
 */
package com.selnotix.kmss.km.vote.model;

import com.selnotix.kmss.km.vote.forms.KmVoteCategoryForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 投票分类
 */
@SuppressWarnings("serial")
public class KmVoteCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<KmVoteCategoryForm> getFormClass() {
		return KmVoteCategoryForm.class;
	}
}
