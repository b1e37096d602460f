package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.relation.service.ISysRelationForeignModuleService;

/**
 * Foreign-module service that takes all of its behaviour from BaseServiceImp and adds no members
 * of its own.
 */
public class SysRelationForeignModuleServiceImp extends BaseServiceImp implements ISysRelationForeignModuleService {


}
