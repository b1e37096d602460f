package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;

/**
 * 调查问卷拒绝阅读人
 *
 */
public class KmPindagateRejectPersonDaoImp extends BaseDaoImp {
}
