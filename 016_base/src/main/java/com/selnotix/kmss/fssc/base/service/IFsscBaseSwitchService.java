/*
 * Declares switch-settings operations: saving the switch form from a request, and reading switch
 * states and budget or deduction rule details as lists of string maps. It also updates the
 * budgeting status or bank switching, returning JSON results.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface IFsscBaseSwitchService extends IFsscBaseBusinessService {


    public void updateSwitch(IExtendForm form, RequestContext requestContext)
            throws Exception;


    public List<Map<String, String>> viewOpenOrClose() throws Exception;


    public List<Map<String, String>> budgetRuleDetail() throws Exception;


    public JSONObject updateBudgetingStatus() throws Exception;

    public JSONObject bankOpenOrClose() throws Exception;

    public List<Map<String, String>> deduBdgetDetail() throws Exception;

    public List<Map<String, String>> deduProvisionDetail() throws Exception;
}
