/*
 * Stores, searches and audits user operation log records kept in Elasticsearch indexes that are
 * split by log type and month, handing storage work to an injected DAO. New records go through a
 * log writer bean chosen by configuration, and in real-time or debug mode they are also written
 * straight to the index. Queries, lookups and updates choose the index from record ids or dates:
 * the creation time inside an id names its month's index, and wildcard patterns cover a month's
 * indexes. Most reads return null or an empty page when no Elasticsearch URLs are configured.
 * Auditing loads the records, checks that they await audit, marks them audited, and records each
 * record's result in the current operation log.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.dao.ISysLogUserOperDao;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperQueryForm;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.msg.ILogWriter;
import com.selnotix.kmss.sys.log.msg.UserOperDataConverter;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysLogUserOperServiceImp implements ISysLogUserOperService {

	private static final Log logger = LogFactory
			.getLog(SysLogUserOperServiceImp.class);

	public ISysLogUserOperDao getSysLogUserOperDao() {
		return sysLogUserOperDao;
	}

	public void setSysLogUserOperDao(ISysLogUserOperDao sysLogUserOperDao) {
		this.sysLogUserOperDao = sysLogUserOperDao;
	}

	@Override
	public void addOpLog(SysLogBaseForm dto) {
		// 默认不直接写日志
		addOpLog(dto, false);
	}

	@Override
	public void addOpLog(SysLogBaseForm dto, boolean isRealtime) {
		// Real-time or debug writes go straight to the record's index with a refresh, so the entry
		// is searchable at once. Any failure is only logged. The record still reaches the writer
		// below, so in this mode it is submitted by both paths.
		if (isRealtime || SysLogConfig.DEBUG_MODE) {
			try {
				SysLogUserOper model = UserOperDataConverter
						.fromToModel(dto);
				String index = getSysLogUserOperDao().getIndexByData(model);
				getSysLogUserOperDao().addRefresh(index, model);
			} catch (Exception e) {
				logger.error("DEBUG模式下将日志直接上传到服务器出错，已自动跳过");
			}
		}
		// The writer bean is looked up by the name in SysLogConfig.logPattern on first use and
		// kept in the field for later calls.
		if (logWriter == null) {
			logWriter = (ILogWriter) SpringBeanUtil
					.getBean(SysLogConfig.logPattern);
		}
		logWriter.writer(dto);
	}

	@Override
	public Boolean openStatus() {
		return SysLogConfig.openLogService;
	}

	@Override
	public Page search(SearchSourceBuilders builders) {
		// Without configured Elasticsearch URLs nothing is queried and an empty Page is returned.
		// Otherwise the content, request and audit fields are dropped from the returned sources.
		if (StringUtil.isNotNull(ResourceUtil.getKmssConfigString("log.elastic.urls"))) {
			builders.excludesSource(EXCLUSIVE_FIELD_NAMES);
			return sysLogUserOperDao.search(builders.getIndex(), builders);
		}
		return new Page();
	}

	/**
	 * 将时间转换为查询的索引（支持*）
	 * @param time
	 * @return
	 */
	@Override
	public String getSearchIndex(Date time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		// Calendar months start at 0, hence the +1. For example, a time in March gives the
		// user-operation prefix for that year and month 3, and the appended * makes every index
		// with that prefix match.
		return new StringBuilder(
                ElasticUtil.getIndexPre(LogConstant.LogType.USER_OPER, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1)
		).append("*").toString();
	}

	@Override
	public Page search(SysLogUserOperQueryForm sysLogUserOperQueryForm){
		// Both begin and end times are required: they bound fdCreateTime, and the index of each
		// month from the begin time's to the end time's is searched.
		if(sysLogUserOperQueryForm!=null
				&&sysLogUserOperQueryForm.getCreateTimeBegin()!=null
				&&sysLogUserOperQueryForm.getCreateTimeEnd()!=null){
			// Unlike the builder-based search, this overload returns null rather than an empty
			// Page when the form, either time bound or the Elasticsearch configuration is missing.
			if (StringUtil.isNotNull(ResourceUtil.getKmssConfigString("log.elastic.urls"))) {
				String index = getSearchIndex(sysLogUserOperQueryForm.getCreateTimeBegin(), sysLogUserOperQueryForm.getCreateTimeEnd());
				SearchSourceBuilders searchSourceBuilders = new SearchSourceBuilders();
				// The range filter bounds results by formatted create time. Each optional
				// criterion below is added as a must clause only when present, so a form with only
				// the two times matches every record in the range.
				searchSourceBuilders.filter(ElasticQueryBuilders.range("fdCreateTime",
						DateUtil.convertDateToString(sysLogUserOperQueryForm.getCreateTimeBegin(), "yyyy-MM-dd HH:mm:ss"),
						DateUtil.convertDateToString(sysLogUserOperQueryForm.getCreateTimeEnd(), "yyyy-MM-dd HH:mm:ss")));
				if(StringUtils.isNotBlank(sysLogUserOperQueryForm.getFdOperatorId())){
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdOperatorId",sysLogUserOperQueryForm.getFdOperatorId()));
				}
				if(sysLogUserOperQueryForm.getUserGrades()!=null
						&&sysLogUserOperQueryForm.getUserGrades().size()>0){
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdUserGrades",sysLogUserOperQueryForm.getUserGrades()));
				}
				if(StringUtils.isNotBlank(sysLogUserOperQueryForm.getFdEventType())){
					searchSourceBuilders.must(ElasticQueryBuilders.matchPhrase("fdEventType",sysLogUserOperQueryForm.getFdEventType()));
				}
				if(StringUtils.isNotBlank(sysLogUserOperQueryForm.getFdParaMethod())){
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdParaMethod",sysLogUserOperQueryForm.getFdParaMethod()));
				}
				if(StringUtils.isNotBlank(sysLogUserOperQueryForm.getFdModelDesc())){
					searchSourceBuilders.must(ElasticQueryBuilders.matchPhrase("fdModelDesc",sysLogUserOperQueryForm.getFdModelDesc()));
				}
				if(sysLogUserOperQueryForm.getFdStatus()!=null){
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdStatus",sysLogUserOperQueryForm.getFdStatus()));
				}
				if(sysLogUserOperQueryForm.getFdSuccess()!=null){
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdSuccess",sysLogUserOperQueryForm.getFdSuccess()));
				}
				if(StringUtils.isNotBlank(sysLogUserOperQueryForm.getFdIp())){
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdIp",sysLogUserOperQueryForm.getFdIp()));
				}
				if(sysLogUserOperQueryForm.getFdCreateTime()!=null){
					// An exact create time is matched by its epoch milliseconds, not by the
					// formatted string the range uses.
					searchSourceBuilders.must(ElasticQueryBuilders.term("fdCreateTime",sysLogUserOperQueryForm.getFdCreateTime().getTime()));
				}
				searchSourceBuilders.excludesSource(EXCLUSIVE_FIELD_NAMES);
				// Results come newest first. pageNo is passed unchanged as the from offset and
				// pageSize as the size.
				searchSourceBuilders.sort("fdCreateTime", SearchSourceBuilders.SortOrder.DESC);
				searchSourceBuilders.from(sysLogUserOperQueryForm.getPageNo());
				searchSourceBuilders.size(sysLogUserOperQueryForm.getPageSize());
				return sysLogUserOperDao.search(index,searchSourceBuilders);
			}
			return null;
		}
		return null;
	}

	@Override
	public SysLogUserOper findById(String fdId){
		if(StringUtils.isBlank(fdId)){
			return null;
		}
		else{
			if (StringUtil.isNotNull(ResourceUtil.getKmssConfigString("log.elastic.urls"))) {
				// The record's month index comes from the creation time embedded in its id, so a
				// single index is read without any wildcard.
				Date date = IDGenerator.getIDCreateTime(fdId);
				String index = ElasticUtil.getIndexByRule(LogConstant.LogType.USER_OPER, date);
				return sysLogUserOperDao.findById(index,fdId);
			}
			return null;
		}
	}

	@Override
	public List<SysLogUserOper> findByIds(List<String> fdIds){
		if(fdIds==null||fdIds.size()==0){
			return null;
		}
		else{
			if (StringUtil.isNotNull(ResourceUtil.getKmssConfigString("log.elastic.urls"))) {
				// Only the first id's creation time picks the index, so every id is looked up in
				// that month's indexes. Only the fields in INCLUDES_FIELD_NAMES are fetched.
				Date time = IDGenerator.getIDCreateTime(fdIds.get(0));
				String index= getSearchIndex(time);
				return sysLogUserOperDao.findByIdsIncFields(index,fdIds,INCLUDES_FIELD_NAMES);
			}
			return null;
		}
	}
	@Override
	public F.T3<Boolean,List<String>,List<String>> updateLogAudit(List<String> fdIds,String fdAuditId,String fdDesc){
		if(fdIds!=null&&fdIds.size()>0){
			// Each update carries only the id, the audited status, the auditor and the
			// description, so the batch changes just these fields. The returned triple is read by
			// saveAuditLog as a success flag, the failed ids and their failure descriptions.
			List<SysLogUserOper> updateList = new ArrayList<SysLogUserOper>();
			for(String fdId:fdIds){
				SysLogUserOper sysLog = new SysLogUserOper();
				sysLog.setFdId(fdId);
				sysLog.setFdStatus(LogConstant.LogStatus.AUDITED.getVal());
				sysLog.setFdAuditId(fdAuditId);
				sysLog.setFdAuditDesc(fdDesc);
				updateList.add(sysLog);
			}
			return sysLogUserOperDao.updateBatchRefresh(updateList);
		}
		// Empty or null input reports failure with no id lists.
		return F.T3(false,null,null);
	}

	@Override
	public boolean updateLogAudit(String fdId){
		if(StringUtils.isNotBlank(fdId)){
			// Only the audited status is set here; no auditor or description is written. A blank
			// id returns false without touching the index.
			SysLogUserOper sysLog = new SysLogUserOper();
			sysLog.setFdId(fdId);
			sysLog.setFdStatus(LogConstant.LogStatus.AUDITED.getVal());
			Date date = IDGenerator.getIDCreateTime(fdId);
			String index = ElasticUtil.getIndexByRule(LogConstant.LogType.USER_OPER, date);
			return sysLogUserOperDao.updateRefresh(index,sysLog);
		}
		return false;
	}

	/**
	 * 用户操作日志的同步接口
	 *
	 * @param list
	 * @return
	 */
	@Override
	public Boolean addBatch(List<SysLogUserOperForm> list) {
		Boolean result = false;
		if (list == null || list.size() == 0) {
			return result;
		}
		List<SysLogUserOper> docList = new ArrayList<>();
		String index = null;
		for (SysLogBaseForm sysLog : list) {
			// The index is taken from the first form's id only, and every document in the batch is
			// added to that index.
			if (index == null) {
				Date date = IDGenerator.getIDCreateTime(sysLog.getFdId());
				index = ElasticUtil.getIndexByRule(LogConstant.LogType.USER_OPER, date);
			}
			docList.add(UserOperDataConverter.fromToModel(sysLog));
		}
		return sysLogUserOperDao.addBatch(index, docList);
	}
	/**
	 * 审核方法<br/>
	 * 日志宽表存储审核结果：<br/>
	 * 1、查询传入的日志$ids的状态,如果不是待审核状态抛出异常
	 * 2、更新index结果，返回一个审核失败的信息
	 * 3、返回的审核失败的信息记录到操作日志
	 * @param ids
	 * @param fdDesc
	 * @throws KmssException
	 */
	@Override
	public void audit(String[] ids,String fdDesc) throws KmssException {
		if(ids==null || ids.length < 1){
			throw new KmssException(new KmssMessage("sys-log:page.audit.idsIsNull"));
		}
		if(StringUtil.isNull(fdDesc)){
			throw new KmssException(new KmssMessage("errors.required",ResourceUtil.getString("sys-log:page.audit.fdDesc")));
		}else if(fdDesc.replaceAll("[\u4e00-\u9fa5]{1,1}", "***").length() > 1500){
			throw new KmssException(new KmssMessage("errors.maxLength",ResourceUtil.getString("sys-log:page.audit.fdDesc"),1500));
		}
		List<String> auditIds = new ArrayList<String>();
		SysLogUserOper oper;
		// Ids that are not found are simply absent from the result and are skipped. Any found
		// record that is already audited, or in any other status that is not waiting, aborts the
		// whole audit before anything is updated.
		List<SysLogUserOper> list = findByIds(Arrays.asList(ids));
		if(list == null){
			list = new ArrayList<SysLogUserOper>();
		}
		for(Iterator<SysLogUserOper> iter = list.iterator();iter.hasNext();){
			oper = iter.next();
			if(LogConstant.LogStatus.WAIT_AUDITED.getVal().equals(oper.getFdStatus())){
				auditIds.add(oper.getFdId());
			}else if(LogConstant.LogStatus.AUDITED.getVal().equals(oper.getFdStatus())){
				throw new KmssException(new KmssMessage("sys-log:page.audit.auditedError"));
			}else{
				throw new KmssException(new KmssMessage("sys-log:page.audit.auditStatusError"));
			}
		}
		// Reached when none of the ids was found.
		if(ArrayUtil.isEmpty(auditIds)){
			throw new KmssException(new KmssMessage("sys-log:page.audit.noAuditIdError"));
		}
		
		SysLogUserOperForm operForm = UserOperHelper.getOper();
		// The current operator's id becomes the auditor id stored on each record.
		String fdAuditId=operForm.getFdId();
		F.T3<Boolean,List<String>,List<String>> updateLogAudit = updateLogAudit(auditIds, fdAuditId,fdDesc);
		// The results are recorded before the failure check, so failed audits still appear in the
		// operation log.
		saveAuditLog(fdDesc, auditIds, updateLogAudit);
		//如果返回的结果 _1 是 false 则返回失败
		if(!updateLogAudit._1){
			throw new KmssException(new KmssMessage("sys-log:page.audit.updateError"));
		}
	}

	private void saveAuditLog(String fdDesc, List<String> auditIds, F.T3<Boolean, List<String>, List<String>> updateLogAudit) {
		List<String> failIds=null;
		List<String> failDesc=null;
		// The failure lists are read only when the batch update reported failure. On success every
		// id is described as successful.
		if(!updateLogAudit._1){
			failIds = updateLogAudit._2;
			failDesc = updateLogAudit._3;
		}
		IUserUpdateOper updateOper=null;
		IUserUpdateDetailOper createDetail=null;
		//允许记录审核操作时，为每条日志记录审核结果，父id存储为null
		if(UserOperHelper.allowLogOper("audit", "*")){
			String auditId=null;
			String auditDisplayName=fdDesc;
			updateOper = UserOperContentHelper.putUpdate(auditId, auditDisplayName,null);
			createDetail = updateOper.createOper4Detail("auditRecords");
		}
		for (int i = 0; i < auditIds.size(); i++) {
			if(createDetail!=null){
				String id = auditIds.get(i);
				String desc=null;
				if(!updateLogAudit._1){
					if(failIds!=null){
						if(failIds.contains(id)){
							int index = failIds.indexOf(id);
							// A failed id's description is appended only when the two lists line
							// up by position. Example: failIds [b], failDesc [timeout] and
							// auditIds [a, b] give a the success text and b the unknown-error text
							// followed by :timeout.
							if(failDesc!=null&&failDesc.size()==failIds.size()){
								desc=ResourceUtil.getString("sys-log:errors.unknown")+":"+failDesc.get(index);
							}else{
								desc=ResourceUtil.getString("sys-log:errors.unknown");
							}
						}else{
							desc=ResourceUtil.getString("sys-log:page.audit.success");
						}
						createDetail.putUpdate(id,desc);
					}else{
						// When failure is reported with no failed-id list, every id is described
						// as an unknown error.
						desc=ResourceUtil.getString("sys-log:errors.unknown");
						createDetail.putUpdate(id,desc);
					}
				}else{
					desc=ResourceUtil.getString("sys-log:page.audit.success");
					createDetail.putUpdate(id,desc);
				}
			}
		}
		if(createDetail!=null){
			SysLogUserOperForm oper = UserOperHelper.getOper();
			List<Map<String,Object>> fdOperUpdate = oper.getFdOperUpdate();
			// The collected update entries are moved into the audit field of the current operation
			// log and the update field is cleared, so the results are stored as audit records
			// rather than updates.
			oper.setFdOperAudit(fdOperUpdate);
			oper.setFdOperUpdate(null);
		}
		
	}

	/**
	 * These large or audit-only fields are left out of search result sources.
	 */
	public static final String[] EXCLUSIVE_FIELD_NAMES=new String[]{
			"fdContent","fdRequest","fdAuditId","fdAuditDesc"
	};
	/**
	 * The fields fetched by findByIds, which are enough for audit to check each record's status.
	 */
	public static final String[] INCLUDES_FIELD_NAMES=new String[]{
			"fdId","fdStatus","fdModelName","fdUserGrade"
	};
	/**
	 * Resolved lazily in addOpLog.
	 */
	private ILogWriter logWriter;
	private ISysLogUserOperDao sysLogUserOperDao;

}
