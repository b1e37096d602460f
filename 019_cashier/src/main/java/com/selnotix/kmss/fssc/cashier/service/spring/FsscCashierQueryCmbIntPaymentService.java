package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbIntService;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no working state between runs apart from its services; every map and list a scan
 * builds is local to that call.
 */
public class FsscCashierQueryCmbIntPaymentService {

	private static Logger logger = LoggerFactory.getLogger(FsscCashierQueryCmbIntPaymentService.class);

	/**
	 * Filled on first use by getFsscCmbIntCommonService from the bean named
	 * fsscCommonCmbIntService; every bank call in this class goes through that getter.
	 */
	private IFsscCommonCmbIntService fsscCmbIntCommonService;

	/**
	 * Has no lazy lookup, so setFsscCashierPaymentDetailService must be called before any query
	 * method runs. Besides loading and saving details, it supplies the Hibernate session used for
	 * the native updates and loads bills and processes by id.
	 */
	private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;

	/**
	 * Used only by updateAutoPassNode to expand the current workflow handlers into persons.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	/**
	 * Lets updateAutoPassNode run the workflow pass under the identity of another user.
	 */
	protected IBackgroundAuthService backgroundAuthService;

	protected ILbpmProcessService lbpmProcessService;
	
	/**
	 * Filled lazily by getSysNotifyMainCoreService. paymentPassNode also reads the field directly,
	 * which works only after that getter has run at least once.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;


	/**
	 * The bean is looked up only while the field is null, so a value already present is kept and
	 * later calls skip the lookup.
	 */
	public IFsscCommonCmbIntService getFsscCmbIntCommonService() {
		if (fsscCmbIntCommonService == null) {
            fsscCmbIntCommonService = (IFsscCommonCmbIntService) SpringBeanUtil
                    .getBean("fsscCommonCmbIntService");
        }
		return fsscCmbIntCommonService;
	}


