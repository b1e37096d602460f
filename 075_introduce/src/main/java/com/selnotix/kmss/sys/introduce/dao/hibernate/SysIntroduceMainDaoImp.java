/*
 * Hibernate DAO for introduce records. add stamps the current user and time before delegating to
 * the base DAO. getRecordCountByModel counts the non-cancelled records for a given model id and
 * class name that were introduced either to a person, with status "30", "20" or null, or to
 * essence, with status "30" or null.
 */
package com.selnotix.kmss.sys.introduce.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.introduce.dao.ISysIntroduceMainDao;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.query.Query;

public class SysIntroduceMainDaoImp extends BaseCoreInnerDaoImp implements
		ISysIntroduceMainDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysIntroduceMain sysIntroduceMain = ((SysIntroduceMain) modelObj);
		sysIntroduceMain.setFdIntroducer(UserUtil.getUser());
		sysIntroduceMain.setFdIntroduceTime(new Date());
		// The introducer and time are always overwritten here, so values set earlier on the model
		// are discarded.
		return super.add(sysIntroduceMain);
	}

	@Override
	public int getRecordCountByModel(ISysIntroduceModel sysIntroduceModel) {
		// The class name and the fdId together identify the introduced object; both are bound as
		// query parameters below.
		String modelName = ModelUtil.getModelClassName(sysIntroduceModel);
		// 查询被推荐给个人的数量
		String whereStr = " where (sysIntroduceMain.fdModelId = :modelId"
				+ " and sysIntroduceMain.fdModelName= :modelName"
				+ " and sysIntroduceMain.fdIntroduceToPerson = :toPerson and  sysIntroduceMain.fdCancelFlag= 0 "
				+ " and (sysIntroduceMain.docStatus in('"
				+ "30" + "','"
				+ "20"
				+ "') or sysIntroduceMain.docStatus is null))";
		// 查询被推荐给精华应用的数量
		String whereStr1 = "  (sysIntroduceMain.fdModelId = :modelId"
				+ " and sysIntroduceMain.fdModelName= :modelName"
				+ " and sysIntroduceMain.fdIntroduceToEssence = :toEssence and  sysIntroduceMain.fdCancelFlag= 0 and (sysIntroduceMain.docStatus ='"
				+ "30"
				+ "' or sysIntroduceMain.docStatus is null))";
		// whereStr1 carries no "where" keyword of its own because it is joined after the first
		// clause as an OR alternative.
		whereStr = StringUtil.linkString(whereStr, " or ", whereStr1);
		Session session = super.getSession();
		Query q = session
				.createQuery("select count(*) from com.selnotix.kmss.sys.introduce.model.SysIntroduceMain sysIntroduceMain "
						+ whereStr);
		q.setParameter("modelId", sysIntroduceModel.getFdId());
		q.setParameter("modelName", modelName);
		q.setParameter("toPerson", true);
		q.setParameter("toEssence", true);
		// count(*) yields a Long in a single row; intValue narrows it to int.
		return ((Long) q.iterate().next()).intValue();
	}
}
