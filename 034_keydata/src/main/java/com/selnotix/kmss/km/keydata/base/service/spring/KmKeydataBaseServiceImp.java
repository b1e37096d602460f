/*
 * Service for keydata base records that stamps times, creator and a flow-number code on add, and
 * finds records by app key, by type and model id, or by type and code. It hands each synchronized
 * keydata item to the sync service of the plugin registered for its type. HQL where clauses are
 * built by concatenation, and quoteLiteral doubles the single quotes in every value put into them.
 * Availability changes go through the DAO's bulk updates: deleteKeydatas splits model ids into
 * batches, and updateAvailable also writes an operation log entry when logging is allowed.
 */
package com.selnotix.kmss.km.keydata.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataBaseDao;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.base.service.IKmKeydataBaseService;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginInnerData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;
import com.selnotix.kmss.km.keydata.synchro.KeydataUnavailableException;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonKeydata;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncHandleService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmKeydataBaseServiceImp extends BaseServiceImp implements IKmKeydataBaseService{
	/**
	 * Upper bound on how many ids go into one IN list per bulk update in deleteKeydatas.
	 */
	private static final int batchUpdateSize = 50;// 批量更新时一次更新50条数据
	
	/**
	 * Set by setter injection or, if still null, fetched from the Spring context on first use;
	 * this class reads it only through getSysNumberFlowService.
	 */
	protected ISysNumberFlowService sysNumberFlowService;
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmKeydataBase kmKeydataBase = (KmKeydataBase) modelObj;
		kmKeydataBase.setDocAlterTime(new Date());
		super.update(kmKeydataBase);
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmKeydataBase kmKeydataBase = (KmKeydataBase) modelObj;
		
		// A caller-supplied id is kept; only a null id gets a generated one.
		if (modelObj.getFdId() == null) {
			modelObj.setFdId(IDGenerator.generateID());
		}
		// Create and alter times share one timestamp, so a new record starts with both equal.
		Date current = new Date();
		kmKeydataBase.setDocCreateTime(current);
		kmKeydataBase.setDocAlterTime(current);
		if (kmKeydataBase.getDocCreator() == null) {
			kmKeydataBase.setDocCreator(UserUtil.getUser());
		}
		
		// A code already set is kept; the flow-number service supplies one only when
		// StringUtil.isNull reports no code.
		if(StringUtil.isNull(kmKeydataBase.getFdCode())){
			String newNo = this.getSysNumberFlowService().generateFlowNumber(modelObj);
			kmKeydataBase.setFdCode(newNo);
		}
		return super.add(kmKeydataBase);
	}

	@Override
	public List<String> getAllCodes(String fdAppKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmKeydataBase.fdCode");
		// Single quotes are doubled, so O'Neil becomes O''Neil inside the HQL literal.
		String whereBlock=" kmKeydataBase.fdAppKey='"+quoteLiteral(fdAppKey)+"'";
		hqlInfo.setWhereBlock(whereBlock);
		return findList(hqlInfo);
	}

	@Override
	public List<String> getAllModelIds(String fdAppKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmKeydataBase.modelId");
		String whereBlock=" kmKeydataBase.fdAppKey='"+quoteLiteral(fdAppKey)+"'";
		hqlInfo.setWhereBlock(whereBlock);
		// Returns the model id of every record for the app key, whether or not it is available.
		return findList(hqlInfo);
	}
	
	@Override
	public void updateKeydata(CommonKeydata keydata) throws Exception {
		String fdType = keydata.getFdType();
		KeydataPluginInnerData handlerData = KeydataPluginUtil.getCMSPluginInnerData(fdType);
		IKeydataSyncHandleService service = handlerData.getSyncService();
		// Whether a record exists for the type and model id decides between update and add; the
		// plugin's sync service does the write.
		KmKeydataBase kmKeydataBase = this.findByModelId(fdType, keydata.getModelId());
		if(kmKeydataBase!=null){
			// A record marked unavailable makes the sync throw rather than update it, and the
			// caller must handle that exception.
			if(!kmKeydataBase.getFdIsAvailable()){
				//忽略同步更新的数据
				throw new KeydataUnavailableException();
			}
			service.update(keydata);
		}else{
			service.add(keydata);
		}
	}

	@Override
	public KmKeydataBase findByModelId(String fdType, String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String block=" kmKeydataBase.fdType='"+quoteLiteral(fdType)+"' and kmKeydataBase.modelId='"+quoteLiteral(modelId)+"'";
		hqlInfo.setWhereBlock(block);
		List list = findList(hqlInfo);
		// When several records share the type and model id, the first one in the list is returned;
		// unlike findByCode, no duplicate check is made.
		if(list!=null&&list.size()!=0){
			return (KmKeydataBase) list.get(0);
		}
		return null;
	}

	@Override
	public KmKeydataBase findByCode(String fdType, String fdCode) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String block=" kmKeydataBase.fdType='"+quoteLiteral(fdType)+"' and kmKeydataBase.fdCode='"+quoteLiteral(fdCode)+"'";
		hqlInfo.setWhereBlock(block);
		List list = findList(hqlInfo);
		// Zero matches give null, one gives the record, and more than one throws, so a code is
		// treated as unique within a type.
		if(list==null){
			return null;
		}
		int count=list.size();
		if(count==0){
			return null;
		}else if(count==1){
			return (KmKeydataBase) list.get(0);
		}else{
			throw new Exception("编号"+fdCode+"重复！");
		}
	}

	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}
	
	public ISysNumberFlowService getSysNumberFlowService() {
		// Resolved from the Spring bean named sysNumberFlowService when no setter injection took
		// place.
		if (sysNumberFlowService == null)
			sysNumberFlowService = (ISysNumberFlowService) SpringBeanUtil
					.getBean("sysNumberFlowService");
		return sysNumberFlowService;
	}

	@Override
	public void deleteKeydatas(String fdKey, List<String> modelIds) throws Exception {
		if(modelIds==null||modelIds.size()==0){
			return;
		}
		// For 120 ids, times = 120/50+1 = 3, which gives the slices 0-50, 50-100 and 100-120. For
		// exactly 100 ids, times is also 3 and the last slice is empty, which setUnavailable
		// answers with 0 and no query.
		int times = (modelIds.size() / batchUpdateSize) + 1;
		for (int i = 0; i < times; i++) {// 更新次数
			int from = i * batchUpdateSize;
			int to = (i + 1) * batchUpdateSize;
			if(to>modelIds.size()){
				to=modelIds.size();
			}
			((IKmKeydataBaseDao) getBaseDao()).setUnavailable(fdKey,modelIds.subList(from, to));
		}
	}

	@Override
	public String generateFlowNumber(KmKeydataBase kmKeydataBase) throws Exception {
		return this.getSysNumberFlowService().generateFlowNumber(kmKeydataBase);
	}
	@Override
	public void updateAvailable(boolean fdIsAvailable, String[] ids) {
		((IKmKeydataBaseDao) getBaseDao()).updateAvailable(fdIsAvailable, ids);
		// Joins the ids with commas, so {a,b,c} becomes "a,b,c", and records that as the changed
		// content when logging allows it.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			String fdId = ids[i];
			sb.append(fdId);
			if (i != ids.length - 1) {
				sb.append(",");
			}
		}
		if (UserOperHelper.allowLogOper("updateAvailable",
				getModelName())) {
			UserOperContentHelper.putUpdate(sb.toString(), "",
					getModelName());
		}
		// Runs after the DAO update and the content logging and sets the log event type for this
		// operation.
		logUpdateAvailable(fdIsAvailable);
	}

	private static String quoteLiteral(String value) {
		// A null value passes through, so the concatenated clause then holds the text 'null'.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	private void logUpdateAvailable(boolean fdIsAvailable) {
		if (UserOperHelper.allowLogOper("updateAvailable", getModelName())) {
			// Chooses between two messages of the km-keydata-base resource bundle according to the
			// new flag value.
			String logEventType = fdIsAvailable ? ResourceUtil.getString(
					"keydata.setValidated", "km-keydata-base") : ResourceUtil
					.getString("keydata.setInvalidated", "km-keydata-base");
			UserOperHelper.setEventType(logEventType);
		}
	}
}
