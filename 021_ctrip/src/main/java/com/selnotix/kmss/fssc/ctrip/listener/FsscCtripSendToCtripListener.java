/*
 * Pushes pre-approval records for a workflow document to a remote travel-booking open API, sending
 * one request per detail row for each configured travel category. handleEvent resolves the
 * document's template and loads the field mapping configured for it, then hands that mapping to
 * setApproval. setApproval evaluates the mapping's formula scripts against the document, fetches
 * the app key and secret, and runs the flight, hotel and train builders in that order. Each
 * builder reads parallel lists indexed by detail row and gets a fresh ticket for each row. It
 * fills and sends a SetApprovalRequest, then appends the response to a list that all three
 * builders share.
 */
package com.selnotix.kmss.fssc.ctrip.listener;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFlightMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripHotelMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripTrainMapping;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripFiledMappingService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripModelService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import corp.openapicalls.contract.Authentification;
import corp.openapicalls.contract.setapproval.request.CurrencyType;
import corp.openapicalls.contract.setapproval.request.ExtendField;
import corp.openapicalls.contract.setapproval.request.FlightEndorsementDetail;
import corp.openapicalls.contract.setapproval.request.FlightWayType;
import corp.openapicalls.contract.setapproval.request.HotelEndorsementDetail;
import corp.openapicalls.contract.setapproval.request.HotelProductType;
import corp.openapicalls.contract.setapproval.request.PassengerDetail;
import corp.openapicalls.contract.setapproval.request.ProductType;
import corp.openapicalls.contract.setapproval.request.SeatClassType;
import corp.openapicalls.contract.setapproval.request.SetApprovalRequest;
import corp.openapicalls.contract.setapproval.request.SetApprovalServiceRequest;
import corp.openapicalls.contract.setapproval.request.TrainEndorsementDetail;
import corp.openapicalls.contract.setapproval.request.TrainProductType;
import corp.openapicalls.contract.setapproval.response.SetApprovalResponse;
import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.setapproval.SetApprovalService;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 携程提前审批推送
 *
 */
public class FsscCtripSendToCtripListener implements IEventListener {

    /**
     * Shared logger. Skipped rows, each response status and the start and end of every push are
     * written here.
     */
    private final Log log = LogFactory.getLog(FsscCtripSendToCtripListener.class);

    /**
     * Used by each builder to load the passenger's person record by primary key. It is set only
     * through its setter and is called without a null check.
     */
    private ISysOrgCoreService sysOrgCoreService;

    /**
     * Used by handleEvent to find the field mapping for the document's template ID. It is injected
     * through its setter.
     */
    private IFsscCtripFiledMappingService fsscCtripFiledMappingService;

    /**
     * Queried by getFsscCtripAppMessage for the stored app message records that hold the key and
     * secret.
     */
    private IFsscCtripAppMessageService fsscCtripAppMessageService;

    /**
     * Not injected by a setter. getFsscCtripModelService fills it lazily, so read it only through
     * that getter.
     */
    private IFsscCtripModelService fsscCtripModelService;

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    public void setFsscCtripFiledMappingService(
            IFsscCtripFiledMappingService fsscCtripFiledMappingService) {
        this.fsscCtripFiledMappingService = fsscCtripFiledMappingService;
    }

    public void setFsscCtripAppMessageService(
            IFsscCtripAppMessageService fsscCtripAppMessageService) {
        this.fsscCtripAppMessageService = fsscCtripAppMessageService;
    }

    /**
     * Looks up the model service bean from the Spring context on first use and caches it in the
     * field. Later calls return the cached reference without another lookup.
     */
    public IFsscCtripModelService getFsscCtripModelService() {
        if (this.fsscCtripModelService == null) {
            this.fsscCtripModelService = (IFsscCtripModelService) SpringBeanUtil
                    .getBean("fsscCtripModelService");
        }
        return this.fsscCtripModelService;
    }

    /**
     * Entry point called by the workflow engine; the parameter argument is not read. The method
     * returns quietly when there is no main model, when the module path is not configured, or when
     * the document's model class has no registered model. It throws when no mapping exists for the
     * template.
     */
    @Override
    public void handleEvent(EventExecutionContext context, String parameter) throws Exception {
        // A missing main model is logged and ignored rather than treated as an error.
        IBaseModel baseModel = context.getMainModel();
        if (baseModel == null) {
            log.info("未找到相应的实例！");
            return;
        }
        // 模块未启用，不管
        if (SysConfigs.getInstance().getModule("/fssc/ctrip/") == null) {
            return;
        }
        // The cast assumes that every main model reaching this listener implements
        // IExtendDataModel. Any other type throws ClassCastException here.
        IExtendDataModel dataModel = (IExtendDataModel) baseModel;
        // 单据对应的extend的模块名以及业务名
        String fdModelName = ModelUtil.getModelClassName(dataModel);
        // The model class name selects the registered model. That model's fdCateKey names the
        // document property that holds its template.
        FsscCtripModel fsscCtripModel = getFsscCtripModelService().findModelByModelName(fdModelName);
        // 不存在所属模块则不管
        if (fsscCtripModel == null) {
            return;
        }
        // 获取该模块对应的模板ID
        String docTemplateId = "";
        // The template ID is filled only when the property named by fdCateKey has a setter and
        // holds a non-null template. The guard tests writability even though the property is only
        // read, so a read-only template property leaves the ID empty. The mapping lookup then
        // receives that value unchanged.
        if (PropertyUtils.isWriteable(dataModel, fsscCtripModel.getFdCateKey())) {
            if (PropertyUtils.getProperty(dataModel, fsscCtripModel.getFdCateKey()) != null) {
                Object docTemplate = PropertyUtils.getProperty(dataModel, fsscCtripModel.getFdCateKey());
                if (docTemplate != null) {
                    // The template's fdId property is read reflectively and cast to String.
                    docTemplateId = (String) PropertyUtils.getProperty(docTemplate, "fdId");
                }
            }
        }
        // 获取提前审批的映射信息
        FsscCtripFiledMapping mapping = this.fsscCtripFiledMappingService
                .getFsscCtripFiledMapping(docTemplateId);

        // Unlike the earlier checks, a missing mapping fails the event with an exception instead
        // of skipping the document.
        if (mapping == null) {
            this.log.error("未获取到提前审批映射");
            throw new Exception(
                    "未获取到提前审批映射");
        }
        // Logs the document's fdId so that the row-level log lines that follow can be tied to one
        // document.
        log.info("开始传递数据到携程----------------->单据ID为" + baseModel.getFdId());
        List<SetApprovalResponse> setApprovalResponseL = new ArrayList<SetApprovalResponse>();
        // The responses are only logged. Exceptions raised while building or sending requests
        // propagate out of handleEvent.
        setApprovalResponseL = setApproval(mapping, dataModel);

        this.log.info("结束传递数据到携程----------------->" + setApprovalResponseL);

    }

