/*
 * Sends repayment reminders to the borrowers of uncleared loans, driven by the first stored
 * pay-warning setting. quartzRemind runs two passes, one for loans falling due within configured
 * day counts and one for loans overdue by configured day counts. Each pass asks getHavingWhere for
 * a date-range filter spanning the largest offset, loads the matching loans, then matches each
 * loan's expected date against every offset and calls sendTodo on an exact match. The three
 * services are injected through setters and must be set before quartzRemind runs.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanPayWarn;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanPayWarnService;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FsscLoanRepaymentReminder {
	
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	private IFsscLoanMainService fsscLoanMainService;
	
	private IFsscLoanPayWarnService fsscLoanPayWarnService;
	
	/**
	 * Each pass runs only when its day list, subject and notify types are all non-empty, so the
	 * forward and overdue reminders can be switched on or off independently.
	 */
	public void quartzRemind() throws Exception  {
		//只取第一条提醒设置
		List<FsscLoanPayWarn> fsscLoanPayWarnList = fsscLoanPayWarnService.findList(null, null);
		if(!ArrayUtil.isEmpty(fsscLoanPayWarnList)) {
			FsscLoanPayWarn fsscLoanPayWarn = fsscLoanPayWarnList.get(0);
			SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.PATTERN_DATE);
			if(StringUtil.isNotNull(fsscLoanPayWarn.getFdForwardDay()) &&
					StringUtil.isNotNull(fsscLoanPayWarn.getFdForwardSubject()) &&
			          StringUtil.isNotNull(fsscLoanPayWarn.getFdForwardNotitype())) {
				// Day offsets are stored as a semicolon-separated list such as "7;3". Each entry
				// must parse as an integer, or Integer.parseInt throws and the run ends.
				String[] fdDays = fsscLoanPayWarn.getFdForwardDay().split(";");
				Integer[] intDays = new Integer[fdDays.length];
				for(int i = 0;i < fdDays.length; i++) {
					intDays[i] = Integer.parseInt(fdDays[i]);
				}
				//提前
				Map<String, Object> map = getHavingWhere("forward", intDays, sdf);
				String havingWhere = "" + map.get("havingWhere");
				List<Map<String, Object>> havingWhereParam = (List<Map<String, Object>>) map.get("havingWhereParam");
				// The coarse query narrows the candidates to the widest window; the exact per-day
				// match happens below.
				List<Object[]> loanList = fsscLoanMainService.getUnclearedLoanList(null, null, havingWhere, havingWhereParam);
				if(ArrayUtil.isEmpty(loanList)) {
				}else {
					String[] loanIds = new String[loanList.size()];
					for(int i = 0; i < loanList.size(); i++) {
						// The first column of each returned row is used as the loan's primary key
						// to load the full FsscLoanMain objects.
						loanIds[i] = loanList.get(i)[0] + "";
					}
					List<FsscLoanMain> fsscLoanMainList = (List<FsscLoanMain>) fsscLoanMainService.findByPrimaryKeys(loanIds);
					if(!ArrayUtil.isEmpty(fsscLoanMainList)) {
						for(FsscLoanMain main : fsscLoanMainList) {
							//判断哪天要提醒
							for(int i = 0 ; i < intDays.length; i++) {
								Calendar cal = Calendar.getInstance();
								try {
									// Formatting and reparsing with the date-only pattern drops
									// the time of day, so adding days gives midnight and the
									// string comparison below matches by calendar date only.
									cal.setTime(sdf.parse(sdf.format(new Date())));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Example: with days "7;3", a loan whose expected date is today
								// plus 3 fails the first entry and matches the second.
								cal.add(Calendar.DATE, intDays[i]);
								String aweekDate = sdf.format(cal.getTime());
								if(aweekDate.equals(sdf.format(main.getFdExpectedDate()))) {
									String fdNotifyType = fsscLoanPayWarn.getFdForwardNotitype();
									if(StringUtil.isNotNull(fdNotifyType)) {
										String[] notifyTypes = fdNotifyType.split(";");
										for(int j = 0; j < notifyTypes.length; j++) {
											sendTodo(main, fsscLoanPayWarn.getFdForwardSubject(), notifyTypes[j]);
										}
									}
									// The break stops a loan that matches two equal offsets from
									// being notified twice in one pass.
									break;
								}
							}
						}
					}
				}
			}
			if(StringUtil.isNotNull(fsscLoanPayWarn.getFdPastDay()) &&
					StringUtil.isNotNull(fsscLoanPayWarn.getFdPastSubject()) &&
			          StringUtil.isNotNull(fsscLoanPayWarn.getFdPastNotitype())) {
				String[] fdDays = fsscLoanPayWarn.getFdPastDay().split(";");
				Integer[] intDays = new Integer[fdDays.length];
				for(int i = 0;i < fdDays.length; i++) {
					intDays[i] = Integer.parseInt(fdDays[i]);
				}
				//逾期
				Map<String, Object> map = getHavingWhere("past", intDays, sdf);
				String havingWhere = "" + map.get("havingWhere");
				List<Map<String, Object>> havingWhereParam = (List<Map<String, Object>>) map.get("havingWhereParam");
				List<Object[]> loanList = fsscLoanMainService.getUnclearedLoanList(null, null, havingWhere, havingWhereParam);
				if(ArrayUtil.isEmpty(loanList)) {
				}else {
					String[] loanIds = new String[loanList.size()];
					for(int i = 0; i < loanList.size(); i++) {
						loanIds[i] = loanList.get(i)[0] + "";
					}
					List<FsscLoanMain> fsscLoanMainList = (List<FsscLoanMain>) fsscLoanMainService.findByPrimaryKeys(loanIds);
					if(!ArrayUtil.isEmpty(fsscLoanMainList)) {
						for(FsscLoanMain main : fsscLoanMainList) {
							//判断哪天要提醒
							for(int i = 0 ; i < intDays.length; i++) {
								Calendar cal = Calendar.getInstance();
								try {
									cal.setTime(sdf.parse(sdf.format(new Date())));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// In the overdue pass the offset is subtracted, so day 5 matches a
								// loan whose expected date was five days ago.
								cal.add(Calendar.DATE, -intDays[i]);
								String aweekDate = sdf.format(cal.getTime());
								if(aweekDate.equals(sdf.format(main.getFdExpectedDate()))) {
									String fdNotifyType = fsscLoanPayWarn.getFdPastNotitype();
									if(StringUtil.isNotNull(fdNotifyType)) {
										String[] notifyTypes = fdNotifyType.split(";");
										for(int j = 0; j < notifyTypes.length; j++) {
											sendTodo(main, fsscLoanPayWarn.getFdPastSubject(), notifyTypes[j]);
										}
									}
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds an HQL condition on fdExpectedDate plus its named parameters, each given as a map
	 * with "key" and "value". Any fdType other than "forward" or "past" yields an empty condition
	 * and an empty parameter list.
	 */
	public Map<String, Object> getHavingWhere(String fdType, Integer[] intDays, SimpleDateFormat sdf) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String havingWhere = "";
		Calendar cal = null;
		//获取间隔天数最大值
		int maxDay = 0;
		int tempDay = 0;
		for(int i = 0; i < intDays.length; i++) {
			tempDay = intDays[i];
			if(tempDay > maxDay) {
				maxDay = tempDay;
			}
		}
		cal = Calendar.getInstance();
		try {
			//设置为系统当前日期
			cal.setTime(sdf.parse(sdf.format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		List<Map<String, Object>> havingWhereParam = new ArrayList<Map<String, Object>>();
		Map<String, Object> tempMap = null;
		// Today at midnight, derived the same way as cal, so both bounds carry no time of day.
		Date newDate = DateUtil.
				convertStringToDate(DateUtil.
						convertDateToString(new Date(), DateUtil.PATTERN_DATE), DateUtil.PATTERN_DATE);
		// 提前
		if("forward".equals(fdType)) {
			// Forward window excludes today and includes today plus maxDay; for days "7;3" that is
			// the range (today, today+7].
			havingWhere = " and fdExpectedDate > :fdStartDate and fdExpectedDate <= :fdEndDate ";
			cal.add(Calendar.DATE, maxDay);
			tempMap = new HashMap<String, Object>();
			tempMap.put("key", "fdStartDate");
			tempMap.put("value", newDate);
			havingWhereParam.add(tempMap);
			tempMap = new HashMap<String, Object>();
			tempMap.put("key", "fdEndDate");
			tempMap.put("value", cal.getTime());
			havingWhereParam.add(tempMap);
		} else if("past".equals(fdType)) {// 逾期
			// Overdue window includes today minus maxDay and excludes today, so a loan due today
			// falls into neither window.
			havingWhere = " and fdExpectedDate >= :fdStartDate and fdExpectedDate < :fdEndDate ";
			cal.add(Calendar.DATE, -maxDay);
			tempMap = new HashMap<String, Object>();
			tempMap.put("key", "fdStartDate");
			tempMap.put("value", cal.getTime());
			havingWhereParam.add(tempMap);
			tempMap = new HashMap<String, Object>();
			tempMap.put("key", "fdEndDate");
			tempMap.put("value", newDate);
			havingWhereParam.add(tempMap);
		}
		rtnMap.put("havingWhere", havingWhere);
		rtnMap.put("havingWhereParam", havingWhereParam);
		return rtnMap;
	}
	
	
	 /**
     * 通知借款人
     * @param main
     * @param docSubject 通知主题
     * @param fdNotitype 通知方式
     * @throws Exception
     */
    private void sendTodo(FsscLoanMain main, String docSubject, String fdNotitype)
            throws Exception {
        NotifyContext notifyContext = null;
        List<SysOrgPerson> targets = null;
        // Loans without a borrower are skipped silently, since the borrower is the only
        // notification target.
        if (main == null || main.getFdLoanPerson() == null) {
            return;
        }
        FormulaParser parser = FormulaParser.getInstance(main);
		// The subject is treated as a formula script and evaluated against the loan, so it can
		// embed loan fields.
		docSubject = (String) parser.parseValueScript(docSubject);
        notifyContext = sysNotifyMainCoreService
                .getContext("fssc-loan:fsscLoanPayWarn.notify" + docSubject);// 事件id
        // Called once per notify type by quartzRemind, so each configured type produces its own
        // send.
        notifyContext.setNotifyType(fdNotitype);// 通知规则
        // Keyed by the borrower's id rather than the loan's.
        notifyContext.setKey(main.getFdLoanPerson().getFdId());// 事件区分key
        targets = new ArrayList<SysOrgPerson>();
        targets.add(main.getFdLoanPerson());
        notifyContext.setNotifyTarget(targets);
        // The localized prefix from the fssc-loan resource bundle is placed in front of the parsed
        // subject.
        notifyContext.setSubject(ResourceUtil.getString(
				"fsscLoanPayWarn.notify.subject", "fssc-loan") + docSubject);// 消息标题
        notifyContext.setFlag(2);
        sysNotifyMainCoreService.send(main, notifyContext, null);
    }
	
	/**
	 * Setter injection; quartzRemind and sendTodo use this field without a null check.
	 */
	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * Used for both the uncleared-loan query and loading loans by id.
	 */
	public void setFsscLoanMainService(IFsscLoanMainService fsscLoanMainService) {
		this.fsscLoanMainService = fsscLoanMainService;
	}

	/**
	 * Supplies the reminder settings; only the first returned record is used.
	 */
	public void setFsscLoanPayWarnService(
			IFsscLoanPayWarnService fsscLoanPayWarnService) {
		this.fsscLoanPayWarnService = fsscLoanPayWarnService;
	}
}
