package com.selnotix.kmss.kms.multidoc.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 类功能描述：辅文档
 */
public interface IKmsMultidocSubsideDao extends IBaseCoreDao {

}
