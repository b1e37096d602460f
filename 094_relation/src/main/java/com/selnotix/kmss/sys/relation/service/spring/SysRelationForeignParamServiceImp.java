package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.relation.service.ISysRelationForeignParamService;

/**
 * Foreign-parameter service that takes all of its behaviour from BaseServiceImp and adds no
 * members of its own.
 */
public class SysRelationForeignParamServiceImp extends BaseServiceImp implements ISysRelationForeignParamService {


}
