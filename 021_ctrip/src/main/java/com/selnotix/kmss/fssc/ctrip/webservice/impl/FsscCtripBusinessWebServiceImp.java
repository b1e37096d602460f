/*
 * Receives an order-sync notification as a JSON POST body, checks its company and order
 * identifiers, then fetches the full order from the remote SearchOrder API and stores it locally.
 * invokeBusinessBill validates the request and the company, synOrderIinfo authenticates and
 * fetches the itinerary list, and one parse method per product list (hotel, flight, train, car)
 * turns each JSON order into model objects. Every parser copies fields the same way: it walks the
 * data dictionary's property map for a model, derives the JSON key from the property name and
 * converts the value by the dictionary's declared type. Hotel, flight and train orders are looked
 * up by order ID and updated when found, otherwise added; car orders are always added. The four
 * services are set through setters and must be in place before a request arrives, because every
 * parse path calls them.
 */
package com.selnotix.kmss.fssc.ctrip.webservice.impl;

import corp.openapicalls.service.CorpOpenApiClient;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCar;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCarControl;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCarPassenger;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCarPayment;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightChange;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightEndtity;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightPassenger;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightRefundInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelClient;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelRoom;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInsurance;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainPassenger;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainPayment;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainTicket;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightInfoService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderHotelInfoService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainInfoService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.fssc.ctrip.webservice.IFsscCtripBusinessWebService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 提供给携程的webservice
 * 包含：1、同步接口推送过来的订单数据
 * @ClassName: FsscCtripBusinessWebServiceImp
 */
@Controller
@RequestMapping(value = "/api/fssc-ctrip/fsscCtripBusinessWebService", method = RequestMethod.POST)
@RestApi(docUrl = "/fssc/ctrip/fssc_ctrip_webservice/fsscCtripWebserviceHelp.jsp", name = "fsscCtripBusinessRestService", resourceKey = "fssc-ctrip:fsscCtripBusinessWebService.title")
public class FsscCtripBusinessWebServiceImp implements IFsscCtripBusinessWebService {
    /**
     * Persistence services for the four order kinds. Each is both queried (findList in the getDb
     * methods) and written (add or update) by the parse methods, so a missing injection only
     * surfaces as a NullPointerException when the matching product list appears in a response.
     */
    private IFsscCtripOrderHotelInfoService fsscCtripOrderHotelInfoService;
    private IFsscCtripOrderFlightInfoService fsscCtripOrderFlightInfoService;
    private IFsscCtripOrderTrainInfoService fsscCtripOrderTrainInfoService;
    private IFsscCtripOrderCarService fsscCtripOrderCarService;

    /**
     * Setter injection point; the other three setters below follow the same pattern and simply
     * store the given service for later use by the parse and lookup methods.
     */
    public void setFsscCtripOrderHotelInfoService(IFsscCtripOrderHotelInfoService fsscCtripOrderHotelInfoService) {
        this.fsscCtripOrderHotelInfoService = fsscCtripOrderHotelInfoService;
    }

    public void setFsscCtripOrderFlightInfoService(IFsscCtripOrderFlightInfoService fsscCtripOrderFlightInfoService) {
        this.fsscCtripOrderFlightInfoService = fsscCtripOrderFlightInfoService;
    }

    public void setFsscCtripOrderTrainInfoService(IFsscCtripOrderTrainInfoService fsscCtripOrderTrainInfoService) {
        this.fsscCtripOrderTrainInfoService = fsscCtripOrderTrainInfoService;
    }

    public void setFsscCtripOrderCarService(IFsscCtripOrderCarService fsscCtripOrderCarService) {
        this.fsscCtripOrderCarService = fsscCtripOrderCarService;
    }

    /**
     * Instance logger keyed on the runtime class, so a subclass would log under its own name; it
     * records the raw request, remote errors and every per-field copy failure.
     */
    private Logger logger = org.slf4j.LoggerFactory.getLogger(this.getClass());


    /**
     * Entry point for POST /invokeBusinessBill. It always answers with a JSON text holding "errno"
     * ("0" on success, "1" otherwise) and "errormsg". Validation problems and remote errors are
     * reported through that JSON rather than thrown, so the caller sees an HTTP success whose body
     * carries the outcome.
     */
    @Override
    @ResponseBody
    @RequestMapping("/invokeBusinessBill")
    public String invokeBusinessBill(@RequestBody String requestBody) throws Exception {
        // The whole body is logged before any parsing, so even malformed input leaves a trace for
        // later diagnosis.
        logger.info("收到携程的请求的数据:" + requestBody);
        // Collects every validation problem found while reading the body; a non-empty builder
        // later decides that the sync is skipped and its text becomes the error message.
        StringBuilder returnMsg = new StringBuilder();
        // These start as empty strings rather than null so the code after the try block can still
        // run when parsing fails; an empty corpId is then passed to the company check as is.
        String orderId = "";
        String corpId = "";
        String productType = "";
        try {
            // fromObject throws when the body is not a JSON object, which sends control to the
            // catch below with corpId and orderId still empty.
            JSONObject json = JSONObject.fromObject(requestBody);
            // optString yields an empty string for a missing key instead of throwing, so an absent
            // corpId or orderId is caught by the checks that follow rather than by the catch.
            corpId = json.optString("corpId");
            orderId = json.optString("orderId");
            // Only orderId is required here; corpId is validated separately through the company
            // lookup below.
            if (StringUtil.isNull(orderId)) {
                returnMsg.append(" 订单号orderId 是必填项;");
            }
        } catch (Exception e) {
            // Printing the stack trace and logging the error both happen here; the message added
            // to returnMsg includes the exception's text, which is what reaches the caller.
            e.printStackTrace();
            logger.error("携程传输的JSON串格式不正确" + e);
            returnMsg.append(" 携程传输的JSON串格式不正确,详细 :" + e);
        }
        // errno defaults to failure so every early return and every error branch below reports "1"
        // without setting it again; only a successful sync flips it to "0".
        JSONObject retJson = new JSONObject();
        retJson.put("errno", "1");
        // The lookup returns a map read by two keys: "isHas" signals whether the company is known
        // and "fdCompanyId" holds the local company id used for credentials later.
        Map<String, String> map = FsscCtripAppUtil.checkCorpId(corpId);
        String fdCompanyId = map.get("fdCompanyId");
        // This check runs before the returnMsg check, so an unknown company wins over a missing
        // orderId or a malformed body: for a body that failed to parse, corpId is empty and, if
        // the lookup answers "no", only the company error is returned.
        if ("no".equals(map.get("isHas"))) {
            retJson.put("errormsg", "公司ID输入有误");
            return retJson.toString();
        }
        // Any collected validation message aborts the sync; the remote API is only called when the
        // body parsed and carried an orderId.
        if (StringUtil.isNotNull(returnMsg.toString())) {
            retJson.put("errormsg", returnMsg.toString());
        } else {
            try {
                // Parameters handed to synOrderIinfo: the local company id selects the
                // credentials, orderId is forwarded to the remote search, and productType becomes
                // its SearchType.
                JSONObject params = new JSONObject();
                params.put("fdCompanyId", fdCompanyId);
                params.put("orderId", orderId);
                // The search type is fixed at "1" for every request; the value read into
                // productType from the body is not used here.
                params.put("productType", "1");
                // synOrderIinfo returns the literal "success" or the remote status message, so any
                // other text is treated as an error message for the response.
                String result = synOrderIinfo(params);
                if ("success".equals(result)) {
                    retJson.put("errno", "0");
                    retJson.put("errormsg", "");
                } else {
                    retJson.put("errno", "1");
                    retJson.put("errormsg", result);
                }
            } catch (Exception e) {
                // Any exception from the remote call, JSON handling or persistence is logged with
                // its stack trace and the exception object itself is put under "errormsg" while
                // errno stays "1".
                logger.error("",e);
                retJson.put("errormsg", e);
            }
        }
        // The same JSON shape is returned on every path that reaches here, whether the sync
        // succeeded, failed validation or threw.
        return retJson.toString();
    }

