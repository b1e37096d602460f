/*
 * Declares no members, so it offers only the inherited IBaseDao contract.
 */
package com.selnotix.kmss.kms.expert.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsExpertTypeDao extends IBaseDao {

}
