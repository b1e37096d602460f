/*
 * Implemented by forms that embed a smart tag sub-form; the core service checks this type before
 * calling getSmartTagForm.
 */
package com.selnotix.kmss.kms.common.smartlabel.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.smartlabel.forms.SmartTagForm;

public interface IKmsSmartTagForm extends IExtendForm {

    SmartTagForm getSmartTagForm();

}
