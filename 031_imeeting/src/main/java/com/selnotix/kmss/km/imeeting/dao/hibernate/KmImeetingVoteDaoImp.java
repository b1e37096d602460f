/*
 * Vote DAO that adds no behaviour of its own; everything comes from BaseDaoImp.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingVoteDao;

public class KmImeetingVoteDaoImp extends BaseDaoImp implements IKmImeetingVoteDao {

}
