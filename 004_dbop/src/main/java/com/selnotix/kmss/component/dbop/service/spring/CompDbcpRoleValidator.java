/*
 * Grants access only when the service's paged query finds at least one data source record.
 */
package com.selnotix.kmss.component.dbop.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.sunbor.web.tag.Page;

public class CompDbcpRoleValidator implements IAuthenticationValidator {

	private ICompDbcpService compDbcpService;

	public void
			setCompDbcpService(ICompDbcpService compDbcpService) {
		this.compDbcpService = compDbcpService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Page 1 with one row is enough to tell whether any record exists, without loading the
		// rest. A null page or an empty list yields false.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(1);
		Page page = compDbcpService.findPage(hqlInfo);
		if (page != null && page.getList().size() > 0) {
			return true;
		}
		return false;
	}
}
