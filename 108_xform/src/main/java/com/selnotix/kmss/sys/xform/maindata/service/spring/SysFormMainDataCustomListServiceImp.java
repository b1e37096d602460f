/*
 * Service for main-data custom lists. It declares no members and relies entirely on the base
 * service.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomListService;

public class SysFormMainDataCustomListServiceImp extends BaseServiceImp implements ISysFormMainDataCustomListService {

}
