package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONObject;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp
        implements IKmImissiveReceiveMainService, ApplicationListener,
        IFileDataService,IArchFileDataService, IArchAutoFileDataService {

    protected ISysNumberFlowService sysNumberFlowService;

    private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMainServiceImp.class);

    @Override
    public String updateDocNum(HttpServletRequest request) throws Exception {
        String fdId=request.getParameter("fdId");
        String fdDocNum=request.getParameter("fdDocNum");
        String fdFlowNo=request.getParameter("fdFlowNo");
        String fdNoRule = request.getParameter("fdNoRule");
        String fdNumberMainId = request.getParameter("fdNumberMainId");
        String fdYearNo = request.getParameter("fdYearNo");
        String isRepeat="false"; //判断是否重复编号
        String flag = "false";  //判断编号是否更新成功
        int updateCount=0;
        if (StringUtil.isNotNull(fdId)) {
            // The lock is keyed by document id and tagged with the requested number.
            KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(fdId);
            KmImissiveReceiveMain kmImissiveReceiveMain =
                   (KmImissiveReceiveMain) this.findByPrimaryKey(fdId);
            Date fdNoCreateTime=kmImissiveReceiveMain.getDocCreateTime();
            if(StringUtil.isNotNull(fdYearNo)){
            	Calendar cal=Calendar.getInstance();
            	// Only the year is replaced, so month, day and time stay those of now.
            	cal.set(Calendar.YEAR,Integer.parseInt(fdYearNo) );
            	fdNoCreateTime=cal.getTime();//如果传过来的日期不为空，则生成号的创建时间用传过来的日期
            }
            String fdReceiveNum = kmImissiveReceiveMain.getFdReceiveNum();//编号为空，则不用校验
            // If the number is unchanged, it skips the lock and the duplicate check, and reports
            // success without writing anything.
            if (StringUtil.isNotNull(fdReceiveNum) && fdReceiveNum .equals(fdDocNum)) {
                //只修改编号,无需做编号校验,直接更新编号
                flag = "true";
            }else {
                try {
                    // 加锁
                    this.getComponentLockService().tryLock(kmImissiveNumberLock,fdDocNum);

                    // 校验编号对其他有效文档是否重复,如果重复，则不修改并提示
                    HQLInfo hqlInfo = new HQLInfo();
                    // Deleted or draft documents with status '00', and this document itself, do
                    // not count as duplicates.
                    String whereBlock =
                            " kmImissiveReceiveMain.fdReceiveNum = :fdDocNum and kmImissiveReceiveMain.docStatus != '00' and kmImissiveReceiveMain.fdId <> :fdId";
                    hqlInfo.setParameter("fdDocNum", fdDocNum);
                    hqlInfo.setParameter("fdId", fdId);
                    hqlInfo.setWhereBlock(whereBlock);
                    KmImissiveReceiveMain obj = (KmImissiveReceiveMain) this.findFirstOne(hqlInfo);
                    if (obj == null) {
                        //记录操作日志
                        if (UserOperHelper.allowLogOper("saveDocNum", getModelName())) {
                            UserOperContentHelper.putUpdate(fdId, kmImissiveReceiveMain.getDocSubject(), getModelName())
                                    .putSimple("fdDocNum", kmImissiveReceiveMain.getFdReceiveNum(), fdDocNum)
                                    .putSimple("fdFlowNo", kmImissiveReceiveMain.getFdFlowNo(), fdFlowNo)
                                    .putSimple("fdNoRule", kmImissiveReceiveMain.getFdNoRule(), fdNoRule)
                                    .putSimple("fdNumberMainId", kmImissiveReceiveMain.getFdNumberMainId(), fdNumberMainId);
                        }
                        // This is a bulk HQL update, so the already loaded kmImissiveReceiveMain
                        // in the session keeps its old values after it runs.
                        String hql = " update " + " KmImissiveReceiveMain" + " kmImissiveReceiveMain"
                                + " set kmImissiveReceiveMain.fdReceiveNum = :fdDocNum," + " kmImissiveReceiveMain.fdFlowNo = :fdFlowNo,"
                                + " kmImissiveReceiveMain.fdNoRule = :fdNoRule," + " kmImissiveReceiveMain.fdNumberMainId = :fdNumberMainId,"
                                + " kmImissiveReceiveMain.fdYearNo = :fdYearNo,"
                                + " kmImissiveReceiveMain.fdNoCreateTime = :fdNoCreateTime"
                                + " where fdId = :kmImissiveReceiveMain";
                        Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
                        query.setString("fdDocNum", fdDocNum);
                        query.setString("fdFlowNo", fdFlowNo);
                        query.setString("fdNoRule", fdNoRule);
                        query.setString("fdNumberMainId", fdNumberMainId);
                        // setDate binds a date-only value, so the time part of fdNoCreateTime is
                        // not stored through this parameter.
                        query.setDate("fdNoCreateTime", fdNoCreateTime);
                        query.setString("fdYearNo", fdYearNo);
                        query.setString("kmImissiveReceiveMain", kmImissiveReceiveMain.getFdId());
                        updateCount = query.executeUpdate();
                        // 同步更新流水号
                        ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
                        // fdNumberMainId is used as the id of the flow counter record. A null
                        // result skips the counter sync.
                        SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
                        Calendar cal = Calendar.getInstance();
                        int nowYear = cal.get(Calendar.YEAR);//现在是哪一年
                        // The shared counter only moves forward, and only for the current year or
                        // when no year is given. For example, a counter of 12 with "15" becomes
                        // 15, while "10" leaves it at 12. A non-numeric fdFlowNo throws here,
                        // after the row is already updated, and falls into the generic catch.
                        if (StringUtil.isNotNull(fdFlowNo) && sysNumberMainFlow != null && sysNumberMainFlow.getFdFlowNum() != Integer.parseInt(fdFlowNo)) {
                            // 流水号已发生改变
                            if (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear) {//不跨年的号的修改
                                if (sysNumberMainFlow.getFdFlowNum() < Integer.parseInt(fdFlowNo)) {
                                    // 修改流水号的时候如果比已经生产的流水要好，才可以进行修改
                                    int number = Integer.parseInt(fdFlowNo);
                                    sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
                                }
                            }
                        }
                    } else {
                        //重复编号
                        isRepeat = "true";
                    }
                    // Success means the update actually touched a row. A duplicate leaves
                    // updateCount at 0.
                    if(updateCount>0){ //更新成功
                        flag="true";
                    }
                    // Unlocked on the normal path. A ConcurrencyException is rethrown to the
                    // caller. Any other exception is logged, the lock is released, and the caller
                    // gets flag "false".
                    this.getComponentLockService().unLock(kmImissiveNumberLock);
                } catch (ConcurrencyException e) {
                    logger.error("编号已被占用");
                    logger.error("updateDocNum error", e);
                    throw e;
                } catch (Exception e) {
                    logger.error("updateDocNum error", e);
                    this.getComponentLockService().unLock(kmImissiveNumberLock);
                }
            }
        }
        JSONObject json=new JSONObject();
        json.put("isRepeat",isRepeat );
        json.put("flag", flag);
        return json.toString();
    }

    @Override
    public String generateVirtualNumByNumberId(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId) throws Exception{
        return sysNumberFlowService.generateVirtualNumberByType(kmImissiveReceiveMain, fdNumberId);

    }

    @Override
    public String initdocNumByNumberId(HttpServletRequest request) throws Exception {
        String fdPreviewNum="";
        String fdId = request.getParameter("fdId");
        String fdNumberId = request.getParameter("fdNumberId");
        String fdYearNo = request.getParameter("fdYearNo");
        // Caching is on unless the parameter is exactly "false". A missing parameter means true.
        Boolean addCache =! "false".equals(request.getParameter("addCache"));
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)this.findByPrimaryKey(fdId, KmImissiveReceiveMain.class, true);
        Calendar cal=Calendar.getInstance();
        int nowYear=cal.get(Calendar.YEAR);//现在的日期是哪一年
        // Any year other than the current one, earlier or later, goes through the year-specific
        // path.
        if(StringUtil.isNotNull(fdYearNo) && Integer.parseInt(fdYearNo)!=nowYear){
            //生成之前年度的编号
            fdPreviewNum=this.initdocNumByNumberIdWithYear(kmImissiveReceiveMain, fdNumberId,fdYearNo);
        }else{//生成现在年度的编号
            fdPreviewNum = initdocNumByNumberIdInner(kmImissiveReceiveMain, fdNumberId,addCache);
        }
        return fdPreviewNum;
    }
    /**
     * The generator result must have at least three "#" parts: virtual number, number length and
     * flow id. Fewer parts throw an array index error.
     */
    private String initdocNumByNumberIdWithYear(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId,String fdYearNo) throws Exception {
        String fdDocNum = "";
        String uniqueNum = "";
        String fdFlowNo="0";
        uniqueNum = sysNumberFlowService.generateFlowNumberByTypeWithYear(kmImissiveReceiveMain, fdNumberId  , false,fdYearNo);
        String []uniqueNumArr = uniqueNum.split("#");
        String fdVirtualNum = uniqueNumArr[0];
        String fdNumLen = uniqueNumArr[1];
        String fdFlowId = uniqueNumArr[2];
        Calendar cal=Calendar.getInstance();
        int nowYear=cal.get(Calendar.YEAR);//现在的日期是哪一年
        Calendar startCal=Calendar.getInstance();
        // The window runs from Jan 1 00:00:00 to Dec 31 23:59:59 of fdYearNo. Both query bounds
        // are strict.
        startCal.set(Integer.parseInt(fdYearNo), 0, 1,0,0,0);
        Calendar endCal=Calendar.getInstance();
        endCal.set(Integer.parseInt(fdYearNo), 11, 31,23,59,59);
        String hql="";
        String hql2 = "";
        // For a past year, the maximum is taken from two groups. One is documents numbered without
        // a year, matched by creation time. The other is year-tagged documents, matched by number
        // creation time. For a later year, only number creation time counts.
        if(Integer.parseInt(fdYearNo)<nowYear) { //是以前年度的号
        	//那么以创建时间，在年份范围内为是要查询的范围，查询得出最大流水号。然后取出两个查询到的流水号最大的一个。
			hql = "select max(" + "kmImissiveReceiveMain.fdFlowNo)" + " from "
					+ "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
					+ " kmImissiveReceiveMain where "
					+ " kmImissiveReceiveMain.fdFlowNo is not null "
					+ "and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId "
					+ "and kmImissiveReceiveMain.docStatus != '00' "
					+ "and kmImissiveReceiveMain.docCreateTime>:startDate "
					+ "and  kmImissiveReceiveMain.docCreateTime<:endDate "
					+ "and kmImissiveReceiveMain.fdYearNo is null";
			hql2 = "select max(" + "kmImissiveReceiveMain.fdFlowNo)" + " from "
					+ "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
					+ " kmImissiveReceiveMain where "
					+ " kmImissiveReceiveMain.fdFlowNo is not null "
					+ "and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId "
					+ "and kmImissiveReceiveMain.docStatus != '00' "
					+ "and kmImissiveReceiveMain.fdNoCreateTime>:startDate "
					+ "and  kmImissiveReceiveMain.fdNoCreateTime<:endDate "
					+ "and kmImissiveReceiveMain.fdYearNo is not null";

			Query query1 = this.getBaseDao().getHibernateSession()
					.createQuery(hql);
			query1.setString("fdNumberMainId", fdFlowId);
			query1.setDate("startDate", startCal.getTime());
			query1.setDate("endDate", endCal.getTime());
			List rtnList = query1.list();
            Query query2 = this.getBaseDao().getHibernateSession().createQuery(hql2);
            query2.setString("fdNumberMainId", fdFlowId);
            query2.setDate("startDate",startCal.getTime());
            query2.setDate("endDate",endCal.getTime() );
            List rtnList2 = query2.list();
            String tempFlowNo1 = null;
            String tempFlowNo2 = null;
            if (rtnList.size() > 0) {
                tempFlowNo1 = (String) rtnList.get(0);
            }
            if (rtnList2.size() > 0) {
                tempFlowNo2 = (String) rtnList2.get(0);
            }
            if (tempFlowNo1 != null && tempFlowNo2 != null){
                // The two maxima are compared as integers, so "12" wins over "9".
                fdFlowNo = Integer.parseInt(tempFlowNo1) > Integer.parseInt(tempFlowNo2) ? tempFlowNo1:tempFlowNo2;
            }else if (tempFlowNo1 != null){
                fdFlowNo = tempFlowNo1;
            }else if (tempFlowNo2 != null){
                fdFlowNo = tempFlowNo2;
            }

        }else{
        	hql="select max(" + "kmImissiveReceiveMain.fdFlowNo)" + " from " + "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
			+ " kmImissiveReceiveMain where "+" kmImissiveReceiveMain.fdFlowNo is not null "+ "and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId "+ "and kmImissiveReceiveMain.docStatus != '00' " 
			+ "and kmImissiveReceiveMain.fdNoCreateTime>:startDate "
			+ "and  kmImissiveReceiveMain.fdNoCreateTime<:endDate";
        	Query query1=this.getBaseDao().getHibernateSession().createQuery(hql);
        	query1.setString("fdNumberMainId", fdFlowId);
        	query1.setDate("startDate",startCal.getTime());
        	query1.setDate("endDate",endCal.getTime() );
        	List rtnList=query1.list();
        	if(rtnList.size()>0){
        		fdFlowNo=(String)rtnList.get(0);
        	}
        }
        // When there is no match, nextNo is 1, both when max() yields a null row and when fdFlowNo
        // keeps its initial "0". For example, a maximum of "7" gives "8".
        int nextNo = fdFlowNo !=null ? Integer.parseInt(fdFlowNo)+1 : 1;
        fdFlowNo = nextNo+ "";

        if (StringUtil.isNotNull(fdNumLen)) {
            fdFlowNo = getLenNum(Integer.parseInt(fdNumLen), fdFlowNo);
        }
        // The result is rebuilt in the same three-part "#" layout, with the computed flow number
        // in the middle.
        uniqueNum = fdVirtualNum + "#" + fdFlowNo + "#" + fdFlowId;
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);

        String fdDocId = "";
        // A null document checks uniqueness with an empty id.
        if (kmImissiveReceiveMain != null) {
            fdDocId = kmImissiveReceiveMain.getFdId();
        }
        // Retries use the service generator, not the max query above. After 100 failed uniqueness
        // checks it throws. A warning is logged from the second repeat on.
        int i = 0;
        while (true) {
            if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
                return uniqueNum;
            }
            i++;
            if (i > 1) {
                logger.warn("编号重复：number:" + fdDocNum);
            }
            // 如果重复则再次生成文档编号
            uniqueNum = sysNumberFlowService.generateFlowNumberByTypeWithYear(kmImissiveReceiveMain, fdNumberId  , false,fdYearNo);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
            if (i < 100) {
                continue;
            }
            throw new RuntimeException();
        }
    }
    /**
     * Generates a number for the current year and retries until it is unique. Only a unique number
     * is cached, and only when addCache is set.
     */
    private String initdocNumByNumberIdInner(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId, boolean addCache) throws Exception {
        String fdDocNum = "";
        String uniqueNum = "";
        uniqueNum = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain, fdNumberId  , false);
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);

        String fdDocId = "";
        if (kmImissiveReceiveMain != null) {
            fdDocId = kmImissiveReceiveMain.getFdId();
        }
        int i = 0;
        while (true) {
            if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
                if(addCache) {
                    addTempNumber(fdNumberId, uniqueNum);
                }
                return uniqueNum;
            }
            i++;
            if (i > 1) {
                logger.warn("编号重复：number:" + fdDocNum);
            }
            // 如果重复则再次生成文档编号
            uniqueNum = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain, fdNumberId  , false);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
            if (i < 100) {
                continue;
            }
            throw new RuntimeException();
        }
    }

    @Override
    public String initdocNumByNumberId(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId) throws Exception {
        // This entry point always caches the generated number.
        return initdocNumByNumberIdInner(kmImissiveReceiveMain, fdNumberId, true);
    }

    /**
     * Maps each free formatted number to its flow number for the current year. A null flow returns
     * an empty object.
     */
    public JSONObject getUnUseNumJsonInner(SysNumberMainFlow sysNumberMainFlow,KmImissiveReceiveMain kmImissiveReceiveMain, SysNumberMain main) throws Exception{
        JSONObject result = new JSONObject();
        if (sysNumberMainFlow != null) {
            // 获取流水号周期信息
            Map cycleInfo=calculatDate(sysNumberMainFlow);
            List rtnList = new ArrayList();
            List minlist=new ArrayList();
            Calendar cal=Calendar.getInstance();
            int nowYear=cal.get(Calendar.YEAR);//现在的日期是哪一年
            Calendar startCal=Calendar.getInstance();
            startCal.set(nowYear, 0, 1,0,0,0);
            Calendar endCal=Calendar.getInstance();
            endCal.set(nowYear, 11, 31,23,59,59);
            String hql="";
            hql="select "+"kmImissiveReceiveMain.fdFlowNo"+" from "
                    +"com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"+" kmImissiveReceiveMain where "
                    +" kmImissiveReceiveMain.fdFlowNo is not null"+" and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId and kmImissiveReceiveMain.docStatus != '00'" ;
            // Only year-tagged documents created in the current year are considered used. A cyclic
            // rule also limits them to documents created after the cycle start.
            hql += " and kmImissiveReceiveMain.fdNoCreateTime>:startCal and  kmImissiveReceiveMain.fdNoCreateTime<:endCal and kmImissiveReceiveMain.fdYearNo is not null";
            if(!cycleInfo.isEmpty() && (Boolean)cycleInfo.get("cycle")) {
                hql+=" and kmImissiveReceiveMain.docCreateTime>:startDate";
            }
            Query query1=this.getBaseDao().getHibernateSession().createQuery(hql);
            query1.setParameter("fdNumberMainId",sysNumberMainFlow.getFdId() );
            query1.setDate("startCal",startCal.getTime());
            query1.setDate("endCal",endCal.getTime() );
            if(!cycleInfo.isEmpty() && (Boolean)cycleInfo.get("cycle")) {
                query1.setParameter("startDate", (Date) cycleInfo.get("start"));
            }
            rtnList=query1.list();
            if(rtnList.size()>0){
                for(int x=0;x<rtnList.size();x++) {
                    if (StringUtil.isNotNull((String) rtnList.get(x))) {
                        // Blank flow numbers are skipped. Non-numeric ones throw
                        // NumberFormatException.
                        minlist.add(Integer.parseInt((String)rtnList.get(x)));
                    }
                }
            }
            //获取流水号
            int maxNum = 0;
            //生成虚拟编号
            String fdVirtualNum = this.generateVirtualNumByNumberId(kmImissiveReceiveMain,main.getFdId());
            int maxFlowNum = sysNumberMainFlow.getFdFlowNum() ;
            int maxNum1 = 0;
            // maxNum is the larger of the counter and the smallest year-tagged flow number in use.
            // For example, counter 20 with used [5, 30] gives 5 and then 20. When the counter is
            // 0, maxNum stays 0 whatever is in use, and no numbers are offered.
            if (minlist.size() > 0 && maxFlowNum > 0) {
                maxNum1 = (Integer) Collections.min(minlist);
                maxNum = (maxFlowNum > maxNum1 ? maxFlowNum : maxNum1);
            } else if (maxFlowNum > 0) {
                maxNum = sysNumberMainFlow.getFdFlowNum();
            }
            List numberList = new ArrayList();
            numberList = sysNumberFlowService.buildNumberWithRange(main , sysNumberMainFlow, maxNum);
            int fdStartFlowNum = sysNumberFlowService.getStartFlowNumber(sysNumberMainFlow);
            for (int i=0;i < numberList.size();i++) {
                String t = (String)numberList.get(i);
                int tempNum = Integer.parseInt(t);
                // The in-use test compares strings, so the form returned by buildNumberWithRange
                // must match the stored fdFlowNo exactly. For example, "05" and "5" count as
                // different numbers.
                if(fdStartFlowNum <= tempNum && tempNum <=maxNum && !rtnList.contains(t)) {
                    // The key is the virtual number with "@flow@" replaced by the flow number.
                    result.put(fdVirtualNum.replaceAll("@flow@",t),t);
                }
            }

            // 排除已被有效文档占用的编号
            List others = new ArrayList();
            // Drops any candidate whose formatted number is already the receive number of a
            // document under the same rule that is not status '00'.
            hql = "select kmImissiveReceiveMain.fdReceiveNum from com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain kmImissiveReceiveMain where  kmImissiveReceiveMain.fdNoRule = :fdNoRule and kmImissiveReceiveMain.docStatus != '00'";
            Query query4 = this.getBaseDao().getHibernateSession().createQuery(hql);
            query4.setParameter("fdNoRule",fdVirtualNum);
            others = query4.list();
            for (int j=0;j < others.size();j++) {
                String t = (String)others.get(j);
                if (result.containsKey(t)) {
                    result.remove(t);
                }
            }
            return result;
        }
        return result;
    }

}
