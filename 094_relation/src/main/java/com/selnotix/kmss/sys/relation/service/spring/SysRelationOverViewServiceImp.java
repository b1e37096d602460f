/*
 * Binds the relation overview service interface to the inherited generic BaseServiceImp behaviour,
 * adding nothing.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.relation.service.ISysRelationOverViewService;

public class SysRelationOverViewServiceImp extends BaseServiceImp implements
		ISysRelationOverViewService {

}
