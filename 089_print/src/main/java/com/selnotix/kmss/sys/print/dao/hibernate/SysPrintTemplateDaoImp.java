/*
 * Stamps print templates with the current user and time on add and update, and finds the top-level
 * templates attached to a given main model.
 */
package com.selnotix.kmss.sys.print.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.print.dao.ISysPrintTemplateDao;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class SysPrintTemplateDaoImp extends BaseCoreInnerDaoImp implements ISysPrintTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPrintTemplate sysPrintTemplate = (SysPrintTemplate) modelObj;
		// Unlike the print log DAO, creator and creation time are overwritten even if they were
		// already set.
		sysPrintTemplate.setDocCreator(UserUtil.getUser());
		sysPrintTemplate.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysPrintTemplate sysPrintTemplate = (SysPrintTemplate) modelObj;
		sysPrintTemplate.setDocAlteror(UserUtil.getUser());
		sysPrintTemplate.setDocAlterTime(new Date());
		super.update(modelObj);
	}

	public List getCoreModels(IBaseModel mainModel, String key) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = ModelUtil.getModelTableName(getModelName());
		// Left joins keep templates whose parent or default template is null; inner joins would
		// drop the very rows this query wants.
		hqlInfo.setJoinBlock(new StringBuilder(" left join ").append(tableName)
				.append(".fdParentTemplate fdParentTemplate left join ").append(tableName)
				.append(".fdDefaultTemplate fdDefaultTemplate").toString());
		String whereBlock = new StringBuilder(tableName).append(".fdModelName=:fdModelName and ")
				.append(tableName)
				.append(".fdModelId=:fdModelId and fdParentTemplate.fdId is null and fdDefaultTemplate.fdId is null").toString();
		hqlInfo.setParameter("fdModelName", ModelUtil.getModelClassName(mainModel));
		hqlInfo.setParameter("fdModelId", mainModel.getFdId());
		// A null key returns the templates for every key.
		if (key != null) {
			whereBlock = new StringBuilder(whereBlock).append(" and ")
					.append(tableName).append(".fdKey=:fdKey").toString();
			hqlInfo.setParameter("fdKey", key);
		}
		hqlInfo.setWhereBlock(whereBlock);
		return findList(hqlInfo);
	}
}
