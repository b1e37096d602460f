/*
 * DAO contract for institution knowledge documents: bulk template reassignment, marking a document
 * abolished, and clearing expired top placements.
 */
package com.selnotix.kmss.km.institution.dao;

import com.selnotix.kmss.sys.doc.dao.ISysDocBaseInfoDao;

import java.util.Date;

public interface IKmInstitutionKnowledgeDao extends ISysDocBaseInfoDao {

	int updateDocumentTemplate(String ids, String templateId) throws Exception;

	int updateAbolish(String id, Date fdAbolishTime) throws Exception;

	public void updateTopAgent() throws Exception;
}
