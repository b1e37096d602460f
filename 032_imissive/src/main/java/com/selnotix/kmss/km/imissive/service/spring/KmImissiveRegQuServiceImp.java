/*
 * Sends queued registration records to external exchange data centers and keeps a per-center
 * outcome log on each record. updateSendToDec picks records whose status is "-1" and whose range
 * is not "0", and gives each one its own new transaction; updateSendToDecBatch does the same for
 * given ids but inside the caller's transaction. Both go through updateSendToDecByQu, which
 * retries updateSendToDecOuter up to three times. updateSendToDecOuter groups the record's
 * fdDetail JSON by center code, posts JSON or XML to each matching center, and sets the record's
 * status to "1" on full success or to "0" with an error counter otherwise. addRegDetailListAndSend
 * instead creates detail rows per unit and hands them to the send or receive service, and
 * updateSendOuter posts raw content to the exchange platform's send endpoint.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegQuLogDetail;
import com.selnotix.kmss.km.imissive.service.IKmImissiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.unit.util.HttpUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class KmImissiveRegQuServiceImp extends BaseServiceImp
		implements IKmImissiveRegQuService {

	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveRegQuServiceImp.class);

	private IKmImissiveRegService kmImissiveRegService;

	public void setKmImissiveRegService(
			IKmImissiveRegService kmImissiveRegService) {
		this.kmImissiveRegService = kmImissiveRegService;
	}

	private IKmImissiveSendMainService kmImissiveSendMainService;

	public void setKmImissiveSendMainService(
			IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	private IKmImissiveRestService kmImissiveRestService;
	public void setKmImissiveRestService(
			IKmImissiveRestService kmImissiveRestService) {
		this.kmImissiveRestService = kmImissiveRestService;
	}

	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	public void setKmImissiveRegDetailListService(
			IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	private ISysUnitDataCenterService sysUnitDataCenterService;
	/**
	 * Looks up the bean by name on the first call and caches it in the field, so the field stays
	 * null until this getter has run; code here always reaches it through the getter.
	 */
	public ISysUnitDataCenterService getSysUnitDataCenterService() {
        if (sysUnitDataCenterService == null) {
            sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
                    .getBean("sysUnitDataCenterService");
        }
        return sysUnitDataCenterService;
    }


	@Override
	public void updateSendToDec() throws Exception {
		// When exchange is disabled the whole job does nothing.
		if (SysUnitUtil.getExchangeEnable()) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"kmImissiveRegQu.fdStatus=:fdStatus and kmImissiveRegQu.fdRange!=:fdRange");
			hqlInfo.setParameter("fdStatus", "-1");
			hqlInfo.setParameter("fdRange", "0");
			List<KmImissiveRegQu> l = null;
			// The query runs in its own transaction. If it fails, l stays null, and the isNotEmpty
			// check below treats null as empty, so no record is processed.
			TransactionStatus findStatus = TransactionUtils
					.beginNewTransaction();
			try {
				l = this.findList(hqlInfo);
				TransactionUtils.getTransactionManager()
						.commit(findStatus);
			} catch (Exception e) {
				e.printStackTrace();
				TransactionUtils.getTransactionManager()
						.rollback(findStatus);
			}
			if (CollectionUtils.isNotEmpty(l)) {
				for (KmImissiveRegQu kmImissiveRegQu : l) {
					// Each record gets a separate transaction, so a failure rolls back only that
					// record and the loop moves on to the next one.
					TransactionStatus status = TransactionUtils
							.beginNewTransaction();
					try {
						updateSendToDecByQu(kmImissiveRegQu);
						TransactionUtils.getTransactionManager()
								.commit(status);
					} catch (Exception e) {
						TransactionUtils.getTransactionManager()
								.rollback(status);
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void updateSendToDecBatch(String[] fdIds) throws Exception {
		// There is no per-record transaction here. An exception for one id propagates and stops
		// the remaining ids, while ids that resolve to no record are skipped.
		if (SysUnitUtil.getExchangeEnable()) {
			for (int i = 0; i < fdIds.length; i++) {
				KmImissiveRegQu kmImissiveRegQu = (KmImissiveRegQu) this
						.findByPrimaryKey(fdIds[i]);
				if (kmImissiveRegQu != null) {
					updateSendToDecByQu(kmImissiveRegQu);
				}
			}
		}

	}

	@Override
	public void addRegDetailListAndSend(JSONArray unitArr,
			String reqQuId) throws Exception {

		// A missing id does nothing. Otherwise the record's own fdDetail decides which units
		// receive data.
		KmImissiveRegQu kmImissiveRegQu = (KmImissiveRegQu) this
				.findByPrimaryKey(reqQuId);
		if (kmImissiveRegQu != null) {
			// 先发送数据到对方单位
			updateSendToDecInner(kmImissiveRegQu);
		}
	}

	private void updateSendToDecInner(KmImissiveRegQu kmImissiveRegQu)
			throws Exception {
		// Each element needs fdUnitId, fdType, fdNotifyType and fdDeliverType. An empty array
		// returns without touching the status.
		JSONArray unitArr = JSONArray.fromObject(kmImissiveRegQu.getFdDetail());
		if (unitArr.isEmpty()) {
			return;
		}

		IKmImissiveMainService kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil
				.getBean("kmImissiveMainService");
		IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
				.getBean("kmImissiveUnitService");
		// 保存 单位分发信息
		String fdRegId = kmImissiveRegQu.getFdRegId();
		// 构造数据
		KmImissiveReg kmImissiveReg = (KmImissiveReg) kmImissiveRegService
				.findByPrimaryKey(fdRegId);
		String regType = kmImissiveReg.getFdRegType();

		for (int i = 0; i < unitArr.size(); i++) {
			JSONObject jsonInner = unitArr.getJSONObject(i);
			String fdUnitId = jsonInner.getString("fdUnitId");
			String fdType = jsonInner.getString("fdType");
			KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService
					.findByPrimaryKey(fdUnitId);
			// For every unit a detail row is created and saved before sending, so the send call
			// receives a persisted detail object.
			KmImissiveRegDetailList detailObj = kmImissiveMainService
					.creatRegDetail(kmImissiveReg, kmImissiveUnit, fdType);
			String detailId = this.kmImissiveRegDetailListService
					.add(detailObj);
			if (logger.isDebugEnabled()) {
				logger.debug("登记单明细添加成功:{}", detailId);
			}
			// 去发送
			String fdNotifyType = jsonInner.getString("fdNotifyType");
			String fdDeliverType = jsonInner.getString("fdDeliverType");
			// A registration type of "1" goes through the send-document service, and any other
			// value goes through the receive-document service.
			if ("1".equals(regType)) {
				kmImissiveSendMainService.send(kmImissiveUnit, fdNotifyType,
						fdType, fdDeliverType, null, detailObj);
			} else {
				kmImissiveReceiveMainService.send(kmImissiveUnit,
						fdNotifyType, fdType, fdDeliverType, null,
						detailObj);
			}
		}
		// 改为成功
		kmImissiveRegQu.setFdStatus("1");
		// The status becomes "1" only after every unit has been handled; an exception from any
		// unit skips this update.
		this.update(kmImissiveRegQu);

	}

	private void updateSendToDecByQu(KmImissiveRegQu kmImissiveRegQu)
			throws Exception {
		// Retries only while the call returns false, up to three calls; an exception ends the loop
		// immediately. Example: false then true means two calls. A later attempt sees the "-1" log
		// entries written by the earlier one, so it resends only to the centers that failed.
		int callCount = 0;
		Boolean callSuccess = false;
		while (!callSuccess && callCount < 3) {
			callSuccess = updateSendToDecOuter(kmImissiveRegQu);
			callCount++;
		}
	}

	/**
	 * Returns false only when some targeted centers did not report success. It returns true when
	 * there are no centers, when the registration is missing, or when nothing needs sending.
	 */
	private Boolean updateSendToDecOuter(KmImissiveRegQu kmImissiveRegQu)
			throws Exception {
		Boolean callSuccess = true;
		List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();
		int successCount = 0;
		int needSendCount = 0;
		if (centers != null && centers.size() > 0) {
			List<KmImissiveRegQuLogDetail> logDetails = kmImissiveRegQu.getLogDetails();
			if (logDetails == null) {
				logDetails = new ArrayList<KmImissiveRegQuLogDetail>();
			}
			// Codes of centers that failed before. When this list is non-empty, only those centers
			// are retried.
			List<String> errorCodes = new ArrayList<String>();
			for (KmImissiveRegQuLogDetail logDetail : logDetails) {
			  if ("-1".equals(logDetail.getFdStatus())) {
					errorCodes.add(logDetail.getFdCenterCode());
			  }
			}
			String fdRegId = kmImissiveRegQu.getFdRegId();
			JSONArray unitArr = JSONArray
					.fromObject(kmImissiveRegQu.getFdDetail());
			// Groups detail entries by fdCenterCode and ignores entries without that key. Example:
			// entries with codes A, A, B give A→[e1,e2] and B→[e3].
			Map<String, JSONArray> map = new HashMap();
			if (!unitArr.isEmpty()) {
				for (int i = 0; i < unitArr.size(); i++) {
					JSONObject object = unitArr.getJSONObject(i);
					if (object.containsKey("fdCenterCode")) {
						String fdCenterCode = object.getString("fdCenterCode");
						if (map.containsKey(fdCenterCode)) {
							JSONArray array = map.get(fdCenterCode);
							array.add(object);
							map.put(fdCenterCode, array);
						} else {
							JSONArray array = new JSONArray();
							array.add(object);
							map.put(fdCenterCode, array);
						}
					}
				}
			}
			// With the map from the example and no earlier failures, needSendCount is 2; if only A
			// failed earlier, it is 1 and only A is resent.
			if (!errorCodes.isEmpty()) {
				needSendCount = errorCodes.size();
			} else {
				needSendCount = map.keySet().size();
			}
			// 构造数据
			KmImissiveReg kmImissiveReg = (KmImissiveReg) kmImissiveRegService
					.findByPrimaryKey(fdRegId);
			if (kmImissiveReg != null && needSendCount > 0) {
				for (SysUnitDataCenter sysUnitDataCenter : centers) {
					// A center's app key is matched against the fdCenterCode values taken from the
					// details.
					String fdAppKey = sysUnitDataCenter.getFdAppkey();
					if (errorCodes.size() > 0
							&& (!errorCodes.contains(fdAppKey))) {
						continue;
					}
					if (map.containsKey(fdAppKey)) {
						JSONArray receives = map.get(fdAppKey);
						String fdType = sysUnitDataCenter.getFdType();
						// Only centers of type "0" are posted to. A matching center of another
						// type gets no log entry and does not add to successCount.
						if ("0".equals(fdType)) {
							String fdDataType = sysUnitDataCenter
									.getFdDataType();
							String fdFileType = sysUnitDataCenter
									.getFdFileType();
							try {
								JSONObject resultJson = new JSONObject();

								// The JSON body is built by the send service when the record type
								// is empty or "1", and by the receive service when it is "2". Any
								// other type posts an empty object.
								if ("json".equals(fdDataType)) {
									JSONObject jsonObj = new JSONObject();
									//默认也为发文
	                	        	if (StringUtil.isNull(kmImissiveRegQu.getFdType()) || "1".equals(kmImissiveRegQu.getFdType())) {
	                	        		jsonObj = kmImissiveSendMainService
												.buildSendDecData(kmImissiveReg,
														receives, fdFileType);
	                	        	}
	                	        	//收文
	                	        	if ("2".equals(kmImissiveRegQu.getFdType())) {
	                	        		jsonObj = kmImissiveReceiveMainService
												.buildReceiveDecData(kmImissiveReg,
														receives, fdFileType);
	                	        	}
									String result = kmImissiveRestService
											.sendPost(jsonObj.toString(),
													sysUnitDataCenter);
		              				// An empty response leaves resultJson empty, which below
		              				// counts neither as success nor as failure for this center.
		              				if (StringUtil.isNotNull(result)) {
			                            resultJson = JSONObject.fromObject(result);
		              				}
								} else if ("xml".equals(fdDataType)) {
									String xmlStr = "";
									if (StringUtil.isNull(kmImissiveRegQu.getFdType()) || "1".equals(kmImissiveRegQu.getFdType())) {
										xmlStr = kmImissiveSendMainService
												.buildSendXmlDecData(kmImissiveReg,
														receives);
	                	        	}
	                	        	//收文
	                	        	if ("2".equals(kmImissiveRegQu.getFdType())) {
	                	        		xmlStr = kmImissiveReceiveMainService
												.buildReceiveXmlDecData(kmImissiveReg,
														receives);
	                	        	}
									// Delivery type "1", "2" or "3" selects the request type; any
									// other value sends an empty request type.
									String fdDeliverType = kmImissiveReg.getFdDeliverType();
									String fdReqType = "";
									if ("1".equals(fdDeliverType)) {
										fdReqType = "Distribute";
									}
									if ("2".equals(fdDeliverType)) {
										fdReqType = "Report";
									}
									if ("3".equals(fdDeliverType)) {
										fdReqType = "CounterSign";
									}
									String result = kmImissiveRestService
											.sendPostXml(xmlStr, fdReqType, "km-imissive",
													sysUnitDataCenter);
		              				if (StringUtil.isNotNull(result)) {
		              					Unmarshaller resultUnmarshaller = JAXBUtil
												.getUnMarshaller(DataResult.class);
		              	                // The XML reply is unmarshalled into DataResult and
		              	                // converted to JSON, so both formats share the status
		              	                // check below.
		              	                DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
		              	                resultJson = JAXBUtil.parserResult(dataResult);
							        }
								}
								if (!resultJson.isEmpty()) {
	                                // A status of "0" means success. Any other status throws with
	                                // the reply's msg, so the catch block logs this center as
	                                // failed.
	                                if ("0".equals(resultJson.get("status"))) {
	                                	successCount++;
	                                	KmImissiveRegQuLogDetail logDetail = null;
	                                	// On a retry the existing log entry is updated. It is
	                                	// always found, because errorCodes came from logDetails
	                                	// and only centers in errorCodes reach this point. On a
	                                	// first attempt a new entry is appended.
	                                	if (errorCodes.size() > 0) {
	                                		logDetail = getLogDetail(logDetails, fdAppKey);
	                                		logDetail.setFdCenterCode(fdAppKey);
		                                	logDetail.setFdStatus("0");
	                                	} else {
	                                		logDetail = new KmImissiveRegQuLogDetail();
	                                		logDetail.setFdCenterCode(fdAppKey);
		                                	logDetail.setFdStatus("0");
                                			logDetails.add(logDetail);
	                                	}
	    							}else {
	    								throw new Exception((String)resultJson
			                                    .get("msg"));
	    							}
                                }
							} catch (Exception e) {
                                // Failures are handled per center: the center is logged as "-1"
                                // and the loop continues with the next center.
                                e.printStackTrace();
                                KmImissiveRegQuLogDetail logDetail = null;
                            	if (errorCodes.size() > 0) {
                            		logDetail = getLogDetail(logDetails, fdAppKey);
                            		logDetail.setFdCenterCode(fdAppKey);
                                	logDetail.setFdStatus("-1");
                            	} else {
                            		logDetail = new KmImissiveRegQuLogDetail();
                            		logDetail.setFdCenterCode(fdAppKey);
                                	logDetail.setFdStatus("-1");
                        			logDetails.add(logDetail);
                            	}
							}
						}
					}
				}

				// Writes the list back, which matters when the record had no list and a new one
				// was created above.
				kmImissiveRegQu.setLogDetails(logDetails);
				// 判断成功
				if (successCount == needSendCount) {
					// Every targeted center succeeded: the record is marked "1", and each detail's
					// fdBizId row is found and set to "0" where it exists.
					kmImissiveRegQu.setFdStatus("1");
					this.update(kmImissiveRegQu);
					for (int i = 0; i < unitArr.size(); i++) {
						JSONObject detailObj = unitArr.getJSONObject(i);
						String fdBizId = detailObj.getString("fdBizId");
						KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService
								.findByPrimaryKey(fdBizId);
						if (kmImissiveRegDetailList != null) {
							kmImissiveRegDetailList.setFdStatus("0");
							this.kmImissiveRegDetailListService
									.update(kmImissiveRegDetailList);
						}
					}
				} else {
					// A false result makes updateSendToDecByQu try again. The error counter starts
					// at 0 on the first failure and then grows by one per failed attempt:
					// null→0→1→2.
					callSuccess = false;
					kmImissiveRegQu.setFdStatus("0");
					Integer count = kmImissiveRegQu.getFdErrorTimes();
					if (count == null) {
						kmImissiveRegQu.setFdErrorTimes(0);
					} else {
						kmImissiveRegQu.setFdErrorTimes(count + 1);
					}
					this.update(kmImissiveRegQu);
				}
			}
		}
		return callSuccess;
	}
	
	/**
	 * Linear search by center code that returns the first match, or null when none matches.
	 */
	private KmImissiveRegQuLogDetail getLogDetail(List<KmImissiveRegQuLogDetail> logDetails, String fdAppKey) {
		for (KmImissiveRegQuLogDetail logDetail : logDetails) {
			if (fdAppKey.equals(logDetail.getFdCenterCode())) {
				return logDetail;
			}
		}
		return null;
	}

	@Override
	public void sendToDecByReg(KmImissiveReg kmImissiveReg, JSONArray unitArr)
			throws Exception {

	}




	/**
	 * 将内容推送到交换平台的发送接口
	 */
	public String updateSendOuter(String content) throws Exception {
		// The endpoint path is appended to the configured exchange base URL.
		String url = SysUnitUtil.getDecUrl() + "/api/sys-dec/sysDecRestService/send";
		String result = "";
		CloseableHttpResponse response = null;
		CloseableHttpClient client = HttpUtil.createHttpClient(url);
		try {
			logger.warn("请求调用开始：" + url);
			// Failures while posting or reading are logged here and not rethrown, so the method
			// returns an empty result instead of failing. The response is closed before the
			// client.
			try {
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Content-Type", "application/json");
				// The Authorization header carries the configured Base64 credentials from
				// SysUnitUtil.
				headerMap.put("Authorization", SysUnitUtil.getDecBase64());
				response = HttpUtil.doSynchPost(client, url, content, headerMap);
				HttpEntity httpEntity = response.getEntity();
				result = EntityUtils.toString(httpEntity);
			} catch (Exception e) {
				logger.error("", e);
				logger.error("接口调用出错：" + url + "\n result:" + result);
			} finally {
				if (response != null) {
					response.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("", e);
			logger.error("接口调用出错：" + url + "\n result:" + result);
		} finally {
			client.close();
		}
		return result;
	}

}
