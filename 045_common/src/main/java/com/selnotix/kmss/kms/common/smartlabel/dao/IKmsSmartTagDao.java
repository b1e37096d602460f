/*
 * Marker interface that gives smart tag persistence its own injectable DAO type.
 */
package com.selnotix.kmss.kms.common.smartlabel.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsSmartTagDao extends IBaseDao {
    // 无需重写任何方法,原始的方法已足够
}
