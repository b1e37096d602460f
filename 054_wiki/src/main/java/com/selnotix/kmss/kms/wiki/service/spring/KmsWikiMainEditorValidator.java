/*
 * Decides whether the current user may edit a wiki entry. validate rejects anonymous users and
 * accepts admins. For everyone else it grants access only when "recid" and "reccatelogId" are both
 * given, the entry exists, and the user is among that catalog's editors. The other public helpers
 * check editor lists on a wiki category, on an entry's knowledge category, or across an entry's
 * catalogs and its own editors. The two category checks climb the parent chain while maintainers
 * are inherited.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

@SuppressWarnings({ "unused", "rawtypes" })
public class KmsWikiMainEditorValidator implements IAuthenticationValidator {
	private IKmsWikiMainService kmsWikiMainService;
	private IKmsWikiCatelogService kmsWikiCatelogService;
	private IKmsWikiCategoryService kmsWikiCategoryService;

	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	public void setKmsWikiCatelogService(IKmsWikiCatelogService kmsWikiCatelogService) {
		this.kmsWikiCatelogService = kmsWikiCatelogService;
	}

	public IKmsWikiCategoryService getKmsWikiCategoryService() {
		return kmsWikiCategoryService;
	}

	public void setKmsWikiCategoryService(IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// Stays false unless the catalog check below sets it.
		boolean flag = false;
		if(UserUtil.getUser().isAnonymous()){
			return false;
		}
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}
		
		String recid = validatorContext.getValidatorParaValue("recid");
		String reccatelogId = validatorContext.getValidatorParaValue("reccatelogId");
		if(StringUtil.isNotNull(recid)){
			KmsWikiMain wikiMain = (KmsWikiMain) kmsWikiMainService.findByPrimaryKey(recid);
			// Needs a non-empty reccatelogId and an existing entry; the entry is used only for
			// this existence test.
			if(!flag && StringUtil.isNotNull(reccatelogId)){//判断是否是目录管理员
				if(wikiMain!=null){
					flag = this.getCatelogValidate(reccatelogId,validatorContext);
				}
			}
			
		}
		
		return flag;
	}
	
	// True when the user is in the category's full editor list. Otherwise, while the current
	// category inherits maintainers and has a parent, each ancestor's own editors are checked in
	// turn, stopping at the first match. For example, if C inherits from B and B does not inherit,
	// C's list fails, B's editors are checked, and the climb stops at B whatever the result.
	public boolean getCategoryAdminValidate(String categoryId,ValidatorRequestContext validatorContext) throws Exception{
		boolean check = false;
		
		if(StringUtil.isNotNull(categoryId)){
			KmsWikiCategory category = (KmsWikiCategory)this.kmsWikiCategoryService.findByPrimaryKey(categoryId);
			if(category!=null){
				List editorList = category.getAuthAllEditors();
				check = UserUtil.checkUserModels(editorList);
				if(!check){
					while(!check && category.getFdIsinheritMaintainer() && category.getFdParent() != null){
						category = (KmsWikiCategory) category.getFdParent();
						check = UserUtil.checkUserModels(category.getAuthEditors());
					}
				}
			}
		}
		return check;
	}
	
	// Same climb as the id-based overload, but it starts from the entry's knowledge category; a
	// null entry or an entry without a category gives false.
	public boolean getCategoryAdminValidate(KmsWikiMain wikiMain,ValidatorRequestContext validatorContext) throws Exception{
		boolean check = false;
		
		if(wikiMain!=null){
			KmsKnowledgeCategory category = wikiMain.getDocCategory();
			if(category!=null ){
				List editorList = category.getAuthAllEditors();
				check = UserUtil.checkUserModels(editorList);
				if(!check){
					while(!check && category.getFdIsinheritMaintainer() && category.getFdParent() != null){
						category = (KmsKnowledgeCategory) category.getFdParent();
						check = UserUtil.checkUserModels(category.getAuthEditors());
					}
				}
			}
		}
		return check;
	}
	
	// Walks the catalogs in order and stops at the first one whose editors do not include the
	// user. If the entry's own full editor list is non-empty, its result replaces the catalog
	// result. With no catalogs and an empty entry list, the answer is false.
	public boolean getCatelogAllValidate(KmsWikiMain wikiMain,ValidatorRequestContext validatorContext){
		boolean check = false;
		List<KmsWikiCatelog> catelogList = wikiMain.getFdCatelogList();
		if(catelogList.size()>0){
			for(int i=0;i<catelogList.size();i++){
				KmsWikiCatelog catelog = catelogList.get(i);
				List li = catelog.getAuthEditors();
				
				check = UserUtil.checkUserModels(li);
				if(!check){
					break;
				}
			}
		}
		List mainList = wikiMain.getAuthAllEditors();
		if(mainList.size()>0){
			check = UserUtil.checkUserModels(mainList);
		}
		
		return check;
	}
	
	// True only when the catalog exists and the user appears in its editor list; an unknown id
	// yields false.
	public boolean getCatelogValidate(String catelogId,ValidatorRequestContext validatorContext) throws Exception{
		boolean check = false;
		KmsWikiCatelog catelog = (KmsWikiCatelog) this.kmsWikiCatelogService.findByPrimaryKey(catelogId);
		if(catelog!=null){
			List li = catelog.getAuthEditors();
			check = UserUtil.checkUserModels(li);
		}
		return check;
	}
}
