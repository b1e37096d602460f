/*
 * Hibernate DAO whose clearData runs a native SQL delete of every row in
 * tic_core_mapp_control_field through the current session.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.mapping.plugins.control.dao.ITicCoreMappControlFieldDao;

public class TicCoreMappControlFieldDaoImp extends BaseDaoImp implements ITicCoreMappControlFieldDao {


    @Override
    public void clearData() throws Exception {
        // Being native SQL, this delete does not update any entities already loaded in the
        // session.
        getSession().createSQLQuery("delete from tic_core_mapp_control_field ").executeUpdate();
    }
}
