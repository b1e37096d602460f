/*
 * Caches temporary numbers for incoming documents, one row per number rule id (fdNumberId), with
 * each value stored as a string whose '#' segments are a virtual number, a middle part and, last,
 * a main flow id. getTempNumFromDb picks the cached row for a rule, preferring the one whose flow
 * segment matches the flow the number service returns for the document, and rewrites its virtual
 * prefix when that changes. deleteTempNumFromDb drops cached rows for a rule. deleteExpiredNum,
 * run with a scheduled job context, uses getElements to parse each row's flow configuration and
 * deletes rows whose day, month or year period no longer matches the current date, or whose rule,
 * value or flow record is missing.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumber;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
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

/**
 * 收文编号生成器 服务实现
 */
public class KmImissiveNumberServiceImp extends BaseServiceImp implements IKmImissiveNumberService {

	/**
	 * 获取临时缓存编号
	 *
	 * @param fdNumberId 流水号Id
	 * @param baseModel 文档实例
	 * @param fdVirtualNum 虚拟编号，为空时自动生成
	 * @return 返回临时缓存编号
	 * @throws Exception
	 */
	@Override
    public synchronized String getTempNumFromDb(String fdNumberId, IBaseModel baseModel, String fdVirtualNum) throws Exception{


		// Stays "" when no cached row exists or none matches the flow, and that empty string is
		// what the caller gets back.
		String docNum="";
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveNumber.fdNumberId = :fdNumberId ");
		hqlInfo.setParameter("fdNumberId", fdNumberId);
		List list=findList(hqlInfo);
		SysNumberMainFlow sysNumberMainFlow=null;
		KmImissiveNumber kmImissiveNumber=null;
		// With no cached rows for the rule, nothing is looked up or generated and "" is returned.
		if(list.size()>0){
			ISysNumberFlowService sysNumberFlowService = (ISysNumberFlowService) SpringBeanUtil
					.getBean("sysNumberFlowService");
			//查找业务定制流水号(是否可以使用缓存的组合流水)
			sysNumberMainFlow=sysNumberFlowService.getNumberMainFlow(baseModel, fdNumberId);
			//流水号缓存区分业务定制流水号，只取与业务定制流水号对应的缓存编号
			if(sysNumberMainFlow!=null){
				// The loop never breaks, so if several rows carry the same flow id the last one
				// wins; each value needs at least three '#' segments or eles[2] throws
				// ArrayIndexOutOfBoundsException.
				for (int i = 0; i < list.size(); i++) {
					KmImissiveNumber item = (KmImissiveNumber) list.get(i);
					String[] eles=item.getFdNumberValue().split("#");
					if(sysNumberMainFlow.getFdId().equals(eles[2])){
						kmImissiveNumber = item;
						docNum=item.getFdNumberValue();
					}
				}
			}else{
				// Without a flow from the number service, the first row found is used whatever its
				// flow segment holds.
				kmImissiveNumber=(KmImissiveNumber) list.get(0);
				docNum=kmImissiveNumber.getFdNumberValue();
			}

			// 虚拟编号
			if (StringUtil.isNull(fdVirtualNum)) {
				// Both overloads are synchronized on this instance, so lookup, generation and
				// update of a cached row cannot interleave between calls on the same service
				// object.
				fdVirtualNum = sysNumberFlowService
						.generateVirtualNumberByType(baseModel, fdNumberId);
			}

			// Example: cached "V1#A#F9" with virtual number "V2" becomes "V2#A#F9" and is written
			// back, so later calls start from the new prefix; an equal or empty virtual number
			// leaves the row untouched.
			if (StringUtil.isNotNull(docNum)) {
				String[] eles = docNum.split("#");
				if (StringUtil.isNotNull(fdVirtualNum)
						&& !fdVirtualNum.equals(eles[0])) {
					// 若虚拟号变化了，则重新生成替换虚拟号
					docNum = fdVirtualNum + "#" + eles[1] + "#" + eles[2];
					if (kmImissiveNumber != null) {
						kmImissiveNumber.setFdNumberValue(docNum);
						getBaseDao().update(kmImissiveNumber);
					}
				}
			}
		}

		return docNum;
	}

	@Override
    public synchronized String getTempNumFromDb(String fdNumberId, IBaseModel baseModel) throws Exception{
		// Passing "" makes the three-argument overload generate the virtual number itself.
		return getTempNumFromDb(fdNumberId, baseModel, "");
	}

	@Override
    public void deleteTempNumFromDb(String fdNumberId, String docBufferNum)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveNumber.fdNumberId = :fdNumberId";
		// Without docBufferNum every cached row of the rule is deleted; with it, only rows holding
		// exactly that value.
		if (StringUtil.isNotNull(docBufferNum)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveNumber.fdNumberValue=:fdNumberValue");
			hqlInfo.setParameter("fdNumberValue", docBufferNum);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdNumberId", fdNumberId);
		List list = findList(hqlInfo);
		if (list.size() > 0) {
			for (Object element : list) {
				delete((KmImissiveNumber) element);
			}
		}
	}

