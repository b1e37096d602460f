/*
 * Exposes FUNC calls as a POST REST endpoint. The JSON request body is parsed and its key and
 * optional inParam are passed to APICallFuncUtil.callFunc. The reply is wrapped either as errcode
 * 0 with data, or as errcode 1 with errMsg.
 */
package com.selnotix.kmss.tic.core.common.webservice;

import com.selnotix.kmss.tic.core.util.APICallFuncUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/tic-core/ticCore", method = RequestMethod.POST)
@RestApi(docUrl = "/tic/core/common/rest_help.jsp", name = "ticCoreWebService", resourceKey = "tic-core-common:tic.callFunc")
public class TicCoreWebServiceImp implements ITicCoreWebService {

    private static final Log logger = LogFactory.getLog(TicCoreWebServiceImp.class);

    @Override
    @ResponseBody
    @RequestMapping(value = "/callFunc")
    public JSONObject callFunc(@RequestBody String paramStr) {
        JSONObject result = new JSONObject();
        try {
            // A malformed body, a body without key, or any failure inside the call ends in the
            // catch, so the caller gets an error reply instead of an exception.
            JSONObject param = JSONObject.fromObject(paramStr);
            String key = param.getString("key");
            // inParam stays null when absent; when present it is turned back into JSON text, so
            // {"key":"001","inParam":{"+PCNO":"x"}} passes key "001" and inParam "{"+PCNO":"x"}".
            String inParam = null;
            if (param.containsKey("inParam")) {
                inParam = param.getJSONObject("inParam").toString();
            }
            com.alibaba.fastjson.JSONObject data = APICallFuncUtil.callFunc(inParam, key);
            result.put("errcode", 0);
            // The fastjson result is carried over to a net.sf.json object by round-tripping
            // through its JSON text.
            result.put("data", JSONObject.fromObject(data.toString()));
        } catch (Exception e) {
            logger.error(e);
            result.put("errcode", 1);
            result.put("errMsg", e.getMessage());
        }
        return result;
    }
}
