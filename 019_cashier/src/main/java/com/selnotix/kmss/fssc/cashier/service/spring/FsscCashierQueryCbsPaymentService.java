package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCbsService;
import com.selnotix.kmss.fssc.common.util.FsscCommonProcessUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Dependencies are injected through setters, except the CBS and notify services, which are looked
 * up lazily by bean name the first time their getters run.
 */
public class FsscCashierQueryCbsPaymentService{

	/**
	 * Filled only by getFsscCbsCommonService, and this class reads it only through that getter.
	 */
	private IFsscCommonCbsService fsscCbsCommonService;
	private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;
	private ISysOrgCoreService sysOrgCoreService;
	protected IBackgroundAuthService backgroundAuthService;
	protected ILbpmProcessService lbpmProcessService;
	/**
	 * Filled by getSysNotifyMainCoreService; paymentPassNode also reads the field directly after
	 * calling that getter.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public IFsscCommonCbsService getFsscCbsCommonService() {
		if (fsscCbsCommonService == null) {
			fsscCbsCommonService = (IFsscCommonCbsService) SpringBeanUtil.getBean("fsscCommonCbsService");
		}
		return fsscCbsCommonService;
	}

	public void setFsscCashierPaymentDetailService(
			IFsscCashierPaymentDetailService fsscCashierPaymentDetailService) {
		this.fsscCashierPaymentDetailService = fsscCashierPaymentDetailService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}
	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null)
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		return sysNotifyMainCoreService;
	}

	// 查询 CBS 付款状态并回写付款明细
	public void queryCbsPayment() throws Exception {
		// Without the CBS module there is nothing to query, so the job returns before loading any
		// details.
		if (!FsscCommonUtil.checkHasModule("/fssc/cbs/")) {
			return;
		}
		List<FsscCashierPaymentDetail> list = fsscCashierPaymentDetailService
				.getFsscCashierPaymentDetails("4");
		// Each request entry carries the detail's document number, its serial number as
		// fdBusinessNo, its payment type and its reference number.
		JSONArray arr = new JSONArray();
		for (FsscCashierPaymentDetail detail : list) {
			JSONObject obj = new JSONObject();
			obj.put("docNumber", detail.getDocNumber());
			obj.put("fdBusinessNo", detail.getFdSerialNumber());
			obj.put("fdPaymentType", detail.getFdPaymentType());
			obj.put("fdRefNumber", detail.getFdRefNumber());
			arr.add(obj);
		}
		// Results are matched back to details by docNumber only, so a result matching no detail
		// changes nothing, and one matching several details updates each of them.
		JSONArray rs = getFsscCbsCommonService().queryPaymentStatus(arr);
		List<FsscCashierPaymentDetail> updateList = new ArrayList<FsscCashierPaymentDetail>();
		// Both maps are keyed by fdModelId, so several details of one bill collapse to a single
		// entry holding the last detail put, and the bill gets one follow-up.
		Map<String, Object> passMap = new HashMap<String, Object>();
		Map<String, Object> sussesMap = new HashMap<String, Object>();
		for (int i = 0; i < rs.size(); i++) {
			JSONObject cur = rs.getJSONObject(i);
			String docNumber = cur.optString("docNumber","");
			String fdStatus = cur.optString("fdStatus","");
			String message = cur.optString("rtnMessage","");
			if("O".equals(fdStatus) || "I".equals(fdStatus)){
				// O、I 状态暂不处理
				continue;
			}
			for (FsscCashierPaymentDetail detail : list) {
				if (detail.getDocNumber().equals(docNumber)) {
					detail.setFdRespMsg(message);
					// Payment type "1" reads letter codes, where F takes the failure path and S
					// the success path; other types read the numeric codes "1", "3" and anything
					// else.
					if("1".equals(detail.getFdPaymentType())){
						if ("F".equals(fdStatus)) {
							detail.setFdStatus("11");
							passMap.put(detail.getFdModelId(), detail);
							updateBillPaymentStatus(detail.getFdModelId(),detail.getFdModelName(), "11");
						} else if ("S".equals(fdStatus)) {
							detail.setFdStatus("30");
							detail.setFdPaymentDate(new Date());
							boolean isSuccess = fsscCashierPaymentDetailService
									.checkCashierPaymentPass(detail.getFdModelName(),detail.getFdModelId());
							if (isSuccess) {
								sussesMap.put(detail.getFdModelId(), detail);
							}
						}
					}else{
						if("1".equals(fdStatus)){// 付款成功
							detail.setFdStatus("30");
							detail.setFdPaymentDate(new Date());
							boolean isSuccess = fsscCashierPaymentDetailService
									.checkCashierPaymentPass(detail.getFdModelName(),detail.getFdModelId());
							if (isSuccess) {
								sussesMap.put(detail.getFdModelId(), detail);
							}
						}else if("3".equals(fdStatus)){// 状态 3 不变更
							
						}else{
							detail.setFdStatus("11");
							passMap.put(detail.getFdModelId(), detail);
							updateBillPaymentStatus(detail.getFdModelId(),detail.getFdModelName(), "11");
						}
					}
					updateList.add(detail);
				}
			}
		}
		// 付款失败的单据按 fdPassType 处理
		String fdPassType = EopBasedataFsscUtil.getSwitchValue("fdPassType");
		// Failure follow-up: with the fdPassType switch unset the flag is "1", and update then
		// saves the fdRespMsg and fdStatus set above.
		Iterator<String> it = passMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			FsscCashierPaymentDetail value = (FsscCashierPaymentDetail) passMap.get(key);
			paymentPassNode(value,fdPassType == null ? "1" : fdPassType);
			fsscCashierPaymentDetailService.update(value);
		}
		// 付款成功的单据删除待办并流转
		Iterator<String> susses = sussesMap.keySet().iterator();
		while (susses.hasNext()) {
			String key = susses.next().toString();
			FsscCashierPaymentDetail value = (FsscCashierPaymentDetail) sussesMap.get(key);
			fsscCashierPaymentDetailService.deltePaymentTodo(value);
			paymentPassNode(value,"3");
			fsscCashierPaymentDetailService.update(value);
		}
	}
	
	
	
	/**
	 * 回写原单据支付状态
	 */
	public void updateBillPaymentStatus(String fdModelId,
			String fdModelName, String paymentStatus) throws Exception {
		// When the model has no dictionary entry, no table, or no fdPaymentStatus property,
		// nothing is written and no error is raised.
		SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
		if (dict != null) {
			Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
			if (StringUtil.isNotNull(dict.getTable()) && dictMap != null
					&& dictMap.containsKey("fdPaymentStatus")) {
				SysDictCommonProperty sysDictCommonProperty = dictMap
						.get("fdPaymentStatus");
				StringBuffer sql = new StringBuffer();
				// Table and column come from the dictionary, while status and id are bound
				// parameters; for status "11" the mapped column is set to that value in the row
				// whose fd_id equals fdModelId.
				sql.append(" update ").append(dict.getTable());
				sql.append(" set ").append(sysDictCommonProperty.getColumn())
						.append(" =:fdPaymentStatus ");
				sql.append(" where fd_id = :fdModelId");
				// The native statement runs in the payment-detail service's Hibernate session and
				// does not refresh any copy of the bill already loaded in that session.
				fsscCashierPaymentDetailService.getBaseDao().getHibernateSession()
						.createSQLQuery(sql.toString())
						.setParameter("fdPaymentStatus", paymentStatus)
						.setParameter("fdModelId", fdModelId).executeUpdate();
			}
		}
	}