    /**
     * Evaluates the mapping's document-level scripts once, then calls each category builder whose
     * mapping list is non-empty, and returns the shared response list. The parser is bound to the
     * document, so every script reads that document's fields. The second argument to
     * parseValueScript names the expected result type, and list-typed results are cast to
     * ArrayList.
     */
    private List<SetApprovalResponse> setApproval(FsscCtripFiledMapping mapping, IExtendDataModel dataModel) throws Exception{
        List<SetApprovalResponse> list =new ArrayList<SetApprovalResponse>();
        FormulaParser parser = FormulaParser.getInstance(dataModel);
        // The company ID selects which stored app message record supplies the key and secret in
        // the two lookups below.
        String fdCompanyId = (String) parser.parseValueScript(mapping.getFdCompanyId(), "String");
        // getAppMessageProperty reports errors in its result instead of throwing. A 'failure'
        // result is therefore turned back into an exception here, which stops the push before any
        // request is built.
        Map<String, String> tempMap1 = new HashMap<>();
        tempMap1.put("fdPropertyName", "fdAppKey");
        tempMap1.put("fdCompanyId", fdCompanyId);
        Map<String, String> tempMap2 = getAppMessageProperty(tempMap1);
        if ("failure".equals(tempMap2.get("result"))) {
            throw new Exception(tempMap2.get("message"));
        }
        // fdValue is an empty string, never null, when no app message record matches the company.
        String fdAppKey =tempMap2.get("fdValue");

        // A new map is built for the second lookup; it differs from the first only in the property
        // name.
        tempMap1 = new HashMap<>();
        tempMap1.put("fdPropertyName", "fdAppSecurity");
        tempMap1.put("fdCompanyId", fdCompanyId);

        Map<String, String> tempMap3 = getAppMessageProperty(tempMap1);
        if ("failure".equals(tempMap3.get("result"))) {
            throw new Exception(tempMap3.get("message"));
        }
        // Like the key, the secret is empty when no record matches. On the next lines,
        // getEmployeeId returns a script rather than an ID, and each builder evaluates that script
        // against a row's passenger. The approval number becomes the prefix of every row's
        // approval number.
        String fdAppSecurity =tempMap3.get("fdValue");
        //工号
        String fdEmployeeId = FsscCtripAppUtil.getEmployeeId(fdCompanyId);
        //审批单号
        String fdApprovalNumber = (String) parser.parseValueScript(mapping.getFdApprovalNumber(), "String");

        //主表
        ArrayList<String> fdDetailNo = (ArrayList<String>) parser.parseValueScript(mapping.getFdDetailNo(),"String[]");
        // fdDetailNo, read just above, drives every builder loop: entry i of each per-row list
        // belongs to detail row i. CostCenter1 and DefineFlag2 are per-row lists. CostCenter2,
        // CostCenter3 and DefineFlag1 are single values repeated on every row.
        ArrayList<String> fdCostCenter1 = (ArrayList<String>) parser.parseValueScript(mapping.getFdCostCenter1(),"String[]");
        String fdCostCenter2 = (String)parser.parseValueScript(mapping.getFdCostCenter2(),"String");
        String fdCostCenter3 = (String)parser.parseValueScript(mapping.getFdCostCenter3(),"String");
        String fdDefineFlag1 = (String)parser.parseValueScript(mapping.getFdDefineFlag1(),"String");
        ArrayList<String>fdDefineFlag2 = (ArrayList<String>) parser.parseValueScript(mapping.getFdDefineFlag2(),"String[]");

        //机票
        List<FsscCtripFlightMapping> flightMappingList = mapping.getFdFlightDetail();
        // Only categories with a non-empty mapping list run. Running them in the order flight,
        // hotel, train fixes the order of responses in the returned list.
        if (!ArrayUtil.isEmpty(flightMappingList)) {
            setPlaneApproval(list,flightMappingList,fdAppKey,fdAppSecurity,fdEmployeeId,fdApprovalNumber,
                             fdDetailNo,fdCostCenter1,fdCostCenter2,fdCostCenter3,fdDefineFlag1,fdDefineFlag2,
                             parser);
        }
        //酒店
        List<FsscCtripHotelMapping> hotelMappingList = mapping.getFdHotelDetail();
        if (!ArrayUtil.isEmpty(hotelMappingList) ) {
            setHotelApproval(list,hotelMappingList,fdAppKey,fdAppSecurity,fdEmployeeId,fdApprovalNumber,
                             fdDetailNo,fdCostCenter1,fdCostCenter2,fdCostCenter3,fdDefineFlag1,fdDefineFlag2,
                             parser);
        }
        //火车票
        List<FsscCtripTrainMapping> trainMappingList = mapping.getFdTrainDetail();
        if (!ArrayUtil.isEmpty(trainMappingList)) {
            setTrainApproval(list,trainMappingList,fdAppKey,fdAppSecurity,fdEmployeeId,fdApprovalNumber,
                             fdDetailNo,fdCostCenter1,fdCostCenter2,fdCostCenter3,fdDefineFlag1,fdDefineFlag2,
                             parser);
        }

        // The list holds one entry for each row actually sent, possibly null, across all
        // categories.
        return list;
    }
    /**
     * 提前审批（机票）
     */
    public List setPlaneApproval(List<SetApprovalResponse> list,
                                 List<FsscCtripFlightMapping> flightMappingList,
                                 String fdAppKey,
                                 String fdAppSecurity,
                                 String fdEmployeeId,
                                 String fdApprovalNumber,
                                 ArrayList<String> fdDetailNo,
                                 ArrayList<String> fdCostCenter1,
                                 String fdCostCenter2,
                                 String fdCostCenter3,
                                 String fdDefineFlag1,
                                 ArrayList<String> fdDefineFlag2,
                                 FormulaParser parser) throws Exception{
        // Only the first flight mapping is used. Each script below is evaluated as a list and read
        // at index i for detail row i. A list that is non-empty but shorter than fdDetailNo throws
        // IndexOutOfBoundsException at the first row it lacks, except for the fields that check
        // size() > i.
        FsscCtripFlightMapping flightMapping =flightMappingList.get(0);
        //是否满足携程推送条件
        ArrayList<String> fdRule = (ArrayList<String>) parser.parseValueScript(flightMapping.getFdRule(),"String[]");
        ArrayList<String> fdAirLine = (ArrayList<String>) parser.parseValueScript(flightMapping.getFdAirLine(),"String[]");
        //币种
        ArrayList<String> fdCurrency = (ArrayList<String>) parser.parseValueScript(flightMapping.getFdCurrency(),"String[]");
        //折扣
        ArrayList<String> fdDiscount =(ArrayList<String>) parser.parseValueScript(flightMapping.getFdDiscount(),"String[]");
        //舱位等级
        ArrayList<String> fdSeatClass = (ArrayList<String>) parser.parseValueScript(flightMapping.getFdSeatClass(),"String[]");
        //航程类型
        ArrayList<Integer> fdFlightWay =(ArrayList<Integer>) parser.parseValueScript(flightMapping.getFdFlightWay(),"Integer[]");
        //去程日期
        ArrayList<Date> fdDepartBeginDate =(ArrayList<Date>) parser.parseValueScript(flightMapping.getFdDepartDateBegin(),"Date[]");
        // The departure window count is a single integer for all rows. A null result becomes 0
        // instead of failing on unboxing.
        Object valObj = parser.parseValueScript(flightMapping.getFdDepartDateNo(),"Integer");
        Integer fdDepartDateNo = valObj != null ? ((Integer)valObj).intValue():0;
        //起飞城市编码
        ArrayList<String> fdFromCities = (ArrayList<String>)parser.parseValueScript(flightMapping.getFdDepartCityCodes(),"String[]");
        //乘机人
        ArrayList<String> fdPassengerList = (ArrayList<String>)parser.parseValueScript(flightMapping.getFdPassengerList(),"String[]");
        //价格
        ArrayList<String> fdPrice =(ArrayList<String>) parser.parseValueScript(flightMapping.getFdPrice(),"String[]");
        //类型
        ArrayList<Integer> fdProductType =(ArrayList<Integer>) parser.parseValueScript(flightMapping.getFdProductType(),"Integer[]");
        //回程日期
        ArrayList<Date> fdReturnBeginDate =(ArrayList<Date>) parser.parseValueScript(flightMapping.getFdReturnDateBegin(),"Date[]");
        // The return window count follows the same default-to-0 rule as the departure count.
        valObj = parser.parseValueScript(flightMapping.getFdReturnDateNo(),"Integer");
        int fdReturnDateNo = valObj != null ? ((Integer)valObj).intValue():0;
        //目的地三字码
        ArrayList<String> fdToCities = (ArrayList<String>)parser.parseValueScript(flightMapping.getFdArrivalCityCodes(),"String[]");
        // When there are no detail rows, nothing is sent and the shared list is returned
        // unchanged.
        if (fdDetailNo.size() > 0) {
            for (int i = 0; i < fdDetailNo.size(); i++) {
                // Row numbers in the log start at 1.
                log.info("第" + (i + 1) + "次开始传递数据到携程");
                // A null rule list skips every row. Otherwise a row is skipped only when its rule
                // entry is exactly 'isFalse', so any other value, including null, lets the row
                // through.
                if (fdRule == null || (fdRule != null && "isFalse".equals(fdRule.get(i)))) {
                    //不满足推送条件
                    log.error("审批单号" + fdApprovalNumber + "_" + fdDetailNo.get(i) + "不满足推送携程的条件");
                    continue;
                }
                // A new ticket is requested for each row. When the call returns nothing or an
                // unsuccessful status, the row is skipped without a log entry and the next row
                // still tries its own ticket.
                TicketResponse ticketResponse = CorpTicketService.getOrderAuditTicket(fdAppKey,
                                                                                      fdAppSecurity,
                                                                                      "1.0");
                if (ticketResponse == null ||
                    ticketResponse.getStatus() == null ||
                    !ticketResponse.getStatus().getSuccess()) {
                    continue;
                }
                // The service and request objects are built fresh for each row, so no request
                // state carries over between rows.
                SetApprovalService setapprovalService = new SetApprovalService();
                SetApprovalServiceRequest setApprovalServiceRequest = new SetApprovalServiceRequest();
                SetApprovalRequest setApprovalRequest = new SetApprovalRequest();
                // The ticket obtained for this row, together with the app key, authenticates this
                // request only.
                Authentification authInfo = new Authentification(fdAppKey,
                                                                 ticketResponse.getTicket());
                setApprovalRequest.setAuth(authInfo);
                //审批单号 ：单据编号 + 明细行  示例：FY1670315_02
                String fdDetailNoStr = fdDetailNo.get(i);
                // Detail numbers must be one or two characters long, so '3' is padded to '03' and
                // '12' stays '12'. Any other length makes the method return null at once, ending
                // this category. Responses already added stay in the shared list, and setApproval
                // ignores the return value, so later categories still run.
                if(fdDetailNoStr.length()!=1&&fdDetailNoStr.length()!=2) {
                    return null;
                }
                if(fdDetailNoStr.length()==1) {
                    fdDetailNoStr="0"+fdDetailNoStr;
                }
                // For example, a document prefix of 'BX100' and detail number '3' give the
                // approval number 'BX100_03'.
                setApprovalRequest.setApprovalNumber(fdApprovalNumber+"_"+fdDetailNoStr);
                //审批通过
                setApprovalRequest.setStatus(1);
                //出行人
                SysOrgPerson element = null;
                // The passenger ID for row i is looked up as a person record. The employee ID
                // script is evaluated against that person. When the row has no passenger, neither
                // the employee ID nor the passenger list is filled.
                if (fdPassengerList != null && fdPassengerList.size() > 0 &&
                    StringUtil.isNotNull(fdPassengerList.get(i))) {
                    element = (SysOrgPerson) sysOrgCoreService.findByPrimaryKey(fdPassengerList.get(i),
                                                                                SysOrgPerson.class,
                                                                                true);
                    FormulaParser parserPerson = FormulaParser.getInstance(element);
                    setApprovalRequest.setEmployeeID((String) parserPerson.parseValueScript(fdEmployeeId));//用户工号
                }
                //自动化字段
                ArrayList<ExtendField> extendFieldList = new ArrayList<ExtendField>();
                // CostCenter1 and DefineFlag2 are added only when their list reaches index i, so
                // shorter lists are tolerated. The three single values are added on every row when
                // StringUtil.isNotNull accepts them.
                if (fdCostCenter1 != null && fdCostCenter1.size() > i) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter1");
                    extendField.setFieldValue(fdCostCenter1.get(i));
                    extendFieldList.add(extendField);//成本中心
                }
                if (StringUtil.isNotNull(fdCostCenter2)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter2");
                    extendField.setFieldValue(fdCostCenter2);
                    extendFieldList.add(extendField);//成本中心2
                }
                if (StringUtil.isNotNull(fdCostCenter3)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter3");
                    extendField.setFieldValue(fdCostCenter3);
                    extendFieldList.add(extendField);//成本中心3
                }
                if (StringUtil.isNotNull(fdDefineFlag1)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("DefineFlag1");
                    extendField.setFieldValue(fdDefineFlag1);
                    extendFieldList.add(extendField);//自定义1
                }
                if (fdDefineFlag2 != null && fdDefineFlag2.size() > i) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("DefineFlag2");
                    extendField.setFieldValue(fdDefineFlag2.get(i));
                    extendFieldList.add(extendField);//自定义2
                }
                // The extension list is attached even when it is empty.
                setApprovalRequest.setExtendFieldList(extendFieldList);
                //机票详情
                ArrayList<FlightEndorsementDetail> flightEndorsementDetails = new ArrayList<FlightEndorsementDetail>();
                // Each request carries exactly one flight detail, describing this row.
                FlightEndorsementDetail flightEndorsementDetail = new FlightEndorsementDetail();
                //航程类型
                if (fdFlightWay != null && fdFlightWay.size() > 0) {
                    // A flight way of 1 is sent as a single trip; every other value is sent as a
                    // round trip. A null entry fails on unboxing.
                    int fdFlightWayValue = fdFlightWay.get(i);
                    if (fdFlightWayValue == 1) {
                        flightEndorsementDetail.setFlightWay(FlightWayType.SingleTrip);
                    } else {
                        flightEndorsementDetail.setFlightWay(FlightWayType.RoundTrip);
                    }
                }
                // Parsing the formatted string with the yyyy-MM-dd pattern gives midnight of that
                // day, which drops any time of day. The window end is the start passed through
                // DateUtil.getNextDay with the configured count. A ParseException is only printed:
                // the dates stay unset, but the request is still sent.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                //出发日期
                Date departBeginDate = null;
                try {
                    if (fdDepartBeginDate != null && fdDepartBeginDate.size() > 0) {
                        // A null date entry for this row fails before the try block can skip it,
                        // because only ParseException is caught.
                        departBeginDate = fdDepartBeginDate.get(i);
                        String dateValue = DateUtil.convertDateToString(departBeginDate,
                                                                        DateUtil.PATTERN_DATE);//格式化日期
                        flightEndorsementDetail.setDepartBeginDate(sdf.parse(dateValue));
                        flightEndorsementDetail.setDepartEndDate(DateUtil.getNextDay(sdf.parse(dateValue),
                                                                                     fdDepartDateNo));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //返程日期
                try {
                    if (fdReturnBeginDate != null && fdReturnBeginDate.size() > 0) {
                        // The departure date variable is reused to hold the return date.
                        departBeginDate = fdReturnBeginDate.get(i);
                        String dateValue = DateUtil.convertDateToString(departBeginDate,
                                                                        DateUtil.PATTERN_DATE);//格式化日期
                        flightEndorsementDetail.setReturnBeginDate(sdf.parse(dateValue));
                        flightEndorsementDetail.setReturnEndDate(DateUtil.getNextDay(sdf.parse(dateValue),
                                                                                     fdReturnDateNo));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ArrayList<String> fromcities = new ArrayList<String>();
                //出发城市
                if (fdFromCities != null && fdFromCities.size() > 0) {
                    // Only the text before the first '(' is sent, so 'ABC(label)' becomes 'ABC'. A
                    // value without '(' is sent whole.
                    String fromcity = fdFromCities.get(i);
                    String fromcitys[] = fromcity.split("\\(");
                    fromcity = fromcitys[0];
                    fromcities.add(fromcity);
                }
                ArrayList<String> tocities = new ArrayList<String>();
                if (fdToCities != null && fdToCities.size() > 0) {
                    String toCity = fdToCities.get(i);
                    //到达城市
                    toCity = toCity.split("\\(")[0];
                    tocities.add(toCity);
                }
                // The from-city and to-city lists each hold at most one code, and they are set
                // even when empty.
                flightEndorsementDetail.setFromCities(fromcities);
                flightEndorsementDetail.setToCities(tocities);
                // Each detail describes one traveller, matching the single passenger added below.
                flightEndorsementDetail.setTravelerCount(1);
                if (fdProductType != null && fdProductType.size() > 0) {
                    // Product type 1 maps to DomesticFlight and 2 to InternationalFlight. Any
                    // other value leaves the product type unset.
                    int productType = fdProductType.get(i);
                    if (1 == productType) {
                        //国内
                        flightEndorsementDetail.setProductType(ProductType.DomesticFlight);//机票类型
                    } else if (2 == productType) {
                        //国际
                        flightEndorsementDetail.setProductType(ProductType.InternationalFlight);//机票类型
                    }
                }
                // The price is read only when the list reaches index i and the entry is not empty.
                // Float.parseFloat throws NumberFormatException on non-numeric text, which aborts
                // the whole push.
                if (fdPrice != null && fdPrice.size() > i && StringUtil.isNotNull(fdPrice.get(i))) {
                    flightEndorsementDetail.setPrice(Float.parseFloat(fdPrice.get(i)));//价格
                }
                // The airline entry for this row is passed through without checks.
                if (fdAirLine != null && fdAirLine.size() > 0) {
                    flightEndorsementDetail.setAirline(fdAirLine.get(i));//航空公司二字码
                }
                if (fdCurrency != null && fdCurrency.size() > 0) {
                    // The currency entry is parsed as an integer and mapped through the SDK's
                    // CurrencyType.forValue. Non-numeric text throws NumberFormatException.
                    CurrencyType currency = CurrencyType.forValue(Integer.parseInt(fdCurrency.get(i)));
                    flightEndorsementDetail.setCurrency(currency);//金额币种
                }
                if (fdDiscount != null && fdDiscount.size() > 0) {
                    // The discount is parsed with Float.parseFloat, with no check for empty or
                    // 'NaN' text as the price has.
                    flightEndorsementDetail.setDiscount(Float.parseFloat(fdDiscount.get(i)));//折扣
                }
                if (fdSeatClass != null && fdSeatClass.size() > 0) {
                    // The seat class is parsed as an integer and mapped through
                    // SeatClassType.forValue, in the same way as the currency.
                    SeatClassType seatClassType = SeatClassType.forValue(Integer.parseInt(fdSeatClass.get(i)));
                    flightEndorsementDetail.setSeatClass(seatClassType);//舱位等级
                }
                ArrayList<PassengerDetail> passengerDetails = new ArrayList<PassengerDetail>();
                PassengerDetail passengerDetail = new PassengerDetail();
                // The passenger is added only when a person was found for this row. Otherwise the
                // detail goes out with an empty passenger list.
                if (element != null) {
                    String fdName= element.getFdName();
                    // Each digit from 0 to 9 is removed from the display name, so 'Name2' becomes
                    // 'Name'. Because each digit is a one-character pattern, replaceAll removes it
                    // literally.
                    if(StringUtil.isNotNull(fdName)) {//去除名字中的数字
                        for(int j =0;j<10;j++) {
                            fdName =fdName.replaceAll(j+"","");
                        }
                    }
                    passengerDetail.setName(fdName);
                    passengerDetails.add(passengerDetail);
                }


                flightEndorsementDetail.setPassengerList(passengerDetails);

                flightEndorsementDetails.add(flightEndorsementDetail);
                setApprovalRequest.setFlightEndorsementDetails(flightEndorsementDetails);
                setApprovalServiceRequest.setRequest(setApprovalRequest);
                // The service call is synchronous. Its response, which may be null, is appended to
                // the shared list after the status is logged.
                SetApprovalResponse setApprovalResponse = setapprovalService.SetApproval(setApprovalServiceRequest);
                if (setApprovalResponse != null &&
                    setApprovalResponse.getStatus() != null) {
                    log.error("携程推送机票提前审批信息结果：service result:%s" +
                              JSONObject.toJSONString(setApprovalResponse.getStatus()));
                }
                list.add(setApprovalResponse);

            }
        }else {//无明细行，不推送携程
            // This branch is reached only when there are no detail rows.
            return list;
        }

        return list;
    }

    /**
     * 提前审批（酒店）
     */
    public List setHotelApproval(List<SetApprovalResponse> list,
                                 List<FsscCtripHotelMapping> hotelMappingList,
                                 String fdAppKey,
                                 String fdAppSecurity,
                                 String fdEmployeeId,
                                 String fdApprovalNumber,
                                 ArrayList<String> fdDetailNo,
                                 ArrayList<String> fdCostCenter1,
                                 String fdCostCenter2,
                                 String fdCostCenter3,
                                 String fdDefineFlag1,
                                 ArrayList<String> fdDefineFlag2,
                                 FormulaParser parser) throws Exception {
        // Runs the same row loop as setPlaneApproval, with one hotel detail per request and only
        // the first hotel mapping used. Unlike the flight builder, the product type, maximum and
        // minimum price, and currency accept a single-entry list that applies to every row.
        FsscCtripHotelMapping hotelMapping = hotelMappingList.get(0);
        //是否满足携程推送条件
        ArrayList<String> fdRule =(ArrayList<String>)parser.parseValueScript(hotelMapping.getFdRule(),"String[]");
        // The average nightly price for each row. It is sent as AveragePrice and is also used to
        // derive the night count.
        ArrayList<String> fdSingleDayStandard =(ArrayList<String>)parser.parseValueScript(hotelMapping.getFdAveragePrice(),"String[]");
        ArrayList<String> fdCurrency =(ArrayList<String>)parser.parseValueScript(hotelMapping.getFdCurrency(),"String[]");
        //入住日期
        ArrayList<Date> fdDepartBeginDate =(ArrayList<Date>) parser.parseValueScript(hotelMapping.getFdCheckInDateBegin(),"Date[]");
        // The check-in and check-out window counts are single integers, and each defaults to 0
        // when its script yields null.
        Object valObj = parser.parseValueScript(hotelMapping.getFdCheckInDateNo(),"Integer");
        Integer fdDepartDateNo =valObj !=null?((Integer)valObj).intValue():0;
        //入住城市
        ArrayList<String> fdCities =(ArrayList<String>) parser.parseValueScript(hotelMapping.getFdCheckInCityCodes(),"String[]");
        //住客信息
        ArrayList<String> fdPassengerList =(ArrayList<String>)parser.parseValueScript(hotelMapping.getFdPassengerList(),"String[]");
        //最大单价
        ArrayList<String> fdMaxPrice = (ArrayList<String>) parser.parseValueScript(hotelMapping.getFdMaxPrice(),"String[]");
        //最小单价
        ArrayList<String> fdMinPrice = (ArrayList<String>) parser.parseValueScript(hotelMapping.getFdMinPrice(),"String[]");
        //是否国际酒店
        ArrayList<Integer> fdProductType = (ArrayList<Integer>) parser.parseValueScript(hotelMapping.getFdProductType(),"Integer[]");
        //离开日期
        ArrayList<Date> fdReturnBeginDate =(ArrayList<Date>) parser.parseValueScript(hotelMapping.getFdCheckOutDateBegin(),"Date[]");
        valObj = parser.parseValueScript(hotelMapping.getFdCheckOutDateNo(),"Integer");
        int fdReturnDateNo = valObj !=null?((Integer)valObj).intValue() :0;
        // With no detail rows, the shared list is returned unchanged.
        if (fdDetailNo.size() > 0) {
            for (int i = 0; i < fdDetailNo.size(); i++) {
                log.info("第" + (i + 1) + "次开始传递数据到携程");
                // Rows are skipped by the same rule and ticket checks as flights: a null rule list
                // skips every row, and an 'isFalse' entry or a failed ticket skips that row.
                if (fdRule == null || (fdRule != null && "isFalse".equals(fdRule.get(i)))){
                    //不满足推送条件
                    log.error("审批单号" + fdApprovalNumber + "_" + fdDetailNo.get(i) + "不满足推送携程的条件");
                    continue;
                }
                TicketResponse ticketResponse = CorpTicketService.getOrderAuditTicket(fdAppKey,
                                                                                      fdAppSecurity,
                                                                                      "1.0");
                if (ticketResponse == null ||
                    ticketResponse.getStatus() == null ||
                    !ticketResponse.getStatus().getSuccess())
                    continue;
                // The request objects are built fresh for each row.
                SetApprovalService setapprovalService = new SetApprovalService();
                SetApprovalServiceRequest setApprovalServiceRequest = new SetApprovalServiceRequest();
                SetApprovalRequest setApprovalRequest = new SetApprovalRequest();
                Authentification authInfo = new Authentification(fdAppKey,
                                                                 ticketResponse.getTicket());
                setApprovalRequest.setAuth(authInfo);
                //审批单号 ：单据编号 + 明细行  示例：FY1670315_02
                String fdDetailNoStr = fdDetailNo.get(i);
                // The same one- or two-character rule applies: '7' is padded to '07', and any
                // other length returns null for the whole hotel category.
                if(fdDetailNoStr.length()!=1&&fdDetailNoStr.length()!=2) {
                    return null;
                }
                if(fdDetailNoStr.length()==1) {
                    fdDetailNoStr="0"+fdDetailNoStr;
                }
                setApprovalRequest.setApprovalNumber(fdApprovalNumber+"_"+fdDetailNoStr);
                //审批通过
                setApprovalRequest.setStatus(1);
                //出行人
                SysOrgPerson element = null;
                // The passenger lookup also sets the employee ID. Without a passenger, the
                // employee ID is unset and the passenger list stays empty.
                if (fdPassengerList != null && fdPassengerList.size() > 0 &&
                    StringUtil.isNotNull(fdPassengerList.get(i))) {
                    element = (SysOrgPerson) sysOrgCoreService.findByPrimaryKey(fdPassengerList.get(i),
                                                                                SysOrgPerson.class,
                                                                                true);
                    FormulaParser parserPerson = FormulaParser.getInstance(element);
                    setApprovalRequest.setEmployeeID((String) parserPerson.parseValueScript(fdEmployeeId));//用户工号
                }
                //自动化字段
                ArrayList<ExtendField> extendFieldList = new ArrayList<ExtendField>();
                // The extension fields follow the same per-row and single-value rules as in the
                // flight builder.
                if (fdCostCenter1 != null && fdCostCenter1.size() > i) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter1");
                    extendField.setFieldValue(fdCostCenter1.get(i));
                    extendFieldList.add(extendField);//成本中心
                }
                if (StringUtil.isNotNull(fdCostCenter2)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter2");
                    extendField.setFieldValue(fdCostCenter2);
                    extendFieldList.add(extendField);//成本中心2
                }
                if (StringUtil.isNotNull(fdCostCenter3)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter3");
                    extendField.setFieldValue(fdCostCenter3);
                    extendFieldList.add(extendField);//成本中心3
                }
                if (StringUtil.isNotNull(fdDefineFlag1)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("DefineFlag1");
                    extendField.setFieldValue(fdDefineFlag1);
                    extendFieldList.add(extendField);//自定义1
                }
                if (fdDefineFlag2 != null && fdDefineFlag2.size() > i) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("DefineFlag2");
                    extendField.setFieldValue(fdDefineFlag2.get(i));
                    extendFieldList.add(extendField);//自定义2
                }
                setApprovalRequest.setExtendFieldList(extendFieldList);
                //酒店详情
                ArrayList<HotelEndorsementDetail> hotelEndorsementDetails = new ArrayList<HotelEndorsementDetail>();
                HotelEndorsementDetail hotelEndorsementDetail = new HotelEndorsementDetail();
                // Parsing with this pattern strips the time of day before the window is computed.
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
                //入住日期
                Date departBeginDate = null;
                try {
                    if (fdDepartBeginDate!= null && fdDepartBeginDate.size() > 0) {
                        departBeginDate = fdDepartBeginDate.get(i);
                        String dateValue = DateUtil.convertDateToString(departBeginDate, DateUtil.PATTERN_DATE);//格式化日期
                        // The check-in window is symmetric around the form date: it runs from the
                        // date shifted by minus the count to the date shifted by plus the count.
                        // For example, a count of 2 covers offsets -2 through +2. With the default
                        // of 0, both ends are computed from the same date.
                        hotelEndorsementDetail.setCheckInBeginDate(DateUtil.getNextDay(sdf.parse(dateValue),0-fdDepartDateNo));
                        hotelEndorsementDetail.setCheckInEndDate(DateUtil.getNextDay(sdf.parse(dateValue),fdDepartDateNo));
                    }
                } catch (ParseException e) {
                    // On a ParseException, the check-in window stays unset and the row is still
                    // sent.
                    e.printStackTrace();
                }
                //离开日期
                try {
                    if (fdReturnBeginDate != null && fdReturnBeginDate.size() > 0) {
                        departBeginDate = fdReturnBeginDate.get(i);
                        String dateValue = DateUtil.convertDateToString(departBeginDate,
                                                                        DateUtil.PATTERN_DATE);//格式化日期
                        // The check-out window uses the same symmetric offsets with its own count.
                        hotelEndorsementDetail.setCheckOutBeginDate(DateUtil.getNextDay(sdf.parse(dateValue),0-fdReturnDateNo));
                        hotelEndorsementDetail.setCheckOutEndDate(DateUtil.getNextDay(sdf.parse(dateValue),fdReturnDateNo));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ArrayList<String> fromcities = new ArrayList<String>();
                // Only the check-in city is sent, as ToCities, with the text after the first '('
                // removed. Hotels set no from-city.
                if (fdCities != null && fdCities.size() > 0) {
                    String fromcity = fdCities.get(i);
                    String fromcitys [] = fromcity.split("\\(");
                    fromcity = fromcitys[0];
                    fromcities.add(fromcity);
                }
                hotelEndorsementDetail.setToCities(fromcities);
                if (fdProductType != null && fdProductType.size() > 0) {
                    int productType = 1;
                    // A single entry means one field serves both domestic and international
                    // hotels, and that entry is used for every row; otherwise entry i is used.
                    // Codes 1 and 3 map to Domestic and 2 and 4 to International. Any other code
                    // leaves the product type unset.
                    if (fdProductType.size()==1) {//仅存在一个自动化字段是国际与国内共用
                        productType = fdProductType.get(0);
                    }else {//国际酒店和国内酒店是两个字段
                        productType =  fdProductType.get(i);
                    }
                    if(1==productType||3==productType) {
                        //国内
                        hotelEndorsementDetail.setProductType(HotelProductType.Domestic);
                    }else if(2==productType||4==productType) {
                        //国际
                        hotelEndorsementDetail.setProductType(HotelProductType.International);
                    }
                }
                // For the maximum price, one entry applies to every row; otherwise entry i is
                // used. Empty values and the literal 'NaN' are skipped, leaving the price unset.
                // The value is stored as a string.
                if (fdMaxPrice!=null && fdMaxPrice.size()>0) {
                    String fdMoney =null;
                   if(fdMaxPrice.size()==1) {
                       fdMoney=fdMaxPrice.get(0);
                   }else {
                       fdMoney= fdMaxPrice.get(i);
                   }
                   if(StringUtil.isNotNull(fdMoney) && !"NaN".equals(fdMoney))//最大单价
                       hotelEndorsementDetail.setMaxPrice(fdMoney);
                }
                // The minimum price follows the same single-entry, per-row, empty and 'NaN' rules
                // as the maximum price.
                if (fdMinPrice!=null && fdMinPrice.size()>0) {
                    String fdMoney =null;
                   if(fdMinPrice.size()==1) {
                       fdMoney=fdMinPrice.get(0);
                   }else {
                       fdMoney= fdMinPrice.get(i);
                   }
                   if(StringUtil.isNotNull(fdMoney) && !"NaN".equals(fdMoney))
                       hotelEndorsementDetail.setMinPrice(fdMoney);//最小单价
                }
                // The night count is derived only when the row's average price and the maximum
                // price set above are both present. For example, a maximum of 1500 and an average
                // of 500 give 1500/500 = 3.00, so TotalRoomNightCount is 3 and AveragePrice is
                // 500. A maximum of 1000 with an average of 300 gives 3.33, which is sent as 3.
                if (fdSingleDayStandard != null && fdSingleDayStandard.size() >0) {//总间夜数=最大单价/平均房价取整数
                    String averagePriceStr = fdSingleDayStandard.get(i);
                    if (StringUtil.isNotNull(averagePriceStr) &&
                        StringUtil.isNotNull(hotelEndorsementDetail.getMaxPrice()) &&
                        !"NaN".equals(averagePriceStr)) {
                        Double averagePriceDou = 0.00;
                        // new BigDecimal throws NumberFormatException when either string is not
                        // numeric, which aborts the push.
                        BigDecimal firstBigDecimal = new BigDecimal(hotelEndorsementDetail.getMaxPrice());
                        BigDecimal secondBigDecimal = new BigDecimal(averagePriceStr);
                        // An average of zero sets the night count to 0 instead of dividing, which
                        // would throw ArithmeticException.
                        if(secondBigDecimal.compareTo(BigDecimal.ZERO)==0) {
                            averagePriceDou =0.0;
                        } else {
                            // The quotient is rounded half up to two decimal places before being
                            // converted to a double.
                            averagePriceDou = firstBigDecimal.divide(secondBigDecimal, 2, RoundingMode.HALF_UP).doubleValue();
                        }
                        // intValue truncates the fractional part of both values, so an average of
                        // 450.8 is sent as 450.
                        BigDecimal bd1 = new BigDecimal(averagePriceDou);
                        BigDecimal bd2 = new BigDecimal(Double.parseDouble(averagePriceStr));
                        /** 平均房价*/
                        hotelEndorsementDetail.setAveragePrice(bd2.intValue());
                        /** 总间夜数*/
                        hotelEndorsementDetail.setTotalRoomNightCount(bd1.intValue());
                    }
                }
                // For the currency, a single entry applies to every row; otherwise entry i is
                // parsed as an integer and mapped through CurrencyType.forValue.
                if (fdCurrency != null && fdCurrency.size() > 0) {
                    CurrencyType currency = null;
                    if(fdCurrency.size()==1) {
                        currency = CurrencyType.forValue(Integer.parseInt(fdCurrency.get(0)));
                    }else {
                        currency = CurrencyType.forValue(Integer.parseInt(fdCurrency.get(i)));
                    }
                    hotelEndorsementDetail.setCurrency(currency);//金额币种

                }
                ArrayList<PassengerDetail> passengerDetails = new ArrayList <PassengerDetail>();
                PassengerDetail passengerDetail = new PassengerDetail();
                // The name loses all digits, and the passenger is added only when a person was
                // found for the row.
                if (element != null) {
                    String fdName= element.getFdName();
                    if(StringUtil.isNotNull(fdName)) {//去除名字中的数字
                        for(int j =0;j<10;j++) {
                            fdName =fdName.replaceAll(j+"","");
                        }
                    }
                    passengerDetail.setName(fdName);
                    passengerDetails.add(passengerDetail);
                }
                hotelEndorsementDetail.setPassengerList(passengerDetails);

                hotelEndorsementDetails.add(hotelEndorsementDetail);
                setApprovalRequest.setHotelEndorsementDetails(hotelEndorsementDetails);
                setApprovalServiceRequest.setRequest(setApprovalRequest);
                // The response, which may be null, is appended to the list shared with the other
                // categories.
                SetApprovalResponse setApprovalResponse = setapprovalService.SetApproval(setApprovalServiceRequest);
                if (setApprovalResponse != null &&
                    setApprovalResponse.getStatus() != null) {
                    log.error("携程推送提前审批信息结果：service result:%s" +
                              JSONObject.toJSONString(setApprovalResponse.getStatus()));
                }
                list.add(setApprovalResponse);
            }
        }else {
            return list;
        }

        return list;
    }

    /**
     * 提前审批（火车票）
     */
    public List setTrainApproval(List<SetApprovalResponse> list,
                                 List<FsscCtripTrainMapping> trainMappingList,
                                 String fdAppKey,
                                 String fdAppSecurity,
                                 String fdEmployeeId,
                                 String fdApprovalNumber,
                                 ArrayList<String> fdDetailNo,
                                 ArrayList<String> fdCostCenter1,
                                 String fdCostCenter2,
                                 String fdCostCenter3,
                                 String fdDefineFlag1,
                                 ArrayList<String> fdDefineFlag2,
                                 FormulaParser parser) throws Exception {
        // Runs the same row loop for train tickets, using only the first train mapping and
        // building one train detail per request. The departure and return counts are single
        // integers, and each defaults to 0 when its script yields null.
        FsscCtripTrainMapping trainMapping = trainMappingList.get(0);
        //是否满足携程推送条件
        ArrayList<String> fdRule =(ArrayList<String> )parser.parseValueScript(trainMapping.getFdRule(),"String[]");
        //币种
        ArrayList<String> fdCurrency = (ArrayList<String>)parser.parseValueScript(trainMapping.getFdCurrency(),"String[]");
        //去程日期开始
        ArrayList<Date> fdDepartBeginDate =(ArrayList<Date>) parser.parseValueScript(trainMapping.getFdDepartDateBegin(),"Date[]");
        Object valObj = parser.parseValueScript(trainMapping.getFdDepartDateEnd(),"Integer");
        Integer fdDepartDateNo = valObj!=null?((Integer)valObj).intValue():0;
        //返程日期开始
        ArrayList<Date> fdReturnDateBegin =(ArrayList<Date>) parser.parseValueScript(trainMapping.getFdReturnDateBegin(),"Date[]");
        valObj = parser.parseValueScript(trainMapping.getFdReturnDateEndText(),"Integer");
        Integer fdReturnDateNo = valObj!=null?((Integer)valObj).intValue():0;
        //出发城市
        ArrayList<String> fdCities =(ArrayList<String>) parser.parseValueScript(trainMapping.getFdFromCitiesList(),"String[]");
        //到达城市
        ArrayList<String> fdToCities =(ArrayList<String>) parser.parseValueScript(trainMapping.getFdToCitiesList(),"String[]");
        //乘车人
        ArrayList<String> fdPassengerList =(ArrayList<String>) parser.parseValueScript(trainMapping.getFdPassengerList(),"String[]");
        //价格
        ArrayList<String> fdPrice = (ArrayList<String>) parser.parseValueScript(trainMapping.getFdPrice(),"String[]");
        //出发类型
        ArrayList<Integer> fdProductType =(ArrayList<Integer>) parser.parseValueScript(trainMapping.getFdTripType(),"Integer[]");
        //座位等级
        ArrayList<String> fdSeatTypeType =(ArrayList<String>) parser.parseValueScript(trainMapping.getFdSeatTypeList(),"String[]");
        // With no detail rows, the shared list is returned unchanged.
        if (fdDetailNo.size() > 0) {
            for (int i = 0; i < fdDetailNo.size(); i++) {
                log.info("第" + (i + 1) + "次开始传递数据到携程");
                // Rows are skipped by the same rule and ticket checks as the other categories.
                if (fdRule == null || (fdRule != null && "isFalse".equals(fdRule.get(i)))){
                    //不满足推送条件
                    log.error("审批单号" + fdApprovalNumber + "_" + fdDetailNo.get(i) + "不满足推送携程的条件");
                    continue;
                }
                TicketResponse ticketResponse = CorpTicketService.getOrderAuditTicket(fdAppKey,
                                                                                      fdAppSecurity,
                                                                                      "1.0");
                if (ticketResponse == null ||
                    ticketResponse.getStatus() == null ||
                    !ticketResponse.getStatus().getSuccess())
                    continue;
                SetApprovalService setapprovalService = new SetApprovalService();
                SetApprovalServiceRequest setApprovalServiceRequest = new SetApprovalServiceRequest();
                SetApprovalRequest setApprovalRequest = new SetApprovalRequest();
                Authentification authInfo = new Authentification(fdAppKey,
                                                                 ticketResponse.getTicket());
                setApprovalRequest.setAuth(authInfo);
                //审批单号 ：单据编号 + 明细行  示例：FY1670315_02
                String fdDetailNoStr = fdDetailNo.get(i);
                // The same detail-number rule applies: a length other than 1 or 2 returns null for
                // the rest of the train category.
                if(fdDetailNoStr.length()!=1&&fdDetailNoStr.length()!=2) {
                    return null;
                }
                if(fdDetailNoStr.length()==1) {
                    fdDetailNoStr="0"+fdDetailNoStr;
                }
                setApprovalRequest.setApprovalNumber(fdApprovalNumber+"_"+fdDetailNoStr);
                //审批通过
                setApprovalRequest.setStatus(1);
                //出行人
                SysOrgPerson element = null;
                // The passenger lookup sets the employee ID, and the digit-stripped name is sent
                // as the passenger further down.
                if (fdPassengerList != null && fdPassengerList.size() > 0 &&
                    StringUtil.isNotNull(fdPassengerList.get(i))) {
                    element = (SysOrgPerson) sysOrgCoreService.findByPrimaryKey(fdPassengerList.get(i),
                                                                                SysOrgPerson.class,
                                                                                true);
                    FormulaParser parserPerson = FormulaParser.getInstance(element);
                    setApprovalRequest.setEmployeeID((String) parserPerson.parseValueScript(fdEmployeeId));//用户工号
                }
                //自动化字段
                ArrayList<ExtendField> extendFieldList = new ArrayList<ExtendField>();
                // The extension fields follow the same per-row and single-value rules as in the
                // flight builder.
                if (fdCostCenter1 != null && fdCostCenter1.size() > i) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter1");
                    extendField.setFieldValue(fdCostCenter1.get(i));
                    extendFieldList.add(extendField);//成本中心
                }
                if (StringUtil.isNotNull(fdCostCenter2)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter2");
                    extendField.setFieldValue(fdCostCenter2);
                    extendFieldList.add(extendField);//成本中心2
                }
                if (StringUtil.isNotNull(fdCostCenter3)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("CostCenter3");
                    extendField.setFieldValue(fdCostCenter3);
                    extendFieldList.add(extendField);//成本中心3
                }
                if (StringUtil.isNotNull(fdDefineFlag1)) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("DefineFlag1");
                    extendField.setFieldValue(fdDefineFlag1);
                    extendFieldList.add(extendField);//自定义1
                }
                if (fdDefineFlag2 != null && fdDefineFlag2.size() > i) {
                    ExtendField extendField = new ExtendField();
                    extendField.setFieldName("DefineFlag2");
                    extendField.setFieldValue(fdDefineFlag2.get(i));
                    extendFieldList.add(extendField);//自定义2
                }
                setApprovalRequest.setExtendFieldList(extendFieldList);
                //火车票详情
                ArrayList<TrainEndorsementDetail> trainEndorsementDetails = new ArrayList<TrainEndorsementDetail>();
                TrainEndorsementDetail trainEndorsementDetail = new TrainEndorsementDetail();
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
                // Both windows share one try block, so a ParseException on the departure date also
                // leaves the return window unset. Each window runs from the date offset by minus
                // its count to the date offset by plus its count.
                try {
                    if (fdDepartBeginDate != null && fdDepartBeginDate.size() > 0) {
                        Date departBeginDate = fdDepartBeginDate.get(i);
                        String dateValue = DateUtil.convertDateToString(departBeginDate,
                                                                        DateUtil.PATTERN_DATE);//格式化日期
                        trainEndorsementDetail.setDepartBeginDate(DateUtil.getNextDay(sdf.parse(dateValue),0-fdDepartDateNo));
                        trainEndorsementDetail.setDepartEndDate(DateUtil.getNextDay(sdf.parse(dateValue),fdDepartDateNo));
                    }
                    if (fdReturnDateBegin != null && fdReturnDateBegin.size() > 0) {
                        Date returnBeginDate = fdReturnDateBegin.get(i);
                        String dateValue = DateUtil.convertDateToString(returnBeginDate,DateUtil.PATTERN_DATE);//格式化日期
                        trainEndorsementDetail.setReturnBeginDate(DateUtil.getNextDay(sdf.parse(dateValue),0-fdReturnDateNo));
                        trainEndorsementDetail.setReturnEndDate(DateUtil.getNextDay(sdf.parse(dateValue),fdReturnDateNo));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ArrayList<String> fromcities = new ArrayList<String>();
                // The from-city and to-city values both lose everything from the first '(' onward.
                if (fdCities != null && fdCities.size() > 0) {
                    String fromcity = fdCities.get(i);
                    String fromcitys [] = fromcity.split("\\(");
                    fromcity = fromcitys[0];
                    fromcities.add(fromcity);
                }
                trainEndorsementDetail.setFromCities(fromcities);
                ArrayList<String> tocities = new ArrayList<String>();
                if (fdToCities != null && fdToCities.size() > 0) {
                    String tocity = fdToCities.get(i);
                    String tocitys []  = tocity.split("\\(");
                    tocity =tocitys[0];
                    tocities.add(tocity);
                }
                trainEndorsementDetail.setToCities(tocities);
                if (fdProductType != null && fdProductType.size() > 0) {
                    int productType =  5;
                    if(fdProductType.size()==1) {
                        productType = 5;
                    }else {
                        productType =  fdProductType.get(i);
                    }
                    if(1==productType) {
                        trainEndorsementDetail.setProductType(TrainProductType.Domestic);//火车票类型
                    }else {
                        trainEndorsementDetail.setProductType(TrainProductType.Domestic);//火车票类型
                    }
                }
                // The price is per row, with no single-entry form. Empty and 'NaN' entries are
                // skipped, and the string is sent as it is.
                if (fdPrice!=null && fdPrice.size()>0) {
                    String fdMoney =fdPrice.get(i);
                   if(StringUtil.isNotNull(fdMoney) && !"NaN".equals(fdMoney))
                       trainEndorsementDetail.setPrice(fdMoney);//价格
                }
                // With exactly one currency entry, the SDK's CurrencyType.forValue(2) is used and
                // the entry's own value is not read. With more than one entry, entry i is parsed
                // as an integer.
                if (fdCurrency != null && fdCurrency.size() > 0) {
                    CurrencyType currency =CurrencyType.forValue(2);//默认币种
                    if(fdCurrency.size()>1) {
                         currency = CurrencyType.forValue(Integer.parseInt(fdCurrency.get(i)));
                    }
                    trainEndorsementDetail.setCurrency(currency);//金额币种
                }
                // Only the first seat-type entry is read, for every row. It is split on ';', so
                // '1;3' gives two entries.
                if (fdSeatTypeType != null && fdSeatTypeType.size() > 0) {
                    //座位等级，多个时用“;”分隔
                    ArrayList<Integer> seatTypeType = new ArrayList<Integer>();
                    seatTypeType = (ArrayList<Integer>) ArrayUtil.convertArrayToList(fdSeatTypeType.get(0).split(";"));
                    trainEndorsementDetail.setSeatType(seatTypeType);
                }
                ArrayList<PassengerDetail> passengerDetails = new ArrayList <PassengerDetail>();
                PassengerDetail passengerDetail = new PassengerDetail();
                // The passenger is added only when a person record was found for the row, with
                // digits removed from the name.
                if (element != null) {
                    String fdName= element.getFdName();
                    if(StringUtil.isNotNull(fdName)) {//去除名字中的数字
                        for(int j =0;j<10;j++) {
                            fdName =fdName.replaceAll(j+"","");
                        }
                    }
                    passengerDetail.setName(fdName);
                    passengerDetails.add(passengerDetail);
                }
                trainEndorsementDetail.setPassengerList(passengerDetails);

                trainEndorsementDetails.add(trainEndorsementDetail);
                setApprovalRequest.setTrainEndorsementDetails(trainEndorsementDetails);
                setApprovalServiceRequest.setRequest(setApprovalRequest);
                // The response, which may be null, is appended to the shared list after its status
                // is logged.
                SetApprovalResponse setApprovalResponse = setapprovalService.SetApproval(setApprovalServiceRequest );
                if (setApprovalResponse != null &&
                    setApprovalResponse.getStatus() != null) {
                    log.error("携程推送提前审批信息结果：service result:%s" +
                              JSONObject.toJSONString(setApprovalResponse.getStatus()));
                }
                list.add(setApprovalResponse);
            }
        }else {
            return list;
        }

        return list;
    }


    /**
     * Reads one named property from the stored app message record for a company. It wraps the
     * outcome in a JSON object: result 'success' with fdValue, or result 'failure' with a message.
     * Every exception inside is caught, logged and reported this way, so callers must test result
     * rather than catch.
     */
    public net.sf.json.JSONObject getAppMessageProperty(Map<String, String> map) throws Exception {
        net.sf.json.JSONObject messageValueJson = new net.sf.json.JSONObject();
        try {
            // Both keys must be present with non-null values. The KmssRuntimeException thrown here
            // is caught below and becomes a failure result.
            String[] validateProperty = {"fdPropertyName", "fdCompanyId"};
            for (String property : validateProperty) {
                Object val = map.containsKey(property) ? map.get(property) : null;
                if (val == null) {
                    KmssMessage msg = new KmssMessage("fssc-ctrip:message.fsscCTrip.setParameterError");
                    throw new KmssRuntimeException(msg);
                }
            }

            // After the check above, neither value is null, so the strings never read 'null'.
            String fdPropertyName = new StringBuilder().append(map.get("fdPropertyName")).toString();
            String fdCompanyId = new StringBuilder().append(map.get("fdCompanyId")).toString();
            // The record is chosen according to the app type configuration; see
            // getFsscCtripAppMessage.
            FsscCtripAppMessage main = getFsscCtripAppMessage(fdCompanyId);

            // fdValue stays empty when no record is found or when the property value is null.
            String fdValue = "";
            if (main != null) {
                // The property is read reflectively by name, so an unknown property name throws
                // and is reported as a failure.
                Object value = PropertyUtils.getProperty(main, fdPropertyName);
                fdValue = value == null ? "" : new StringBuilder().append(value).toString();
            }
            messageValueJson.put("fdValue", fdValue);
            messageValueJson.put("result", "success");
            return messageValueJson;
        } catch (Exception e) {
            // The failure message is the exception's toString text, which setApproval uses as the
            // message of the exception it throws.
            log.error(e);
            messageValueJson.put("result", "failure");
            messageValueJson.put("message", e.toString());
        }
        return messageValueJson;
    }

    /**
     * Picks the app message record that holds the credentials. When FsscCtripAppUtil.getAppType()
     * returns 'all', the first record of an unfiltered query is used, whatever the company.
     * Otherwise the query is filtered by company ID and the first match is returned. No match
     * gives null, and callers treat that as an empty value.
     */
    public FsscCtripAppMessage getFsscCtripAppMessage(String fdCompanyId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        if ("all".equals(FsscCtripAppUtil.getAppType())) {
            List<FsscCtripAppMessage> list = fsscCtripAppMessageService.findList(hqlInfo);
            return ArrayUtil.isEmpty(list) ? null : list.get(0);
        } else {
            // When StringUtil.isNotNull rejects the company ID, null is returned without querying.
            if (StringUtil.isNotNull(fdCompanyId)) {
                // The company ID is bound as a named parameter of the where block on fdCompanyId.
                hqlInfo.setWhereBlock("fsscCtripAppMessage.fdCompanyId=:fdCompanyId");
                hqlInfo.setParameter("fdCompanyId", fdCompanyId);
                List<FsscCtripAppMessage> list = fsscCtripAppMessageService.findList(hqlInfo);
                // When several records match, only the first one in query order is used.
                return ArrayUtil.isEmpty(list) ? null : list.get(0);
            } else {
                return null;
            }
        }
    }
}
