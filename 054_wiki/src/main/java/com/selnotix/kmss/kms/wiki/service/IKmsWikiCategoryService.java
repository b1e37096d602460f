/*
 * Declares wiki category operations on top of the base service: listing categories under a parent
 * id, collecting every child of a parent as typed categories, and moving a category from a
 * submitted form.
 */
package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCategoryForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;

import java.util.List;

public interface IKmsWikiCategoryService extends IBaseService {
	
	public List findCategoryList(String parent) throws Exception;

	public List<KmsWikiCategory> findChildrenAll(String parent)
			throws Exception;
	
	public void updateMove(KmsWikiCategoryForm kmsWikiCategoryForm,
			RequestContext requestInfo) throws Exception;
	
}
