/*
 * A service for query-log detail records that adds nothing to what it inherits from
 * BaseServiceImp.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegQuLogDetailService;

public class KmImissiveRegQuLogDetailServiceImp extends BaseServiceImp
		implements IKmImissiveRegQuLogDetailService {

}
