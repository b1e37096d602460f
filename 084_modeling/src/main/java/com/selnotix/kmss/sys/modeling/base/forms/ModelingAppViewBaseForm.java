package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

public class ModelingAppViewBaseForm extends ExtendForm {
}
