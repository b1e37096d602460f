/*
 * Knowledge-document DAO contract joining the document base-info and extend-data DAO operations,
 * plus two write methods: a template update from one id to another, and a delete marker.
 */
package com.selnotix.kmss.kms.multidoc.dao;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.doc.dao.ISysDocBaseInfoDao;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;

public interface IKmsMultidocKnowledgeDao extends ISysDocBaseInfoDao, IExtendDataDao{

	/**
	 * 根据文档属性id，批量更新知识库对应的值
	 * @param sourceId
	 * @param targetId
	 * @throws Exception 
	 */
	public int updateDocumentTemplate(String sourceId,String targetId) throws Exception;

	public void updateDocdelete(IBaseModel baseModel) throws Exception ;	
}
