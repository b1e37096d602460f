/*
 * Carries the certification that ICertificationCoreOuterService binds or unbinds.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.common.model.IBaseCoreInnerModel;

public interface ICertBindInfo extends IBaseCoreInnerModel{
	
	ICertification getCertification();

    void setCertification(ICertification certification);

}
