/*
 * Binds the relation text service interface to generic BaseServiceImp behaviour without adding any
 * members.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.relation.service.ISysRelationTextService;

public class SysRelationTextServiceImp extends BaseServiceImp 
		implements ISysRelationTextService {
}
