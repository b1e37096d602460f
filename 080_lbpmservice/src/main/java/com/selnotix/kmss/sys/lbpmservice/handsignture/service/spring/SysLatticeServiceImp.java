/*
 * Implements ISysLatticeService entirely through inherited BaseServiceImp behaviour, adding no
 * members of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.handsignture.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.handsignture.service.ISysLatticeService;

public class SysLatticeServiceImp extends BaseServiceImp implements
        ISysLatticeService {

}