	// flag 1：发送付款失败待办；2：流程节点通过；3：回写付款完成并通过流程节点
	public void paymentPassNode(
			FsscCashierPaymentDetail fsscCashierPaymentDetail, String flag) throws Exception {
		// Flag "1" acts only on bills whose docStatus property is writable and holds "20"; for any
		// other bill it does nothing.
		if ("1".equals(flag)) {
			ISysNotifyModel baseModel = (ISysNotifyModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			if (PropertyUtils.isWriteable(baseModel, "docStatus") && "20".equals(PropertyUtils.getProperty(baseModel,"docStatus"))) {
				NotifyContext notifyContext = null;
				// This getter call fills sysNotifyMainCoreService, which the lines below use
				// directly, so it must stay before them.
				notifyContext = getSysNotifyMainCoreService().getContext("fssc-payment:tips.paymentSuccess.info");
				notifyContext.setNotifyType("todo");
				notifyContext.setKey("paymentfalie");
				List<SysOrgPerson> targets = new ArrayList<>();
				SysOrgPerson person = fsscCashierPaymentDetail.getFdPaymentPerson();
				targets.add(person);
				if(!ArrayUtil.isEmpty(targets)){
					sysNotifyMainCoreService.getTodoProvider().removePersons(baseModel, "paymentfalie", targets);
				}else{
					sysNotifyMainCoreService.getTodoProvider().remove(baseModel, "paymentfalie");
				}
				// Built from docSubject; a null subject becomes the text "null" through string
				// concatenation.
				String docNumber=PropertyUtils.getProperty(baseModel, "docSubject")+"";
				notifyContext.setNotifyTarget(targets);
				notifyContext.setSubject(docNumber+"--:您有付款失败的单据了--");
				notifyContext.setFlag(1);
				getSysNotifyMainCoreService().send(baseModel, notifyContext, new HashMap<>());
			}
		} else if ("2".equals(flag)) {
			// Flag "2" only passes the workflow node and writes no bill status.
			BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService.convertModelToForm(null, model,
					new RequestContext());
			LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
			LbpmProcess lbpmProcess = (LbpmProcess) fsscCashierPaymentDetailService
					.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),
							LbpmProcess.class, true);
			updateAutoPassNode(sysWfBusinessForm, lbpmProcess);
		} else if ("3".equals(flag)) {
			// Flag "3" writes the literal "30" into the bill's fdPaymentStatus column under the
			// same dictionary checks as updateBillPaymentStatus, then runs the same node pass as
			// flag "2".
			SysDictModel dict = SysDataDict.getInstance().getModel(fsscCashierPaymentDetail.getFdModelName());
			if(dict!=null){
				Map<String, SysDictCommonProperty> dictMap=dict.getPropertyMap();
				if(StringUtil.isNotNull(dict.getTable()) && dictMap!=null && dictMap.containsKey("fdPaymentStatus")){
					SysDictCommonProperty sysDictCommonProperty=dictMap.get("fdPaymentStatus");
					StringBuffer sql = new StringBuffer();
					sql.append(" update ").append(dict.getTable());
					sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" = '30'");
					sql.append(" where fd_id = :fdModelId");
					fsscCashierPaymentDetailService.getBaseDao().getHibernateSession().createSQLQuery(sql.toString())
							.setParameter("fdModelId", fsscCashierPaymentDetail.getFdModelId()).executeUpdate();
				}
			}
			BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService.convertModelToForm(null, model,
					new RequestContext());
			LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
			LbpmProcess lbpmProcess = (LbpmProcess) fsscCashierPaymentDetailService
					.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(),
							LbpmProcess.class, true);
			updateAutoPassNode(sysWfBusinessForm, lbpmProcess);
		}
	}

	/**
	 * 自动流转通过
	 */
	public void updateAutoPassNode(LbpmProcessForm sysWfBusinessForm,
			LbpmProcess lbpmProcess) throws Exception {
		// Only the first process node is considered, and it is passed only when it has work items
		// and its fact node name equals the fixed name below; otherwise the method returns with no
		// change.
		if (ArrayUtil.isEmpty(lbpmProcess.getFdNodes())) {
			return;
		}
		LbpmNode node = lbpmProcess.getFdNodes().get(0);
		List<LbpmWorkitem> items = node.getFdWorkitems();
		if (ArrayUtil.isEmpty(items)) {
			return;
		}

		String nodeName = node.getFdFactNodeName();
		if (!"虚拟节点".equals(nodeName)) {
			return;
		}

		if (ArrayUtil.isEmpty(items)) {
			return;
		}
		// The process's current handlers are expanded to persons, and only the first person in
		// that list acts.
		List tempPerson = FsscCommonProcessUtil.getProcessCurrentHandlers(lbpmProcess.getFdId());
		List persons = sysOrgCoreService.expandToPerson(tempPerson);
		if (!ArrayUtil.isEmpty(persons)) {
			SysOrgPerson person = (SysOrgPerson) persons.get(0);
			StringBuilder paramBuilder = getStringBuilder(items.get(0).getFdId(),lbpmProcess.getFdId(), items.get(0).getFdActivityType(),sysWfBusinessForm.getFdModelId());
			// The parameter JSON must be set before the user switch, because this same form is
			// handed to the runner and submitted by updateByPanel.
			sysWfBusinessForm.setFdParameterJson(paramBuilder.toString());
			// updateByPanel runs with the chosen person as the current user, so the pass is
			// performed as that handler.
			backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
						public Object run(Object parameter) throws Exception {
							lbpmProcessService.updateByPanel((LbpmProcessForm) parameter);
							return null;
						}
					}, sysWfBusinessForm);
		}

	}

	private StringBuilder getStringBuilder(String taskId, String ProcessId,String activeType, String fdId) {
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("{\"taskId\":\"").append(taskId)
					.append("\",\"processId\":\"").append(ProcessId)
					.append("\",\"activityType\":\"").append(activeType);

		paramBuilder.append("\",\"operationType\":\"")
					.append("handler_pass").append("\",");

		paramBuilder.append("\"param\":{")
					.append("\"operationName\":\"").append(ResourceUtil.getString("pass.message", "fssc-cashier")).append("\",");
		paramBuilder.append("\"auditNote\":\"").append(ResourceUtil.getString("pass.message", "fssc-cashier")).append("\",");
		// The two closing braces end both the param object and the outer object.
		paramBuilder.append("\"notifyType\":\"todo\",").append("\"notifyOnFinish\":true").append("}}");

		return paramBuilder;
	}


}
