/*
 * Data access for KmImissiveSignature records, using only operations inherited from BaseDaoImp.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSignatureDao;

public class KmImissiveSignatureDaoImp extends BaseDaoImp
		implements IKmImissiveSignatureDao {

}
