/*
 * Plain base-DAO contract for this module; declares no extra methods.
 */
package com.selnotix.kmss.kms.multidoc.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsMultidocSnDao extends IBaseDao {

}
