/*
 * DAO contract for control field records that adds a bulk clearData deletion.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ITicCoreMappControlFieldDao extends IBaseDao {

    void clearData() throws Exception;
}