	/*
	 * 把流水号的配置解析成NumberContentElement实例的数组。配置项以;分隔，
	 * 每项内的键值对以,分隔，键与值以@@@分隔，例如:
	 * type@@@flow,len@@@1,period@@@2,start@@@1,step@@@1,id@@@
	 * type@@@string,value@@@CWSHB2012
	 */
	public NumberContentElement[] getElements(String ele) {
		// Example: "type@@@flow,len@@@1,period@@@2;type@@@string,value@@@X" yields two elements,
		// the first with type flow, len 1 and period 2. A pair that does not split into exactly
		// two parts, such as "id@@@" whose empty value split drops, is skipped, and unknown keys
		// are ignored.
		String key = "";
		String value = "";
		NumberContentElement[] nce = null;
		String[] elementList = ele.split(";");

		// String.split returns at least one entry for non-empty input, so the array has one
		// element per ';'-separated entry; trailing empty entries are dropped by split.
		if (elementList.length > 0) {
			nce = new NumberContentElement[elementList.length];
			int i = 0;
			for (String element : elementList) {
				nce[i] = new NumberContentElement();
				String[] childEles = element.split(",");
				if (childEles.length > 0) {
					for (String childEle : childEles) {
						String[] suns = childEle.split("@@@");
						if (suns.length == 2) {
							key = suns[0];
							value = suns[1];
							if ("type".equals(key)) {
								nce[i].setType(value);
							} else if ("value".equals(key)) {
								nce[i].setValue(value);
							} else if ("len".equals(key)) {
								nce[i].setLen(value);
							} else if ("period".equals(key)) {
								nce[i].setPeriod(value);
							} else if ("start".equals(key)) {
								nce[i].setStart(value);
							} else if ("step".equals(key)) {
								nce[i].setStep(value);
							} else if ("id".equals(key)) {
								nce[i].setId(value);
							}
						}
					}
				}
				i++;
			}
			return nce;
		}
		return nce;
	}

	@Override
	public void deleteExpiredNum(SysQuartzJobContext context) throws Exception {
		// Every cached row is loaded, ordered by creation time, and checked one by one.
		List<KmImissiveNumber> list = this.findList("1=1", "docCreateTime");
		for (KmImissiveNumber kmImissiveNumber : list) {
			// 是否需要删除标志
			boolean deleteFlag = false;

			// 获取流水号信息
			String fdNumberId = kmImissiveNumber.getFdNumberId();
			String fdNumberVal = kmImissiveNumber.getFdNumberValue();
			if (StringUtil.isNotNull(fdNumberId)
					&& StringUtil.isNotNull(fdNumberVal)) {
				// The flow id is the text after the last '#'; a value without '#' is taken whole,
				// since lastIndexOf gives -1.
				String fdFlowId = fdNumberVal.substring(fdNumberVal
						.lastIndexOf("#") + 1, fdNumberVal.length());
				ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
						.getBean("sysNumberMainFlowService");
				SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
						.findByPrimaryKey(fdFlowId, SysNumberMainFlow.class,
								true);
				if (sysNumberMainFlow != null) {
					// 解析流水号信息
					String strContentSimple = sysNumberMainFlow
							.getFdContentSimple();
					NumberContentElement nce[] = getElements(strContentSimple);
					for (int i = 0; i < nce.length; i++) {
						NumberContentElement ele = nce[i];
						if ("flow".equals(ele.getType())) {
							// A period that is not an integer throws NumberFormatException, which
							// ends the whole run at this row.
							int period = Integer.parseInt(ele.getPeriod());
							// 获取临时缓存编号创建时间
							Date createDateTime = kmImissiveNumber
									.getDocCreateTime();
							// createCal is truncated to midnight of the creation day; add(DATE, 0)
							// leaves it unchanged.
							Calendar createCal = Calendar.getInstance();
							createCal.setTime(createDateTime);
							createCal.add(Calendar.DATE, 0);
							createCal.set(Calendar.HOUR_OF_DAY, 0);
							createCal.set(Calendar.MINUTE, 0);
							createCal.set(Calendar.SECOND, 0);
							createCal.set(Calendar.MILLISECOND, 0);
							Date createDate = createCal.getTime();

							// 获取流水号最大更新时间
							Date beforeGetDate = sysNumberMainFlow
									.getFdBeforeGetDate();
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(beforeGetDate);

							Calendar calendarNow = Calendar.getInstance();
							switch (period) {
							// 日流水
							case 1:
								// Day flow: the row is kept only when both the flow's last-get
								// time and the creation day equal DateUtil.getDate(0) to the
								// millisecond; btime is not truncated, so it must match exactly.
								long btime = beforeGetDate.getTime();
								long ctime = createDate.getTime();
								long ntime = DateUtil.getDate(0).getTime();

								if (!((btime == ntime) && (ctime == ntime))) {
									deleteFlag = true;
								}
								break;
							// 月流水
							case 2:
								// A monthly row is kept only when both the flow's last-get date
								// and the creation date fall in the current month of the current
								// year.
								if (!((calendar.get(Calendar.MONTH) == calendarNow
										.get(Calendar.MONTH)) && (calendar
										.get(Calendar.YEAR) == calendarNow
										.get(Calendar.YEAR)) && (createCal
										.get(Calendar.MONTH) == calendarNow
										.get(Calendar.MONTH)) && (createCal
										.get(Calendar.YEAR) == calendarNow
										.get(Calendar.YEAR)))) {
									deleteFlag = true;
								}
								break;
							// 年流水
							case 3:
								// Year flow: kept only when both the last-get date and the
								// creation date fall in the current year.
								if (!((calendar.get(Calendar.YEAR) == calendarNow
										.get(Calendar.YEAR)) && (createCal
										.get(Calendar.YEAR) == calendarNow
										.get(Calendar.YEAR)))) {
									deleteFlag = true;
								}
								break;
							// Other period values never mark the row; with several flow elements,
							// any one of them can mark it.
							default:
								break;
							}
						}
					}
				} else {
					// A flow id with no main flow record means the cached number cannot be
					// checked, so it is removed.
					deleteFlag = true;
				}
			} else {
				// Rows missing the rule id or the value are always deleted.
				deleteFlag = true;
			}
			if (deleteFlag) {
				this.delete(kmImissiveNumber);
			}
		}
	}
}