	public void setFsscCashierPaymentDetailService(IFsscCashierPaymentDetailService fsscCashierPaymentDetailService) {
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
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	public void queryCmbIntPayment() throws Exception {

		// Without the module at path /fssc/cmbint/ the scan does nothing at all.
		if (!FsscCommonUtil.checkHasModule("/fssc/cmbint/")){
			return;
		}
		// Collects details that have no reference number; they are queried one by one at the end
		// of the run.
		List<FsscCashierPaymentDetail> historyList = new ArrayList<>();
		// Public and private groups are keyed by reference number, each value holding every detail
		// that shares it. Payment type "1" goes to the private map and every other type to the
		// public map.
		Map<String, List<FsscCashierPaymentDetail>> publicMap = new HashMap<>();
		Map<String, List<FsscCashierPaymentDetail>> privateMap = new HashMap<>();
		List<FsscCashierPaymentDetail> tempList = new ArrayList<>();
		List<FsscCashierPaymentDetail> list = fsscCashierPaymentDetailService.getFsscCashierPaymentDetails("5");
		// Failed details (passMap) and paid details (sussesMap) are keyed by bill id, so a bill
		// with several details gets one follow-up, and a later put for the same bill replaces the
		// earlier detail.
		Map<String, Object> passMap = new HashMap<>();
		Map<String, Object> sussesMap = new HashMap<>();
		for (FsscCashierPaymentDetail detail : list) {
			// A fresh list is made for each detail and swapped for the existing one when the
			// reference is already known, so the put below either stores a new group or stores the
			// same list again.
			tempList = new ArrayList<>();
			String fdRefNumber = detail.getFdRefNumber();
			if (StringUtil.isNotNull(fdRefNumber)) {
				if ("1".equals(detail.getFdPaymentType())) {
					if (privateMap.containsKey(fdRefNumber)) {
						tempList = privateMap.get(fdRefNumber);
					}
					tempList.add(detail);
					privateMap.put(fdRefNumber, tempList);
				} else {
					if (publicMap.containsKey(fdRefNumber)) {
						tempList = publicMap.get(fdRefNumber);
					}
					tempList.add(detail);
					publicMap.put(fdRefNumber, tempList);
				}
			} else {
				historyList.add(detail);
			}
		}

		Iterator<String> iterator = privateMap.keySet().iterator();
		String busCode = "";
		while (iterator.hasNext()) {
			String fdRefNumber = iterator.next().toString();
			// 有批次号的单据调用查询接口
			busCode = "N03020";
			// The private query sends one ntagcqriy entry with business code N03020 and the
			// reference number as yurref, wrapped in a JSON array.
			JSONObject ntagcqriy = new JSONObject();
			ntagcqriy.put("buscod", busCode);
			ntagcqriy.put("yurref", fdRefNumber);
			JSONObject queryJson = new JSONObject();
			queryJson.put("ntagcqriy", JSONArray.fromObject(ntagcqriy));
			JSONObject resultJson = getFsscCmbIntCommonService().queryPrivatesPayStatus(queryJson);
			if ("success".equals(resultJson.opt("result"))) {
				// Here one overall status and one message cover the whole reference group, and
				// every detail in the group is handled by that status.
				String status = resultJson.optString("status");
				String resultMsgs = resultJson.optString("resultMsg");
				tempList = privateMap.get(fdRefNumber);
				for (FsscCashierPaymentDetail detail : tempList) {
					if ("30".equals(status)) {
						// 付款成功
						detail.setFdPaymentDate(new Date());
						// On success the stored status is not the overall status but the reply
						// value found under this detail's serial number.
						detail.setFdStatus(resultJson.optString(detail.getFdSerialNumber()));
						detail.setFdRespMsg(resultMsgs);
						fsscCashierPaymentDetailService.update(detail);
						// 记录通过的单据
						if (fsscCashierPaymentDetailService.checkCashierPaymentPass(detail.getFdModelName(), detail.getFdModelId())) {
							sussesMap.put(detail.getFdModelId(), detail);
						}
					} else if ("50".equals(status)) {
						// 处理中，下次扫描
					} else {
						// Any status other than 30 or 50 counts as failure. The detail keeps the
						// bank's status and message, the bill's payment-status column receives the
						// same status, and the bill is queued for the failure step after all
						// queries.
						detail.setFdRespMsg(resultMsgs);
						detail.setFdStatus(status);
						fsscCashierPaymentDetailService.update(detail);
						// 付款失败，回写账务模块付款状态
						updateBillPaymentStatus(detail.getFdModelId(), detail.getFdModelName(), status);
						// 记录不通过的单据
						passMap.put(detail.getFdModelId(), detail);
					}
				}

			} else {
				// When the query itself fails, no detail in the group is changed; only the
				// reference number and the reply message are logged.
				logger.error("获取付款状态失败，批次号" + fdRefNumber + "，{}", resultJson.optString("resultMsg"));
			}
		}

		iterator = publicMap.keySet().iterator();
		while (iterator.hasNext()) {
			String fdRefNumber = iterator.next().toString();
			tempList = publicMap.get(fdRefNumber);
			if (ArrayUtil.isEmpty(tempList)) {
				continue;
			}
			// A group of one is checked with the single-payment interface, keyed by the detail's
			// serial number. A larger group uses the batch interface keyed by the reference
			// number.
			if (tempList.size() == 1) {
				// 企业网银单笔查询接口(N02030)
				busCode = "N02030";
				FsscCashierPaymentDetail detail = tempList.get(0);
				JSONObject json = new JSONObject();
				json.put("busCod", busCode);
				json.put("yurRef", detail.getFdSerialNumber());
				JSONObject bb1payqrx = new JSONObject();
				bb1payqrx.put("bb1payqrx1", JSONArray.fromObject(json));
				JSONObject resultJson = getFsscCmbIntCommonService().queryPubPayStatuts(bb1payqrx);
				if ("success".equals(resultJson.get("result"))) {
					// Appending "" turns a missing status into the text "null", which matches
					// neither 30 nor 50 and so takes the failure branch.
					String status = resultJson.opt("status") + "";
					String resultMsgs = resultJson.opt("resultMsg") + "";
					if ("30".equals(status)) {
						// 付款成功
						detail.setFdPaymentDate(new Date());
						detail.setFdStatus(status);
						detail.setFdRespMsg(resultMsgs);
						fsscCashierPaymentDetailService.update(detail);
						// 记录通过的单据
						if (fsscCashierPaymentDetailService.checkCashierPaymentPass(detail.getFdModelName(), detail.getFdModelId())) {
							sussesMap.put(detail.getFdModelId(), detail);
						}
					} else if ("50".equals(status)) {
						// 处理中，下次扫描
					} else {
						detail.setFdRespMsg(resultMsgs);
						detail.setFdStatus(status);
						fsscCashierPaymentDetailService.update(detail);
						// 付款失败，回写账务模块付款状态
						updateBillPaymentStatus(detail.getFdModelId(), detail.getFdModelName(), status);
						// 记录不通过的单据
						passMap.put(detail.getFdModelId(), detail);
					}
				} else {
					logger.error("获取付款状态失败，出纳付款单明细编号为" + detail.getDocNumber(), resultJson.optString("resultMsg"));
				}

			} else {
				// 企业网银批量查询接口
				JSONObject bb1qrybdy = new JSONObject();
				// The batch query is keyed only by the reference number as bthNbr, with no
				// business code.
				bb1qrybdy.put("bthNbr", fdRefNumber);
				JSONObject queryJson = new JSONObject();
				queryJson.put("bb1qrybdy1", JSONArray.fromObject(bb1qrybdy));
				JSONObject resultJson = getFsscCmbIntCommonService().queryPublicsPayStatus(queryJson);
				if ("success".equals(resultJson.get("result"))) {
					String status = "";
					String resultMsgs = "";
					String docNumber = "";
					JSONObject singleJson = new JSONObject();
					for (FsscCashierPaymentDetail detail : tempList) {
						docNumber = detail.getDocNumber();
						// The batch reply holds one object per detail, keyed by the detail's
						// document number. A detail with a missing or empty entry is skipped and
						// keeps its current state.
						singleJson = resultJson.optJSONObject(docNumber);
						if (singleJson == null || singleJson.isEmpty()) {
							continue;
						}
						status = singleJson.opt("status") + "";
						resultMsgs = singleJson.opt("resultMsg") + "";
						if ("30".equals(status)) {
							// 付款成功
							detail.setFdPaymentDate(new Date());
							detail.setFdStatus(status);
							detail.setFdRespMsg(resultMsgs);
							fsscCashierPaymentDetailService.update(detail);
							// 记录通过的单据
							if (fsscCashierPaymentDetailService.checkCashierPaymentPass(detail.getFdModelName(), detail.getFdModelId())) {
								sussesMap.put(detail.getFdModelId(), detail);
							}
						} else if ("50".equals(status)) {
							// 处理中，下次扫描
						} else {
							detail.setFdRespMsg(resultMsgs);
							detail.setFdStatus(status);
							fsscCashierPaymentDetailService.update(detail);
							// 付款失败，回写账务模块付款状态
							updateBillPaymentStatus(detail.getFdModelId(), detail.getFdModelName(), status);
							// 记录不通过的单据
							passMap.put(detail.getFdModelId(), detail);
						}
					}
				} else {
					logger.error("获取付款状态失败，批次号" + fdRefNumber + "，{}", resultJson.optString("resultMsg"));
				}

			}

		}

		String fdPassType = EopBasedataFsscUtil.getSwitchValue("fdPassType");
		Iterator<String> it = passMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			FsscCashierPaymentDetail value = (FsscCashierPaymentDetail) passMap.get(key);

			//默认发送付款失败通知
			paymentPassNode(value, fdPassType == null ? "1" : fdPassType);

			fsscCashierPaymentDetailService.update(value);
		}

		Iterator<String> susses = sussesMap.keySet().iterator();
		while (susses.hasNext()) {
			String key = susses.next().toString();
			FsscCashierPaymentDetail value = (FsscCashierPaymentDetail) sussesMap.get(key);

			fsscCashierPaymentDetailService.deltePaymentTodo(value);
			//默认走自动跳转
			paymentPassNode(value, "3");

			fsscCashierPaymentDetailService.update(value);
		}

		// History details are queried only after both grouped passes and their follow-ups have
		// finished.
		if (!ArrayUtil.isEmpty(historyList)) {
			queryCmbIntHistoryPayment(historyList);
		}

	}

