/*
 * Persists vote records using BaseCreateInfoDaoImp's behaviour as is, adding no overrides of its
 * own.
 */
package com.selnotix.kmss.km.vote.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.vote.dao.IKmVoteRecordDao;

public class KmVoteRecordDaoImp extends BaseCreateInfoDaoImp implements IKmVoteRecordDao {

}
