/*
 * Exposes material stock operations as POST endpoints that parse the raw request body as JSON and
 * pass it to the injected ledger material service. Add, delete, update and query wrap the outcome
 * in a JSON object whose "result" is "2" on success, or "0" plus the exception text on failure.
 * The match endpoint returns the service's own object instead. The service must be set through the
 * setter first, or every call ends in its failure path.
 */
package com.selnotix.kmss.fssc.ledger.webservice.spring;

import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerMaterialOperatService;
import com.selnotix.kmss.fssc.ledger.webservice.IFsscLedgerWebserviceService;
import com.selnotix.kmss.web.annotation.RestApi;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 台账相关接口
 */
@Controller
@RestApi(docUrl = "/fssc/ledger/fssc_ledger_webservice/fsscLedgerWebserviceHelp.jsp", name = "fsscLedgerRestService", resourceKey = "fssc-ledger:fsscLedgerWebserviceService.title")
@RequestMapping(value = "/api/fssc-ledger/fsscLedgerWebserviceService", method = RequestMethod.POST)
public class FsscLedgerWebserviceServiceImp implements IFsscLedgerWebserviceService {
    /**
     * Injected through the setter below; every endpoint delegates its work to this service.
     */
    protected IFsscCommonLedgerMaterialOperatService fsscLedgerMaterialOperatService;

    public void setFsscLedgerMaterialOperatService(IFsscCommonLedgerMaterialOperatService fsscLedgerMaterialOperatService) {
        this.fsscLedgerMaterialOperatService = fsscLedgerMaterialOperatService;
    }

    @Override
    @ResponseBody
    @RequestMapping(value="/matchMaterialStock")
    public String matchMaterialStock(@RequestBody String messageJson){
        // Starts empty so that a parse or service failure still yields a valid response, namely
        // "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject obj = JSONObject.fromObject(messageJson);
            // On success the service's object replaces the empty one and is returned unchanged.
            jsonObject = fsscLedgerMaterialOperatService.matchMaterialStock(obj);

        }catch (Exception e){
            // The failure is only printed, so the caller gets "{}" with no result flag, unlike the
            // other endpoints.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 物料库存增加
     */
    @Override
    @ResponseBody
    @RequestMapping(value="/addMaterialStock")
    public String addMaterialStock(@RequestBody String executeJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body must be a JSON array here; a single object or malformed text throws and
            // produces result "0".
            JSONArray dataJson = JSONArray.fromObject(executeJson);
            fsscLedgerMaterialOperatService.addMaterialStock(dataJson);
            // "2" is set only after the service call returns without throwing.
            jsonObject.put("result", "2");
        } catch (Exception e) {
            jsonObject.put("result", "0");
            // The message is the exception's toString, which includes its class name.
            jsonObject.put("message", e.toString());
        }
        return jsonObject.toString();

    }

    /**
     * 物料库存删除
     */
    @Override
    @ResponseBody
    @RequestMapping(value="/deleteMaterialStock")
    public String deleteMaterialStock(@RequestBody String messageJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike add and update, delete expects a single JSON object rather than an array.
            fsscLedgerMaterialOperatService.deleteMaterialStock(JSONObject.fromObject(messageJson));
            jsonObject.put("result", "2");
        } catch (Exception e) {
            jsonObject.put("result", "0");
            jsonObject.put("message", e.toString());
        }
        return jsonObject.toString();

    }

    /**
     * 物料库存更新
     */
    @Override
    @ResponseBody
    @RequestMapping(value="/updateMaterialStock")
    public String updateMaterialStock(@RequestBody String executeJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            fsscLedgerMaterialOperatService.updateMaterialStock(JSONArray.fromObject(executeJson));
            jsonObject.put("result", "2");
        } catch (Exception e) {
            jsonObject.put("result", "0");
            jsonObject.put("message", e.toString());
        }
        return jsonObject.toString();
    }

    /**
     * 物料库存查询
     */
    @Override
    @ResponseBody
    @RequestMapping(value="/getMaterialStock")
    public String getMaterialStock(@RequestBody String dataJson){
        JSONObject jsonObject = new JSONObject();
        try {
            // The query result goes under "data"; if parsing or the query throws, "data" is absent
            // and only "result" and "message" are sent.
            jsonObject.put("data", fsscLedgerMaterialOperatService.getMaterialStock(JSONObject.fromObject(dataJson)));
            jsonObject.put("result", "2");
        } catch (Exception e) {
            jsonObject.put("result", "0");
            jsonObject.put("message", e.toString());
        }
        return jsonObject.toString();
    }

}
