/*
 * Requires an extend form to expose its nested IntroduceForm through one getter.
 */
package com.selnotix.kmss.sys.introduce.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.introduce.forms.IntroduceForm;

public interface ISysIntroduceForm extends IExtendForm {
	
	public IntroduceForm getIntroduceForm();

}
