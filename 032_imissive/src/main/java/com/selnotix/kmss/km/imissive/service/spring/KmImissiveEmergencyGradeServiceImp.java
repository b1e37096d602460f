/*
 * Binds the emergency grade service interface to the generic base service, with nothing added.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveEmergencyGradeService;

public class KmImissiveEmergencyGradeServiceImp extends
		BaseServiceImp implements IKmImissiveEmergencyGradeService {
}
