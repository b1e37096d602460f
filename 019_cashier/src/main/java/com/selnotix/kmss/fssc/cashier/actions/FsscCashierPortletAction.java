/*
 * Serves the cashier portal widgets as AJAX endpoints that write JSON straight to the response and
 * return null, so no view is forwarded. pay pages through payment detail records and narrows them
 * in several ways: by the user's companies, by a payment status looked up with native SQL over
 * each linked document table, by this year's creation dates, and optionally by workflow tasks the
 * user holds or has handled. The other endpoints read totals and counts from the two portlet
 * services and turn them into averages, year-on-year percentages and per-month chart series. Each
 * service is looked up by bean name on first use and cached in a field.
 */
package com.selnotix.kmss.fssc.cashier.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.eop.basedata.util.EopBasedataAuthUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.cashier.service.spring.FsscCashierPortletService;
import com.selnotix.kmss.fssc.common.service.spring.FsscCommonPortletService;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 待支付Action
 */
public class FsscCashierPortletAction extends ExtendAction {
	/**
	 * Cached on the first getServiceImp call; it also supplies the Hibernate session that pay uses
	 * for its native SQL queries.
	 */
	private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscCashierPaymentDetailService == null) {
			fsscCashierPaymentDetailService = (IFsscCashierPaymentDetailService) getBean(
					"fsscCashierPaymentDetailService");
		}
		return fsscCashierPaymentDetailService;
	}
	
	/**
	 * Resolved by bean name on first use; the request argument of its getter is not consulted.
	 */
	private FsscCashierPortletService fsscCashierPortletService;
	public FsscCashierPortletService getFsscCashierPortletService(HttpServletRequest request) {
		if(fsscCashierPortletService==null) {
			fsscCashierPortletService = (FsscCashierPortletService)getBean("fsscCashierPortletService");
		}
		return fsscCashierPortletService;
	}
	private FsscCommonPortletService fsscCommonPortletService;
	
	public FsscCommonPortletService getFsscCommonPortletService() {
		if(fsscCommonPortletService==null) {
			fsscCommonPortletService = (FsscCommonPortletService)getBean("fsscCommonPortletService");
		}
		return fsscCommonPortletService;
	}
	// ajax更新数据.
	public ActionForward pay(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = " 1=1 ";
			whereBlock = StringUtil.linkString(whereBlock, " and ", hqlInfo.getWhereBlock());
			String status = request.getParameter("status");
			// Non-admins are limited to companies they are authorised for, and always get a detail
			// status condition and a date range. Admins only get the optional linked-document
			// filter.
			if (!UserUtil.getKMSSUser().isAdmin()) {
				List<String> conpamyIdList = EopBasedataAuthUtil.getCompanyListAuthByOrg();
				// An empty company list adds no company condition at all.
				if (!ArrayUtil.isEmpty(conpamyIdList)) {
					whereBlock = whereBlock + " and " + HQLUtil.buildLogicIN(
							"fsscCashierPaymentDetail.fdCompany.fdId", conpamyIdList);
					
				}
				//过滤付款状态相同的关联单据Id
				if(StringUtil.isNotNull(status)) {
					// Collects the ids of linked documents whose own payment status matches the
					// request. Each document type has its own table, so each one is left-joined in
					// turn.
					StringBuilder sql = new StringBuilder();
					sql.append("select cashier_detail.fd_model_id from fssc_cashier_payment_detail cashier_detail ");
					String where = "";
					HQLInfo hql = new HQLInfo();
					hql.setSelectBlock("distinct fsscCashierPaymentDetail.fdModelName");
					@SuppressWarnings("unchecked")
					List<String> modelNameList = getServiceImp(request).findList(hql);
					for(String modelName : modelNameList) {
						// The alias is the last dotted segment of the model name: a.b.FooMain
						// gives FooMain. It serves as both the table alias and the column prefix.
						String model = modelName.split("\\.")[modelName.split("\\.").length-1];
						sql.append(" left join "+SysDataDict.getInstance().getModel(modelName).getTable()+" "+model+" on (cashier_detail.fd_model_id="+model+".fd_id ) ");
						// Status 10 matches any document whose status is not 30; other values must
						// equal the bound status. The per-table conditions are ORed, so a detail
						// id qualifies if any joined table satisfies its condition.
						if("10".equals(status)) {
							where = StringUtil.linkString(where, " or ", model+".fd_payment_status<>30");
						}else {
							where = StringUtil.linkString(where, " or ", model+".fd_payment_status=:paymentStatus");
						}
					}
					// With no model names, where stays empty and the query returns every detail's
					// model id unfiltered.
					if(StringUtil.isNotNull(where)) {
						sql.append(" where "+where);
					}
					Query idQuery = getServiceImp(request).getBaseDao().getHibernateSession().createSQLQuery(sql.toString());
					// :paymentStatus only appears in the SQL for statuses other than 10 with a
					// non-empty where, so it is bound only then.
					if(!"10".equals(status) && StringUtil.isNotNull(where)) {
						idQuery.setParameter("paymentStatus", status);
					}
					@SuppressWarnings("unchecked")
					List<String> idList = idQuery.list();
					// With no matching document ids, 1=2 is appended so the page comes back empty
					// rather than unfiltered.
					if (!ArrayUtil.isEmpty(idList)) {
						whereBlock = whereBlock + " and " + HQLUtil
								.buildLogicIN("fsscCashierPaymentDetail.fdModelId", idList);
						
					}else {
						whereBlock = whereBlock + " and 1=2 ";
					}
				}
				// This detail status condition is appended even when status is blank; in that case
				// the raw, possibly null, request value is bound to :status.
				whereBlock = whereBlock + " and ";
				if("10".equals(status)) {
					whereBlock = whereBlock + " fsscCashierPaymentDetail.fdStatus != '30' ";
				}else {
					whereBlock = whereBlock + " fsscCashierPaymentDetail.fdStatus =:status ";
					hqlInfo.setParameter("status", status);
				}
				// Only details whose parent document was created between the start of this year
				// and now are listed.
				whereBlock = whereBlock + " and fsscCashierPaymentDetail.docMain.docCreateTime>=:startDate and fsscCashierPaymentDetail.docMain.docCreateTime<=:endDate";
				hqlInfo.setParameter("startDate", DateUtil.getBeginDayOfYear());
				hqlInfo.setParameter("endDate", new Date());
				hqlInfo.setDistinctType(1);
				
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
				String myflow = request.getParameter("myflow");
				// approval joins active, non-draft pending task entries whose handler is any of
				// the user's authorised org ids. approved joins history work items the user
				// handled personally, on processes whose status is not 10.
				if("approval".equals(myflow)) {
					hqlInfo.setJoinBlock((StringUtil.isNull(hqlInfo.getJoinBlock()) ? "":hqlInfo.getJoinBlock())
							+",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog myLog");
					whereBlock = whereBlock + " and (";
					whereBlock = whereBlock + " fsscCashierPaymentDetail.fdModelId = myLog.fdProcessId and myLog.fdHandler.fdId in (:myFlowIds) and myLog.fdTaskType != 'draftWorkitem' and myLog.fdIsActive = 1)";
					hqlInfo.setParameter("myFlowIds",
							UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				}else if("approved".equals(myflow)) {
					hqlInfo.setJoinBlock((StringUtil.isNull(hqlInfo.getJoinBlock()) ? "":hqlInfo.getJoinBlock())
							+",LbpmHistoryWorkitem workitem,com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess lbpmProcess");
					whereBlock = StringUtil.linkString(whereBlock, " and ",
							" fsscCashierPaymentDetail.fdModelId =lbpmProcess.fdId and lbpmProcess.fdId=workitem.fdProcess.fdId and lbpmProcess.fdStatus !='10' and workitem.fdHandler.fdId = :myHandlerIds and workitem.fdActivityType<>'draftWorkitem'");
					hqlInfo.setParameter("myHandlerIds",
							UserUtil.getKMSSUser().getUserId());
				}
			}else {
				//过滤付款状态相同的关联单据Id
				if(StringUtil.isNotNull(status)) {
	
					// Admin variant of the id lookup: it inner-joins the cashier payment table so
					// that table's creation time can limit the ids to this year. No company or
					// detail status condition applies here.
					StringBuilder sql = new StringBuilder();
					sql.append("select cashier_detail.fd_model_id from fssc_cashier_payment_detail cashier_detail join fssc_cashier_payment cashier on cashier_detail.fd_model_id=cashier.fd_id ");
					String where = "";
					HQLInfo hql = new HQLInfo();
					hql.setSelectBlock("distinct fsscCashierPaymentDetail.fdModelName");
					@SuppressWarnings("unchecked")
					List<String> modelNameList = getServiceImp(request).findList(hql);
					for(String modelName : modelNameList) {
						String model = modelName.split("\\.")[modelName.split("\\.").length-1];
						sql.append(" left join "+SysDataDict.getInstance().getModel(modelName).getTable()+" "+model+" on (cashier_detail.fd_model_id="+model+".fd_id ) ");
						
						where = StringUtil.linkString(where, " or ", model+".fd_payment_status=:paymentStatus");
						
					}
					if(StringUtil.isNotNull(where)) {
						// The ORed status conditions are parenthesised so that the date conditions
						// appended next apply to all of them.
						sql.append(" where ("+where+")");
					}else {
						sql.append(" where 1=1 ");
					}
					sql.append(" and cashier.doc_create_time>=:startDate and cashier.doc_create_time<=:endDate ");
					Query query = getServiceImp(request).getBaseDao().getHibernateSession().createSQLQuery(sql.toString());
					if(StringUtil.isNotNull(where)) {
						query.setParameter("paymentStatus", status);
					}
					query.setParameter("startDate", DateUtil.getBeginDayOfYear());
					query.setParameter("endDate", new Date());
					@SuppressWarnings("unchecked")
					List<String> idList = query.list();
					if (!ArrayUtil.isEmpty(idList)) {
						whereBlock = whereBlock + " and " + HQLUtil
								.buildLogicIN("fsscCashierPaymentDetail.fdModelId", idList);
						
					}else {
						// Unlike the non-admin branch, finding no matching ids here leaves the
						// page unfiltered.
						whereBlock = whereBlock + " and 1=1 ";
					}
				}
			}
			hqlInfo.setWhereBlock(whereBlock);
			// Each call returns at most 13 rows, ordered as resolved by getFindPageOrderBy from
			// the request.
			hqlInfo.setRowSize(13);
			hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
			List<FsscCashierPaymentDetail> list = getServiceImp(request).findPage(hqlInfo).getList();
			// An empty page writes no body at all.
			if (!list.isEmpty()) {
				JSONArray array = new JSONArray();
				JSONObject obj = null;
				for (FsscCashierPaymentDetail e : list) {
					obj = new JSONObject();
					obj.put("number", e.getFdModelNumber());
					obj.put("company", e.getFdCompany().getFdName());
					// A null amount becomes an empty string; otherwise NumberUtil formats it with
					// its default pattern.
					obj.put("money", e.getFdPaymentMoney() != null ?NumberUtil.roundDecimalPattern(e.getFdPaymentMoney(), null):"");
					obj.put("remark", e.getFdRemarks()!=null?e.getFdRemarks():"");
					// A null planned payment date makes format throw, which sends the whole call
					// into the catch with nothing written.
					obj.put("payTime", new SimpleDateFormat("yyyy-MM-dd").format(e.getFdPlanPaymentDate()));
					obj.put("status",e.getFdStatus());
					array.add(obj);
				}
				JSONObject json = new JSONObject();
				json.put("array", array);
				response.setCharacterEncoding("UTF-8");
				// The body has the shape {"array":[...]}, with one object per detail on the page.
				response.getWriter().write(json.toString());
				return null;
			}
		} catch (Exception e) {
			// Errors are collected into messages, and the method still returns null without
			// writing a body.
			messages.addError(e);

		}
		return null;
	}

	/**
	 * 门户获取引用ajax动态获取数据接口  
	 */
	
	public ActionForward getCashierPortletData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		JSONObject json = new JSONObject();
		try {
			double totalApprovelMoney = getFsscCashierPortletService(request).getApprovelMoney();
			Integer totalCount = getFsscCashierPortletService(request).getApprovelMoneyCount();
			// Average unpaid amount per approved item, with a precision argument of 2. A zero
			// count yields 0.0 instead of dividing, and a null count throws on unboxing, which
			// produces the failure JSON.
			double totalUnpaiMoneyAvg = (totalCount == 0 ? 0.0 : FsscNumberUtil.getDivide(totalApprovelMoney, totalCount, 2));
			json.put("totalUnpaidMoney",FsscNumberUtil.doubleToUp(totalApprovelMoney));
			json.put("totalUnpaiMoneyAvg",FsscNumberUtil.doubleToUp(totalUnpaiMoneyAvg));
			
		} catch (Exception e) {
			// On failure, result=false is added, and the error text goes under the key massege as
			// spelled.
			json.put("result", false);
			json.put("massege", "failure");
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
	public ActionForward getPayMentPortletData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		Map<String, Object> map;
		Calendar.getInstance();
		try {
			// The four entries of the service's yearly map are copied across unchanged.
			map = getFsscCashierPortletService(request).getPayMentByYear();
			json.put("sum", map.get("sum"));
			json.put("todaySum",map.get("todaySum"));
			json.put("monthe", map.get("monthe"));
			json.put("money", map.get("money"));
		} catch (Exception e) {
			json.put("result", false);
			json.put("massege", "failure");
			e.printStackTrace();
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
	
	/**
	 * 已审批接口
	 */
	public ActionForward getCapprovePortletData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		Integer thisYearApprove=0;
		Integer lastYearApprove=0;
		Integer cApproveByMonth=0;
		try {
			Calendar ca = Calendar.getInstance();
			// Last year's window runs from its January 1 up to today's month and day-of-month plus
			// one, each zero-padded to two digits.
			Integer preYear = ca.get(Calendar.YEAR)-1;
			Integer month = ca.get(Calendar.MONTH)+1;
			Integer day = ca.get(Calendar.DATE)+1;
			//今年年初截止目前审批数量
			thisYearApprove = getFsscCommonPortletService().getListApproveCount(request, DateUtil.getBeginDayOfYear(),ca.getTime());
			//去年年初截止目前审批数量
			lastYearApprove = getFsscCommonPortletService().getListApproved(request, DateUtil.convertStringToDate(preYear+"-01-01"),DateUtil.convertStringToDate(preYear+"-"+(month<10?"0"+month:month)+"-"+(day<10?"0"+day:day)));
			//本月审批数量
			cApproveByMonth = getFsscCommonPortletService().getListApproved(request,  DateUtil.getBeginDayOfMonth(),  DateUtil.getEndDayOfMonth());
			// The change is a percentage of last year's count. With 15 now and 12 last year, 3/12
			// = 0.25, rounded up at two decimals, gives 25.0 and AvgType increase.
			if(thisYearApprove>lastYearApprove) {
				json.put("AvgType","increase");
				// lastYearApprove is an integer, so this test means a positive count. With no
				// approvals last year, any increase is reported as 100.0.
				if(lastYearApprove>Math.abs(1e-8)) {
	        		 BigDecimal moreThanApprove = new BigDecimal(thisYearApprove-lastYearApprove);
	        		 BigDecimal divisorApprove = new BigDecimal(lastYearApprove);
	        		 json.put("cApproveAvg",moreThanApprove.divide(divisorApprove,2,BigDecimal.ROUND_UP).doubleValue()*100);
	        	}else {
	        		json.put("cApproveAvg",100.0);
	        	}
			}
			// Mirror case: 9 now against 12 last year gives 3/12, so 25.0 with AvgType reduction.
			if(thisYearApprove<lastYearApprove) {
				json.put("AvgType","reduction");
				if(lastYearApprove>Math.abs(1e-8)) {
	        		 BigDecimal moreThanApprove = new BigDecimal(lastYearApprove-thisYearApprove);
	        		 BigDecimal divisorApprove = new BigDecimal(lastYearApprove);
	        		 json.put("cApproveAvg",moreThanApprove.divide(divisorApprove,2,BigDecimal.ROUND_UP).doubleValue()*100);
	        	}else {
	        		json.put("cApproveAvg",100.0);
	        	}
			}
			// Equal counts put the text 持平 where the number would go, and no AvgType is set.
			if(thisYearApprove.equals(lastYearApprove)) {
				json.put("cApproveAvg","持平");
			}
			json.put("cApprove",thisYearApprove);
			
			json.put("cApproveByMonth",cApproveByMonth);
			
		} catch (Exception e) {
			json.put("result", false);
			json.put("massege", "failure");
			e.printStackTrace();
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
	public ActionForward getApprovedPortletDataB(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		Map<String,Object> map = new HashMap<String,Object>();
		List<String> x = new ArrayList<String>();
		List<Integer> y = new ArrayList<Integer>();
		Calendar cal = Calendar.getInstance();
		//获取当前年份及时间
		Integer year = cal.get(Calendar.YEAR);
		Integer dateTime = cal.get(Calendar.DAY_OF_YEAR);
		try {
			// cApproved counts approvals since the start of the year. cApprovedDay spreads the
			// count for the 30-day window ending now over 30 days, so 45 gives 1.5.
			Integer dInteger = getFsscCommonPortletService().getListApproved(request, DateUtil.getBeginDayOfYear(), cal.getTime());
			Integer recent30Integer = getFsscCommonPortletService().getListApproved(request, DateUtil.getNextDay(DateUtil.getDayStartTime(cal.getTime()),-30), cal.getTime());
			json.put("cApproved", dInteger);
			if(dInteger!=null) {
				json.put("cApprovedDay", FsscNumberUtil.getDivide(recent30Integer, 30d, 2));
			}
			// Runs one query per month of the current year, bounded by getMonehStartOrEnd on the
			// month's first day with "" and "last". Zero months are dropped, so x and y stay
			// index-aligned but can skip months: x ["1","3"] with y [4,2]. A null count throws and
			// produces the failure JSON.
			for(int i=1;i<13;i++) {
				Integer num = getFsscCommonPortletService().getListApproved(request, FsscCommonPortletService.getMonehStartOrEnd(DateUtil.convertStringToDate(year+"-"+(i<10?"0"+i:i)+"-"+"01"),""), FsscCommonPortletService.getMonehStartOrEnd(DateUtil.convertStringToDate(year+"-"+(i<10?"0"+i:i)+"-"+"01"),"last"));
				if(num>0) {
					y.add(num);
					x.add(String.valueOf(i));
				}
			}
			map.put("x", x);
			map.put("y", y);
			json.put("cEcharts", map);
		} catch (Exception e) {
			json.put("result", false);
			json.put("massege", "failure");
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
}
