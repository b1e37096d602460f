/*
 * Hibernate DAO for online-user snapshot rows; it adds nothing to BaseDaoImp.
 */
package com.selnotix.kmss.sys.profile.behavior.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.profile.behavior.dao.IAnalysisOnlineReportDao;

public class AnalysisOnlineReportDaoImp extends BaseDaoImp implements IAnalysisOnlineReportDao {

}
