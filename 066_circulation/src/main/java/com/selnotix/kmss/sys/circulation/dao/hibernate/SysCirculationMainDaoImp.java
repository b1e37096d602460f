/*
 * Hibernate DAO for circulation records. On insert it fills in the circulator when none is set. It
 * also counts the records tied to one document by that document's id and model class name.
 */
package com.selnotix.kmss.sys.circulation.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.circulation.dao.ISysCirculationMainDao;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 传阅模块
 */
public class SysCirculationMainDaoImp extends BaseCoreInnerDaoImp
		implements ISysCirculationMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast assumes every model passed in is a SysCirculationMain; any other type throws
		// ClassCastException before anything is saved.
		SysCirculationMain sysCirculationMain = (SysCirculationMain) modelObj;
		// 传阅人默认为当前登录人
		if (sysCirculationMain.getFdCirculator() == null) {
			sysCirculationMain.setFdCirculator(UserUtil.getUser());
		}
		return super.add(sysCirculationMain);
	}

	/**
	 * Matches on both fdModelId and fdModelName, so records of two model types that share an id
	 * stay apart. A document with no records yields 0, because count(*) without grouping returns
	 * one row.
	 */
	@Override
	public int getRecordCountByModel(ISysCirculationModel sysCirculationModel) {
		String modelName 	= ModelUtil.getModelClassName(sysCirculationModel);
		
		String whereStr = " where sysCirculationMain.fdModelId=:fdModelId";
		
        whereStr = StringUtil.linkString(whereStr, " and ", "sysCirculationMain.fdModelName=:modelName");
		
		String hql = new StringBuilder("select count(*) from " + SysCirculationMain.class.getName() + " sysCirculationMain ")
				.append(whereStr).toString();

		Session session = getSession();
		Query query = session.createQuery(hql);
		query.setString("fdModelId", sysCirculationModel.getFdId());
		query.setString("modelName", modelName);
		// Hibernate returns count(*) as a Long, which intValue narrows to int.
		return ((Long) query.iterate().next()).intValue();
	}
}
