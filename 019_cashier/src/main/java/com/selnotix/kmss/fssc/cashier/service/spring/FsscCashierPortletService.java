/*
 * Computes dashboard figures for cashier payment details visible to the current user: pending
 * totals and counts from active process expecter logs, and handled totals and counts from history
 * work items. Each figure is limited to the companies the user is authorised for and is a native
 * SQL query run on the Hibernate session of fsscCashierPaymentService. That field is used
 * directly, so the setter must have run before any query method is called. getPayMentByYear builds
 * month-by-month, year-to-date and today totals by calling getApprovedMoney on the bean fetched by
 * name.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.eop.basedata.util.EopBasedataAuthUtil;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.common.service.spring.FsscCommonPortletService;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

public class FsscCashierPortletService extends ExtendDataServiceImp{
	private IFsscCashierPaymentService fsscCashierPaymentService;
	private FsscCashierPortletService fsscCashierPortletService;
	public FsscCommonPortletService fsscCommonPortletService;
	/**
	 * A null argument is replaced by the bean named "fsscCashierPaymentService", so the field is
	 * set either way.
	 */
	public void setFsscCashierPaymentService(
			IFsscCashierPaymentService fsscCashierPaymentService) {
		if (fsscCashierPaymentService == null) {
			fsscCashierPaymentService = (IFsscCashierPaymentService) SpringBeanUtil.getBean("fsscCashierPaymentService");
		}
		this.fsscCashierPaymentService = fsscCashierPaymentService;
	}
	/**
	 * Returns this class's own bean, looked up by name once and cached; getPayMentByYear calls its
	 * query methods through it.
	 */
	public FsscCashierPortletService getFsscCashierPortletService() {
		if (fsscCashierPortletService == null) {
			fsscCashierPortletService = (FsscCashierPortletService) SpringBeanUtil.getBean("fsscCashierPortletService");
		}
		return fsscCashierPortletService;
	}
	public FsscCommonPortletService getFsscCommonPortletService() {
		if (fsscCommonPortletService == null) {
			fsscCommonPortletService = (FsscCommonPortletService) SpringBeanUtil.getBean("fsscCommonPortletService");
		}
		return fsscCommonPortletService;
	}


	/**
	 * 待审批金额
	 * @return
	 * @throws Exception
	 */
	public double getApprovelMoney() throws Exception{
		// With no authorised companies the result is 0, so the query never runs with an empty
		// company list.
		List<String> companys = EopBasedataAuthUtil.getCompanyListAuthByOrg();
		if (companys == null || companys.size() == 0) {
			return 0;
		}
		// The inner query yields one row per detail; the cross join to the expecter log can match
		// a detail to several active log rows, and grouping by detail id folds them back. For
		// example a detail of 100 at rate 6.5 with two matching log rows adds 650.00 once, not
		// 1300.00. Each row is rounded to two decimals before summing.
		StringBuilder sql = new StringBuilder(
				"select sum(round(t.fd_payment_money*t.fd_rate,2)) as col_0_0_ from (" +
						" select a.fd_id, a.fd_payment_money as fd_payment_money, a.fd_rate as fd_rate from fssc_cashier_payment_detail a"+
						" inner join eop_basedata_company b "+
						" on a.fd_company_id=b.fd_id " +
						" cross join lbpm_expecter_log c "+
						" inner join sys_org_element d "+
						" on c.fd_handler_id=d.fd_id "+
						" join fssc_cashier_payment e "+
						" on a.doc_main_id=e.fd_id "+
						" where 1=1 ");
		// The log row must belong to the detail's process, be active, not be a draft work item and
		// have a handler among the user's authorised org ids; the main payment must be created
		// within the current year, and detail status '30' is excluded.
		sql.append(" and (b.fd_id in  (:companys)) " );
		sql.append(" and a.fd_model_id=c.fd_process_id " );
		sql.append(" and (d.fd_id in (:myFlowIds) ) " );
		sql.append(" and c.fd_task_type<>'draftWorkitem' " );
		sql.append(" and c.fd_is_active=1" );
		sql.append(" and e.doc_create_time>=:startDate" );
		sql.append(" and e.doc_create_time<=:endDate" );
		sql.append(" and a.fd_status!='30'" );
		sql.append(" group by a.fd_id,a.fd_payment_money,a.fd_rate " +" )t ");
		Query query = fsscCashierPaymentService.getBaseDao().getHibernateSession()
				.createNativeQuery(sql.toString());
		query.setParameter("companys", companys);
		query.setParameter("myFlowIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		query.setParameter("startDate", DateUtil.getBeginDayOfYear());
		query.setParameter("endDate", DateUtil.getEndDayOfYear());
        Number cnt = (Number)query.uniqueResult();
		// A null sum, from no matching rows, gives 0; otherwise the value is rounded half-up to
		// two places, so 1234.5678 becomes 1234.57.
		return cnt != null ? new BigDecimal(cnt.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() : 0;
	}

	/**
	 * 待审批笔数
	 * @return
	 * @throws Exception
	 */
	public Integer getApprovelMoneyCount() throws Exception{
		List<String> companys = EopBasedataAuthUtil.getCompanyListAuthByOrg();
		if (companys == null || companys.size() == 0) {
			return 0;
		}
		// Counting distinct detail ids applies the same de-duplication as the grouping in
		// getApprovelMoney, and the filters match, so this count covers the same details as that
		// sum.
		StringBuilder sql = new StringBuilder(
				"select count(distinct a.fd_id)"+
						" as col_0_0_ from fssc_cashier_payment_detail a"+
						" inner join eop_basedata_company b "+
						" on a.fd_company_id=b.fd_id " +
						" cross join lbpm_expecter_log c "+
						" inner join sys_org_element d "+
						" on c.fd_handler_id=d.fd_id "+
						"   join fssc_cashier_payment e "+
						" on a.doc_main_id=e.fd_id "+
						" where 1=1 ");
		sql.append(" and (b.fd_id in  (:companys)) " );
		sql.append(" and a.fd_model_id=c.fd_process_id " );
		sql.append(" and (d.fd_id in (:myFlowIds) ) " );
		sql.append(" and c.fd_task_type<>'draftWorkitem' " );
		sql.append(" and c.fd_is_active=1" );
		sql.append(" and e.doc_create_time>=:startDate" );
		sql.append(" and e.doc_create_time<=:endDate" );
		sql.append(" and a.fd_status!='30'" );
		Query query = fsscCashierPaymentService.getBaseDao().getHibernateSession()
				.createNativeQuery(sql.toString());
		query.setParameter("companys", companys);
		query.setParameter("myFlowIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		query.setParameter("startDate", DateUtil.getBeginDayOfYear());
		query.setParameter("endDate", DateUtil.getEndDayOfYear());
        Number cnt = (Number)query.uniqueResult();
		return cnt != null ? cnt.intValue() : 0;
	}

	/**
	 *
	 * @param startDate
	 * @param endDate
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public double getApprovedMoney( Date startDate, Date endDate,String status) throws Exception{
		List<String> companys = EopBasedataAuthUtil.getCompanyListAuthByOrg();
		if (companys == null || companys.size() == 0) {
			return 0;
		}
		// The handled view joins history work items whose handler is the current user's own id,
		// not the authorised org list, and requires the process of the work item to be the
		// detail's process with process status other than '10'. The inner query again groups per
		// detail, so several history work items for one detail count once.
		StringBuilder sql = new StringBuilder(
				" SELECT SUM(round(t.fd_payment_money*t.fd_rate,2)) FROM ("+
						" select a.fd_id, a.fd_payment_money as fd_payment_money,a.fd_rate as fd_rate "+
						" from fssc_cashier_payment_detail a"+
						" inner join eop_basedata_company b "+
						" on a.fd_company_id=b.fd_id " +
						" cross join lbpm_history_workitem c "+
						" inner join sys_org_element d "+
						" on c.fd_handler_id=d.fd_id "+
						" inner join lbpm_process e  " +
						" on c.fd_process_id=e.fd_id "+
						" cross join lbpm_process f "+
						" where 1=1 ");
		sql.append(" and (b.fd_id in (:companys)) " );
		sql.append(" and a.fd_model_id=f.fd_id " );
		sql.append(" and f.fd_id=e.fd_id " );
		sql.append(" and f.fd_status<>'10'" );
		sql.append(" and d.fd_id=:myHandlerIds" );
		sql.append(" and c.fd_activity_type<>'draftWorkitem' " );
		sql.append(" and a.fd_status='30' " );
		// The SQL fragments and the parameter bindings below are chosen by the same tests; with
		// status "10" no :status placeholder is written, so no status parameter is bound.
		if(StringUtil.isNotNull(status)){
			if("10".equals(status)){
				sql.append(" and (a.fd_status!='30')");
			}else{
				sql.append(" and (a.fd_status=:status)");
			}
		}
		// Each date bound is optional and applies to the detail's payment date; a null bound
		// leaves that side open.
		if(startDate!=null){
			sql.append(" and a.fd_payment_date>=:startDate" );
		}
		if(endDate!=null){
			sql.append(" and a.fd_payment_date<=:endDate" );
		}
		sql.append(" group by a.fd_id,a.fd_payment_money,a.fd_rate " +" )t ");
		Query query = fsscCashierPaymentService.getBaseDao().getHibernateSession()
				.createNativeQuery(sql.toString());
		query.setParameter("companys", companys);
		if(StringUtil.isNotNull(status) && !"10".equals(status)){
			query.setParameter("status", status);
		}
		if(startDate!=null){
			query.setParameter("startDate", startDate);
		}
		if(endDate!=null){
			query.setParameter("endDate", endDate);
		}
		query.setParameter("myHandlerIds", UserUtil.getUser().getFdId());
        Number cnt = (Number)query.uniqueResult();
		// A null sum gives 0; otherwise the value is passed through FsscNumberUtil.doubleToUp.
		return cnt != null ? FsscNumberUtil.doubleToUp(cnt.doubleValue()) : 0;
	}

	/**
	 *
	 * @param startDate
	 * @param endDate
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public Integer getApprovedMoneyCount( Date startDate, Date endDate,String status) throws Exception{
		List<String> companys = EopBasedataAuthUtil.getCompanyListAuthByOrg();
		if (companys == null || companys.size() == 0) {
			return 0;
		}
		// This counts distinct process ids, not detail ids, so several details of one process
		// count once.
		StringBuilder sql = new StringBuilder(
				"select count(distinct a.fd_model_id) as count"+
						" from fssc_cashier_payment_detail a"+
						" inner join eop_basedata_company b "+
						" on a.fd_company_id=b.fd_id " +
						" cross join lbpm_history_workitem c "+
						" inner join sys_org_element d "+
						" on c.fd_handler_id=d.fd_id "+
						" inner join lbpm_process e  " +
						" on c.fd_process_id=e.fd_id "+
						" cross join lbpm_process f "+
						" where 1=1 ");
		sql.append(" and (b.fd_id in (:companys)) " );
		sql.append(" and a.fd_model_id=f.fd_id " );
		sql.append(" and f.fd_id=e.fd_id " );
		sql.append(" and f.fd_status<>'10'" );
		sql.append(" and d.fd_id=:myHandlerIds" );
		sql.append(" and c.fd_activity_type<>'draftWorkitem' " );
		// Status "10" matches detail status '10' or '11' without a bound parameter; any other
		// non-empty status binds :status.
		if(StringUtil.isNotNull(status)){
			if("10".equals(status)){
				sql.append(" and (a.fd_status='10' or a.fd_status='11')");
			}else{
				sql.append(" and (a.fd_status=:status)");
			}
		}
		if(startDate!=null){
			sql.append(" and a.fd_payment_date>=:startDate" );
		}
		if(endDate!=null){
			sql.append(" and a.fd_payment_date<=:endDate" );
		}
		Query query = fsscCashierPaymentService.getBaseDao().getHibernateSession()
				.createNativeQuery(sql.toString());
		query.setParameter("companys", companys);
		if(StringUtil.isNotNull(status) && !"10".equals(status)){
			query.setParameter("status", status);
		}
		if(startDate!=null){
			query.setParameter("startDate", startDate);
		}
		if(endDate!=null){
			query.setParameter("endDate", endDate);
		}
		query.setParameter("myHandlerIds", UserUtil.getUser().getFdId());
        Number cnt = (Number)query.uniqueResult();
		return cnt != null ? cnt.intValue() : 0;
	}

	/**
	 * Returns "sum" and "todaySum" as formatted strings, or Integer 0 when the total is not
	 * positive, plus "monthe" and "money", lists matched by index. Only months with a positive
	 * status "30" total appear; if only March and May have payments, "monthe" is ["3","5"] and
	 * "money" holds their two totals.
	 */
	public Map<String, Object> getPayMentByYear() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		DecimalFormat df = new DecimalFormat(",###,##0.00");
		Calendar cal = Calendar.getInstance();
		Integer year = cal.get(Calendar.YEAR);
		int month = 12;
		List<String> monthList = new ArrayList<>();
		List<Double> moneyList = new ArrayList<>();
		for (int i = 0; i < month; i++) {
			String time = "";
			// Months 1 to 9 are zero-padded so the string parses with yyyy-MM-dd, giving "yyyy-01"
			// for i = 0.
			if (i < 9) {
				time = (year + "-" + "0" + (i + 1));
			} else {
				time = (year + "-" + (i + 1));
			}
			FsscCashierPortletService fsscCashierPortletService = getFsscCashierPortletService();
			Date startDate = DateUtil.convertStringToDate( time + "-01", "yyyy-MM-dd");
			getFsscCommonPortletService();
			// The month's end date comes from FsscCommonPortletService.getMonehStartOrEnd with
			// "last", starting from the first of that month.
			Date endDate =FsscCommonPortletService.getMonehStartOrEnd(DateUtil.convertStringToDate( time + "-01", "yyyy-MM-dd"),"last");
			double sumEveryMonth = fsscCashierPortletService.getApprovedMoney(startDate,endDate, "30");
			if (sumEveryMonth > 0) {
				moneyList.add(sumEveryMonth);
				monthList.add((i+1)+"");
			}
		}
		// The year total runs from the start of the year to the current moment, and the today
		// total from the start to the end of the current day.
		double sumfsscCashierPaymentServiceYear = getFsscCashierPortletService().getApprovedMoney(DateUtil.getBeginDayOfYear(),cal.getTime(), "30");
		double sumfsscCashierPaymentServiceToday = getFsscCashierPortletService().getApprovedMoney(DateUtil.getDayStartTime(cal.getTime()),DateUtil.getDayEndTime(cal.getTime()), "30");

		// The format groups thousands and keeps two decimals, so 1234567.5 is shown as
		// "1,234,567.50".
		map.put("sum",sumfsscCashierPaymentServiceYear > 0 ? df.format(sumfsscCashierPaymentServiceYear) : 0);
		map.put("todaySum",sumfsscCashierPaymentServiceToday > 0 ? df.format(sumfsscCashierPaymentServiceToday) : 0);
		map.put("monthe", monthList);
		map.put("money", moneyList);
		return map;
	}

}
