/*
 * Pushes a submitted fee document's travel lines to an external travel-booking approval API when a
 * workflow event fires. handleEvent loads the template's field mapping from the common travel
 * service, then hands it to setApproval. setApproval evaluates each mapped formula against the
 * document to get parallel per-row lists. It then sends one approval request per qualifying row,
 * authenticated with a ticket obtained from the company's app key and secret. The travel service
 * is looked up lazily from Spring; the person, passport and expense-item services must be injected
 * before events arrive.
 */
package com.selnotix.kmss.fssc.fee.listener;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBasePassport;
import com.selnotix.kmss.fssc.base.service.IFsscBaseExpenseItemService;
import com.selnotix.kmss.fssc.base.service.IFsscBasePassportService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCtripService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscDateUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMain;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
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
import corp.openapicalls.contract.setapproval.response.SetApprovalResponse;
import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.setapproval.SetApprovalService;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow event listener; the engine calls handleEvent with the execution context, and the
 * parameter string is not read.
 */
public class FsscFeeSendToCtripListener implements IEventListener{
	
	private final Log log = LogFactory.getLog(FsscFeeSendToCtripListener.class);

	/**
	 * Filled on first use by getFsscCommonCtripService, so code should go through the getter
	 * rather than read this field directly.
	 */
	private IFsscCommonCtripService fsscCommonCtripService;
	
	private ISysOrgCoreService sysOrgCoreService;
	
	private IFsscBasePassportService fsscBasePassportService;
	
	/**
	 * Used inside the loop with no null check or lazy lookup, so it must be injected through its
	 * setter before any event is handled.
	 */
	private IFsscBaseExpenseItemService fsscBaseExpenseItemService;
	

