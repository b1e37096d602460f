/*
 * Updates only the body of an existing catalog entry: updateCatalogContent loads the record by the
 * form's fdId, copies the form's docContent onto it and saves it, leaving the other persisted
 * fields as loaded.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCatelogForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogService;

public class KmsWikiCatelogServiceImp extends BaseServiceImp implements IKmsWikiCatelogService {

	@Override
	public void updateCatalogContent(IExtendForm form,
			RequestContext requestContext) throws Exception {
		KmsWikiCatelogForm kmsWikiCatelogForm = (KmsWikiCatelogForm) form;
		String fdId = kmsWikiCatelogForm.getFdId();
		// The form must carry the id of an existing record, and no other form field is copied onto
		// it.
		KmsWikiCatelog kmsWikiCatelog = (KmsWikiCatelog) this.findByPrimaryKey(fdId);
		kmsWikiCatelog.setDocContent(kmsWikiCatelogForm.getDocContent());
		this.update(kmsWikiCatelog);
	}
}
