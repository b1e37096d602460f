/*
 * Workflow event listener that pushes approval data to the travel platform's set-approval API when
 * a fee-form instance fires the event. handleEvent filters the instance, looks up the
 * field-mapping record bound to its template, and passes both to setApproval. setApproval
 * evaluates each mapping formula against the instance with FormulaParser. It then sends one
 * approval request per detail number, fetching a fresh audit ticket for each. The responses are
 * collected only so the listener can log them; nothing is written back to the instance.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFlightMapping;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripFiledMappingService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import corp.openapicalls.contract.Authentification;
import corp.openapicalls.contract.setapproval.request.ExtendField;
import corp.openapicalls.contract.setapproval.request.FlightEndorsementDetail;
import corp.openapicalls.contract.setapproval.request.PassengerDetail;
import corp.openapicalls.contract.setapproval.request.SetApprovalRequest;
import corp.openapicalls.contract.setapproval.request.SetApprovalServiceRequest;
import corp.openapicalls.contract.setapproval.response.SetApprovalResponse;
import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.setapproval.SetApprovalService;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用携程流程回调接口时，使用该方法将审批信息同步给携程
 *
 */
public class FsscCtripSendMessageToTripService implements IEventListener{
	private final Logger log=LoggerFactory.getLogger(FsscCtripSendMessageToTripService.class);
	/**
	 * Mapping lookup service, injected through the setter; handleEvent uses it to find the field
	 * mapping for the fee template.
	 */
	private IFsscCtripFiledMappingService fsscCtripFiledMappingService;
	public void setFsscCtripFiledMappingService(
			IFsscCtripFiledMappingService fsscCtripFiledMappingService) {
		this.fsscCtripFiledMappingService = fsscCtripFiledMappingService;
	}

	@Override
	public void handleEvent(EventExecutionContext context, String parameter)
			throws Exception {
		// The listener acts only on the main model of the current flow; without one there is
		// nothing to map, so it logs and stops.
		IBaseModel bm = context.getMainModel();
		if(bm==null){
			log.info("未找到相应的实例！");
			return;
		}
		// Matching is by the exact form class name, so any other form class, including a subclass
		// of this one, is ignored without logging.
		if(!"com.selnotix.kmss.fssc.fee.forms.FsFeeMainForm".equals(bm.getFormClass().getName())){//非fsfee实例返回
			return;
		}
		log.info("开始传递数据到携程----------------->"+PropertyUtils.getProperty(bm, "docNumber"));
		//查询是否绑定携程字段映射表
		String fdTemplateId =""+ PropertyUtils.getProperty(PropertyUtils.getProperty(bm, "docTemplate"), "fdId");
		FsscCtripFiledMapping fsscCtripFiledMapping = null;
		if(StringUtil.isNotNull(fdTemplateId)){
    		HQLInfo hqlInfo = new HQLInfo();
    		hqlInfo.setWhereBlock("fsscCtripFiledMapping.fdFeeTemplateId =:fdFeeTemplateId");
    		hqlInfo.setParameter("fdFeeTemplateId", fdTemplateId);
    		List<FsscCtripFiledMapping> list = fsscCtripFiledMappingService.findList(hqlInfo);
    		// If several mappings share the template id, only the first one returned is used; with
    		// none, no request is sent.
    		if(!list.isEmpty()){
    			fsscCtripFiledMapping = list.get(0);
    		}
        }
		// Starts empty so the closing log line still prints when no mapping is bound.
		List<SetApprovalResponse> setApprovalResponseL = new ArrayList<SetApprovalResponse>();
		if(fsscCtripFiledMapping!=null){
			setApprovalResponseL = setApproval(fsscCtripFiledMapping,bm);
		}
		log.info("结束传递数据到携程----------------->"+setApprovalResponseL);
	}
	
