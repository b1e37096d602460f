/*
 * Hibernate queries over resource info: the current highest resource number within a category,
 * used as a flow-number base, and the document status of the booking with the largest id for a
 * given resource.
 */
package com.selnotix.kmss.km.resource.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.resource.ResourceConstant;
import com.selnotix.kmss.km.resource.dao.IKmResourceInfoDao;
import com.selnotix.kmss.km.resource.model.KmResourceMain;

import java.util.List;

import org.hibernate.Query;

/**
 * 资源信息 数据访问接口实现
 * 
 */
public class KmResourceInfoDaoImp extends BaseCreateInfoDaoImp implements IKmResourceInfoDao {
	public Long getCurrentFlowNumber(String CategoryId) throws Exception {
		Long tmp = new Long(0L);
		String hql = "SELECT max(m.fdResourceNo) FROM KmResourceInfo AS m WHERE m.docCategory.fdId=:categoryId";
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("categoryId", CategoryId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			// An aggregate max with no matching rows still returns one row holding null, which is
			// mapped to 0 here; a category with no resources therefore yields 0.
			tmp = (Long) list.get(0) == null ? new Long(0) : (Long) list.get(0);
			return tmp;
		} else {
			return ResourceConstant.FLOW_NUMBER_START;
		}
	}
	public String searchBlock(String id) throws Exception{
		// The max is taken over the id values themselves, so which booking is chosen depends on
		// how those ids order.
		String hql="select max(k.fdId) from KmResourceMain k where k.fdResourceInfo.id =:resourceId";
		String fdId= null;
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("resourceId", id);
		List list =query.list();
		if(list!=null){
			fdId = (String)list.get(0);
		}
		// Loads the booking for the id found above; when nothing is loaded the method returns
		// null, otherwise that document's status.
		KmResourceMain kmResourceMain = (KmResourceMain)this.findByPrimaryKey(fdId, KmResourceMain.class, true);
		if(kmResourceMain == null){
			return null;
		}
		return kmResourceMain.getDocStatus();
	}
}
