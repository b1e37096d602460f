/*
 * Manages knowledge categories: it stamps creator and alteror data when category forms and models
 * are built, queries child categories, and checks that sibling names are unique. It also keeps
 * each category's tag data in step. setTagMain is the shared path used by import adds, import
 * updates and saveCreateTag. That path finds or creates one tag header per category, links it to
 * the category, and adds a relation and a usage count for each new tag name. The tag, tag-relation
 * and app-config services are injected through the setters and must be set before these methods
 * run.
 */
package com.selnotix.kmss.kms.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.kms.category.service.IKmsCategoryMainService;
import com.selnotix.kmss.kms.category.util.KmsCategoryUtil;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.transport.service.ISysTransportImport;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.FlushMode;

/**
 * 知识分组服务类
 * 
 */
@SuppressWarnings("unused")
public class KmsCategoryMainServiceImp extends ExtendDataServiceImp implements
		IKmsCategoryMainService, ISysSimpleCategoryService, ISysTransportImport {

	/**
	 * Used for the per-category tag header rows, which are looked up by model id and this
	 * service's model name.
	 */
	private ISysTagMainService sysTagMainService;

	private ISysTagTagsService sysTagTagsService;

	private ISysTagMainRelationService sysTagMainRelationService;

	private ISysAppConfigService sysAppConfigService;

	public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
		this.sysAppConfigService = sysAppConfigService;
	}

	public void setSysTagMainService(ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}

	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

	public void setSysTagMainRelationService(
			ISysTagMainRelationService sysTagMainRelationService) {
		this.sysTagMainRelationService = sysTagMainRelationService;
	}

	/**
	 * Runs the inherited conversion first and then overwrites the alteration time and alteror with
	 * the current time and user, so an edit through a form always records who changed the category
	 * last.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);

		if (model instanceof KmsCategoryMain) {
			KmsCategoryMain kmsCategoryMain = (KmsCategoryMain) model;
			kmsCategoryMain.setDocAlterTime(new Date());
			kmsCategoryMain.setDocAlteror(UserUtil.getUser());
		}

		return model;
	}

	/**
	 * Builds the blank model for a new category, with creator and alteror both set to the current
	 * user, then lets KmsCategoryUtil fill further fields from the request.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		KmsCategoryMain kmsCategoryMain = new KmsCategoryMain();

		kmsCategoryMain.setDocCreateTime(new Date());
		kmsCategoryMain.setDocAlterTime(new Date());
		kmsCategoryMain.setDocCreator(UserUtil.getUser());
		kmsCategoryMain.setDocAlteror(UserUtil.getUser());
		KmsCategoryUtil.initModelFromRequest(kmsCategoryMain, requestContext);

		return kmsCategoryMain;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		KmsCategoryMain kmsCategoryMain = (KmsCategoryMain) model;

	}

	/**
	 * Returns only direct children, matched on the parent's id; deeper descendants come from
	 * getAllChildCategory.
	 */
	@Override
	public List<KmsCategoryMain> findByFdParent(KmsCategoryMain fdParent)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsCategoryMain.fdParent.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdParent.getFdId());
		return findList(hqlInfo);
	}

	/**
	 * Finds every descendant by hierarchy-id prefix: for a category with hierarchy id H, any row
	 * whose id starts with H matches, and the fdId test drops the category itself.
	 */
	@Override
	public List getAllChildCategory(ISysSimpleCategoryModel category)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdHierarchyId like :fdHierarchyId and"
				+ " fdId!=:fdId");
		hqlInfo.setParameter("fdHierarchyId", category.getFdHierarchyId() + "%");
		hqlInfo.setParameter("fdId", category.getFdId());
		return findList(hqlInfo);
	}

	/**
	 * The row is saved before setTagMain runs, because setTagMain reloads the category by id and
	 * would get nothing otherwise.
	 */
	public void addImport(IBaseModel modelObj) throws Exception {
		KmsCategoryMain mainModel = (KmsCategoryMain) modelObj;
		super.getBaseDao().add(mainModel);
		if (StringUtil.isNotNull(mainModel.getTags())) {
			setTagMain(mainModel.getFdId(), mainModel.getTags(),
					UserUtil.getUser(), new Integer(0));
		}
	}

	/**
	 * Does nothing when either the tag string or the id is empty; otherwise it expects the
	 * category to exist, because doc is dereferenced without a null check.
	 */
	public void setTagMain(String docId, String tags,
			SysOrgPerson sysOrgPerson, Integer fdAddType) throws Exception {
		if ((StringUtil.isNull(tags)) || (StringUtil.isNull(docId))) {
			return;
		}

		KmsCategoryMain doc = (KmsCategoryMain) findByPrimaryKey(docId);

		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = " fdModelId=:fdModelId and  fdModelName='"
				+ this.getModelName() + "'";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdModelId", docId);
		List snList = sysTagMainService.findList(hqlInfo);
		SysTagMain tagMain = null;
		// A header is created only on first use, with status "30" and a view link built from the
		// category id; later calls reuse the first header found.
		if (ArrayUtil.isEmpty(snList)) {
			tagMain = new SysTagMain();
			tagMain.setFdModelId(docId);
			tagMain.setFdModelName(this.getModelName());
			tagMain.setDocCreator(sysOrgPerson);
			tagMain.setDocStatus("30");
			tagMain.setDocCreateTime(new Date());

			tagMain.setDocSubject(doc.getFdName());
			tagMain.setFdKey("categoryMain");
			tagMain.setFdUrl("/kms/category/kms_category_main/kmsCategoryMain.do?method=view&fdId="
					+ docId);
			sysTagMainService.add(tagMain);
		} else {
			tagMain = (SysTagMain) snList.get(0);
		}
		doc.setSysTagMain(tagMain);
		doc.setDocAlteror(sysOrgPerson);
		doc.setDocAlterTime(new Date());
		update(doc);
		// Splits on both the ASCII and full-width semicolon, so "java；spring; db" gives three
		// names once each part is trimmed.
		String[] split = tags.split("[;；]");
		for (int i = 0; i < split.length; i++) {
			split[i] = split[i].trim();
			if (!StringUtil.isNull(split[i])) {
				HQLInfo hql = new HQLInfo();
				hql
						.setJoinBlock("left join sysTagMain.sysTagMainRelationList sysTagMainRelation");
				hql
						.setWhereBlock("sysTagMainRelation.fdTagName =:fdTagName and sysTagMain.fdModelId = :fdModelId");
				hql.setParameter("fdModelId", docId);
				hql.setParameter("fdTagName", split[i]);
				// A name already related to this category's header is skipped, so repeated calls
				// with the same names add no duplicate relations.
				List list = sysTagMainService.findList(hql);
				if ((list == null) || (list.isEmpty())) {
					SysTagMainRelation sysTagMainRelation = new SysTagMainRelation();
					// AUTO flush mode lets Hibernate write pending inserts before the next query,
					// so the lookups later in this loop can see tags and relations added earlier
					// in it.
					sysTagTagsService.getBaseDao().getHibernateSession()
							.setFlushMode(FlushMode.AUTO);
					HQLInfo hqlInfo1 = new HQLInfo();
					hqlInfo1.setWhereBlock("sysTagTags.fdName =:fdName");
					hqlInfo1.setParameter("fdName", split[i]);
					List findList = sysTagTagsService.findList(hqlInfo1);
					// A new tag starts with a quote count of 1 and a total count of 0, while an
					// existing tag has both counts raised by one.
					if ((findList == null) || (findList.isEmpty())) {
						SysTagTags tagTags = new SysTagTags();
						tagTags.setFdName(split[i]);
						tagTags.setFdStatus(1);
						tagTags.setFdIsPrivate(1);
						tagTags.setFdQuoteTimes(1);
						tagTags.setFdCountQuoteTimes(0);
						sysTagTagsService.add(tagTags);
					} else {
						SysTagTags tag = (SysTagTags) findList.get(0);
						tag.setFdQuoteTimes(Integer.valueOf(tag
								.getFdQuoteTimes().intValue() + 1));

						tag
								.setFdCountQuoteTimes(Integer.valueOf(tag
										.getFdCountQuoteTimes().intValue() + 1));
						sysTagTagsService.update(tag);
					}
					sysTagMainRelation.setFdTagName(split[i]);
					sysTagMainRelation.setFdAddType(fdAddType);
					sysTagMainRelation.setFdMainTag(doc.getSysTagMain());
					// The order is the position in the split array, so blank parts still use up an
					// index, and "a;;b" gives orders 0 and 2.
					sysTagMainRelation.setFdOrder(Integer.valueOf(i));
					sysTagMainRelation.setDocCreatorId(sysOrgPerson.getFdId());
					sysTagMainRelationService.getBaseDao().getHibernateSession()
							.setFlushMode(FlushMode.AUTO);

					sysTagMainRelationService.add(sysTagMainRelation);
				}
			}
		}
	}

	/**
	 * Mirrors addImport: the row is updated first, and tags are applied only when the imported
	 * model carries a tag string.
	 */
	public void updateImport(IBaseModel modelObj) throws Exception {
		KmsCategoryMain mainModel = (KmsCategoryMain) modelObj;
		super.getBaseDao().update(mainModel);
		if (StringUtil.isNotNull(mainModel.getTags())) {
			setTagMain(mainModel.getFdId(), mainModel.getTags(),
					UserUtil.getUser(), new Integer(0));
		}

	}

	/**
	 * Replaces a category's whole tag set. For each existing relation it lowers the counts of the
	 * matching tag, without going below zero. It then deletes the relations with native SQL and
	 * re-adds the given names through setTagMain.
	 */
	@Override
	public void saveCreateTag(String categoryId, String tagName)
			throws Exception {
		if (StringUtil.isNull(categoryId)) {
			return;
		}
		HQLInfo relInfo = new HQLInfo();
		relInfo.setWhereBlock("sysTagMainRelation.fdMainTag.fdModelId = :categoryId");
		relInfo.setParameter("categoryId", categoryId);
		List relList = sysTagMainRelationService.findList(relInfo);
		if (!ArrayUtil.isEmpty(relList)) {
			for (int i = 0; i < relList.size(); i++) {
				SysTagMainRelation rel = (SysTagMainRelation) relList.get(i);
				List<SysTagTags> tagList = findSysTagTag(rel.getFdTagName());
				if (!ArrayUtil.isEmpty(tagList)) {
					SysTagTags tag = tagList.get(0);
					int times = tag.getFdQuoteTimes().intValue();
					if (times > 0) {
						tag.setFdQuoteTimes(Integer.valueOf(times - 1));
					}
					int countTimes = tag.getFdCountQuoteTimes().intValue();
					if (countTimes > 0) {
						tag.setFdCountQuoteTimes(Integer.valueOf(countTimes - 1));
					}
					sysTagTagsService.update(tag);
				}
			}
		}
		// The native delete bypasses the Hibernate session, so the relation objects loaded above
		// are not removed from the session by it.
		String sql = "delete from sys_tag_main_relation where fd_main_id in (select fd_id from sys_tag_main where fd_model_id = :categoryId) ";
		sysTagMainRelationService.getBaseDao().getHibernateSession()
				.createSQLQuery(sql).setParameter("categoryId", categoryId)
				.executeUpdate();
		sysTagMainRelationService.getBaseDao().getHibernateSession()
				.setFlushMode(FlushMode.AUTO);
		// Because the old relations are gone, every name in tagName counts as new, and setTagMain
		// raises the counts that the loop above just lowered.
		setTagMain(categoryId, tagName, UserUtil.getUser(), new Integer(0));
	}

	/**
	 * Exact name match; the callers in this class use only the first element of the result.
	 */
	@Override
	public List<SysTagTags> findSysTagTag(String fdName) throws Exception {

		HQLInfo hqlInfo1 = new HQLInfo();
		hqlInfo1.setWhereBlock("sysTagTags.fdName =:fdName");
		hqlInfo1.setParameter("fdName", fdName);
		List<SysTagTags> findList = sysTagTagsService.findList(hqlInfo1);

		return findList;
	}

	/**
	 * Reads the bigDataUrl field of the category configuration from app config and returns the
	 * first row's value, or an empty string when no row exists.
	 */
	private String getBigDataUrl() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("sysAppConfig.fdField = :fdField and sysAppConfig.fdKey = :fdKey");
		hqlInfo.setParameter("fdField", "bigDataUrl");
		hqlInfo.setParameter("fdKey",
				"com.selnotix.kmss.kms.category.config.CategoryConfig");

		List<SysAppConfig> list = sysAppConfigService.findList(hqlInfo);
		if (list.size() > 0) {
			return list.get(0).getFdValue();
		} else {
			return "";
		}
	}

	/**
	 * Returns true when a different category with the same name has the same parent. When parentId
	 * is empty, it compares against top-level categories instead. Missing input also yields true,
	 * so callers treat it as a conflict.
	 */
	@Override
	public boolean checkCategoryNameExist(String categoryId,
			String categoryName, String parentId) throws Exception {
		if (StringUtil.isNull(categoryId) || StringUtil.isNull(categoryName)) {
			return true;
		}
		String wherepid = "";
		if (StringUtil.isNotNull(parentId)) {
			wherepid = "and kmsCategoryMain.hbmParent.fdId = :parentId";
		}else{
			wherepid = "and kmsCategoryMain.hbmParent.fdId is null";
		}
		String sql = "kmsCategoryMain.fdId <> :categoryId "
				+ " and kmsCategoryMain.fdName= :categoryName " + wherepid;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(sql);
		hqlInfo.setParameter("categoryId", categoryId);
		hqlInfo.setParameter("categoryName", categoryName);
		// The parentId parameter is bound only when the where block contains it; in the is-null
		// branch there is no such placeholder.
		if (StringUtil.isNotNull(parentId)) {
			hqlInfo.setParameter("parentId", parentId);
		}
		List<KmsCategoryMain> results = findList(hqlInfo);
		if (results!= null && !results.isEmpty()) {
			return true;
		}else{
			return false;
		}
	}


}
