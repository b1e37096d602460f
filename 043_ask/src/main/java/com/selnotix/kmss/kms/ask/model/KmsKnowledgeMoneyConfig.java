/*
 * Application settings for knowledge money, edited on the JSP page whose path getJSPUrl returns.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class KmsKnowledgeMoneyConfig extends BaseAppConfig {

    public KmsKnowledgeMoneyConfig() throws Exception {
    }

    public String getJSPUrl() {
        String jsp = "/kms/ask/kms_ask_config/kmsKnowledgeMoneyConfig_edit.jsp";
        return jsp;
    }


    /**
     * 初始化的金额积分
     */
    public String getFdInitMoney() {
        // The initial money is stored as a string under the key "fdInitMoney" through the
        // inherited getValue and setValue.
        return getValue("fdInitMoney");
    }
    public void setFdInitMoney(String fdInitMoney) {
        this.setValue("fdInitMoney", fdInitMoney);
    }
}
