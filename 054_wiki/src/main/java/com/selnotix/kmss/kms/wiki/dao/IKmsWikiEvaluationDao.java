/*
 * Wiki evaluation data access, made up only of the inherited base operations.
 */
package com.selnotix.kmss.kms.wiki.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsWikiEvaluationDao extends IBaseDao {

}
