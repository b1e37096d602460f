/*
 * Serves add, delete and get requests for temporary stored data, chosen by the op request
 * parameter. Each request builds one LbpmTempStorage from fdModelId, fdModelName, fdKey and
 * fdData, with the user taken from UserUtil.getUser(). The lookup itself is done by the injected
 * ILbpmTempStorageService. Results come back as a JSON object whose errcode is "0" on success, ""
 * when get finds no data, and "1" with errmsg when the service throws.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTempStorage;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTempStorageService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmTempStorageDataBean implements IJSONDataBean {
    private static final Logger logger = LoggerFactory
            .getLogger(LbpmTempStorageDataBean.class);

    /**
     * Set through the setter below and must be injected before getDataJSON is called.
     */
    private ILbpmTempStorageService lbpmTempStorageService;

    public void setlbpmTempStorageService(
            ILbpmTempStorageService lbpmTempStorageService) {
        this.lbpmTempStorageService = lbpmTempStorageService;
    }

    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        String op = requestInfo.getParameter("op");
        LbpmTempStorage lbpmTempStorage = new LbpmTempStorage();
        lbpmTempStorage.setFdModelId(requestInfo.getParameter("fdModelId"));
        lbpmTempStorage
                .setFdModelName(requestInfo.getParameter("fdModelName"));
        lbpmTempStorage.setFdKey(requestInfo.getParameter("fdKey"));
        // The user is part of the lookup key, so each user reads and overwrites only records
        // stamped with their own user.
        lbpmTempStorage.setFdUser(UserUtil.getUser());
        lbpmTempStorage.setFdData(requestInfo.getParameter("fdData"));

        JSONObject json = new JSONObject();
        try {
            if ("add".equals(op)) {
                // The add path overwrites: any earlier record for the same model id, model name,
                // key and user is removed before saving.
                lbpmTempStorageService.addLbpmTempStorage(lbpmTempStorage);
                json.accumulate("errcode", "0");
                return json;
            }
            if ("delete".equals(op)) {
                lbpmTempStorageService
                        .deleteLbpmTempStorage(lbpmTempStorage);
                json.accumulate("errcode", "0");
                return json;
            }
            if ("get".equals(op)) {
                LbpmTempStorage m = lbpmTempStorageService
                        .findLbpmTempStorage(lbpmTempStorage);
                // A stored record whose fdData is empty is reported the same way as no record,
                // with errcode "".
                if (m != null && StringUtil.isNotNull(m.getFdData())) {
                    // The stored fdData must be JSON object text. Because accumulate adds to an
                    // existing key, stored data that already holds errcode ends up with an array
                    // under that key.
                    json = JSONObject.fromObject(m.getFdData());
                    json.accumulate("errcode", "0");
                    return json;
                } else {
                    json.accumulate("errcode", "");
                    return json;
                }
            }
            // Any other op, including a missing one, returns an empty object with no errcode.
            return json;
        } catch (Exception ex) {

            // The exception is caught, so callers always get a JSON reply and must inspect errcode
            // to see that the call failed.
            json.accumulate("errcode", "1");
            json.accumulate("errmsg", ex.getMessage());
            return json;
        }
    }
}