	/**
	 * Does nothing when there is no main model or the "/fssc/ctrip/" module is absent. Any main
	 * model that is not a FsscFeeMain is also ignored, so other document types can share this
	 * listener harmlessly.
	 */
	@SuppressWarnings("unchecked")
	public void handleEvent(EventExecutionContext context, String parameter)
			throws Exception {
		
		IBaseModel baseModel = context.getMainModel();
		if(baseModel==null) {
			log.info("未找到相应的实例！");
			return;
		}
		//判断模块是否存在
		if(!FsscCommonUtil.checkHasModule("/fssc/ctrip/")) {
			return ;
		}
		// The mapping is keyed by the document template id, so each fee template carries its own
		// formula for every request field.
		if(baseModel instanceof FsscFeeMain){
			FsscFeeMain fsscFeeMain = (FsscFeeMain)baseModel;
			log.info("开始传递数据到携程----------------->"+fsscFeeMain.getDocNumber());
			//获取单据模板
			String fdTemplateId = fsscFeeMain.getDocTemplate().getFdId();
			//返回结果
			List<SetApprovalResponse> setApprovalResponseL = new ArrayList<SetApprovalResponse>();
			//根据模板id获取映射配置
			Map<String, Object> tempMap = getFsscCommonCtripService().getMapping(fdTemplateId);
			// A "failure" result becomes a checked Exception carrying the service's message, which
			// aborts the event rather than sending partial data.
			if("failure".equals(tempMap.get("result") + "")) {
				throw new Exception(tempMap.get("message")+"");
			}
			if(getFsscCommonCtripService()!=null) {
				// 执行交互	
				setApprovalResponseL = setApproval((Map<String, String>)tempMap.get("mappingMap"),fsscFeeMain);
			}
			// The response list is only logged; nothing is returned to the workflow engine.
			log.info("结束传递数据到携程----------------->"+setApprovalResponseL);
		}
		
	}
	/**
	 * 差旅申请传递到携程方法
	 * @throws Exception 
	 */
	private List<SetApprovalResponse> setApproval(Map<String, String> map, FsscFeeMain fsscFeeMain) throws Exception {
		
		// Collects one response per row that obtained a ticket. Rows that are skipped or whose
		// ticket request fails add nothing.
		List<SetApprovalResponse> list = new ArrayList<SetApprovalResponse>();
		//①获取应用程序密钥
		FormulaParser parser = FormulaParser.getInstance(fsscFeeMain);
		String fdCompanyId = (String)parser.parseValueScript(map.get("fdCompanyId"), "String");
		Map<String, String> tempMap1 = new HashMap<String, String>();
		tempMap1.put("fdPropertyName", "fdAppKey");
		tempMap1.put("fdCompanyId", fdCompanyId);
		// App key and app secret are looked up per company, with the company id itself produced by
		// a mapped formula. This lets one template serve documents of different companies.
		Map<String, String> tempMap2 = getFsscCommonCtripService().getAppMessageProperty(tempMap1);
		if("failure".equals(tempMap2.get("result"))) {
			throw new Exception(tempMap2.get("message"));
		}
		String fdAppKey = tempMap2.get("fdValue");
		 //②获取应用程序安全密钥
		tempMap1 = new HashMap<String, String>();
		tempMap1.put("fdPropertyName", "fdAppSecurity");
		tempMap1.put("fdCompanyId", fdCompanyId);
		Map<String, String> tempMap3 = getFsscCommonCtripService().getAppMessageProperty(tempMap1);
		if("failure".equals(tempMap3.get("result"))) {
			throw new Exception(tempMap3.get("message"));
		}
		String fdAppSecurity = tempMap3.get("fdValue");
		//③获取对接标志
		Map<String, String> tempMap4 = getFsscCommonCtripService().getDockingMark(fdCompanyId);
		if("failure".equals(tempMap4.get("result"))) {
			throw new Exception(tempMap4.get("message"));
		}
		String fdDockingMark = tempMap4.get("fdDockingMark");
		//④审批单编号
		String fdApprovalNumber = (String)parser.parseValueScript(map.get("fdApprovalNumber"), "String");
		//⑤配置信息明细列表
		//5.1 序号
		ArrayList<String> fdDetailNo = (ArrayList<String>)parser.parseValueScript(map.get("fdDetailNo"), "String[]");
		//5.2 费用类型ID
		ArrayList<String> fdBaseExpenseItemId = (ArrayList<String>)parser.parseValueScript(map.get("fdBaseExpenseItemId"), "String[]");
		//5.3 单日标准（元）
		ArrayList<String> fdSingleDayStandard = (ArrayList<String>)parser.parseValueScript(map.get("fdSingleDayStandard"), "String[]");
		//5.4 搭乘航空公司
		ArrayList<String> fdAirLine = (ArrayList<String>)parser.parseValueScript(map.get("fdAirLine"), "String[]");
		//5.5 货币类型
		ArrayList<String> fdCurrency = (ArrayList<String>)parser.parseValueScript(map.get("fdCurrency"), "String[]");
		//5.6 机票折扣情况
		ArrayList<String> fdDiscount = (ArrayList<String>)parser.parseValueScript(map.get("fdDiscount"), "String[]");
		//5.7 舱位等级
		ArrayList<String> fdSeatClass = (ArrayList<String>)parser.parseValueScript(map.get("fdSeatClass"), "String[]");
		//5.8 航班类型
		ArrayList<Integer> fdFlightWay = (ArrayList<Integer>)parser.parseValueScript(map.get("fdFlightWay"), "Integer[]");
		//5.9 起飞/入住(含)起始日期
		ArrayList<Date> fdDepartBeginDate = (ArrayList<Date>)parser.parseValueScript(map.get("fdDepartBeginDate"), "Date[]");
		//5.10 离开日/退房额外日期数
		int fdDepartDateNo = (Integer)parser.parseValueScript(map.get("fdDepartDateNo"), "Integer");
		//5.11 起飞城市
		ArrayList<String> fdFromCities = (ArrayList<String>)parser.parseValueScript(map.get("fdFromCities"), "String[]");
		//5.12 乘机人/入住人
		ArrayList<String> fdPassengerList = (ArrayList<String>)parser.parseValueScript(map.get("fdPassengerList"), "String[]");
		//5.13 价格
		ArrayList<String> fdPrice = (ArrayList<String>)parser.parseValueScript(map.get("fdPrice"), "String[]");
		//5.14 产品类型
		ArrayList<Integer> fdProductType = (ArrayList<Integer>)parser.parseValueScript(map.get("fdProductType"), "Integer[]");
		//5.15 返程/离店（含）起始日期
		ArrayList<Date> fdReturnBeginDate = (ArrayList<Date>)parser.parseValueScript(map.get("fdReturnBeginDate"), "Date[]");
		//5.16 返回日/离店日额外日期数
		int fdReturnDateNo = (Integer)parser.parseValueScript(map.get("fdReturnDateNo"), "Integer");
		//5.17 目的城市
		ArrayList<String> fdToCities = (ArrayList<String>)parser.parseValueScript(map.get("fdToCities"), "String[]");
		//5.18 成本中心1
		ArrayList<String> fdCostCenter1 = (ArrayList<String>)parser.parseValueScript(map.get("fdCostCenter1"), "String[]");
		//5.19 成本中心2
		String fdCostCenter2 = (String)parser.parseValueScript(map.get("fdCostCenter2"), "String");
		//5.20 成本中心3
		String fdCostCenter3 = (String)parser.parseValueScript(map.get("fdCostCenter3"), "String");
		//5.21 自定义字段1
		String fdDefineFlag1 = (String)parser.parseValueScript(map.get("fdDefineFlag1"), "String");
		//5.22 自定义字段2
		ArrayList<String> fdDefineFlag2 = (ArrayList<String>)parser.parseValueScript(map.get("fdDefineFlag2"), "String[]");
		
		//循环开始传递数据
		if(fdDetailNo.size()>0) {
			// The detail-number list drives the loop. Every other per-row list is read at the same
			// index i, so they are treated as parallel columns of the same detail table.
			for(int i=0;i<fdDetailNo.size();i++) {
				System.out.println("第"+(i+1) + "次开始传递数据到携程");
				//如果费用类型为空直接跳过
				if(StringUtil.isNull(fdBaseExpenseItemId.get(i))){
					log.info("审批单号"+fdApprovalNumber+"_"+fdDetailNo.get(i)+"不满足推送携程的条件");
					continue;
				}
				//判断费用类型，有差旅类型才进行推送
				FsscBaseExpenseItem fsBaseExpenseItem = (FsscBaseExpenseItem)fsscBaseExpenseItemService.findByPrimaryKey(fdBaseExpenseItemId.get(i));
				if(fsBaseExpenseItem==null || StringUtil.isNull(fsBaseExpenseItem.getFdTripType())){
					log.info("审批单号"+fdApprovalNumber+"_"+fdDetailNo.get(i)+"不满足推送携程的条件");
					continue;
				}
				//1.请求Ticket
				TicketResponse ticketResponse = CorpTicketService.getOrderAuditTicket(fdAppKey, fdAppSecurity, "1.0");
				if (ticketResponse != null) {
					// Everything below builds one SetApprovalRequest for row i and sends it.
					if (ticketResponse.getStatus() != null && ticketResponse.getStatus().getSuccess()) {
						// 2.执行交互
						SetApprovalService setapprovalService = new SetApprovalService();
						SetApprovalServiceRequest setApprovalServiceRequest = new SetApprovalServiceRequest();
						SetApprovalRequest setApprovalRequest = new SetApprovalRequest();
						//①Auth实例
						Authentification authInfo = new Authentification(fdAppKey, ticketResponse.getTicket());
						setApprovalRequest.setAuth(authInfo);
						//②审批单号
						String fdDetailNoStr = fdDetailNo.get(i);
						if (fdDetailNoStr.length() != 1 && fdDetailNoStr.length() != 2) {
							return null;
						}
						// Single-digit detail numbers are zero-padded so the suffix is always two
						// characters. For example, approval "AB123" with detail "3" becomes
						// "AB123_03".
						if (fdDetailNoStr.length() == 1) {
							fdDetailNoStr = "0" + fdDetailNoStr;
						}
						setApprovalRequest.setApprovalNumber(fdApprovalNumber + "_" + fdDetailNoStr);
						setApprovalRequest.setStatus(1);
						//③员工工号
						SysOrgPerson element = null;
						// The passenger column holds person ids. A blank entry leaves element
						// null, and the docking-mark formula is then evaluated with a null model.
						if (fdPassengerList != null && fdPassengerList.size() > 0) {
							if(StringUtil.isNotNull(fdPassengerList.get(i))) {
								element = (SysOrgPerson) sysOrgCoreService
										.findByPrimaryKey(fdPassengerList.get(i),
												SysOrgPerson.class, true);
							}
						}
						// The employee ID is whatever the docking-mark script yields for this
						// person, cast to String.
						FormulaParser parserPerson = FormulaParser.getInstance(element);
						setApprovalRequest.setEmployeeID((String)parserPerson.parseValueScript(fdDockingMark));
						
						//④附加字段
						ArrayList<ExtendField> extendFieldList = new ArrayList<ExtendField>();
						// CostCenter1 and DefineFlag2 are per-row lists and are used only when
						// they reach index i. CostCenter2, CostCenter3 and DefineFlag1 are single
						// values repeated on every row when non-empty.
						if (fdCostCenter1 != null && fdCostCenter1.size() > i) {
							ExtendField extendField = new ExtendField();
							extendField.setFieldName("CostCenter1");
							extendField.setFieldValue(fdCostCenter1.get(i));
							extendFieldList.add(extendField);
						}
						if (StringUtil.isNotNull(fdCostCenter2)) {
							ExtendField extendField = new ExtendField();
							extendField.setFieldName("CostCenter2");
							extendField.setFieldValue(fdCostCenter2);
							extendFieldList.add(extendField);
						}
						if (StringUtil.isNotNull(fdCostCenter3)) {
							ExtendField extendField = new ExtendField();
							extendField.setFieldName("CostCenter3");
							extendField.setFieldValue(fdCostCenter3);
							extendFieldList.add(extendField);
						}
						if (StringUtil.isNotNull(fdDefineFlag1)) {
							ExtendField extendField = new ExtendField();
							extendField.setFieldName("DefineFlag1");
							extendField.setFieldValue(fdDefineFlag1);
							extendFieldList.add(extendField);
						}
						if (fdDefineFlag2 != null && fdDefineFlag2.size() > i) {
							ExtendField extendField = new ExtendField();
							extendField.setFieldName("DefineFlag2");
							extendField.setFieldValue(fdDefineFlag2.get(i));
							extendFieldList.add(extendField);
						}
						setApprovalRequest.setExtendFieldList(extendFieldList);
						//⑤机票列表
						ArrayList<FlightEndorsementDetail> flightEndorsementDetails = new ArrayList<FlightEndorsementDetail>();
						//⑥机票详情
						FlightEndorsementDetail flightEndorsementDetail = new FlightEndorsementDetail();
						//⑦酒店列表
						ArrayList<HotelEndorsementDetail> hotelEndorsementDetails = new ArrayList<HotelEndorsementDetail>();
						//⑧酒店详情
						HotelEndorsementDetail hotelEndorsementDetail = new HotelEndorsementDetail();
						//⑨航班类型
						if (fdFlightWay != null && fdFlightWay.size() > 0) {
							// Flight way 1 maps to SingleTrip, and any other value maps to
							// RoundTrip.
							int fdFlightWayValue = fdFlightWay.get(i);
							if (fdFlightWayValue == 1) {
								flightEndorsementDetail
										.setFlightWay(FlightWayType.SingleTrip);
							} else {
								flightEndorsementDetail
										.setFlightWay(FlightWayType.RoundTrip);
							}
						}
						// 普通格式化日期
						SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
						//⑩起飞日起始日期
						try {
							// Dates are formatted with the PATTERN_DATE pattern and re-parsed as
							// yyyy-MM-dd. This strips the time of day, so the windows below start
							// at midnight.
							if (fdDepartBeginDate != null && fdDepartBeginDate.size() > 0) {
								Date departBeginDate = fdDepartBeginDate.get(i);
								String dateValue = DateUtil.convertDateToString(
										departBeginDate, DateUtil.PATTERN_DATE);
								flightEndorsementDetail.setDepartBeginDate(sdf.parse(dateValue));
								// The departure window runs from the begin date to the begin date
								// shifted forward by fdDepartDateNo. The check-in window reuses
								// the same begin date, shifted back by fdDepartDateNo and forward
								// by fdReturnDateNo.
								flightEndorsementDetail.setDepartEndDate(sdf.parse(FsscDateUtil.getAfterDate(sdf.parse(dateValue),fdDepartDateNo)));
								// getBeforeDate returns a Date directly, while getAfterDate
								// returns a string that sdf has to parse.
								hotelEndorsementDetail.setCheckInBeginDate(FsscDateUtil.getBeforeDate(sdf.parse(dateValue),fdDepartDateNo));
								hotelEndorsementDetail.setCheckInEndDate(sdf.parse(FsscDateUtil.getAfterDate(sdf.parse(dateValue),fdReturnDateNo)));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						//返程日起始日期
						try {
							// The return date fills both the flight's return window and the
							// hotel's check-out window.
							if (fdReturnBeginDate != null && fdReturnBeginDate.size() > 0) {
								Date departBeginDate = fdReturnBeginDate.get(i);
								String dateValue = DateUtil.convertDateToString(
										departBeginDate, DateUtil.PATTERN_DATE);
								flightEndorsementDetail.setReturnBeginDate(sdf.parse(dateValue));
								flightEndorsementDetail.setReturnEndDate(sdf.parse(FsscDateUtil.getAfterDate(sdf.parse(dateValue),fdReturnDateNo)));
								// The check-out window opens fdDepartDateNo minus one days before
								// the return date and closes fdReturnDateNo days after it.
								hotelEndorsementDetail.setCheckOutBeginDate(FsscDateUtil.getBeforeDate(sdf.parse(dateValue),fdDepartDateNo-1));
								hotelEndorsementDetail.setCheckOutEndDate(sdf.parse(FsscDateUtil.getAfterDate(sdf.parse(dateValue),fdReturnDateNo)));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

						//12 出发城市
						ArrayList<String> fromcities = new ArrayList<String>();	
						// Only the text before the first "(" is kept. For example, "Shanghai(SHA)"
						// is sent as "Shanghai". Each list holds at most this row's single city.
						if (fdFromCities != null && fdFromCities.size() > 0) {
							String fromcity = fdFromCities.get(i);
							String[] fromcitys = fromcity.split("\\(");
							fromcity = fromcitys[0];
							fromcities.add(fromcity);
						}
						//12 到达城市
						ArrayList<String> tocities = new ArrayList<String>();	
						if (fdToCities != null && fdToCities.size() > 0) {
							String toCity = fdToCities.get(i);
							toCity = toCity.split("\\(")[0];
							tocities.add(toCity);
						}
						flightEndorsementDetail.setFromCities(fromcities);
						flightEndorsementDetail.setToCities(tocities);
						// The hotel shares the same destination list object as the flight.
						hotelEndorsementDetail.setToCities(tocities);
						//11 人次
						flightEndorsementDetail.setTravelerCount(1);
						//产品类型
						if (fdProductType != null && fdProductType.size() > 0) {
							// Product type 1 marks both details domestic and 2 marks both
							// international. Any other value leaves the product types unset.
							int productType = fdProductType.get(i);
							if (1 == productType) {
								flightEndorsementDetail.setProductType(ProductType.DomesticFlight);
								hotelEndorsementDetail.setProductType(HotelProductType.Domestic);
							} else if (2 == productType) {
								flightEndorsementDetail.setProductType(ProductType.InternationalFlight);
								hotelEndorsementDetail.setProductType(HotelProductType.International);
							}
						}
						
						//金额
						if (fdPrice != null && fdPrice.size() > 0) {
							String fdMoney = fdPrice.get(i);
							// A price string equal to "NaN", which can come out of formula
							// evaluation, is not used as the hotel maximum price.
							if(StringUtil.isNotNull(fdMoney) && !"NaN".equals(fdMoney)) {
								hotelEndorsementDetail.setMaxPrice(fdMoney);
							}
						}
						//单日标准
						if (fdSingleDayStandard != null
								&& fdSingleDayStandard.size() > 0) {
							String averagePriceStr = fdSingleDayStandard.get(i);
							if(StringUtil.isNotNull(averagePriceStr) && 
									StringUtil.isNotNull(hotelEndorsementDetail.getMaxPrice()) 
									&& !"NaN".equals(averagePriceStr)) {
								// The single-day value only applies when a maximum price was set
								// above. The average price is the price divided by the single-day
								// value to two places, then truncated. For example, price "1200"
								// with value "3" gives 400.00 and then 400.
								Double averagePriceDou = FsscNumberUtil.getDivide(Double.parseDouble(hotelEndorsementDetail.getMaxPrice()), Double.parseDouble(averagePriceStr), 2);
								BigDecimal bd1 = new BigDecimal(averagePriceDou);
								hotelEndorsementDetail.setAveragePrice(bd1.intValue());
								
								// The same single-day value, truncated to an int, becomes the
								// total room-night count, so "3" gives 3 nights.
								BigDecimal bd2 = new BigDecimal(Double.parseDouble(averagePriceStr));
								hotelEndorsementDetail.setTotalRoomNightCount(bd2.intValue());
							}
						}
						//金额、折扣、舱位等级(机票详情)		
						if (fdPrice != null && fdPrice.size() > 0 && StringUtil.isNotNull(fdPrice.get(i))) {
							// The flight price is parsed as a float straight from the price
							// column.
							flightEndorsementDetail.setPrice(Float.parseFloat(fdPrice.get(i)));
						}
						if (fdAirLine != null && fdAirLine.size() > 0) {
							flightEndorsementDetail.setAirline(fdAirLine.get(i));	
						}
						if (fdCurrency != null && fdCurrency.size() > 0) {
							// Currency and seat class arrive as numeric strings, and each is
							// turned into the SDK enum through forValue.
							CurrencyType currency = CurrencyType.forValue(Integer.valueOf(fdCurrency.get(i)));
							flightEndorsementDetail.setCurrency(currency);
							hotelEndorsementDetail.setCurrency(currency);
						}
						
						if (fdDiscount != null && fdDiscount.size() > 0) {
							flightEndorsementDetail.setDiscount(Float.parseFloat(fdDiscount.get(i)));															
						}		
						if (fdSeatClass != null && fdSeatClass.size() > 0) {
							SeatClassType seatClassType = SeatClassType.forValue(Integer.valueOf(fdSeatClass.get(i)));
							flightEndorsementDetail.setSeatClass(seatClassType);
						}
						//13 乘机人
						ArrayList<PassengerDetail> passengerDetails = new ArrayList<PassengerDetail>();
						PassengerDetail passengerDetail = new PassengerDetail();
						// With no resolved person the passenger list stays empty. With a person,
						// it gets the organisation name with every digit 0 to 9 removed, so "Li
						// Wei2" becomes "Li Wei".
						if (element != null) {
							String fdName = element.getFdName();
							if(StringUtil.isNotNull(fdName)) {
								for(int j=0;j<10;j++) {
									fdName = fdName.replaceAll(j+"", "");
								}
							}
							passengerDetail.setName(fdName);
							passengerDetails.add(passengerDetail);
							
							//13 根据人员id获取护照信息中的名称
							FsscBasePassport fsscBasePassport = fsscBasePassportService.getFsscBasePassport(element.getFdId());
							if(fsscBasePassport!=null) {
								passengerDetail = new PassengerDetail();
								passengerDetail.setName(fsscBasePassport.getFdName());
								passengerDetails.add(passengerDetail);
							}
						}
						// Flight and hotel details share one passenger list instance.
						flightEndorsementDetail.setPassengerList(passengerDetails);
						hotelEndorsementDetail.setPassengerList(passengerDetails);
						
						// Both details are always built. Trip type "1" attaches only the flight
						// list and "2" only the hotel list, because a request carries one kind.
						flightEndorsementDetails.add(flightEndorsementDetail);
						hotelEndorsementDetails.add(hotelEndorsementDetail);

						//调用携程只能传递两种，机票类型传递机票，酒店类型传递酒店
						if("1".equals(fsBaseExpenseItem.getFdTripType())){
							//机票类型
							setApprovalRequest.setFlightEndorsementDetails(flightEndorsementDetails);						
						}
						else if("2".equals(fsBaseExpenseItem.getFdTripType())){
							//酒店类型
							setApprovalRequest.setHotelEndorsementDetails(hotelEndorsementDetails);
						}
						
						setApprovalServiceRequest.setRequest(setApprovalRequest);

						// One synchronous call per row. The status is echoed as JSON to stdout
						// when present.
						SetApprovalResponse setApprovalResponse = setapprovalService.SetApproval(setApprovalServiceRequest);
						if(setApprovalResponse!=null && setApprovalResponse.getStatus()!=null) {
							System.out.printf("service result:%s", JSONObject.toJSONString(setApprovalResponse.getStatus()));
						}
						// The response is added even when it is null, so the list size equals the
						// number of rows that got a successful ticket.
						list.add(setApprovalResponse);
					}
				}					

			}
	
		}
		return list;
	}
	
	/**
	 * Looks the service up by the bean name "fsscCommonCtripService" on first call and caches it
	 * in the field for later calls.
	 */
	public IFsscCommonCtripService getFsscCommonCtripService() {
		if (fsscCommonCtripService == null) {
			fsscCommonCtripService = (IFsscCommonCtripService) SpringBeanUtil
					.getBean("fsscCommonCtripService");
		}
		return fsscCommonCtripService;
	}



	/**
	 * Injection point for the person lookup used to resolve passengers.
	 */
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setFsscBasePassportService(
			IFsscBasePassportService fsscBasePassportService) {
		this.fsscBasePassportService = fsscBasePassportService;
	}

	/**
	 * Injection point for the expense-item lookup that supplies each row's trip type.
	 */
	public void setFsscBaseExpenseItemService(
			IFsscBaseExpenseItemService fsscBaseExpenseItemService) {
		this.fsscBaseExpenseItemService = fsscBaseExpenseItemService;
	}

}
