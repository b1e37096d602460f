/*
 * Implements the wiki category service on top of the simple-category base. It finds every category
 * whose hierarchy id extends a given one, lists the type-1 children of a parent as name/id rows,
 * and moves a category to a new parent or to the root.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCategoryForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsWikiCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmsWikiCategoryService {
	@Override
	@SuppressWarnings("unchecked")
	public List<KmsWikiCategory> findChildrenAll(String templateId) throws Exception {
		// Returns null, not an empty list, for an empty templateId. Otherwise it matches every
		// category whose fdHierarchyId starts with the template's own, e.g. "abc" plus "%", and
		// excludes the template itself by id.
		if (StringUtil.isNotNull(templateId)) {
			HQLInfo hqlInfo = new HQLInfo();
			KmsWikiCategory template = (KmsWikiCategory) findByPrimaryKey(templateId);
			hqlInfo.setWhereBlock("kmsWikiCategory.fdId !=:templateId and kmsWikiCategory.fdHierarchyId like :fdHierarchyId");
			hqlInfo.setParameter("templateId", templateId);
			hqlInfo.setParameter("fdHierarchyId", template.getFdHierarchyId() + "%");
			return findList(hqlInfo);
		}
		return null;
	}

	@Override
	public List findCategoryList(String fdParentId) throws Exception{
		HQLInfo hqlInfo=new HQLInfo();
		String where="kmsWikiCategory.fdType='1'";
		// An empty fdParentId selects the roots. Rows come back as Object[] of fdName and fdId, in
		// fdOrder order.
		if(StringUtil.isNull(fdParentId))
			where+=" and kmsWikiCategory.hbmParent is null";
		else{
			where+=" and kmsWikiCategory.hbmParent.fdId = :fdParentId";
			hqlInfo.setParameter("fdParentId", fdParentId);
		}
		hqlInfo.setWhereBlock(where);
		hqlInfo.setSelectBlock("kmsWikiCategory.fdName,kmsWikiCategory.fdId");
		hqlInfo.setOrderBy("kmsWikiCategory.fdOrder");
		return this.findValue(hqlInfo);
	}
	
	@Override
	public void updateMove(KmsWikiCategoryForm form,RequestContext requestContext) throws Exception{

		String newParentId =form.getFdNewParentId();
		// An empty new parent means a move to the root. The clash check compares the trimmed name
		// against the other root categories.
		if(StringUtil.isNull(newParentId)){
			KmsWikiCategory model=(KmsWikiCategory)findByPrimaryKey(form.getFdId());
		HQLInfo hqlInfo = new HQLInfo();
		String hqlCate = "kmsWikiCategory.hbmParent is null and kmsWikiCategory.fdId!=:categoryId and kmsWikiCategory.fdName=:fdName";
		
		hqlInfo.setParameter("categoryId",form.getFdId());
		hqlInfo.setParameter("fdName",model.getFdName().trim());
		hqlInfo.setWhereBlock(hqlCate);
		List listCate = this.findList(hqlInfo);
		
			// A root category with the same name already exists. A moved one that is not a root yet
			// is renamed to name + "(1)" + old parent name, e.g. "Guide" under "Ops" becomes "Guide(1)Ops".
			if (!listCate.isEmpty() && listCate.size() > 0 && model.getFdParent() != null) {
				model.setFdName(model.getFdName() + "(1)"
						+ ((KmsWikiCategory) model.getFdParent()).getFdName());
			}
			// The parent is cleared and saved whether or not a rename took place.
			model.setFdParent(null);
			this.update(model);
		}else{
		String parentId=form.getFdParentId(); 
			// A new parent equal to the form's current parent id leaves the category untouched.
			// Otherwise the category is attached to the loaded target, with no name check.
			if(!newParentId.equals(parentId)){
			   KmsWikiCategory model=(KmsWikiCategory)findByPrimaryKey(form.getFdId());
			   KmsWikiCategory parentModel=(KmsWikiCategory)findByPrimaryKey(newParentId);
				model.setFdParent(parentModel);
				this.update(model);
			}
		}
	}
}
