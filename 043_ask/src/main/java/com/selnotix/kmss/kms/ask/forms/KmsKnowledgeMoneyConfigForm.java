/*
 * Holds a single string setting, fdInitMoney. Unlike the ask forms, it extends BaseForm and has no
 * reset override or model mapping.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class KmsKnowledgeMoneyConfigForm extends BaseForm {
    
    private String fdInitMoney = null;

    public String getFdInitMoney() {
		return fdInitMoney;
	}

	public void setFdInitMoney(String fdInitMoney) {
		this.fdInitMoney = fdInitMoney;
	}

}
