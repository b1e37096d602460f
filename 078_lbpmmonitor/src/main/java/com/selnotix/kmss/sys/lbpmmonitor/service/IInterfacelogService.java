/*
 * Contract for a base service over interface log records that adds a paged query taking the
 * request context along with the HQL description.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

public interface IInterfacelogService  extends IBaseService{

	Page findPage(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception;

}