    /**
     * Queries the remote SearchOrder API for one order and dispatches each product list in the
     * reply to its parser. Returns "success" when the reply's status error code is integer 0,
     * otherwise the reply's status message. Exceptions from the HTTP call, JSON parsing or any
     * parser are not caught here and propagate to invokeBusinessBill.
     */
    private String synOrderIinfo(JSONObject params) throws Exception {
        // Assumed success; only the non-zero status branch replaces it, so a successful reply with
        // an empty itinerary list still returns "success".
        String rtnMessage = "success";
        JSONObject object = new JSONObject();
        object.put("OrderID", params.optString("orderId"));
        // 获取携程凭证
        String ticket = FsscCtripAppUtil.getCtripTicket(params.optString("fdCompanyId"));
        // Both the ticket and the app key are looked up per company, so each company's own
        // credentials go into the Auth block of the request.
        String appKey = FsscCtripAppUtil.getAppKey(params.optString("fdCompanyId"));
        // CorpOpenApiClient.url builds the full endpoint address from the relative SearchOrder
        // path.
        String url = CorpOpenApiClient.url("/SwitchAPI/Order/SearchOrder");
        // The request body has the shape {"OrderID":..., "Auth":{"AppKey":..., "Ticket":...},
        // "SearchType":...}; the key names must match what the remote API reads.
        JSONObject auth = new JSONObject();
        auth.put("AppKey",appKey);
        auth.put("Ticket",ticket);
        object.put("Auth",auth);
        object.put("SearchType",params.optString("productType"));
        // PostData sends the JSON text to the endpoint and returns the raw reply text, which is
        // parsed right after.
        String rtn = FsscCtripAppUtil.PostData(url,object.toString());
        // fromObject throws if the reply is not a JSON object, and getJSONObject("Status") on the
        // next line throws if the reply lacks a Status object; both end the sync with an
        // exception.
        JSONObject datas = JSONObject.fromObject(rtn);
        // Integer.valueOf(0).equals only matches when the parsed ErrorCode is an Integer with
        // value 0; any other value or any other type takes the error branch and returns the status
        // message.
        if (Integer.valueOf(0).equals(datas.getJSONObject("Status").get("ErrorCode"))) {
            // getJSONArray throws when ItineraryList is missing or not an array, whereas the
            // product lists inside each itinerary are read with optJSONArray and simply skipped
            // when absent.
            JSONArray ItineraryListArr = datas.getJSONArray("ItineraryList");
            int size = ItineraryListArr.size();
            // Within each itinerary the lists are processed in a fixed order, hotel, flight,
            // train, car; an exception in one parser stops that itinerary's later lists and all
            // later itineraries.
            for (int n=0;n < size ;n++) {
                JSONObject ItineraryList = ItineraryListArr.getJSONObject(n);
                // optJSONArray returns null both when the key is absent and when its value is not
                // an array, so only a real array reaches the parser.
                JSONArray HotelOrderInfoList = ItineraryList.optJSONArray("HotelOrderInfoList");
                if (HotelOrderInfoList != null) {
                    parseHotelOrderInfo(HotelOrderInfoList);
                }
                JSONArray FlightOrderInfoList = ItineraryList.optJSONArray("FlightOrderInfoList");
                if (FlightOrderInfoList != null) {
                    parseFlightOrderInfo(FlightOrderInfoList);
                }
                JSONArray TrainOrderInfoList = ItineraryList.optJSONArray("TrainOrderInfoList");
                if (TrainOrderInfoList != null) {
                    parseTrainOrderInfo(TrainOrderInfoList);
                }
                JSONArray CarOrderInfoList = ItineraryList.optJSONArray("CarOrderInfoList");
                if (CarOrderInfoList != null) {
                    parseCarOrderInfo(CarOrderInfoList);
                }
            }
        } else {
            // On a non-zero error code the remote status message is returned verbatim and becomes
            // the "errormsg" of the response; nothing is parsed or stored.
            rtnMessage = datas.getJSONObject("Status").optString("Message");
            logger.error("获取订单信息错误："+rtnMessage);
        }
        return rtnMessage;
    }

