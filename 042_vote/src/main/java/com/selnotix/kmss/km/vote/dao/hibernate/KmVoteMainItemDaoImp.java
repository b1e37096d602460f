/*
 * Persists vote items with BaseDaoImp's behaviour unchanged, adding no overrides.
 */
package com.selnotix.kmss.km.vote.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.vote.dao.IKmVoteMainItemDao;

public class KmVoteMainItemDaoImp extends BaseDaoImp implements IKmVoteMainItemDao {

}