	/**
	 * 查询没有批次号的历史付款明细的付款状态
	 */
	public void queryCmbIntHistoryPayment(List<FsscCashierPaymentDetail> list) throws Exception {
		// With no reference number there is no group to query, so each detail is looked up alone
		// by its document number. The status handling and the two follow-up loops match
		// queryCmbIntPayment.
		String busCode = "";
		Map<String, Object> passMap = new HashMap<>();
		Map<String, Object> sussesMap = new HashMap<>();
		for (FsscCashierPaymentDetail detail : list) {
			if ("1".equals(detail.getFdPaymentType())) { // 私户
				// 查询当日的付款记录
				busCode = "N03020";
				JSONObject json = new JSONObject();
				json.put("buscod", busCode);
				json.put("yurref", detail.getDocNumber());
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				json.put("bgndat", dateFormat.format(date));
				json.put("enddat", dateFormat.format(date));
				JSONObject ntagcqriy = new JSONObject();
				ntagcqriy.put("ntagcinyx1", JSONArray.fromObject(json));
				JSONObject resultJson = getFsscCmbIntCommonService().queryPriPayStatuts(ntagcqriy);
				if ("success".equals(resultJson.opt("result"))) {
					String status = resultJson.opt("status") + "";
					String resultMsgs = resultJson.opt("resultMsg") + "";
					if ("30".equals(status)) {
						// 付款成功
						detail.setFdPaymentDate(new Date());
						detail.setFdStatus(status);
						detail.setFdRespMsg(resultMsgs);
						fsscCashierPaymentDetailService.update(detail);
						// 记录通过的单据
						if (fsscCashierPaymentDetailService.checkCashierPaymentPass(detail.getFdModelName(), detail.getFdModelId())) {
							sussesMap.put(detail.getFdModelId(), detail);
						}
					} else if ("50".equals(status)) {
						// 处理中，下次扫描
					} else {
						detail.setFdRespMsg(resultMsgs);
						detail.setFdStatus(status);
						fsscCashierPaymentDetailService.update(detail);
						// 付款失败，回写账务模块付款状态
						updateBillPaymentStatus(detail.getFdModelId(), detail.getFdModelName(), status);
						// 记录不通过的单据
						passMap.put(detail.getFdModelId(), detail);
					}
				} else {
					logger.error("获取付款状态失败，出纳付款单明细编号为" + detail.getDocNumber(), resultJson.optString("resultMsg"));
				}

			} else { // 公户
				// A public history detail uses the single-payment interface N02030 with its
				// document number as yurRef, with no date range.
				busCode = "N02030";
				JSONObject json = new JSONObject();
				json.put("busCod", busCode);
				json.put("yurRef", detail.getDocNumber());
				JSONObject bb1payqrx = new JSONObject();
				bb1payqrx.put("bb1payqrx1", JSONArray.fromObject(json));
				JSONObject resultJson = getFsscCmbIntCommonService().queryPubPayStatuts(bb1payqrx);
				if ("success".equals(resultJson.get("result"))) {
					String status = resultJson.opt("status") + "";// 30：付款成功 50：付款处理中
					String resultMsgs = resultJson.opt("resultMsg") + "";
					if ("30".equals(status)) {
						// 付款成功
						detail.setFdPaymentDate(new Date());
						detail.setFdStatus(status);
						detail.setFdRespMsg(resultMsgs);
						fsscCashierPaymentDetailService.update(detail);
						// 记录通过的单据
						if (fsscCashierPaymentDetailService.checkCashierPaymentPass(detail.getFdModelName(), detail.getFdModelId())) {
							sussesMap.put(detail.getFdModelId(), detail);
						}
					} else if ("50".equals(status)) {
						// 处理中，下次扫描
					} else {
						detail.setFdRespMsg(resultMsgs);
						detail.setFdStatus(status);
						fsscCashierPaymentDetailService.update(detail);
						// 付款失败，回写账务模块付款状态
						updateBillPaymentStatus(detail.getFdModelId(), detail.getFdModelName(), status);
						// 记录不通过的单据
						passMap.put(detail.getFdModelId(), detail);
					}
				} else {
					logger.error("获取付款状态失败，出纳付款单明细编号为" + detail.getDocNumber(), resultJson.optString("resultMsg"));
				}

			}
		}

		// 付款失败后的处理方式配置
		String fdPassType = EopBasedataFsscUtil.getSwitchValue("fdPassType");
		Iterator<String> it = passMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			FsscCashierPaymentDetail value = (FsscCashierPaymentDetail) passMap.get(key);

			//默认发送付款失败通知
			paymentPassNode(value, fdPassType == null ? "1" : fdPassType);

			fsscCashierPaymentDetailService.update(value);
		}

