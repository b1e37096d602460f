/*
 * Queries task detail rows belonging to one task, either counting those in a given status or
 * listing those in any of several statuses. The count uses a raw HQL query on the current
 * Hibernate session; the list goes through HQLInfo and the inherited findList.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.HQLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Query;

public class KmAssetApplyTaskDetailServiceImp extends ExtendDataServiceImp
		implements IKmAssetApplyTaskDetailService {

	@Override
	public Integer countTaskItem(String taskId, String fdStatus) {
		String hql = "SELECT count(*) FROM KmAssetApplyTaskDetail d WHERE d.fdTask.fdId =:taskId and d.fdStatus =:fdStatus";
		Query query = this.getBaseDao().getHibernateSession()
				.createQuery(hql);
		query.setParameter("taskId", taskId);
		query.setParameter("fdStatus", fdStatus);
		// The count comes back as an object; concatenating "" and parsing converts it to an
		// Integer whatever numeric type Hibernate returns.
		return Integer.parseInt(query.uniqueResult() + "");
	}

	@Override
	public List<KmAssetApplyTaskDetail> getTaskItemList(String taskId,String[] status) throws Exception {
		// A null or empty status array returns a new empty list without querying.
		if(status==null || status.length<1){
			return new ArrayList<KmAssetApplyTaskDetail>();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" kmAssetApplyTaskDetail ");
		hqlInfo.setFromBlock(" KmAssetApplyTaskDetail kmAssetApplyTaskDetail ");
		StringBuilder whereBlock = new StringBuilder(" kmAssetApplyTaskDetail.fdTask.fdId =:taskId ");
		hqlInfo.setParameter("taskId", taskId);
		
		// A single status is bound as a parameter. Several statuses are combined into one
		// condition by HQLUtil.buildLogicIN, e.g. two statuses match details in either.
		if(status.length==1){
			whereBlock.append(" AND kmAssetApplyTaskDetail.fdStatus =:fdStatus ");
			hqlInfo.setParameter("fdStatus", status[0]);
		}else{
			whereBlock.append(" AND " + HQLUtil.buildLogicIN("kmAssetApplyTaskDetail.fdStatus", Arrays.asList(status)));
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		
		return findList(hqlInfo);
	}

}
