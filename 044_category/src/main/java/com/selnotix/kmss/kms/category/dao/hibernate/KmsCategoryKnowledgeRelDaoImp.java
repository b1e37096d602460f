/*
 * DAO for relation records that link a category to a piece of content. add fills in a missing
 * creator with the current user and a missing creation time with the current time, then calls the
 * base insert. update first queries for existing rows with the same category id and main id. It
 * writes the given model only when no such row exists; when several exist, it deletes the first
 * match instead.
 */
package com.selnotix.kmss.kms.category.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.category.dao.IKmsCategoryKnowledgeRelDao;
import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 门户栏目导航内容关联信息Dao
 * 
 */
public class KmsCategoryKnowledgeRelDaoImp extends BaseDaoImp
		implements IKmsCategoryKnowledgeRelDao {

	/**
	 * Only null values are filled, so a creator or time already set by the caller is kept.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel = (KmsCategoryKnowledgeRel) modelObj;
		if (kmsCategoryKnowledgeRel.getDocCreator() == null) {
			kmsCategoryKnowledgeRel.setDocCreator(UserUtil.getUser());
		}
		if (kmsCategoryKnowledgeRel.getDocCreateTime() == null) {
			kmsCategoryKnowledgeRel.setDocCreateTime(new Date());
		}
		return super.add(kmsCategoryKnowledgeRel);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel = (KmsCategoryKnowledgeRel) modelObj;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"kmsCategoryKnowledgeRel.fdCategory.fdId=:fdId" + " and kmsCategoryKnowledgeRel.fdMainId=:fdMainId");
		// getFdCategory() must be non-null here, or building the parameters throws
		// NullPointerException.
		hqlInfo.setParameter("fdId", kmsCategoryKnowledgeRel.getFdCategory().getFdId());
		hqlInfo.setParameter("fdMainId", kmsCategoryKnowledgeRel.getFdMainId());
		List list = findList(hqlInfo);
		// With exactly one existing match, neither branch runs and nothing is written or deleted.
		if (list.size() == 0) {
			super.update(modelObj);
		}
		// Example: three matching rows leads to deleting the first returned row, which leaves two,
		// and the passed model is not saved.
		if (list != null && list.size() > 1) {
			super.delete((IBaseModel) list.get(0));
		}
	}

}
