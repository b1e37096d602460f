/*
 * Hibernate-side DAO for bridge records; it relies entirely on the inherited base implementation
 * and adds no queries.
 */
package com.selnotix.kmss.km.pindagate.bridge.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.pindagate.bridge.dao.IKmPindagateBridgeDao;

public class KmPindagateBridgeDaoImp extends BaseDaoImp implements
		IKmPindagateBridgeDao {

}
