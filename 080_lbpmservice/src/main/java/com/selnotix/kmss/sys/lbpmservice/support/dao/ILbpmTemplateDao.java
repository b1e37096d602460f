/*
 * Extends IBaseCoreDao rather than IBaseDao, adding one operation that takes an LbpmTemplate and
 * returns nothing.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;

public interface ILbpmTemplateDao extends IBaseCoreDao {

    void clearDefaultFlag(LbpmTemplate lbpmTemplate);
}
