/*
 * Fills fdLastStatNum for each survey that lacks it. It loads every KmPindagateMain with a null
 * value, counts that survey's responses whose docStatus is '30', stores the count and updates the
 * row. The matching checker treats the task as done once no null value remains.
 */
package com.selnotix.kmss.km.pindagate.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 迁移工具-调查管理转换器
 * 
 *
 */
public class KmPindagateTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {

        IKmPindagateMainService kmPindagateMainService=
                (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");     
        IKmPindagateResponseService kmPindagateResponseService=
                (IKmPindagateResponseService) SpringBeanUtil.getBean("kmPindagateResponseService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setFromBlock("KmPindagateMain kmPindagateMain");
			hqlInfo.setWhereBlock(" kmPindagateMain.fdLastStatNum is null");
			List<KmPindagateMain> list = kmPindagateMainService.getBaseDao().findList(hqlInfo);
			for (KmPindagateMain kmPindagateMain : list) {
				String hql = "select count(*) from KmPindagateResponse where fdQuetionair.fdId =:fdMainId and docStatus='30'";
				Query q = kmPindagateResponseService.getBaseDao().getHibernateSession().createQuery(hql);
				q.setParameter("fdMainId", kmPindagateMain.getFdId());
				// count(*) yields 0 rather than null when a survey has no responses, so each
				// processed survey leaves the null set. For example, 4 responses with status '30'
				// and 2 others store 4.
				Long count = (Long)q.uniqueResult();
				kmPindagateMain.setFdLastStatNum(count);
				kmPindagateMainService.getBaseDao().update(kmPindagateMain);
			}
		} catch (Exception e) {
			logger.error("检查调查管理是否为空异常", e);
			// An exception stops the loop and is rethrown wrapped, so the run fails instead of
			// returning OK. Surveys still null are picked up by the query on a later run.
			throw new RuntimeException(e);
		}
		
		return SysAdminTransferResult.OK;
	}
}
