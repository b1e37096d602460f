/*
 * Removes every KmsLogUpdDoc row whose fdMark differs from the given mark.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.kms.log.service.IKmsLogUpdDocService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import org.hibernate.Query;

public class KmsLogUpdDocServiceImp extends ExtendDataServiceImp implements IKmsLogUpdDocService {

	@Override
    public void deleteOther(String fdMark) throws Exception {
        // Under SQL comparison rules, rows with a null fdMark fail the != test and are kept. A
        // null argument deletes nothing.
        String hql = "delete from KmsLogUpdDoc where fdMark != :fdMark";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdMark", fdMark);
        query.executeUpdate();
    }

}
