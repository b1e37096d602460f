/*
 * Concrete DAO that inherits all of its behaviour from ExtendDataDaoImp and overrides nothing.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.km.imeeting.dao.IKmImeetingSyncMappingDao;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

public class KmImeetingSyncMappingDaoImp extends ExtendDataDaoImp implements
        IKmImeetingSyncMappingDao {

}
