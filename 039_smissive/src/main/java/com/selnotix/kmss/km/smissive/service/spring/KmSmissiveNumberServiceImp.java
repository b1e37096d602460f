/*
 * Manages temporary document numbers stored as KmSmissiveNumber rows keyed by a number-flow id,
 * and prunes the stale ones on a schedule. getTempNumFromDb reads a stored value and
 * deleteTempNumFromDb removes values for a flow id. deleteExpiredNum takes the part of each stored
 * value after the last '#' as a SysNumberMainFlow id. It parses that flow's simple content with
 * getElements and deletes the row once its "flow" element's day, month or year period no longer
 * matches now.
 */
package com.selnotix.kmss.km.smissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.smissive.model.KmSmissiveNumber;
import com.selnotix.kmss.km.smissive.service.IKmSmissiveNumberService;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.util.NumberContentElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KmSmissiveNumberServiceImp extends BaseServiceImp implements IKmSmissiveNumberService {

	/**
	 * Synchronized on the service instance; returns "" when no row matches, and only the first row
	 * in list order when several match.
	 */
	@Override
	public synchronized String getTempNumFromDb(String fdNumberId) throws Exception {
		String docNum = "";

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmSmissiveNumber.fdNumberId = :fdNumberId ");
		hqlInfo.setParameter("fdNumberId", fdNumberId);

		List list = findList(hqlInfo);
		if(list.size()>0){
			KmSmissiveNumber kmSmissiveNumber = (KmSmissiveNumber)list.get(0);
			docNum = kmSmissiveNumber.getFdNumberValue();
		}

		return docNum;
	}

	/**
	 * With an empty or null docBufferNum every row for the flow id is deleted; otherwise only rows
	 * whose value equals it exactly, each deleted one at a time.
	 */
	@Override
	public void deleteTempNumFromDb(String fdNumberId, String docBufferNum) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmSmissiveNumber.fdNumberId = :fdNumberId";

		if(StringUtil.isNotNull(docBufferNum)){
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSmissiveNumber.fdNumberValue=:fdNumberValue");
			hqlInfo.setParameter("fdNumberValue", docBufferNum);
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdNumberId", fdNumberId);

		List<KmSmissiveNumber> list = findList(hqlInfo);
		if(list.size()>0){
			for (KmSmissiveNumber kmSmissiveNumber : list) {
				delete(kmSmissiveNumber);
			}
		} else {
			return;
		}
	}

	public NumberContentElement[] getElements(String ele) {
		String key = "";
		String value = "";

		NumberContentElement[] nce = null;

		String[] elementList = ele.split(";");
		if (elementList.length > 0) {
			nce = new NumberContentElement[elementList.length];

			// i tracks the array slot alongside the for-each so each element fills its own entry.
			int i = 0;
			for (String element : elementList) {
				nce[i] = new NumberContentElement();
				String[] childEles = element.split(",");
				if (childEles.length > 0) {
					for (String child : childEles) {
						String[] parts = child.split("@@@");
						// A pair like "a@@@b@@@c" splits into three parts and is skipped, so a
						// value containing "@@@" is dropped.
						if (parts.length == 2) {
							key = parts[0];
							value = parts[1];

							if (key.equals("type")) {
								nce[i].setType(value);
							} else if (key.equals("value")) {
								nce[i].setValue(value);
							} else if (key.equals("len")) {
								nce[i].setLen(value);
							} else if (key.equals("period")) {
								nce[i].setPeriod(value);
							} else if (key.equals("start")) {
								nce[i].setStart(value);
							} else if (key.equals("step")) {
								nce[i].setStep(value);
							} else if (key.equals("id")) {
								nce[i].setId(value);
							}
						}
					}
				}
				i++;
			}
		}

		return (nce);
	}

	/**
	 * Loads every row ordered by docCreateTime; deleteFlag starts false and is only ever set true,
	 * by a missing id or value, a null flow lookup, or any "flow" element whose period check
	 * fails.
	 */
	@Override
	public void deleteExpiredNum(SysQuartzJobContext context) throws Exception{
		//把所有的数据取出来
		List<KmSmissiveNumber> list = this.findList("1=1", "docCreateTime");
		for (KmSmissiveNumber kmSmissiveNumber : list) {
			boolean deleteFlag = false;
			String fdNumberId = kmSmissiveNumber.getFdNumberId();//取出编号流ID
			String fdNumberVal = kmSmissiveNumber.getFdNumberValue();//取出编号

			if(StringUtil.isNotNull(fdNumberId) && StringUtil.isNotNull(fdNumberVal)){
				// Takes the text after the last '#', e.g. "X-7#f1" gives "f1"; with no '#',
				// lastIndexOf returns -1 and the whole value is used.
				String fdFlowId = fdNumberVal.substring(fdNumberVal.lastIndexOf("#") + 1, fdNumberVal.length());
				ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService)SpringBeanUtil.getBean("sysNumberMainFlowService");
				SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(fdFlowId, SysNumberMainFlow.class, true);
				if(sysNumberMainFlow != null){
					String strContentSimple = sysNumberMainFlow.getFdContentSimple();
					NumberContentElement[] nce = getElements(strContentSimple);
					for(int i = 0 ; i < nce.length ; i++){
						NumberContentElement ele = nce[i];
						if("flow".equals(ele.getType())){
							// A non-numeric period throws NumberFormatException out of the job,
							// leaving later rows unprocessed; values other than 1, 2 or 3 match no
							// case and delete nothing.
							int period = Integer.parseInt(ele.getPeriod());
							Date createDateTime = kmSmissiveNumber.getDocCreateTime();//取出文档创建时间
							Calendar createCal = Calendar.getInstance();
							createCal.setTime(createDateTime);
							createCal.add(Calendar.DAY_OF_MONTH, 0);
							// Clearing hour through millisecond truncates the creation time to
							// midnight in the default time zone so it can be compared with
							// day-level dates.
							createCal.set(Calendar.HOUR_OF_DAY, 0);
							createCal.set(Calendar.MINUTE, 0);
							createCal.set(Calendar.SECOND, 0);
							createCal.set(Calendar.MILLISECOND, 0);
							Date createDate = createCal.getTime();

							Date beforeGetDate = sysNumberMainFlow.getFdBeforeGetDate();
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(beforeGetDate);
							Calendar calendarNow = Calendar.getInstance();
							switch(period){
							// Kept only when both the flow's fdBeforeGetDate and the truncated
							// creation date equal DateUtil.getDate(0) to the millisecond.
							case 1://按日
								long btime = beforeGetDate.getTime();
								long ctime = createDate.getTime();
								long ntime = DateUtil.getDate(0).getTime();
								if(!(btime==ntime && ctime==ntime)){
									deleteFlag = true;
								}
								break;
							case 2://按月
								// Kept only when both the flow's last-get date and the row's
								// creation date fall in the current month of the current year.
								if(!(calendar.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)
										&& calendar.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
										&& createCal.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)
										&& createCal.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR))){
									deleteFlag = true;
								}
								break;
							case 3://按年
								// Kept only when both dates fall in the current year.
								if(!(calendar.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
										&& createCal.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR))){
									deleteFlag = true;
								}
								break;
							}
						}
					}
				}else{
					deleteFlag = true;
				}
			}else{
				deleteFlag = true;
			}

			// Deletion happens per row inside the loop, so rows already deleted stay deleted if a
			// later row throws.
			if(deleteFlag){
				this.delete(kmSmissiveNumber);
			}
		}
	}
}