	/**
	 * Evaluates the mapping's formulas in the context of bm and issues one set-approval call per
	 * detail number. Responses are returned in request order, null responses included; detail
	 * numbers whose ticket request fails are skipped and leave no slot in the list.
	 */
	private static List<SetApprovalResponse> setApproval(FsscCtripFiledMapping fsscCtripFiledMapping,IBaseModel bm) throws Exception{
		List<SetApprovalResponse> list = new ArrayList<SetApprovalResponse>();
		FormulaParser parser =FormulaParser.getInstance(bm);
		// The company id selects the app key and secret that FsscCtripAppUtil supplies for both
		// the ticket request and the authentication object.
		String fdCompanyId=(String)parser.parseValueScript(fsscCtripFiledMapping.getFdCompanyId(),"String");
		// 机票信息
		List<FsscCtripFlightMapping> flightList = fsscCtripFiledMapping.getFdFlightDetail();
		ArrayList<String> fdAirLine;
		ArrayList<String> fdCurrency;
		// Only the first flight mapping row is evaluated; its airline and currency formulas are
		// parsed as string lists.
		if (!ArrayUtil.isEmpty(flightList)) {
			FsscCtripFlightMapping fsscCtripFlightMapping = flightList.get(0);
			// 航线
			fdAirLine = (ArrayList) parser.parseValueScript(fsscCtripFlightMapping.getFdAirLine(), "String[]");
			// 币种
			fdCurrency = (ArrayList) parser.parseValueScript(fsscCtripFlightMapping.getFdCurrency(), "String[]");
		}
		
		//审批单号
		String fdApprovalNumber=(String)parser.parseValueScript(fsscCtripFiledMapping.getFdApprovalNumber(),"String");
		//订单号
		ArrayList<String> fdDetailNo=(ArrayList<String>)parser.parseValueScript(fsscCtripFiledMapping.getFdDetailNo(),"String[]");
		//成本中心1
		ArrayList<String> fdCostCenter1= (ArrayList<String>)parser.parseValueScript(fsscCtripFiledMapping.getFdCostCenter1(),"String[]");
		//成本中心2
		String fdCostCenter2 =(String)parser.parseValueScript(fsscCtripFiledMapping.getFdCostCenter2(),"String");
		//成本中心3
		String fdCostCenter3=(String)parser.parseValueScript(fsscCtripFiledMapping.getFdCostCenter3(),"String");
		//自定义标签1
		String fdDefineFlag1=(String)parser.parseValueScript(fsscCtripFiledMapping.getFdDefineFlag1(),"String");
		//自定义标签2
		ArrayList<String> fdDefineFlag2=(ArrayList<String>)parser.parseValueScript(fsscCtripFiledMapping.getFdDefineFlag2(),"String[]");
		
		// Detail numbers, CostCenter1 and DefineFlag2 are lists aligned by position. The
		// detail-number list sets how many requests are sent, and a shorter list simply omits its
		// field at indexes it lacks.
		if(fdDetailNo.size()>0){
			for(int i=0;i<fdDetailNo.size();i++){
				System.out.println("第"+i+"次开始传递数据到携程");
				//获取ticket方法
				TicketResponse ticketResponse = CorpTicketService.getOrderAuditTicket(FsscCtripAppUtil.getAppKey(fdCompanyId), FsscCtripAppUtil.getAppSecurity(fdCompanyId), "1.0");
				if (null == ticketResponse || null == ticketResponse.getStatus() || !ticketResponse.getStatus().getSuccess()) {
					continue;
				}
				
				//构造审批单信息Request对象
				corp.openapicalls.service.setapproval.SetApprovalService setapprovalService = new corp.openapicalls.service.setapproval.SetApprovalService();
				SetApprovalServiceRequest setApprovalServiceRequest=new SetApprovalServiceRequest();
				corp.openapicalls.contract.setapproval.request.SetApprovalRequest setApprovalRequest=new SetApprovalRequest();
				Authentification authInfo = new Authentification(FsscCtripAppUtil.getAppKey(fdCompanyId), ticketResponse.getTicket());
				setApprovalRequest.setAuth(authInfo);
				
				// Single-character detail numbers are left-padded to two characters before being
				// joined to the approval number: approval "EA001" with detail "3" gives
				// "EA001_03", while "12" gives "EA001_12".
				String fdDetailNoStr=fdDetailNo.get(i);
				if(StringUtil.isNotNull(fdDetailNoStr)&&fdDetailNoStr.length()==1){
					fdDetailNoStr="0"+fdDetailNoStr;
				}
				setApprovalRequest.setApprovalNumber(fdApprovalNumber+"_"+fdDetailNoStr);// 传入审批单号（必填）
				setApprovalRequest.setStatus(1);// 传入审批单状态（必填） 1：申请状态
				// The employee ID sent is the document creator's fdNo, concatenated with "" to
				// make it a string.
				setApprovalRequest.setEmployeeID(""+PropertyUtils.getProperty(PropertyUtils.getProperty(bm, "docCreator"), "fdNo"));
				
				ArrayList<ExtendField> extendFieldList= new ArrayList<ExtendField>();
				if(fdCostCenter1!=null&&fdCostCenter1.size()>i){
					ExtendField CostCenter1=new ExtendField();
					CostCenter1.setFieldName("CostCenter1");// 成本中心
					CostCenter1.setFieldValue(fdCostCenter1.get(i));
					extendFieldList.add(CostCenter1);
				}
				
				// CostCenter2, CostCenter3 and DefineFlag1 are single values repeated on every
				// request, added only when non-empty.
				if(StringUtil.isNotNull(fdCostCenter2)){
					ExtendField CostCenter2=new ExtendField();
					CostCenter2.setFieldName("CostCenter2");// 成本中心2
					CostCenter2.setFieldValue(fdCostCenter2);
					extendFieldList.add(CostCenter2);
				}
				if(StringUtil.isNotNull(fdCostCenter3)){
					ExtendField CostCenter3=new ExtendField();
					CostCenter3.setFieldName("CostCenter3");//成本中心3
					CostCenter3.setFieldValue(fdCostCenter3);
					extendFieldList.add(CostCenter3);
				}
				if(StringUtil.isNotNull(fdDefineFlag1)){
					ExtendField DefineFlag1=new ExtendField();
					DefineFlag1.setFieldName("DefineFlag1");//自定义标签
					DefineFlag1.setFieldValue(fdDefineFlag1);
					extendFieldList.add(DefineFlag1);
				}
				
				if(fdDefineFlag2!=null&&fdDefineFlag2.size()>i){
					ExtendField DefineFlag2=new ExtendField();
					DefineFlag2.setFieldName("DefineFlag2");//自定义标签
					DefineFlag2.setFieldValue(fdDefineFlag2.get(i));
					extendFieldList.add(DefineFlag2);
				}
				setApprovalRequest.setExtendFieldList(extendFieldList);
				
				//创建乘机人信息数组,并添加乘机人对象
				ArrayList<FlightEndorsementDetail> flightEndorsementDetails = new ArrayList<FlightEndorsementDetail>();
				// Every request carries one flight endorsement holding one passenger whose fields
				// are left unset.
				FlightEndorsementDetail flightEndorsementDetail = new FlightEndorsementDetail();
				//乘机人信息
				ArrayList<PassengerDetail> passengerDetails = new ArrayList<PassengerDetail>();
				PassengerDetail passengerDetail = new PassengerDetail();
				passengerDetails.add(passengerDetail);
				flightEndorsementDetail.setPassengerList(passengerDetails);
				
				flightEndorsementDetails.add(flightEndorsementDetail);
				setApprovalRequest.setFlightEndorsementDetails(flightEndorsementDetails);
				setApprovalServiceRequest.setRequest(setApprovalRequest);
				//调用service返回结果并输出数据
				SetApprovalResponse setApprovalResponse = setapprovalService.SetApproval(setApprovalServiceRequest);
				if (null != setApprovalResponse && null != setApprovalResponse.getStatus()) {
					System.out.printf("service result:%s", JSONObject.toJSONString(setApprovalResponse.getStatus()));
				}
				// The response is appended even when it is null or has no status, so the list
				// holds one element per request actually sent.
				list.add(setApprovalResponse);
			}
		}
		return list;
	}
}
