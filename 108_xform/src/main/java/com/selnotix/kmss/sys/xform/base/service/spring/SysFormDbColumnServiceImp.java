/*
 * Backs the form column service interface with BaseServiceImp's generic behaviour, adding nothing.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbColumnService;

public class SysFormDbColumnServiceImp extends BaseServiceImp
		implements ISysFormDbColumnService {

}
