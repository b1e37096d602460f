/*
 * Carries one ModelingAppModelMainBase reference through a no-argument constructor and a
 * getter/setter pair, with no other state or logic.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;

public class CalendarConfig {

	private ModelingAppModelMainBase mainBase;

	public CalendarConfig() {}

	public ModelingAppModelMainBase getMainBase() {
		return mainBase;
	}

	public void setMainBase(ModelingAppModelMainBase mainBase) {
		this.mainBase = mainBase;
	}


}
