/*
 * Holds the payment result codes and builds, on each call, a fresh JSON map that describes the
 * payment fields the modeling side can receive. Each entry is a descriptor with a name, a label
 * and a type. It is stored under a key equal to its name, except for the pay-time entry. Because
 * every call creates new objects, a caller may change the returned map without affecting later
 * calls.
 */
package com.selnotix.kmss.sys.modeling.base.constant;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 *  低代码通讯传递数据时用到的参数字段，如微信支付宝字段
 */
public class ModelingPayParamConstant {

    //支付是否成功相关
    public static final String PAYMENT_TRADE_STATE_SUCCESS = "SUCCESS";
    /**
     * The result codes are strings, so compare them with String.equals, not with == or as numbers.
     */
    public static final String PAYMENT_SUCCESS_CODE = "0";
    public static final String PAYMENT_HASORDER_CODE = "102";
    
    
    
    //低代码可以传递的数据
    public static JSONObject  getParamData() throws Exception{
        JSONObject json = new JSONObject();
        JSONArray tempArray = new JSONArray();
        //支付状态，枚举
        JSONObject tradeState = new JSONObject();
        tradeState.put("name", "trade_state");
        tradeState.put("label", "支付结果");
        tradeState.put("type", "String");
        tempArray.add(tradeState);
        json.put("trade_state", tradeState);
        //微信订单号
        JSONObject wxnums = new JSONObject();
        wxnums.put("name", "transaction_id");
        wxnums.put("label", "订单号");
        wxnums.put("type", "String");
        tempArray.add(wxnums);
        json.put("transaction_id",wxnums);
        // 支付/完成时间
        JSONObject paytime = new JSONObject();
        paytime.put("name", "pay_time");
        paytime.put("label", "支付时间");
        paytime.put("type", "Data");
        tempArray.add(paytime);
        // This descriptor is stored under the key "time_end" while its name field is "pay_time",
        // so a lookup by key and a lookup by name give different strings for this entry.
        json.put("time_end", paytime);
        //openid
        JSONObject openid = new JSONObject();
        openid.put("name", "openid");
        openid.put("label", "支付用户标识");
        openid.put("type", "String");
        tempArray.add(openid);
        json.put("openid", openid);
        //交易类型
        JSONObject trade_type = new JSONObject();
        trade_type.put("name", "trade_type");
        trade_type.put("label", "交易类型");
        trade_type.put("type", "String");
        tempArray.add(trade_type);
        json.put("trade_type", trade_type);
        //银行类型
        JSONObject bank_type = new JSONObject();
        bank_type.put("name", "bank_type");
        bank_type.put("label", "付款银行");
        bank_type.put("type", "String");
        tempArray.add(bank_type);
        json.put("bank_type", bank_type);
        //商户订单号
        JSONObject out_trade_no = new JSONObject();
        out_trade_no.put("name", "out_trade_no");
        out_trade_no.put("label", "商户订单号");
        out_trade_no.put("type", "String");
        tempArray.add(out_trade_no);
        json.put("out_trade_no", out_trade_no);
        //交易状态描述
        JSONObject trade_state_desc = new JSONObject();
        trade_state_desc.put("name", "trade_state_desc");
        trade_state_desc.put("label", "交易状态描述");
        trade_state_desc.put("type", "String");
        tempArray.add(trade_state_desc);
        json.put("trade_state_desc", trade_state_desc);

        // Returns eight descriptors: trade_state, transaction_id, time_end, openid, trade_type,
        // bank_type, out_trade_no and trade_state_desc.
        return json;
    }
}
