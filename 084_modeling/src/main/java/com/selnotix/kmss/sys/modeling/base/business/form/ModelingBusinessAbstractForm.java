package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.forms.ExtendForm;

public class ModelingBusinessAbstractForm extends ExtendForm {
}
