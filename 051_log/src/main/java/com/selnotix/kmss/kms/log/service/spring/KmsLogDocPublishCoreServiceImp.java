/*
 * Writes "add"-log timestamps when a workflow finishes for a document, a tcourse main model or a
 * polyv live main model. onApplicationEvent reads the source's id, publish time and create time
 * and queues them as a JSON object on a background save thread. It also at once stamps the
 * matching "add" log's last update date with the current time. updateThreadInfo takes a batch of
 * such JSON objects and sets the last update date to the publish time, on the main "add" log or,
 * failing that, on the monthly partition copy. afterPropertiesSet must run before any event
 * arrives, since it creates the thread.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.part.KmsLogPartition;
import com.selnotix.kmss.kms.log.service.IKmsLogAppSaveThread;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.DateUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmsLogDocPublishCoreServiceImp extends BaseCoreOuterServiceImp implements ApplicationListener, InitializingBean, IKmsLogAppSaveThread {

	private IKmsLogAppService kmsLogAppService = null;

	public void setKmsLogAppService(IKmsLogAppService kmsLogAppService) {
		this.kmsLogAppService = kmsLogAppService;
	}

	/**
	 * Null until afterPropertiesSet creates and starts it, so an event handled before bean
	 * initialisation would fail with a NullPointerException at the queue call.
	 */
	private KmsLogAppSaveThread logAppThread = null;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if(event == null){
			return;
		}
		Object obj = event.getSource();
		// Only workflow-finish events are handled; any other event type is ignored without error.
		if(event instanceof Event_SysFlowFinish){
			String objName = obj.getClass().getName();
			try {
				String fdId = null;
				Date docPublishTime = null;
				Date docCreateTime = null;
				if(obj instanceof SysDocBaseInfo){
					SysDocBaseInfo docBaseInfo = (SysDocBaseInfo) obj;
					fdId = docBaseInfo.getFdId();
					docPublishTime = docBaseInfo.getDocPublishTime();
					docCreateTime = docBaseInfo.getDocCreateTime();
				}else if(objName.startsWith("com.selnotix.kmss.kms.tcourse.model.KmsTcourseMain")){
					IBaseModel baseModel = (IBaseModel) obj;
					fdId = baseModel.getFdId();
					docPublishTime = (Date) PropertyUtils.getProperty(baseModel, "docPublishTime");
					docCreateTime = (Date) PropertyUtils.getProperty(baseModel, "docCreateTime");
				}else if (objName.startsWith("com.selnotix.kmss.third.live.polyv.model.ThirdLivePolyvMain")){
					IBaseModel baseModel = (IBaseModel) obj;
					fdId = baseModel.getFdId();
					docCreateTime = (Date) PropertyUtils.getProperty(baseModel, "docCreateTime");
				}else{
					// Sources of any other type are not logged at all.
					return;
				}

				JSONObject object = new JSONObject();
				object.accumulate("id", fdId);
				Date fdTime = docPublishTime != null ? docPublishTime : new Date();
				// The string pattern here must match the one parsed in updateThreadInfo, which
				// turns these fields back into dates.
				object.accumulate("publishTime", DateUtil.convertDateToString(fdTime, "yyyy-MM-dd HH:mm:ss"));
				object.accumulate("docCreateTime", DateUtil.convertDateToString(docCreateTime, "yyyy-MM-dd HH:mm:ss"));
				logAppThread.add(object);	
				// Immediate update stamped with the current time; the queued copy is applied later
				// by updateThreadInfo with the publish time instead.
				KmsLogApp log = findLog(fdId, "add");
				if (log != null) {
					Date date = new Date();
					String sql = "update kms_log_app set fd_last_update_date =:fdTime where kms_log_app.fd_id= :fdId";
		    		kmsLogAppService.getBaseDao().getHibernateSession().createSQLQuery(sql).setTimestamp("fdTime", new Timestamp(date.getTime())).setString("fdId", log.getFdId()).executeUpdate();
					log.setFdLastUpdateDate(date);
					kmsLogAppService.updatePartitionLog(log, "update");
				}
			} catch (Exception e) {
				// Checked exceptions from reflection or the DAO are wrapped, so they propagate to
				// whoever published the event.
				throw new KmssRuntimeException(e);
			}
		}
	}

	/**
	 * Returns the first log whose target id and operate method match, or null when nothing matches
	 * or the query throws, so callers cannot tell a lookup failure from an absent log.
	 */
	private KmsLogApp findLog(String targetId, String method) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsLogApp.fdTargetId=:targetId and kmsLogApp.fdOprateMethod=:method");
		hqlInfo.setParameter("targetId", targetId);
		hqlInfo.setParameter("method", method);
		try {
			List list = kmsLogAppService.findValue(hqlInfo);
			if(list==null || list.isEmpty()){
				return null;
			}
			return (KmsLogApp) list.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		logAppThread = new KmsLogAppSaveThread("kmsLogDocPublishCoreServiceImp");
		logAppThread.addFdType("kmsLog");
		logAppThread.start();
	}
	@Override
	public void updateThreadInfo(List<JSONObject> objList) throws Exception {
		String fdId = null;
		Date fdPublishTime = null;
		Date fdCreateTime = null;
		for(JSONObject object : objList){
			fdId = object.getString("id");
			// Parsing the seconds-precision strings drops any milliseconds the original dates had.
			fdPublishTime = DateUtil.convertStringToDate(object.getString("publishTime"), "yyyy-MM-dd HH:mm:ss");
			fdCreateTime = DateUtil.convertStringToDate(object.getString("docCreateTime"), "yyyy-MM-dd HH:mm:ss");
			KmsLogApp log = findLog(fdId, "add");
			if (log != null) {
				String sql = "update kms_log_app set fd_last_update_date =:fdTime where kms_log_app.fd_id= :fdId";
				// Unlike the immediate update in onApplicationEvent, this stamps the publish time
				// (or the fallback current time captured at queueing).
				kmsLogAppService.getBaseDao().getHibernateSession().createSQLQuery(sql).setTimestamp("fdTime", new Timestamp(fdPublishTime.getTime())).setString("fdId", log.getFdId()).executeUpdate();
				log.setFdLastUpdateDate(fdPublishTime);
				kmsLogAppService.updatePartitionLog(log, "update", true);
			}else{
				// The partition lookup is keyed by the year-month derived from the document's
				// create time, so a wrong or missing create time points at the wrong partition.
				String yearMonth = KmsLogPartition.getYearMonth(fdCreateTime);
				KmsLogApp partitionLog = kmsLogAppService.findPartitionAddLog(fdId, yearMonth, "add");
				if(partitionLog != null){
					partitionLog.setFdLastUpdateDate(fdPublishTime);
					partitionLog.setFdCreateTime(fdCreateTime);
					// The partition copy gets both dates rewritten from the queued values before
					// being saved.
					kmsLogAppService.updatePartitionLog(partitionLog, "update", true);
				}
			}
		}
	}
}
