/*
 * Stores print-log records and counts how often a document was printed, including prints recorded
 * against its attachments.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.print.forms.SysPrintLogForm;
import com.selnotix.kmss.sys.print.service.ISysPrintLogService;

import java.util.List;

public class SysPrintLogServiceImp extends BaseCoreInnerServiceImp implements
		ISysPrintLogService {


	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysPrintLogForm tempFrom = (SysPrintLogForm) form;
		// The client address from the request overwrites any IP in the form before the generic
		// conversion copies it to the model, so requestContext must not be null.
		tempFrom.setFdIp(requestContext.getRemoteAddr());
		return super.convertFormToModel(form, model, requestContext);
	}
	

	@Override
	public Long getPrintCount(String fdModelName, String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" count(*) ");
		String whereBlock = "";
		// Counts type 1 rows for the model itself plus type 2 rows whose parent is the model; both
		// branches use the same two parameters.
		whereBlock += "((sysPrintLog.fdModelName = :fdModelName and sysPrintLog.fdModelId = :fdModelId and sysPrintLog.fdPrintType = 1)";
		whereBlock += " or (sysPrintLog.fdParentModelName = :fdModelName and sysPrintLog.fdParentModelId = :fdModelId and sysPrintLog.fdPrintType = 2))";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		List<?> list = findValue(hqlInfo);
		// A count(*) query returns a single row, so its first element is the total.
		return (Long)list.get(0);
	}

}