		Iterator<String> susses = sussesMap.keySet().iterator();
		while (susses.hasNext()) {
			String key = susses.next().toString();
			FsscCashierPaymentDetail value = (FsscCashierPaymentDetail) sussesMap.get(key);

			fsscCashierPaymentDetailService.deltePaymentTodo(value);
			//默认走自动跳转
			paymentPassNode(value, "3");

			fsscCashierPaymentDetailService.update(value);
		}

	}

	/**
	 * 更新单据付款状态
	 */
	public void updateBillPaymentStatus(String fdModelId, String fdModelName, String paymentStatus) throws Exception {
		// The bill's data dictionary entry is found by its model class name. With no entry, no
		// table, or no fdPaymentStatus property, nothing is written.
		SysDictModel dict = SysDataDict.getInstance()
				.getModel(fdModelName);
		if (dict != null) {
			Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
			if (StringUtil.isNotNull(dict.getTable()) && dictMap != null
					&& dictMap.containsKey("fdPaymentStatus")) {
				SysDictCommonProperty sysDictCommonProperty = dictMap
						.get("fdPaymentStatus");
				// 更新单据列表付款状态
				StringBuffer sql = new StringBuffer();
				// Table and column names come from the dictionary and are joined into the SQL
				// text, while the status and bill id are bound as parameters. For example, status
				// "40" becomes update <table> set <column> = '40' where fd_id = <bill id>.
				sql.append(" update ").append(dict.getTable());
				sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" =:fdPaymentStatus ");
				sql.append(" where fd_id = :fdModelId");
				// The update runs as native SQL through the detail service's Hibernate session, so
				// an instance of the bill already loaded in that session keeps its old value.
				fsscCashierPaymentDetailService.getBaseDao().getHibernateSession().createSQLQuery(sql.toString())
						.setParameter("fdPaymentStatus", paymentStatus)
						.setParameter("fdModelId", fdModelId)
						.executeUpdate();
			}
		}
	}

	public void paymentPassNode(FsscCashierPaymentDetail fsscCashierPaymentDetail, String flag) throws Exception {
		if ("1".equals(flag)) {
			// 只对状态为20的单据发送付款失败通知
			ISysNotifyModel baseModel = (ISysNotifyModel) fsscCashierPaymentDetailService.findByPrimaryKey(
					fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			// The notice goes only to bills that have a writable docStatus property whose value
			// equals "20".
			if (PropertyUtils.isWriteable(baseModel, "docStatus")) {
				Object docStatus = PropertyUtils.getProperty(baseModel, "docStatus");
				if ("20".equals(docStatus)) {
					NotifyContext notifyContext = null;
					// This getter call also fills the service field, which the removal calls below
					// read directly.
					notifyContext = getSysNotifyMainCoreService().getContext("fssc-payment:tips.paymentSuccess.info");
					notifyContext.setNotifyType("todo");
					notifyContext.setKey("paymentfalie");
					// The only target is the detail's payment person.
					List<SysOrgPerson> targets = new ArrayList<>();
					SysOrgPerson person = fsscCashierPaymentDetail.getFdPaymentPerson();
					targets.add(person);

					if (!ArrayUtil.isEmpty(targets)) {
						sysNotifyMainCoreService.getTodoProvider().removePersons(baseModel, "paymentfalie", targets);
					} else {
						sysNotifyMainCoreService.getTodoProvider().remove(baseModel, "paymentfalie");
					}
					// The subject is the bill's docSubject followed by a fixed text. Appending ""
					// turns a missing subject into the text "null".
					String docNumber = PropertyUtils.getProperty(baseModel, "docSubject") + "";
					notifyContext.setNotifyTarget(targets);
					notifyContext.setSubject(docNumber + "--:您有付款失败的单据了--");
					notifyContext.setFlag(1);
					getSysNotifyMainCoreService().send(baseModel, notifyContext, new HashMap<String, Object>());
				}
			}

		} else if ("2".equals(flag)) {
			// The workflow process is loaded with the bill's own id, so this step depends on the
			// process and the bill sharing an id.
			BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService.convertModelToForm(null, model, new RequestContext());
			LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
			LbpmProcess lbpmProcess = (LbpmProcess) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), LbpmProcess.class, true);
			updateAutoPassNode(sysWfBusinessForm, lbpmProcess);
		} else if ("3".equals(flag)) {
			// 付款成功，更新单据的付款状态为30后自动跳转节点
			SysDictModel dict = SysDataDict.getInstance()
					.getModel(fsscCashierPaymentDetail.getFdModelName());
			if (dict != null) {
				Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
				if (StringUtil.isNotNull(dict.getTable()) && dictMap != null
						&& dictMap.containsKey("fdPaymentStatus")) {
					SysDictCommonProperty sysDictCommonProperty = dictMap
							.get("fdPaymentStatus");
					// 更新单据列表付款状态
					StringBuffer sql = new StringBuffer();
					sql.append(" update ").append(dict.getTable());
					// The status column is set to the literal 30 instead of a bound value, and
					// this happens before the bill is reloaded for the workflow step.
					sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" = \'30\'");
					sql.append(" where fd_id = :fdModelId ");
					fsscCashierPaymentDetailService.getBaseDao().getHibernateSession().createSQLQuery(sql.toString())
							.setParameter("fdModelId", fsscCashierPaymentDetail.getFdModelId())
							.executeUpdate();
				}
			}
			// From here flag 3 follows the same steps as flag 2: it converts the bill to its form,
			// loads the process and calls updateAutoPassNode.
			BaseModel model = (BaseModel) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), fsscCashierPaymentDetail.getFdModelName(), true);
			ISysLbpmMainForm tempForm = (ISysLbpmMainForm) fsscCashierPaymentDetailService.convertModelToForm(null, model, new RequestContext());
			LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
			LbpmProcess lbpmProcess = (LbpmProcess) fsscCashierPaymentDetailService.findByPrimaryKey(fsscCashierPaymentDetail.getFdModelId(), LbpmProcess.class, true);
			updateAutoPassNode(sysWfBusinessForm, lbpmProcess);
		}

	}

	/**
	 * 更新自动跳转节点
	 *
	 * @param sysWfBusinessForm
	 * @param lbpmProcess
	 * @throws Exception
	 */
	public synchronized void updateAutoPassNode(LbpmProcessForm sysWfBusinessForm, LbpmProcess lbpmProcess) throws Exception {

		// The method is synchronized on this service instance, so two passes never run through it
		// at once within one instance. Only the process's first node is examined, and nothing
		// happens unless that node has workitems and its fact node name is exactly 虚拟节点.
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
		// The current handlers are expanded to persons, and the first person performs the pass;
		// when the expansion yields nobody, nothing happens.
		List tempPerson = FsscCommonProcessUtil.getProcessCurrentHandlers(lbpmProcess.getFdId());
		List persons = sysOrgCoreService.expandToPerson(tempPerson);
		if (!ArrayUtil.isEmpty(persons)) {
			SysOrgPerson person = (SysOrgPerson) persons.get(0);
			// The node's first workitem supplies the task id and the activity type for the pass
			// parameters.
			StringBuilder paramBuilder = getStringBuilder(items.get(0).getFdId(), lbpmProcess.getFdId(), items.get(0).getFdActivityType(), sysWfBusinessForm.getFdModelId());
			sysWfBusinessForm.setFdParameterJson(paramBuilder.toString());

			// switchUserById runs the Runner as that person and hands it sysWfBusinessForm as its
			// parameter, so updateByPanel submits the pass under the handler's identity.
			backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
				public Object run(Object parameter) throws Exception {
					lbpmProcessService.updateByPanel((LbpmProcessForm) parameter);
					return null;
				}
			}, sysWfBusinessForm);
		}
	}

	/**
	 * The pass request JSON is built by joining text. For example, taskId w1, process p1 and
	 * activity type a give
	 * {"taskId":"w1","processId":"p1","activityType":"a","operationType":"handler_pass","param":{...}},
	 * where the operation name and the audit note are both the pass.message resource from
	 * fssc-cashier.
	 */
	private StringBuilder getStringBuilder(String taskId, String ProcessId, String activeType, String fdId) {
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("{\"taskId\":\"");
		paramBuilder.append(taskId);
		paramBuilder.append("\",\"processId\":\"").append(ProcessId);
		paramBuilder.append("\",\"activityType\":\"").append(activeType);
		paramBuilder.append("\",\"operationType\":\"handler_pass\",");
		paramBuilder
				.append("\"param\":{\"operationName\":\"" + ResourceUtil.getString("pass.message", "fssc-cashier") + "\",");
		paramBuilder
				.append("\"auditNote\":\"" + ResourceUtil.getString("pass.message", "fssc-cashier") + "\",");
		// The last append closes both the param object and the outer object, so the braces opened
		// earlier must stay balanced with it.
		paramBuilder.append("\"notifyType\":\"todo\",").append("\"notifyOnFinish\":true}}");

		return paramBuilder;
	}
}
