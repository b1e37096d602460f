/*
 * Adds no members and implements no interface; all behavior comes from BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;

public class LbpmSummaryApprovalConfigDaoImp extends BaseDaoImp {

}
