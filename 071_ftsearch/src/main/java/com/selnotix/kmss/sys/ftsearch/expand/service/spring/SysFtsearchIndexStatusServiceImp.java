/*
 * Service for index status records that adds nothing beyond the generic operations inherited from
 * BaseServiceImp.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchIndexStatusService;

public class SysFtsearchIndexStatusServiceImp extends BaseServiceImp implements ISysFtsearchIndexStatusService {

}
