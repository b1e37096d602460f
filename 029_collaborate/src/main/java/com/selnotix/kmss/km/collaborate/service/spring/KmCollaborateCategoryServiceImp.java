package com.selnotix.kmss.km.collaborate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateCategoryService;
import com.selnotix.kmss.util.StringUtil;

import org.hibernate.query.Query;

/**
 * The categories of collaboration threads: the default one a new thread starts in, and the move of
 * the threads of some categories into another.
 */
public class KmCollaborateCategoryServiceImp extends BaseServiceImp implements IKmCollaborateCategoryService {

	/** Moves the threads of the source categories into the target; false when nothing is named. */
	@Override
	public boolean updateDataFromCategorysTo(String[] sourceIds, String targetId) throws Exception {
		if (sourceIds == null || sourceIds.length == 0 || StringUtil.isNull(targetId)) {
			return false;
		}
		Query<?> query = getBaseDao().getHibernateSession().createQuery(
				"update KmCollaborateMain main set main.fdCategory.fdId = :targetId where main.fdCategory.fdId in (:sourceIds)");
		query.setParameter("targetId", targetId);
		query.setParameterList("sourceIds", sourceIds);
		query.executeUpdate();
		return true;
	}

	/** The first category that is not deleted, by fdOrder; null when there is none. */
	@Override
	public String getdefaultCategoryId() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmCollaborateCategory.fdDeleted is null or kmCollaborateCategory.fdDeleted = :deleted");
		hqlInfo.setParameter("deleted", Boolean.FALSE);
		hqlInfo.setOrderBy("kmCollaborateCategory.fdOrder");
		IBaseModel category = (IBaseModel) findFirstOne(hqlInfo);
		return category == null ? null : category.getFdId();
	}
}
