package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendTemplateService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Collections;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONObject;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * 发文单 服务
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp implements
		IKmImissiveSendMainService, ApplicationListener, IFileDataService, IArchFileDataService, IArchAutoFileDataService {

	private ISysOrgElementService sysOrgElementService;

	private IKmImissiveSendTemplateService kmImissiveSendTemplateService;

	protected ISysNumberFlowService sysNumberFlowService;
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);

	/**
	 * Draws a flow number and returns it only once its formatted doc number is unused by any other
	 * document. At most 100 draws are checked before a RuntimeException is thrown.
	 */
	private String initdocNumByNumberIdInner(KmImissiveSendMain kmImissiveSendMain, String fdNumberId, boolean docIsNew)
			throws Exception {
		String fdDocNum = "";
		String uniqueNum = "";
		uniqueNum = sysNumberFlowService.generateFlowNumberByType(
				kmImissiveSendMain, fdNumberId, false);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		String fdDocId = "";
		if (kmImissiveSendMain != null) {
			fdDocId = kmImissiveSendMain.getFdId();
		}
		int i = 0;
		do {
			if (checkUniqueNum(fdDocId, "", fdDocNum)) {
				// Only a new document records the drawn number as a temporary reservation.
				if (docIsNew) {
					addTempNumber(fdNumberId, uniqueNum);
				}
				return uniqueNum;
			}
			i++;
			// The first repeat is silent; warnings start from the second repeat.
			if (i > 1) {
				logger.warn("编号重复：number:" + fdDocNum);
			}
			uniqueNum = sysNumberFlowService.generateFlowNumberByType(
					kmImissiveSendMain, fdNumberId, false);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		} while (i < 100);
		throw new RuntimeException();
	}

	@Override
	public String generateVirtualNumByNumberId(
			KmImissiveSendMain kmImissiveSendMain, String fdNumberId)
			throws Exception {
		return sysNumberFlowService.generateVirtualNumberByType(
				kmImissiveSendMain, fdNumberId);
	}

	public JSONObject getUnUseNumJsonInner(SysNumberMainFlow sysNumberMainFlow,KmImissiveSendMain kmImissiveSendMain, SysNumberMain main) throws Exception {
		JSONObject lh = new JSONObject();

		if (sysNumberMainFlow != null) {
			Map hehe = calculatDate(sysNumberMainFlow);
			/**
			 * ---------------------------遍历流水号--------------------------------
			 */
			List rtnList = new ArrayList();
			List minlist = new ArrayList();
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			Calendar startCal = Calendar.getInstance();
			// Limits the scan to numbers created in the current calendar year. Both bounds are
			// strict comparisons.
			startCal.set(nowYear, 0, 1, 0, 0, 0);
			Calendar endCal = Calendar.getInstance();
			endCal.set(nowYear, 11, 31, 23, 59, 59);
			String hql = "";
			hql = "select kmImissiveSendMain.fdFlowNo from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00'";
			hql = hql + " and kmImissiveSendMain.fdNoCreateTime>:startCal and  kmImissiveSendMain.fdNoCreateTime<:endCal and kmImissiveSendMain.fdYearNo is not null";
			// When the rule is cyclic, only documents created after the cycle start count as used.
			// An empty map skips this filter.
			if (!hehe.isEmpty() && (boolean)hehe.get("cycle")) {
				hql += " and kmImissiveSendMain.docCreateTime>:startDate";
			}
			Query query1 = getBaseDao().getHibernateSession().createQuery(hql);
			query1.setParameter("fdNumberMainId", sysNumberMainFlow.getFdId());
			query1.setDate("startCal", startCal.getTime());
			query1.setDate("endCal", endCal.getTime());
			if (!hehe.isEmpty() && (boolean)hehe.get("cycle")) {
				query1.setParameter("startDate", (Date)hehe.get("start"));
			}
			rtnList = query1.list();
			if (rtnList.size() > 0) {
				for (int x = 0; x < rtnList.size(); x++) {
					if (StringUtil.isNotNull((String) rtnList.get(x))) {
						// Every stored flow number must parse as an int, or the whole listing
						// fails with NumberFormatException.
						minlist.add(Integer.parseInt((String) rtnList.get(x)));
					}
				}
			}
			int maxNum = 0;
			String virtualNum = generateVirtualNumByNumberId(kmImissiveSendMain, main.getFdId());
			int maxFlowNum = sysNumberMainFlow.getFdFlowNum();//最大流水号
			int maxNum1 = 0;
			// The upper bound is the larger of the flow's current maximum and the smallest used
			// number. With fdFlowNum 12 and used {15, 20}, the bound is 15; with used {3, 20}, it
			// stays 12. With no used numbers and fdFlowNum 0, the bound stays 0.
			if (minlist.size() > 0 && maxFlowNum > 0) {
				maxNum1 = (int) Collections.min(minlist);//最小的编号
				maxNum = maxFlowNum > maxNum1 ? maxFlowNum : maxNum1;
			} else if (maxFlowNum > 0) {
				maxNum = sysNumberMainFlow.getFdFlowNum();
			}
			List aa = new ArrayList();
			aa = sysNumberFlowService.buildNumberWithRange(main, sysNumberMainFlow, maxNum);
			int fdStartFlowNum = sysNumberFlowService.getStartFlowNumber(sysNumberMainFlow);
			for (int i = 0; i < aa.size(); i++) {
				String t = (String) aa.get(i);
				int tempNum = Integer.parseInt(t);
				// Used numbers are compared as strings, so a candidate matches a used number only
				// when both are spelled the same.
				if (fdStartFlowNum <= tempNum && tempNum <= maxNum && !rtnList.contains(t)) {
					lh.put(virtualNum.replaceAll("@flow@", t), t);
				}
			}

			/**
			 * ---------------------------去掉已使用的编号--------------------------------
			 */
			List others = new ArrayList();
			// A second pass drops any number already taken under the same rule text, whatever its
			// year or cycle. The first pass alone misses these.
			hql = "select kmImissiveSendMain.fdDocNum from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdNoRule = :fdNoRule and kmImissiveSendMain.docStatus != '00'";
			Query query4 = getBaseDao().getHibernateSession().createQuery(hql);
			query4.setParameter("fdNoRule", virtualNum);
			others = query4.list();
			for (int j = 0; j<others.size(); j++) {
				String t = (String)others.get(j);
				if (lh.containsKey(t)) {
					lh.remove(t);
				}
			}
			return lh;

		}
		return lh;

	}

	@Override
	public JSONObject getUnUseNumJson(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		JSONObject lh = new JSONObject();
		// An empty fdId yields an empty object.
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdId, KmImissiveSendMain.class, true);
			KmImissiveSendTemplate kmImissiveSendTemplate =  (KmImissiveSendTemplate) kmImissiveSendTemplateService.findByPrimaryKey(fdTemplateId);

			//获取主编号
			ISysNumberMainService sysNumberMainService = (ISysNumberMainService) SpringBeanUtil.getBean("sysNumberMainService");
			SysNumberMain main = (SysNumberMain) sysNumberMainService.getSysNumberMain(fdNumberId);
			//获取主编号下的流水号
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
			SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), null, false);
			SysNumberMainFlow sysNumberMainFlow = flow;
			// A flow with limits is chosen by the document's own values, written as "prop:value"
			// pairs joined by commas. If no flow matches those values, the result is empty.
			if (StringUtil.isNotNull(flow.getFdLimits()) && kmImissiveSendMain != null) {//流水号有限定条件时按文档属性值查找
				String limits = flow.getFdLimits();
				StringBuilder strWhere = new StringBuilder();
				if (StringUtil.isNotNull(limits)) {
					String[] str = limits.split(",");
					for (int m = 0; m < str.length; m++) {
						String s = str[m];
						//获取属性值
						String properValue = ImissiveUtil.getObjToString(ObjectUtil.getObjPropertyValue(kmImissiveSendMain, s), "fdId");
						strWhere.append(s).append(":").append(properValue);
						if (m != str.length - 1) {
							strWhere.append(",");
						}
					}
					sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), strWhere.toString(), false);
				}
			}
			if (sysNumberMainFlow != null) {
				lh = getUnUseNumJsonInner(sysNumberMainFlow, kmImissiveSendMain, main);
			}
		}
		return lh;
	}

	@Override
	public String getUnUseNum(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		String rtn = "";
		JSONObject lh = getUnUseNumJson(fdId, fdTemplateId, fdNumberId);
		StringBuilder sBuilder = new StringBuilder();
		// Each key is followed by ';', so the string ends with a separator, for example "A;B;".
		for (Object key : lh.keySet()) {
			sBuilder.append((String) key + ";");
		}
		rtn = sBuilder.toString();
		return rtn;
	}

	// 获取编号规则信息及分号拼接的未使用的号
	@Override
	public JSONObject getNumber(String fdId, String fdLimitValue) throws Exception {
		JSONObject s = new JSONObject();
		KmImissiveSendTemplate kmImissiveSendTemplate =  (KmImissiveSendTemplate) kmImissiveSendTemplateService.findByPrimaryKey(fdId);
		SysNumberMainMapp sysNumberMainMapp = getNumberMainMapp("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", kmImissiveSendTemplate.getFdId());
		if (sysNumberMainMapp != null && sysNumberMainMapp.getFdNumber() != null) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");//获取主编号下的流水号
			SysNumberMainFlow sysNumberMainFlow = null;
			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(), fdLimitValue, false);
			if (sysNumberMainFlow != null) {
				s.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName()) ? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");//分类名
				s.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());//编号规则
				s.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());//最大流水号
				s.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());//主编号fdId

				/**
				 * ---------------------------遍历流水号--------------------------------
				 */
				JSONObject lh = new JSONObject();
				String rtn = "";
				lh = getUnUseNumJsonInner(sysNumberMainFlow, null, sysNumberMainMapp.getFdNumber());
				//遍历
				StringBuilder sBuilder = new StringBuilder();
				for (Object key : lh.keySet()) {
					sBuilder.append((String) key + ";");
				}
				rtn = sBuilder.toString();
				// Drops the trailing ';', so "A;B;" becomes "A;B".
				s.put("fdUnuseNum", rtn.length() > 1 ? rtn.substring(0, rtn.length()-1) : "");//未使用的流水号
				if (StringUtil.isNotNull(sysNumberMainFlow.getFdLimits())) {
					s.put("fdLimits", sysNumberMainFlow.getFdLimits());
				}
				return s;
			} else {
				// If no flow matches the limit value, the flow with an empty limit supplies the
				// rule details, and fdUnuseNum is left out.
				sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(), "", false);
				s.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName()) ? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");//分类名
				s.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());//编号规则
				s.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());//最大流水号
				s.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());//主编号fdId
			}
		}
		return s;
	}


	/**
	 * Returns false when the number was saved, and true when some document already holds it. The
	 * query does not exclude this document, so re-saving its own number also returns true. The log
	 * entry is written before this check.
	 */
	@Override
	public boolean updateDocNum(String fdId, String fdDocNum, String fdNoRule, String fdFlowNo)
			throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdId);
        if(UserOperHelper.allowLogOper("updateDocNum", this
                .getModelName())){
            UserOperContentHelper.putUpdate(kmImissiveSendMain)
            						.putSimple("fdReceiveNum", kmImissiveSendMain.getFdDocNum(),fdDocNum)
            						.putSimple("fdNoRule", kmImissiveSendMain.getFdNoRule(),fdNoRule)
            						.putSimple("fdFlowNo", kmImissiveSendMain.getFdFlowNo(),fdFlowNo);
        }
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveSendMain.fdDocNum = :fdDocNum";
		hqlInfo.setParameter("fdDocNum", fdDocNum);
		hqlInfo.setWhereBlock(whereBlock);
		KmImissiveSendMain list = (KmImissiveSendMain) findFirstOne(hqlInfo);
		if (list == null) {
			kmImissiveSendMain.setFdDocNum(fdDocNum);
			kmImissiveSendMain.setFdNoRule(fdNoRule);
			kmImissiveSendMain.setFdFlowNo(fdFlowNo);
			super.update(kmImissiveSendMain);
			return false;
		}
		return true;
	}


	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	IComponentLockService componentLockService = null;

	/**
	 * Looked up lazily on first use and then kept.
	 */
	private IComponentLockService getComponentLockService() {
		if (componentLockService == null) {
			componentLockService = (IComponentLockService) SpringBeanUtil.getBean("componentLockService");
		}
		return componentLockService;
	}
	/**
	 * Returns JSON with "isRepeat" and "flag" as the strings "true" or "false". flag is "true"
	 * when the number is unchanged or a row was updated. isRepeat is "true" when another non-'00'
	 * document holds the number.
	 */
	@Override
	public String updateDocNum(HttpServletRequest request) throws Exception{
		String fdId = request.getParameter("fdId");
		String fdDocNum = request.getParameter("fdDocNum");
		String fdFlowNo = request.getParameter("fdFlowNo");
		String fdNoRule = request.getParameter("fdNoRule");
		String fdNumberMainId = request.getParameter("fdNumberMainId");
		String fdYearNo = request.getParameter("fdYearNo");
		String isRepeat = "false";
		String flag = "false";
		int m = 0;
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(fdId);
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdId);
			Date fdNoCreateTime = kmImissiveSendMain.getDocCreateTime();
			// Only the year is replaced. Month, day and time come from the current moment.
			if (StringUtil.isNotNull(fdYearNo)) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, Integer.parseInt(fdYearNo));
				fdNoCreateTime = cal.getTime();
			}
			String fdDocNum_old = kmImissiveSendMain.getFdDocNum();
			// An unchanged number is accepted without locking or writing.
			if (StringUtil.isNotNull(fdDocNum_old) && fdDocNum_old.equals(fdDocNum)) {
				flag = "true";
			} else {
				try {
					// 添加锁
					getComponentLockService().tryLock(kmImissiveNumberLock, fdDocNum);
					// 检查一下编号唯一性
					HQLInfo hqlInfo = new HQLInfo();
					String whereBlock = " kmImissiveSendMain.fdDocNum = :fdDocNum and kmImissiveSendMain.fdId <> :fdId and kmImissiveSendMain.docStatus != '00'";
					hqlInfo.setParameter("fdDocNum", fdDocNum);
					hqlInfo.setParameter("fdId", fdId);
					hqlInfo.setWhereBlock(whereBlock);
					KmImissiveSendMain obj = (KmImissiveSendMain) findFirstOne(hqlInfo);
					if (obj == null) {
						if(UserOperHelper.allowLogOper("saveDocNum", this.getModelName())){
				            UserOperContentHelper.putUpdate(fdId, kmImissiveSendMain.getDocSubject(), this.getModelName())
				            						.putSimple("fdDocNum", kmImissiveSendMain.getFdDocNum(),fdDocNum)
				            						.putSimple("fdFlowNo", kmImissiveSendMain.getFdFlowNo(),fdFlowNo)
				            						.putSimple("fdNoRule", kmImissiveSendMain.getFdNoRule(),fdNoRule)
				            						.putSimple("fdNumberMainId", kmImissiveSendMain.getFdNumberMainId(), fdNumberMainId);
				        }
						// A bulk HQL update writes the columns directly. The loaded entity is not
						// updated by it.
						String hql = " update  KmImissiveSendMain kmImissiveSendMain set kmImissiveSendMain.fdDocNum = :fdDocNum, kmImissiveSendMain.fdFlowNo = :fdFlowNo, kmImissiveSendMain.fdNoRule = :fdNoRule, kmImissiveSendMain.fdNumberMainId = :fdNumberMainId, kmImissiveSendMain.fdYearNo = :fdYearNo, kmImissiveSendMain.fdNoCreateTime = :fdNoCreateTime where fdId = :kmImissiveSendMain";
						Query query = getBaseDao().getHibernateSession().createQuery(hql);//执行修改语句
						query.setString("fdDocNum", fdDocNum);
						query.setString("fdFlowNo", fdFlowNo);
						query.setString("fdNoRule", fdNoRule);
						query.setString("fdNumberMainId", fdNumberMainId);
						query.setString("kmImissiveSendMain", kmImissiveSendMain.getFdId());
						query.setDate("fdNoCreateTime", fdNoCreateTime);
						query.setString("fdYearNo", fdYearNo);
						m = query.executeUpdate();
						//修改流水号在sysnumbermainflowservice
						ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
						// fdNumberMainId is used here as the key of the flow record.
						SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
						Calendar cal = Calendar.getInstance();
						int nowYear = cal.get(Calendar.YEAR);
						// The flow's counter only moves forward. It moves only when the entered
						// number is larger and the year is empty or the current year. Entering 30
						// when the counter is 25 sets it to 30; entering 20 leaves it at 25.
						if (StringUtil.isNotNull(fdFlowNo) 
								&& sysNumberMainFlow != null 
								&& sysNumberMainFlow.getFdFlowNum().intValue() != Integer.parseInt(fdFlowNo)
								&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)
								&& sysNumberMainFlow.getFdFlowNum().intValue() < Integer.parseInt(fdFlowNo)) {//录入的流水号比当前流水号大时，更新当前流水号
							int number = Integer.parseInt(fdFlowNo);
							sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
						}
					} else {
						isRepeat = "true";
					}
					if (m > 0) {
						flag = "true";
					}
					// 解锁
					getComponentLockService().unLock(kmImissiveNumberLock);
				} catch (ConcurrencyException e) {
					logger.error("updateDocNum error", e);
					logger.error("编号已被占用");
					throw e;
				} catch (Exception e) {
					logger.error("updateDocNum error", e);
					// 解锁
					getComponentLockService().unLock(kmImissiveNumberLock);
				}
			}
		}
		JSONObject json = new JSONObject();
		json.put("isRepeat", isRepeat);
		json.put("flag", flag);
		return json.toString();
	}
}
