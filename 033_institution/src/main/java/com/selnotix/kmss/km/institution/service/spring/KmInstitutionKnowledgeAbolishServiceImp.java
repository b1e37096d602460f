/*
 * Listens for workflow finish events and, when the finished document is an abolish request that
 * ended published, has the knowledge DAO abolish the institution it points to. It also finds the
 * latest abolish request for an institution. The DAO comes in through its setter and must be set
 * before any event arrives.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.km.institution.dao.IKmInstitutionKnowledgeDao;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.sys.doc.service.spring.SysDocBaseInfoServiceImp;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;

import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmInstitutionKnowledgeAbolishServiceImp extends
		SysDocBaseInfoServiceImp implements
		IKmInstitutionKnowledgeAbolishService, ApplicationListener {

	private IKmInstitutionKnowledgeDao kmInstitutionKnowledgeDao;

	public void setKmInstitutionKnowledgeDao(
			IKmInstitutionKnowledgeDao kmInstitutionKnowledgeDao) {
		this.kmInstitutionKnowledgeDao = kmInstitutionKnowledgeDao;
	}

	/**
	 * A published (finished) abolish request abolishes its institution (status 50).
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		Object obj = event.getSource();
		// The listener receives every application event, so any other event or source is ignored.
		if (!(event instanceof Event_SysFlowFinish)
				|| !(obj instanceof KmInstitutionKnowledgeAbolish)) {
			return;
		}
		KmInstitutionKnowledgeAbolish abolish = (KmInstitutionKnowledgeAbolish) obj;
		// Only status "30" triggers the update; a flow that finishes with any other status leaves
		// the institution as it is.
		if ("30".equals(abolish.getDocStatus())) {
			try {
				kmInstitutionKnowledgeDao.updateAbolish(abolish
						.getFdAbolishDoc().getFdId(), abolish.getFdAbolishTime());
			} catch (Exception e) {
				// onApplicationEvent cannot throw checked exceptions, so DAO failures are rethrown
				// unchecked.
				throw new KmssRuntimeException(e);
			}
		}
	}

	@Override
	public KmInstitutionKnowledgeAbolish getAbolishByDocId(String docId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmInstitutionKnowledgeAbolish.fdAbolishDoc.fdId = :docId");
		hqlInfo.setParameter("docId", docId);
		// Newest first, so an institution with several requests yields the most recently created
		// one; with none the method returns null.
		hqlInfo.setOrderBy("kmInstitutionKnowledgeAbolish.docCreateTime desc");
		List<?> list = findList(hqlInfo);
		return list.isEmpty() ? null : (KmInstitutionKnowledgeAbolish) list.get(0);
	}
}