    /**
     * @Description 解析用车订单数据
     * @param carOrderInfoList
     * @return void
     */
    private void parseCarOrderInfo(JSONArray carOrderInfoList) throws Exception {
        // Builds one new car order per array entry and adds it; unlike the other parsers there is
        // no lookup by order id, so each sync of the same order adds another record. Four
        // dictionary maps drive the copying: base info, passengers, payments and control info.
        SysDataDict dataDict = SysDataDict.getInstance();
        // Each property map is keyed by model property name and gives the declared type (and, for
        // strings, the length) that decides how the JSON value is read and converted.
        Map<String,SysDictCommonProperty> baseDictMap = dataDict.getModel(FsscCtripOrderCar.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> passDict = dataDict.getModel(FsscCtripOrderCarPassenger.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> paymentDict = SysDataDict.getInstance().getModel(FsscCtripOrderCarPayment.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> contorlDict = SysDataDict.getInstance().getModel(FsscCtripOrderCarControl.class.getName()).getPropertyMap();
        // BasicInfo is read with getJSONObject just below, outside any per-field try block, so an
        // entry without BasicInfo throws and aborts the whole sync rather than skipping that
        // entry.
        for(int i = 0;i < carOrderInfoList.size();i++) {
            JSONObject CarOrderInfoEntity = carOrderInfoList.getJSONObject(i);
            FsscCtripOrderCar car = new FsscCtripOrderCar();
            // 基础信息
            JSONObject BasicInfo = CarOrderInfoEntity.getJSONObject("BasicInfo");
            // Every dictionary property is tried against the JSON object; a property with no
            // matching JSON key still gets a default (null, 0.0, false or 0) unless it is a date,
            // which is left unset.
            for(Map.Entry<String,SysDictCommonProperty> entry: baseDictMap.entrySet()){
                String property = entry.getKey();
                // fdId is the local primary key and is never copied from the remote data, so the
                // new entity keeps whatever id the model assigns.
                if ("fdId".equals(property)) {
                    continue;
                }
                // Each field has its own try block, so a bad value or a property without a setter
                // is logged and the remaining fields of the same object are still copied.
                try {
                    SysDictCommonProperty dict = baseDictMap.get(property);
                    // The JSON key is the property name minus its first two characters; for
                    // example "fdOrderId" becomes "OrderId", and the checks below turn that into
                    // "OrderID".
                    String cproperty = property.substring(2,property.length());
                    // Uid is special-cased to the all-capital key "UID"; without this the generic
                    // rule below would produce "UID" anyway only by accident of its last two
                    // letters, so the explicit case keeps it exact.
                    if ("Uid".equals(cproperty)) {
                        cproperty = "UID";
                    } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                        // Any other key containing "Id" (except "RecordId", which is kept as is)
                        // has its last two characters replaced by "ID", so "OrderId" becomes
                        // "OrderID" and "CorpId" becomes "CorpID".
                        cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                    }
                    // String properties are cast to SysDictSimpleProperty to read their length; if
                    // a dictionary entry of type String were another kind of property, the cast
                    // would throw and be logged by the field's catch.
                    if ("String".equals(dict.getType())) {
                        // A null default means a missing key sets the property to null, clearing
                        // any earlier value rather than leaving it untouched.
                        String value = BasicInfo.optString(cproperty,null);
                        SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                        int len = simpleProperty.getLength();
                        if (StringUtil.isNotNull(value)) {
                            // Values longer than the dictionary length are cut to fit the column;
                            // with a length of 10, "ABCDEFGHIJKL" is stored as "ABCDEFGHIJ". Null
                            // and empty values skip this check.
                            if (value.length() > len) {
                                value = value.substring(0,simpleProperty.getLength());
                            }
                        }
                        PropertyUtils.setProperty(car, property,value);
                    } else if ("Double".equals(dict.getType())) {
                        // Missing or non-numeric values become 0.0, so an absent amount is stored
                        // as zero rather than null.
                        PropertyUtils.setProperty(car, property,BasicInfo.optDouble(cproperty,0.0));
                    } else if ("Boolean".equals(dict.getType())) {
                        // Absent booleans become false.
                        PropertyUtils.setProperty(car, property,BasicInfo.optBoolean(cproperty,false));
                    } else if ("Integer".equals(dict.getType())) {
                        // Absent integers become 0.
                        PropertyUtils.setProperty(car, property,BasicInfo.optInt(cproperty,0));
                    } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                        // Dates are read as text and parsed with the DateTime pattern from
                        // DateUtil; a value in another format makes the conversion throw, which is
                        // logged for this field only.
                        String dateStr = BasicInfo.optString(cproperty,null);
                        // Empty values and the literal text "null" are skipped, so a missing date
                        // leaves the property unset instead of failing to parse; types other than
                        // those listed here are ignored altogether.
                        if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                            PropertyUtils.setProperty(car, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                        }
                    }
                } catch (Exception e) {
                    // The log names the model property, not the JSON key, which helps when the
                    // derived key does not match the remote field name.
                    logger.error("同步用车订单基础信息字段："+property+"同步有误",e);
                }
            }
            // The passenger list is optional; when it is absent or empty the setter is never
            // called and the car keeps whatever list its constructor gives it.
            JSONArray PassengerInfoList = CarOrderInfoEntity.optJSONArray("PassengerInfoList");
            if (PassengerInfoList != null && !PassengerInfoList.isEmpty()) {
                // Each passenger object goes through the same key derivation and type conversion
                // as the base info, including the Uid and Id rewriting.
                List<FsscCtripOrderCarPassenger> fdPassengerList = new ArrayList<>();
                for(int k = 0;k <PassengerInfoList.size();k++) {
                    JSONObject PassengerOrderInfoEntity = PassengerInfoList.getJSONObject(k);
                    FsscCtripOrderCarPassenger passenger = new FsscCtripOrderCarPassenger();
                    for(Map.Entry<String,SysDictCommonProperty> entry: passDict.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = passDict.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("Uid".equals(cproperty)) {
                                cproperty = "UID";
                            } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                                cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                            }
                            if ("String".equals(dict.getType())) {
                                String value = PassengerOrderInfoEntity.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(passenger, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerOrderInfoEntity.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerOrderInfoEntity.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerOrderInfoEntity.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = PassengerOrderInfoEntity.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(passenger, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步用车订单乘客信息字段："+property+"同步有误",e);
                        }
                    }
                    // The passenger is added even when some of its fields failed, so a partially
                    // filled row can be stored.
                    fdPassengerList.add(passenger);
                }
                // Passengers are attached to the car before it is saved, so they are persisted
                // together with it by the single add call at the end.
                car.setFdPassengerInfoList(fdPassengerList);
            }
            // Payments follow the same rule as passengers: skipped when absent or empty, otherwise
            // converted field by field and attached to the car.
            JSONArray PaymentInfoList = CarOrderInfoEntity.optJSONArray("PaymentInfoList");
            if (PaymentInfoList != null && !PaymentInfoList.isEmpty()) {
                List<FsscCtripOrderCarPayment> fdPaymentList = new ArrayList<>();
                for(int k = 0;k < PaymentInfoList.size();k++) {
                    FsscCtripOrderCarPayment payment = new FsscCtripOrderCarPayment();
                    JSONObject PaymentInfo = PaymentInfoList.getJSONObject(k);
                    // Same key derivation as the base info; a payment field error is logged with
                    // the same message text as the passenger loop, so the property name is what
                    // tells them apart.
                    for(Map.Entry<String,SysDictCommonProperty> entry: paymentDict.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = paymentDict.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("Uid".equals(cproperty)) {
                                cproperty = "UID";
                            } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                                cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                            }
                            if ("String".equals(dict.getType())) {
                                String value = PaymentInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(payment, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(payment, property,PaymentInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(payment, property,PaymentInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(payment, property,PaymentInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = PaymentInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(payment, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步用车订单乘客信息字段："+property+"同步有误",e);
                        }
                    }
                    fdPaymentList.add(payment);
                }
                car.setFdPaymentInfoList(fdPaymentList);
            }
            // Control info entries are handled like payments and attached through
            // setFdCarControlInfoList; an absent or empty array leaves the list unset.
            JSONArray CarControlInfoList = CarOrderInfoEntity.optJSONArray("CarControlInfoList");
            if (CarControlInfoList != null && !CarControlInfoList.isEmpty()) {
                List<FsscCtripOrderCarControl> fdControlList = new ArrayList<>();
                for(int k = 0;k < CarControlInfoList.size();k++) {
                    FsscCtripOrderCarControl control = new FsscCtripOrderCarControl();
                    JSONObject CarControlInfo = CarControlInfoList.getJSONObject(k);
                    for(Map.Entry<String,SysDictCommonProperty> entry: contorlDict.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = contorlDict.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("Uid".equals(cproperty)) {
                                cproperty = "UID";
                            } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                                cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                            }
                            if ("String".equals(dict.getType())) {
                                String value = CarControlInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(control, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(control, property,CarControlInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(control, property,CarControlInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(control, property,CarControlInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = CarControlInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(control, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步用车订单乘客信息字段："+property+"同步有误",e);
                        }
                    }
                    fdControlList.add(control);
                }
                car.setFdCarControlInfoList(fdControlList);
            }
            // One add per entry; since the entity is always new, re-syncing an order produces a
            // separate car record each time.
            fsscCtripOrderCarService.add(car);
        }
    }


    /**
     * @Description 解析火车票订单数据
     * @param trainOrderInfoList
     * @return void
     */
    private void parseTrainOrderInfo(JSONArray trainOrderInfoList) throws Exception {
        // Returning early on a null or empty list avoids loading the five dictionary maps when
        // there is nothing to parse; synOrderIinfo already filters null, so this mainly covers
        // empty arrays.
        if (trainOrderInfoList == null || trainOrderInfoList.size() == 0) {
            return;
        }
        // 获取字典信息
        SysDataDict dataDict = SysDataDict.getInstance();
        // One map for the order itself and one each for passengers, tickets, payments and
        // insurance, read from the data dictionary once per call and reused for every order.
        Map<String,SysDictCommonProperty> trainDictMap = dataDict.getModel(FsscCtripOrderTrainInfo.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> passengerDictMap = dataDict.getModel(FsscCtripOrderTrainPassenger.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> ticketDictMap = dataDict.getModel(FsscCtripOrderTrainTicket.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> paymentDictMap = dataDict.getModel(FsscCtripOrderTrainPayment.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> insuranceDictMap = dataDict.getModel(FsscCtripOrderTrainInsurance.class.getName()).getPropertyMap();

        // Declared outside the loop but set in both branches below for every order, so each
        // order's add-or-update choice depends only on its own lookup.
        Boolean isUpdate = Boolean.FALSE;
        for(int i = 0; i < trainOrderInfoList.size();i++) {
            JSONObject TrainOrderInfoEntity = trainOrderInfoList.getJSONObject(i);
            // 取携程订单号
            String fdOrderId = TrainOrderInfoEntity.optString("OrderID");
            if (StringUtil.isNull(fdOrderId)) {
                continue;
            }
            // An existing record with the same order id is reused, so a second sync overwrites its
            // fields and replaces its child lists instead of creating a duplicate.
            FsscCtripOrderTrainInfo train = getDbTrainInfo(fdOrderId);
            if (train == null) {
                train = new FsscCtripOrderTrainInfo();
                isUpdate = Boolean.FALSE;
            } else {
                isUpdate = Boolean.TRUE;
            }
            // 获取基础信息
            JSONObject basicInfo = TrainOrderInfoEntity.optJSONObject("BasicInfo");
            // BasicInfo is optional here; when absent, an existing record keeps its stored fields
            // and a new one is saved with only its child lists filled.
            if (basicInfo != null) {
                for(Map.Entry<String,SysDictCommonProperty> entry: trainDictMap.entrySet()){
                    String property = entry.getKey();
                    if ("fdId".equals(property)) {
                        continue;
                    }
                    try {
                        SysDictCommonProperty dict = trainDictMap.get(property);
                        // Unlike the base info, train child objects use the stripped property name
                        // as the key with no Uid or Id rewriting, so "fdOrderId" would be looked
                        // up as "OrderId".
                        String cproperty = property.substring(2,property.length());
                        if ("Uid".equals(cproperty)) {
                            cproperty = "UID";
                        } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                            cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                        }
                        if ("String".equals(dict.getType())) {
                            String value = basicInfo.optString(cproperty,null);
                            SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                            int len = simpleProperty.getLength();
                            if (StringUtil.isNotNull(value)) {
                                if (value.length() > len) {
                                    value = value.substring(0,simpleProperty.getLength());
                                }
                            }
                            PropertyUtils.setProperty(train, property,value);
                        } else if ("Double".equals(dict.getType())) {
                            PropertyUtils.setProperty(train, property,basicInfo.optDouble(cproperty,0.0));
                        } else if ("Boolean".equals(dict.getType())) {
                            PropertyUtils.setProperty(train, property,basicInfo.optBoolean(cproperty,false));
                        } else if ("Integer".equals(dict.getType())) {
                            PropertyUtils.setProperty(train, property,basicInfo.optInt(cproperty,0));
                        } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                            String dateStr = basicInfo.optString(cproperty,null);
                            if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                PropertyUtils.setProperty(train, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                            }
                        }
                    } catch (Exception e) {
                        logger.error("同步火车票订单基础信息字段："+property+"同步有误",e);
                    }
                }
            }
            // 乘客信息
            JSONArray PassengerInfoList = TrainOrderInfoEntity.optJSONArray("PassengerInfoList");
            // A present but empty passenger array still runs the merge below and leaves the stored
            // passenger list empty, whereas an absent array leaves existing passengers untouched.
            if (PassengerInfoList != null) {
                List<FsscCtripOrderTrainPassenger> fdPassengerInfo = new ArrayList<>();
                for(int k = 0; k < PassengerInfoList.size();k++) {
                    JSONObject PassengerInfo = PassengerInfoList.getJSONObject(k);
                    FsscCtripOrderTrainPassenger passenger = new FsscCtripOrderTrainPassenger();
                    for(Map.Entry<String,SysDictCommonProperty> entry: passengerDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = passengerDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = PassengerInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(passenger, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = PassengerInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(passenger, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步火车票订单出行人信息字段："+property+"同步有误",e);
                        }
                    }
                    // Passengers keep the order of the JSON array.
                    fdPassengerInfo.add(passenger);
                }
                // A new or childless order simply receives the new list; an order loaded with
                // passengers has its existing list cleared and refilled, so the entity keeps the
                // same list object it was loaded with while its contents are fully replaced.
                if (ArrayUtil.isEmpty(train.getFdPassengerInfo())) {
                    train.setFdPassengerInfo(fdPassengerInfo);
                } else {
                    train.getFdPassengerInfo().clear();
                    train.getFdPassengerInfo().addAll(fdPassengerInfo);
                }
            }
            // 车票信息
            JSONArray TicketInfoList = TrainOrderInfoEntity.optJSONArray("TicketInfoList");
            // Tickets follow the passenger rules: a present array, even an empty one, replaces the
            // stored tickets; an absent array keeps them.
            if (TicketInfoList != null) {
                List<FsscCtripOrderTrainTicket> fdTicketInfo = new ArrayList<>();
                for(int k = 0; k < TicketInfoList.size();k++) {
                    JSONObject TicketInfo = TicketInfoList.getJSONObject(k);
                    FsscCtripOrderTrainTicket ticket = new FsscCtripOrderTrainTicket();
                    for(Map.Entry<String,SysDictCommonProperty> entry: ticketDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = ticketDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = TicketInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(ticket, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(ticket, property,TicketInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(ticket, property,TicketInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(ticket, property,TicketInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = TicketInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(ticket, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步火车票订单车票信息字段："+property+"同步有误",e);
                        }
                    }
                    fdTicketInfo.add(ticket);
                }
                // Same replace-in-place merge as passengers, so stale tickets from an earlier sync
                // do not remain on the list.
                if (ArrayUtil.isEmpty(train.getFdTicketInfo())) {
                    train.setFdTicketInfo(fdTicketInfo);
                } else {
                    train.getFdTicketInfo().clear();
                    train.getFdTicketInfo().addAll(fdTicketInfo);
                }
            }
            // 支付信息
            JSONArray PaymentInfoList = TrainOrderInfoEntity.optJSONArray("PaymentInfoList");
            // Unlike passengers and tickets, payments also require a non-empty array, so an empty
            // payment array leaves any stored payments in place rather than clearing them.
            if (PaymentInfoList != null && !PaymentInfoList.isEmpty()) {
                List<FsscCtripOrderTrainPayment> fdPaymentInfo = new ArrayList<>();
                for(int k = 0; k < PaymentInfoList.size();k++) {
                    JSONObject PaymentInfo = PaymentInfoList.getJSONObject(k);
                    FsscCtripOrderTrainPayment payment = new FsscCtripOrderTrainPayment();
                    for(Map.Entry<String,SysDictCommonProperty> entry: paymentDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = paymentDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = PaymentInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(payment, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(payment, property,PaymentInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(payment, property,PaymentInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(payment, property,PaymentInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = PaymentInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(payment, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步火车票订单支付信息字段："+property+"同步有误",e);
                        }
                    }
                    fdPaymentInfo.add(payment);
                }
                if (ArrayUtil.isEmpty(train.getFdPaymentInfo())) {
                    train.setFdPaymentInfo(fdPaymentInfo);
                } else {
                    train.getFdPaymentInfo().clear();
                    train.getFdPaymentInfo().addAll(fdPaymentInfo);
                }
            }
            // 保险信息
            JSONArray insuranceInfoList = TrainOrderInfoEntity.optJSONArray("InsuranceInfoList");
            // Insurance uses the passenger rule again: any present array replaces the stored list,
            // including an empty one that clears it.
            if (insuranceInfoList != null) {
                List<FsscCtripOrderTrainInsurance> fdInsuranceInfo = new ArrayList<>();
                for(int k = 0; k < insuranceInfoList.size();k++) {
                    JSONObject insuranceInfo = insuranceInfoList.getJSONObject(k);
                    FsscCtripOrderTrainInsurance insurance = new FsscCtripOrderTrainInsurance();
                    for(Map.Entry<String,SysDictCommonProperty> entry: insuranceDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = insuranceDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = insuranceInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(insurance, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(insurance, property,insuranceInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(insurance, property,insuranceInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(insurance, property,insuranceInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = insuranceInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(insurance, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步火车票订单保险信息字段："+property+"同步有误，错误信息为：",e);
                        }
                    }
                    fdInsuranceInfo.add(insurance);
                }
                if (ArrayUtil.isEmpty(train.getFdInsuranceInfo())) {
                    train.setFdInsuranceInfo(fdInsuranceInfo);
                } else {
                    train.getFdInsuranceInfo().clear();
                    train.getFdInsuranceInfo().addAll(fdInsuranceInfo);
                }
            }
            // update is used for an order found by getDbTrainInfo and add for a new one; each
            // order is saved inside the loop, one call per order.
            if (isUpdate) {
                fsscCtripOrderTrainInfoService.update(train);
            } else {
                fsscCtripOrderTrainInfoService.add(train);
            }
        }
    }

    // 解析机票订单数据
    private void parseFlightOrderInfo(JSONArray flightOrderInfoList) throws Exception {
        // Parses flight orders into a main record filled from three JSON objects (BasicInfo,
        // ServiceDetailInfo, DeliveryInfo) plus five child lists and a joined related-order field;
        // existing records found by order id are updated.
        if (flightOrderInfoList == null || flightOrderInfoList.size() == 0) {
            return;
        }
        SysDataDict dataDict = SysDataDict.getInstance();
        Map<String,SysDictCommonProperty> baseDictMap = dataDict.getModel(FsscCtripOrderFlightInfo.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> entDictMap = dataDict.getModel(FsscCtripOrderFlightEndtity.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> passDictMap = dataDict.getModel(FsscCtripOrderFlightPassenger.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> refDictMap = dataDict.getModel(FsscCtripOrderFlightRefundInfo.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> changeDictMap = dataDict.getModel(FsscCtripOrderFlightChange.class.getName()).getPropertyMap();

        Boolean isUpdate = Boolean.FALSE;
        for(int i = 0; i < flightOrderInfoList.size();i++) {
            JSONObject flightOrderInfo = flightOrderInfoList.getJSONObject(i);
            // 取携程订单号
            String fdOrderId = flightOrderInfo.optString("OrderID");
            if (StringUtil.isNull(fdOrderId)) {
                continue;
            }
            // A stored flight with the same order id is reused, so repeated syncs refresh the same
            // record and replace its child lists.
            FsscCtripOrderFlightInfo flight = getDbFlightInfo(fdOrderId);
            if (flight == null) {
                flight = new FsscCtripOrderFlightInfo();
                isUpdate = Boolean.FALSE;
            }
            else {
                isUpdate = Boolean.TRUE;
            }
            // 基础信息
            JSONObject BasicInfo = flightOrderInfo.optJSONObject("BasicInfo");
            // BasicInfo is copied with the full key derivation; every dictionary property is set
            // here, missing keys included, which is why the two passes below guard each key.
            for(Map.Entry<String,SysDictCommonProperty> entry: baseDictMap.entrySet()){
                String property = entry.getKey();
                if ("fdId".equals(property)) {
                    continue;
                }
                try {
                    SysDictCommonProperty dict = baseDictMap.get(property);
                    String cproperty = property.substring(2,property.length());
                    if ("Uid".equals(cproperty)) {
                        cproperty = "UID";
                    } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                        cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                    }
                    if ("String".equals(dict.getType())) {
                        String value = BasicInfo.optString(cproperty,null);
                        SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                        int len = simpleProperty.getLength();
                        if (StringUtil.isNotNull(value)) {
                            if (value.length() > len) {
                                value = value.substring(0,simpleProperty.getLength());
                            }
                        }
                        PropertyUtils.setProperty(flight, property,value);
                    } else if ("Double".equals(dict.getType())) {
                        PropertyUtils.setProperty(flight, property,BasicInfo.optDouble(cproperty,0.0));
                    } else if ("Boolean".equals(dict.getType())) {
                        PropertyUtils.setProperty(flight, property,BasicInfo.optBoolean(cproperty,false));
                    } else if ("Integer".equals(dict.getType())) {
                        PropertyUtils.setProperty(flight, property,BasicInfo.optInt(cproperty,0));
                    } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                        String dateStr = BasicInfo.optString(cproperty,null);
                        if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                            PropertyUtils.setProperty(flight, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                        }
                    }
                } catch (Exception e) {
                    logger.error("同步机票订单基本信息字段："+property+"同步有误，错误信息为：",e);
                }
            }
            // ServiceDetailInfo is nested inside BasicInfo and is only read when BasicInfo is
            // present and the nested object is non-empty.
            JSONObject serviceObject = BasicInfo == null ? null : BasicInfo.optJSONObject("ServiceDetailInfo");
            if (serviceObject != null && !serviceObject.isEmpty()) {
                // This second pass reuses the flight's own dictionary, so service-detail keys are
                // matched against the same property names as the base info.
                for(Map.Entry<String,SysDictCommonProperty> entry: baseDictMap.entrySet()){
                    String property = entry.getKey();
                    if ("fdId".equals(property)) {
                        continue;
                    }
                    try {
                        SysDictCommonProperty dict = baseDictMap.get(property);
                        String cproperty = property.substring(2,property.length());
                        if ("Uid".equals(cproperty)) {
                        	cproperty = "UID";
                    	} else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {	
                            cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                        }
                        // Only keys actually present in ServiceDetailInfo are written; without
                        // this check every property missing here would be reset to null or a
                        // default, wiping the values just copied from BasicInfo.
                        if (serviceObject.opt(cproperty) != null){
                            if ("String".equals(dict.getType())) {
                                String value = serviceObject.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(flight, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(flight, property,serviceObject.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(flight, property,serviceObject.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(flight, property,serviceObject.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = serviceObject.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(flight, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("同步机票订单服务费信息字段："+property+"同步有误，错误信息为：",e);
                    }
                }
            }
            // 配送信息
            JSONObject DeliveryInfo = flightOrderInfo.optJSONObject("DeliveryInfo");
            // DeliveryInfo is a sibling of BasicInfo on the order entry, not nested inside it, and
            // is optional.
            if (DeliveryInfo != null) {
                for(Map.Entry<String,SysDictCommonProperty> entry: baseDictMap.entrySet()){
                    String property = entry.getKey();
                    if ("fdId".equals(property)) {
                        continue;
                    }
                    try {
                        SysDictCommonProperty dict = baseDictMap.get(property);
                        String cproperty = property.substring(2,property.length());
                        if ("Uid".equals(cproperty)) {
                            cproperty = "UID";
                        } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                            cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                        }
                        // Same guard as for the service details: only present keys overwrite, so
                        // delivery data adds to the base info instead of replacing it. Its
                        // failures are logged with the same message as the service-detail pass.
                        if (DeliveryInfo.opt(cproperty) != null){
                            if ("String".equals(dict.getType())) {
                                String value = DeliveryInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(flight, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(flight, property,DeliveryInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(flight, property,DeliveryInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(flight, property,DeliveryInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = DeliveryInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(flight, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("同步机票订单服务费信息字段："+property+"同步有误，错误信息为：",e);
                    }
                }
            }
            // 航班信息
            JSONArray FlightInfo = flightOrderInfo.optJSONArray("FlightInfo");
            // Each element of the FlightInfo array becomes one flight segment object; the stored
            // segment list is replaced only when the array is present.
            if (FlightInfo != null) {
                List<FsscCtripOrderFlightEndtity> fdEntityList = new ArrayList<>();
                for(int j = 0; j < FlightInfo.size(); j++) {
                    JSONObject FlightInfoEntity = FlightInfo.getJSONObject(j);
                    FsscCtripOrderFlightEndtity entity = new FsscCtripOrderFlightEndtity();
                    for(Map.Entry<String,SysDictCommonProperty> entry: entDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = entDictMap.get(property);
                            // Segment fields use the stripped property name directly, with no Uid
                            // or Id rewriting, like the other child objects.
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = FlightInfoEntity.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(entity, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(entity, property,FlightInfoEntity.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(entity, property,FlightInfoEntity.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(entity, property,FlightInfoEntity.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = FlightInfoEntity.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(entity, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步机票订单航班信息字段："+property+"同步有误，错误信息为：",e);
                        }
                    }
                    fdEntityList.add(entity);
                }
                // A flight loaded with segments keeps its list object and gets its contents
                // cleared and refilled; otherwise the new list is set.
                if (ArrayUtil.isEmpty(flight.getFdFlightEntity())) {
                    flight.setFdFlightEntity(fdEntityList);
                } else {
                    flight.getFdFlightEntity().clear();
                    flight.getFdFlightEntity().addAll(fdEntityList);
                }
            }
            // 乘机人列表
            JSONArray PassengerInfo = flightOrderInfo.optJSONArray("PassengerInfo");
            if (PassengerInfo != null) {
                List<FsscCtripOrderFlightPassenger> fdPassengerList = new ArrayList<>();
                for(int j = 0; j < PassengerInfo.size();j++) {
                    JSONObject PassengerInfoEntity = PassengerInfo.getJSONObject(j);
                    // Passenger fields are read from the nested PassengerBasic object of each
                    // entry; getJSONObject throws when it is missing, and since this is outside
                    // the per-field try block the exception ends the whole sync.
                    PassengerInfoEntity = PassengerInfoEntity.getJSONObject("PassengerBasic");
                    FsscCtripOrderFlightPassenger passenger = new FsscCtripOrderFlightPassenger();
                    for(Map.Entry<String,SysDictCommonProperty> entry: passDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = passDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = PassengerInfoEntity.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(passenger, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerInfoEntity.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerInfoEntity.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(passenger, property,PassengerInfoEntity.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = PassengerInfoEntity.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(passenger, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步机票订单乘客信息字段："+property+"同步有误，错误信息为：",e);
                        }
                    }
                    fdPassengerList.add(passenger);
                }
                // Same replace-in-place merge as for segments: an empty PassengerInfo array clears
                // stored passengers, an absent one leaves them.
                if (ArrayUtil.isEmpty(flight.getFdPassenger())) {
                    flight.setFdPassenger(fdPassengerList);
                } else {
                    flight.getFdPassenger().clear();
                    flight.getFdPassenger().addAll(fdPassengerList);
                }
            }

            // 退票信息
            JSONArray RefundInfo = flightOrderInfo.optJSONArray("RefundInfo");
            // Refund records are rebuilt from the RefundInfo array each sync, with the same
            // present-array replacement rule.
            if (RefundInfo != null) {
                List<FsscCtripOrderFlightRefundInfo> fdRefundList = new ArrayList<>();
                for(int j = 0;j < RefundInfo.size(); j ++) {
                    JSONObject RefundInfoEntity = RefundInfo.getJSONObject(j);
                    FsscCtripOrderFlightRefundInfo refund = new FsscCtripOrderFlightRefundInfo();
                    for(Map.Entry<String,SysDictCommonProperty> entry: refDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = refDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = RefundInfoEntity.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(refund, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(refund, property,RefundInfoEntity.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(refund, property,RefundInfoEntity.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(refund, property,RefundInfoEntity.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = RefundInfoEntity.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(refund, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步机票订单退票信息字段："+property+"同步有误，错误信息为：",e);
                        }
                    }
                    fdRefundList.add(refund);
                }
                if (ArrayUtil.isEmpty(flight.getFdRefundInfo())) {
                    flight.setFdRefundInfo(fdRefundList);
                } else {
                    flight.getFdRefundInfo().clear();
                    flight.getFdRefundInfo().addAll(fdRefundList);
                }
            }

            // 机票变更信息
            JSONArray FlightChangeInfo = flightOrderInfo.optJSONArray("FlightChangeInfo");
            // Change records follow the same pattern; note that the entity accessor here is
            // getFlightChangeInfo, without the fd prefix used by the other child lists.
            if (FlightChangeInfo != null) {
                List<FsscCtripOrderFlightChange> fdFlightChange = new ArrayList<>();
                for(int j = 0;j < FlightChangeInfo.size(); j ++) {
                    JSONObject changeInfo = FlightChangeInfo.getJSONObject(j);
                    FsscCtripOrderFlightChange change = new FsscCtripOrderFlightChange();
                    for(Map.Entry<String,SysDictCommonProperty> entry: changeDictMap.entrySet()){
                        String property = entry.getKey();
                        if ("fdId".equals(property)) {
                            continue;
                        }
                        try {
                            SysDictCommonProperty dict = changeDictMap.get(property);
                            String cproperty = property.substring(2,property.length());
                            if ("String".equals(dict.getType())) {
                                String value = changeInfo.optString(cproperty,null);
                                SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                                int len = simpleProperty.getLength();
                                if (StringUtil.isNotNull(value)) {
                                    if (value.length() > len) {
                                        value = value.substring(0,simpleProperty.getLength());
                                    }
                                }
                                PropertyUtils.setProperty(change, property,value);
                            } else if ("Double".equals(dict.getType())) {
                                PropertyUtils.setProperty(change, property,changeInfo.optDouble(cproperty,0.0));
                            } else if ("Boolean".equals(dict.getType())) {
                                PropertyUtils.setProperty(change, property,changeInfo.optBoolean(cproperty,false));
                            } else if ("Integer".equals(dict.getType())) {
                                PropertyUtils.setProperty(change, property,changeInfo.optInt(cproperty,0));
                            } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                                String dateStr = changeInfo.optString(cproperty,null);
                                if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                    PropertyUtils.setProperty(change, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                }
                            }
                        } catch (Exception e) {
                            logger.error("同步机票订单航班变更信息字段："+property+"同步有误，错误信息为：",e);
                        }
                    }
                    fdFlightChange.add(change);
                }
                if (ArrayUtil.isEmpty(flight.getFlightChangeInfo())) {
                    flight.setFlightChangeInfo(fdFlightChange);
                } else {
                    flight.getFlightChangeInfo().clear();
                    flight.getFlightChangeInfo().addAll(fdFlightChange);
                }
            }
            // 关联订单ID
            JSONArray RelatedOrderList = flightOrderInfo.optJSONArray("RelatedOrderList");
            // Related order ids are flattened into one text field instead of a child list.
            if (RelatedOrderList != null) {
                StringBuilder fdRelatedOrderId = new StringBuilder();
                for (int j = 0;j < RelatedOrderList.size();j++) {
                    JSONObject RelatedOrder = RelatedOrderList.getJSONObject(j);
                    // optString yields an empty string for a missing RelatedOrderID, and such
                    // entries are dropped by the check below.
                    String id = RelatedOrder.optString("RelatedOrderID");
                    if (StringUtil.isNotNull(id)) {
                        // The separator goes before every id except the first, so ids "A", "", "B"
                        // produce "A;B" with no leading, trailing or doubled separator.
                        if (fdRelatedOrderId.length() > 0) {
                            fdRelatedOrderId.append(";");
                        }
                        fdRelatedOrderId.append(id);
                    }
                }
                // A present but empty array, or one with no usable ids, stores an empty string and
                // so clears any earlier value.
                flight.setFdRelatedOrderId(fdRelatedOrderId.toString());
            }
            // Update for a record found by order id, add for a new one; the merged child lists are
            // saved with the main record.
            if (isUpdate) {
                fsscCtripOrderFlightInfoService.update(flight);
            } else {
                fsscCtripOrderFlightInfoService.add(flight);
            }
        }
    }

    // 解析酒店订单数据
    private void parseHotelOrderInfo(JSONArray hotelOrderInfoList) throws Exception {
        // Parses hotel orders; unlike the other products, the main fields are read directly from
        // the order entry rather than from a BasicInfo object, and the client and room lists are
        // triggered from within the field loop.
        if (hotelOrderInfoList == null || hotelOrderInfoList.size() == 0) {
            return;
        }
        SysDataDict dataDict = SysDataDict.getInstance();
        Map<String,SysDictCommonProperty> hotelDictMap = dataDict.getModel(FsscCtripOrderHotelInfo.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> clientDictMap = dataDict.getModel(FsscCtripOrderHotelClient.class.getName()).getPropertyMap();
        Map<String,SysDictCommonProperty> roomDictMap = dataDict.getModel(FsscCtripOrderHotelRoom.class.getName()).getPropertyMap();
        Boolean isUpdate = Boolean.FALSE;
        for (int i = 0;i < hotelOrderInfoList.size(); i++) {
            JSONObject hotelOrderInfo = hotelOrderInfoList.getJSONObject(i);
            // 取携程订单号
            String fdOrderId = hotelOrderInfo.optString("OrderID");
            if (StringUtil.isNull(fdOrderId)) {
                continue;
            }
            // Lookup by remote order id decides between updating a stored hotel order and adding a
            // new one.
            FsscCtripOrderHotelInfo hotel = getDbHotelInfo(fdOrderId);
            if (hotel == null) {
                hotel = new FsscCtripOrderHotelInfo();
                isUpdate = Boolean.FALSE;
            } else {
                isUpdate = Boolean.TRUE;
            }
            // 主单信息
            for(Map.Entry<String,SysDictCommonProperty> entry: hotelDictMap.entrySet()){
                // The main loop also visits properties whose dictionary type is a model class; two
                // such types start the nested client and room parsing below, and all other
                // unmatched types are ignored.
                String property = entry.getKey();
                if ("fdId".equals(property)) {
                    continue;
                }
                try {
                    SysDictCommonProperty dict = hotelDictMap.get(property);
                    // Main hotel fields use the full key derivation, so "fdOrderId" is read from
                    // "OrderID", matching the id used for the lookup above.
                    String cproperty = property.substring(2,property.length());
                    if ("Uid".equals(cproperty)) {
                        cproperty = "UID";
                    } else if (!"RecordId".equals(cproperty) && cproperty.indexOf("Id") > -1) {
                        cproperty = cproperty.substring(0,cproperty.length()-2) + "ID";
                    }
                    if ("String".equals(dict.getType())) {
                        String value = hotelOrderInfo.optString(cproperty,null);
                        SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)dict;
                        int len = simpleProperty.getLength();
                        if (StringUtil.isNotNull(value)) {
                            if (value.length() > len) {
                                value = value.substring(0,simpleProperty.getLength());
                            }
                        }
                        PropertyUtils.setProperty(hotel, property,value);
                    } else if ("Double".equals(dict.getType())) {
                        PropertyUtils.setProperty(hotel, property,hotelOrderInfo.optDouble(cproperty,0.0));
                    } else if ("Boolean".equals(dict.getType())) {
                        PropertyUtils.setProperty(hotel, property,hotelOrderInfo.optBoolean(cproperty,false));
                    } else if ("Integer".equals(dict.getType())) {
                        PropertyUtils.setProperty(hotel, property,hotelOrderInfo.optInt(cproperty,0));
                    } else if ("Date".equals(dict.getType()) || "DateTime".equals(dict.getType())) {
                        String dateStr = hotelOrderInfo.optString(cproperty,null);
                        if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                            PropertyUtils.setProperty(hotel, property,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                        }
                    } else if ("com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelClient".equals(dict.getType())) {
                        // Client entries come from the fixed key ClientInfo, not from the derived
                        // property key; the branch runs once per dictionary property declared with
                        // the client model type.
                        JSONArray fdClientInfoArr = hotelOrderInfo.optJSONArray("ClientInfo");
                        // An absent or empty ClientInfo array leaves the stored clients as they
                        // are, unlike the train and flight lists where an empty array clears them.
                        if (fdClientInfoArr != null && !fdClientInfoArr.isEmpty()) {
                            List<FsscCtripOrderHotelClient> fdClientList = new ArrayList<>();
                            int length = fdClientInfoArr.size();
                            for(int n = 0; n < length;n++) {
                                JSONObject fdClientInfo = fdClientInfoArr.getJSONObject(n);
                                FsscCtripOrderHotelClient client = new FsscCtripOrderHotelClient();
                                for(Map.Entry<String,SysDictCommonProperty> clientEntry: clientDictMap.entrySet()){
                                    String clientProperty = clientEntry.getKey();
                                    if ("fdId".equals(clientProperty)) {
                                        continue;
                                    }
                                    try {
                                        SysDictCommonProperty clientDict = clientDictMap.get(clientProperty);
                                        // Client and room fields use the stripped property name
                                        // without Uid or Id rewriting.
                                        String clientCproperty = clientProperty.substring(2,clientProperty.length());
                                        if ("String".equals(clientDict.getType())) {
                                            String value = fdClientInfo.optString(clientCproperty,null);
                                            SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)clientDict;
                                            int len = simpleProperty.getLength();
                                            if (StringUtil.isNotNull(value)) {
                                                if (value.length() > len) {
                                                    value = value.substring(0,simpleProperty.getLength());
                                                }
                                            }
                                            PropertyUtils.setProperty(client, clientProperty,value);
                                        } else if ("Double".equals(clientDict.getType())) {
                                            PropertyUtils.setProperty(client, clientProperty,fdClientInfo.optDouble(clientCproperty,0.0));
                                        } else if ("Boolean".equals(clientDict.getType())) {
                                            PropertyUtils.setProperty(client, clientProperty,fdClientInfo.optBoolean(clientCproperty,false));
                                        } else if ("Integer".equals(clientDict.getType())) {
                                            PropertyUtils.setProperty(client, clientProperty,fdClientInfo.optInt(clientCproperty,0));
                                        } else if ("Date".equals(clientDict.getType()) || "DateTime".equals(clientDict.getType())) {
                                            String dateStr = fdClientInfo.optString(clientCproperty,null);
                                            if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                                PropertyUtils.setProperty(client, clientProperty,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failing client field is logged and skipped inside this
                                        // inner try, so the outer catch for the main property is
                                        // not reached and the remaining clients are still built.
                                        logger.error("同步酒店订单入住人信息字段："+ clientProperty+"同步有误，错误信息为：",e);
                                    }
                                }
                                fdClientList.add(client);
                            }
                            // Same replace-in-place merge: an existing client list is cleared and
                            // refilled, otherwise the new list is set.
                            if (ArrayUtil.isEmpty(hotel.getFdClientInfo())) {
                                hotel.setFdClientInfo(fdClientList);
                            } else {
                                hotel.getFdClientInfo().clear();
                                hotel.getFdClientInfo().addAll(fdClientList);
                            }
                        }
                    } else if ("com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelRoom".equals(dict.getType())) {
                        // Room entries come from the fixed key RoomInfo and are handled exactly
                        // like clients, including the rule that an empty array keeps stored rooms.
                        JSONArray fdRoomInfoArr = hotelOrderInfo.optJSONArray("RoomInfo");
                        if (fdRoomInfoArr != null && ! fdRoomInfoArr.isEmpty()) {
                            List<FsscCtripOrderHotelRoom> fdRoomList = new ArrayList<>();
                            int length = fdRoomInfoArr.size();
                            for(int n = 0; n < length;n++) {
                                JSONObject fdRoomInfo = fdRoomInfoArr.getJSONObject(n);
                                FsscCtripOrderHotelRoom room = new FsscCtripOrderHotelRoom();
                                for(Map.Entry<String,SysDictCommonProperty> roomEntry: roomDictMap.entrySet()){
                                    String roomProperty = roomEntry.getKey();
                                    if ("fdId".equals(roomProperty)) {
                                        continue;
                                    }
                                    try {
                                        SysDictCommonProperty roomDict = roomDictMap.get(roomProperty);
                                        String roomCproperty = roomProperty.substring(2,roomProperty.length());
                                        if ("String".equals(roomDict.getType())) {
                                            String value = fdRoomInfo.optString(roomCproperty,null);
                                            SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty)roomDict;
                                            int len = simpleProperty.getLength();
                                            if (StringUtil.isNotNull(value)) {
                                                if (value.length() > len) {
                                                    value = value.substring(0,simpleProperty.getLength());
                                                }
                                            }
                                            PropertyUtils.setProperty(room, roomProperty,value);
                                        } else if ("Double".equals(roomDict.getType())) {
                                            PropertyUtils.setProperty(room, roomProperty,fdRoomInfo.optDouble(roomCproperty,0.0));
                                        } else if ("Boolean".equals(roomDict.getType())) {
                                            PropertyUtils.setProperty(room, roomProperty,fdRoomInfo.optBoolean(roomCproperty,false));
                                        } else if ("Integer".equals(roomDict.getType())) {
                                            PropertyUtils.setProperty(room, roomProperty,fdRoomInfo.optInt(roomCproperty,0));
                                        } else if ("Date".equals(roomDict.getType()) || "DateTime".equals(roomDict.getType())) {
                                            String dateStr = fdRoomInfo.optString(roomCproperty,null);
                                            if (StringUtil.isNotNull(dateStr) && !"null".equals(dateStr)) {
                                                PropertyUtils.setProperty(room, roomProperty,DateUtil.convertStringToDate(dateStr,DateUtil.PATTERN_DATETIME));
                                            }
                                        }
                                    } catch (Exception e) {
                                        logger.error("同步酒店订单航班每日放假信息字段："+ roomProperty+"同步有误，错误信息为：",e);
                                    }
                                }
                                fdRoomList.add(room);
                            }
                            if (ArrayUtil.isEmpty(hotel.getFdRoomInfo())) {
                                hotel.setFdRoomInfo(fdRoomList);
                            } else {
                                hotel.getFdRoomInfo().clear();
                                hotel.getFdRoomInfo().addAll(fdRoomList);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The outer catch also covers the client and room branches, so an exception
                    // there outside a single field (for example a non-object array element) aborts
                    // only that property and the rest of the main fields continue.
                    logger.error("同步酒店订单基础信息字段："+ property+"同步有误，错误信息为：",e);
                }
            }
            // One save per hotel order, after all fields and nested lists are filled.
            if (isUpdate) {
                fsscCtripOrderHotelInfoService.update(hotel);
            } else {
                fsscCtripOrderHotelInfoService.add(hotel);
            }
        }
    }

    /**
     * Finds a stored hotel order by its remote order id using a named HQL parameter, so the id is
     * bound rather than concatenated into the query text.
     */
    public FsscCtripOrderHotelInfo getDbHotelInfo(String fdOrderId)  throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscCtripOrderHotelInfo.fdOrderId=:fdOrderId");
        hqlInfo.setParameter("fdOrderId",fdOrderId);
        List<FsscCtripOrderHotelInfo> hotelOrderList = fsscCtripOrderHotelInfoService.findList(hqlInfo);
        // Returns the first match or null; if several stored rows share the same order id, only
        // the first one returned by findList is updated.
        return ArrayUtil.isEmpty(hotelOrderList) ? null : hotelOrderList.get(0);
    }

    /**
     * Same lookup for flight orders, used by parseFlightOrderInfo to choose between update and
     * add.
     */
    public FsscCtripOrderFlightInfo getDbFlightInfo(String fdOrderId)  throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscCtripOrderFlightInfo.fdOrderId=:fdOrderId");
        hqlInfo.setParameter("fdOrderId",fdOrderId);
        List<FsscCtripOrderFlightInfo> hotelOrderList = fsscCtripOrderFlightInfoService.findList(hqlInfo);
        return ArrayUtil.isEmpty(hotelOrderList) ? null : hotelOrderList.get(0);
    }

    /**
     * Same lookup for train orders; a null result makes parseTrainOrderInfo create and add a new
     * record.
     */
    public FsscCtripOrderTrainInfo getDbTrainInfo(String fdOrderId)  throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscCtripOrderTrainInfo.fdOrderId=:fdOrderId");
        hqlInfo.setParameter("fdOrderId",fdOrderId);
        List<FsscCtripOrderTrainInfo> hotelOrderList = fsscCtripOrderTrainInfoService.findList(hqlInfo);
        return ArrayUtil.isEmpty(hotelOrderList) ? null : hotelOrderList.get(0);
    }
}
