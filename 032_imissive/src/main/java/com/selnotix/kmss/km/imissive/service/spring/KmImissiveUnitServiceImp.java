/*
 * Concrete unit service that takes all its behaviour from BaseServiceImp and only binds it to the
 * unit service interface.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitService;

public class KmImissiveUnitServiceImp extends BaseServiceImp implements
		IKmImissiveUnitService {
}
