/*
 * Keeps the links between a document and its knowledge categories in step with that document's
 * lifecycle. convertFormToModel turns the form's separator-joined category id string into link
 * objects held on the model, save then replaces all stored links for that document with them, and
 * delete removes them. convertModelToForm goes the other way, reading stored links back into
 * joined id, name and path strings on the form. Each step acts only when the form or model
 * implements the category-link interfaces; storage goes through the injected link service, while
 * category lookups use the injected category service.
 */
package com.selnotix.kmss.kms.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.kms.category.forms.KmsCategoryKnowledgeRelForm;
import com.selnotix.kmss.kms.category.interfaces.IKmsCategoryKnowledgeRelCoreService;
import com.selnotix.kmss.kms.category.interfaces.IKmsCategoryKnowledgeRelForm;
import com.selnotix.kmss.kms.category.interfaces.IKmsCategoryKnowledgeRelModel;
import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.kms.category.service.IKmsCategoryKnowledgeRelService;
import com.selnotix.kmss.kms.category.service.IKmsCategoryMainService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsCategoryKnowledgeRelCoreServiceImp extends BaseCoreOuterServiceImp implements IKmsCategoryKnowledgeRelCoreService {

	private static final Log logger =  LogFactory
			.getLog(KmsCategoryKnowledgeRelCoreServiceImp.class);

	/**
	 * Link service used for raw deletes through its Hibernate session, for adding link rows and
	 * for reading them back; it must be injected before any method here runs.
	 */
	private IKmsCategoryKnowledgeRelService kmsCategoryKnowledgeRelService;

	public IKmsCategoryKnowledgeRelService getKmsCategoryKnowledgeRelService() {
		return kmsCategoryKnowledgeRelService;
	}

	public void setKmsCategoryKnowledgeRelService(
			IKmsCategoryKnowledgeRelService kmsCategoryKnowledgeRelService) {
		this.kmsCategoryKnowledgeRelService = kmsCategoryKnowledgeRelService;
	}

	/**
	 * Category service used to resolve each submitted id to its category entity.
	 */
	private IKmsCategoryMainService kmsCategoryMainService;

	public IKmsCategoryMainService getKmsCategoryMainService() {
		return kmsCategoryMainService;
	}

	public void setKmsCategoryMainService(IKmsCategoryMainService kmsCategoryMainService) {
		this.kmsCategoryMainService = kmsCategoryMainService;
	}

    /**
     * Replaces stored links by deleting every kms_category_knowledge_rel row for the document and
     * then adding the new links one by one. A null or empty list changes nothing, so existing
     * links remain.
     */
    public void save(IBaseModel model) throws Exception{

		if (!(model instanceof IKmsCategoryKnowledgeRelModel)) {
			return;
		}
		IKmsCategoryKnowledgeRelModel kmsCategoryKnowledgeRelModel = (IKmsCategoryKnowledgeRelModel) model;
		List<KmsCategoryKnowledgeRel> list = kmsCategoryKnowledgeRelModel
				.getKmsCategoryKnowledgeRels();
		if(list!=null&&list.size()>0){
			if (logger.isDebugEnabled()) {
				logger.debug("保存统一分类信息");
			}
			// The document id is taken from the first link only; convertFormToModel gives every
			// link the same main id, so one delete covers them all. Deleting first keeps a
			// re-saved document from collecting duplicate links.
			kmsCategoryKnowledgeRelService.getBaseDao()
					.getHibernateSession()
					.createSQLQuery(
							"delete from kms_category_knowledge_rel where fd_main_id = :mainId")
					.setParameter("mainId", list.get(0).getFdMainId())
					.executeUpdate();
			for(KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel : list){
				kmsCategoryKnowledgeRelService.add(kmsCategoryKnowledgeRel);
			}
		}
	}

    /**
     * Removes all link rows whose fd_main_id equals the model's own id, using a native SQL delete
     * rather than removing entities one by one.
     */
    public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof IKmsCategoryKnowledgeRelModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除知识分类关联信息信息");
		}
		kmsCategoryKnowledgeRelService.getBaseDao()
				.getHibernateSession()
				.createSQLQuery(
						"delete from kms_category_knowledge_rel where fd_main_id = :mainId")
				.setParameter("mainId", model.getFdId()).executeUpdate();
	}

    /**
     * Builds one unsaved link per submitted category id and sets the list on the model for save to
     * persist. A blank id string returns early and leaves the model's list untouched.
     */
    public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof IKmsCategoryKnowledgeRelForm
				&& model instanceof IKmsCategoryKnowledgeRelModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将统一分类从Form转成Model");
			}
			IKmsCategoryKnowledgeRelForm mainForm = (IKmsCategoryKnowledgeRelForm) form;
			KmsCategoryKnowledgeRelForm tagForm = mainForm.getKmsCategoryKnowledgeRelForm();
			IKmsCategoryKnowledgeRelModel kmsCategoryKnowledgeRelModel  = (IKmsCategoryKnowledgeRelModel)model;
			if(StringUtil.isNull(tagForm.getKmsCategoryIds())) {
				return;
			}
			String kmsCategoryIds = tagForm.getKmsCategoryIds().trim();
			KMSSUser kmssUser = UserUtil.getKMSSUser();
			String language = kmssUser.getLocale().getLanguage();
			String[] categoryIds = null;
			// For Chinese-locale users, any run of full-width semicolons, ASCII semicolons or
			// spaces separates ids, so "a； b" gives [a, b]. Other locales split only on single
			// semicolons, so "a; b" gives [a, " b"], and the trim below yields b. String.split
			// drops trailing empty pieces.
			if(language.equals("zh")){
				categoryIds = kmsCategoryIds.split("(；|;| )+");
			}else{
				categoryIds = kmsCategoryIds.split("；|;");
			}
			List<KmsCategoryKnowledgeRel> kmsCategoryKnowledgeRels = new ArrayList<KmsCategoryKnowledgeRel>();
			for(int i = 0; i < categoryIds.length; i++){
				String id = categoryIds[i].trim();
				KmsCategoryKnowledgeRel obj = new KmsCategoryKnowledgeRel();
				// Each link records the category found by primary key, the form's id as document
				// id, the model name from the category-link sub-form, and the current user and
				// time as creator data.
				obj.setFdCategory((KmsCategoryMain)kmsCategoryMainService.findByPrimaryKey(id));
				obj.setFdMainId(form.getFdId());
				obj.setFdModelName(tagForm.getFdModelName());
				obj.setDocCreator(UserUtil.getUser());
				obj.setDocCreateTime(new Date());
				kmsCategoryKnowledgeRels.add(obj);
			}
			kmsCategoryKnowledgeRelModel.setKmsCategoryKnowledgeRels(kmsCategoryKnowledgeRels);
		}
	}

    /**
     * Reads the links stored under the form's id and writes three semicolon-joined strings: ids,
     * plain names and full category path names. With links to A (name x) and B (name y), the ids
     * become "A;B" and the names "x;y". If no link is found, the form fields keep their prior
     * values.
     */
    public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof IKmsCategoryKnowledgeRelForm
				&& model instanceof IKmsCategoryKnowledgeRelModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将统一分类从Model转成Form");
			}
			IKmsCategoryKnowledgeRelForm mainForm = (IKmsCategoryKnowledgeRelForm) form;
			KmsCategoryKnowledgeRelForm tagForm = mainForm.getKmsCategoryKnowledgeRelForm();
			IKmsCategoryKnowledgeRelModel kmsCategoryKnowledgeRelModel  = (IKmsCategoryKnowledgeRelModel)model;
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsCategoryKnowledgeRel.fdMainId = :fdMainId");
			hqlInfo.setParameter("fdMainId", form.getFdId());
			List<KmsCategoryKnowledgeRel> kmsCategoryKnowledgeRels = kmsCategoryKnowledgeRelService.findList(hqlInfo);
			if(kmsCategoryKnowledgeRels != null && kmsCategoryKnowledgeRels.size()> 0){
				String kmsCategoryIds = "";
				String kmsCategoryNames = "";
				String kmsCategoryNamesView = "";
				for(KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel : kmsCategoryKnowledgeRels){
					kmsCategoryIds = kmsCategoryIds + kmsCategoryKnowledgeRel.getFdCategory().getFdId()+";";
					kmsCategoryNames = kmsCategoryNames + kmsCategoryKnowledgeRel.getFdCategory().getFdName()+";";
					kmsCategoryNamesView = kmsCategoryNamesView + SimpleCategoryUtil.getCategoryPathName(kmsCategoryKnowledgeRel.getFdCategory()) +";";
				}
				// Each loop pass appends a semicolon after its entry, so the final one is cut off
				// here for each of the three strings.
				if(kmsCategoryNames.endsWith(";")){
					kmsCategoryNames = kmsCategoryNames.substring(0, kmsCategoryNames.length() -1);
				}
				if(kmsCategoryIds.endsWith(";")){
					kmsCategoryIds = kmsCategoryIds.substring(0, kmsCategoryIds.length() -1);
				}
				if(kmsCategoryNamesView.endsWith(";")){
					kmsCategoryNamesView = kmsCategoryNamesView.substring(0, kmsCategoryNamesView.length() -1);
				}
				tagForm.setKmsCategoryIds(kmsCategoryIds);
				tagForm.setKmsCategoryNames(kmsCategoryNames);
				tagForm.setKmsCategoryNamesView(kmsCategoryNamesView);
			}
		}
	}
}
