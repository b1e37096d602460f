/*
 * Pushes queued counter-sign opinion records to external data centers and records the outcome on
 * each queue entry. Entries at status "-1" are picked up in bulk, or chosen by id, only while unit
 * exchange is enabled, and each entry gets up to three send attempts. An attempt loads the linked
 * opinion and finds the centers whose app key equals the delivering unit's center code. For each
 * such center it posts a JSON or XML payload. A reply status of "0" marks the entry "1", while an
 * error marks it "0" and stores the message and an error count.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionOutQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOpinionOutQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.util.List;

import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveOpinionOutQuServiceImp extends BaseServiceImp implements IKmImissiveOpinionOutQuService {
	private static Logger logger = LoggerFactory.getLogger(KmImissiveOpinionOutQuServiceImp.class);
	
	private IKmImissiveRestService kmImissiveRestService;
	
	public void setKmImissiveRestService(IKmImissiveRestService kmImissiveRestService) {
		this.kmImissiveRestService = kmImissiveRestService;
	}
	
	private IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService;
	
	public void setKmImissiveRegDetailOpinionService(IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService) {
		this.kmImissiveRegDetailOpinionService = kmImissiveRegDetailOpinionService;
	}
	
	private ISysUnitDataCenterService sysUnitDataCenterService;
	
	/**
	 * Resolved from the Spring context on first use and cached in the field, so later calls reuse
	 * the same instance.
	 */
	public ISysUnitDataCenterService getSysUnitDataCenterService(){
		if(sysUnitDataCenterService==null){
			sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}
	
	/**
	 * Only entries still at "-1" are selected, so an entry set to "1" or "0" by a send attempt is
	 * not picked up here again.
	 */
	public void updateSendToDec() throws Exception {
		if(SysUnitUtil.getExchangeEnable()){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmImissiveOpinionOutQu.fdStatus=:fdStatus");
			hqlInfo.setParameter("fdStatus", "-1");
			List<KmImissiveOpinionOutQu> l = findList(hqlInfo);
			for(KmImissiveOpinionOutQu kmImissiveOpinionOutQu:l){
				updateSendToDecByQu(kmImissiveOpinionOutQu);
			}
		}
	}

	public void updateSendToDecByQu(KmImissiveOpinionOutQu kmImissiveOpinionOutQu)
			throws Exception {
		Boolean callSuccess = false;
		int callCount = 0;
		// Stops at the first true result or after three calls. An exception, a blank reply or no
		// matching center each yields false and costs an attempt. A deleted opinion yields true
		// and ends the loop at once.
		while (!callSuccess && callCount < 3) {
			callSuccess = updateSendToDecInner(kmImissiveOpinionOutQu);
			callCount++;
		}
	}

	private Boolean updateSendToDecInner(KmImissiveOpinionOutQu kmImissiveOpinionOutQu)
			throws Exception {
		Boolean callSuccess = false;
		String fdOpinionId = kmImissiveOpinionOutQu.getFdOpinionId();
		KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion = (KmImissiveRegDetailOpinion) kmImissiveRegDetailOpinionService
				.findByPrimaryKey(fdOpinionId);
		if (kmImissiveRegDetailOpinion != null) {
			try {
				// Every center is scanned, but only those whose app key equals the unit's center
				// code and whose type is "0" are sent to. With no match the result stays false and
				// the entry is not touched.
				List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();
				KmImissiveUnit fdUnit = kmImissiveRegDetailOpinion.getFdUnit(); // 送达单位
				String fdCenterCode = fdUnit.getFdCenterCode();
				if(centers!=null && centers.size()>0){
					for(SysUnitDataCenter sysUnitDataCenter : centers){
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if(!fdAppKey.equals(fdCenterCode)){
							continue;
						}
						String fdType = sysUnitDataCenter.getFdType();
						if("0".equals(fdType)){
							String fdDataType = sysUnitDataCenter.getFdDataType();
							String fdFileType = sysUnitDataCenter.getFdFileType();
							if("json".equals(fdDataType)){
								JSONObject jsonObj = kmImissiveRegDetailOpinionService
							.buildSendDecData(kmImissiveRegDetailOpinion, fdFileType);
						 		// 发送会签意见数据
								String result = kmImissiveRestService.sendPost(
										jsonObj.toString(), sysUnitDataCenter);
								// A blank reply neither marks success nor throws, so the attempt
								// counts as failed and the entry is left unchanged.
								if (StringUtil.isNotNull(result)) {
									JSONObject resultJson = JSONObject
											.fromObject(result);
									// Any status other than "0" becomes an exception carrying the
									// reply's msg, which the catch below stores on the entry.
									if ("0".equals(resultJson.get("status"))) {
										callSuccess = true;
										kmImissiveOpinionOutQu
												.setFdStatus("1");
										update(kmImissiveOpinionOutQu);
									} else {
										throw new Exception(
												(String) resultJson
														.get("msg"));
									}
								}
							}else if("xml".equals(fdDataType)){
								String xmlStr = kmImissiveRegDetailOpinionService
								.buildSendXmlDecData(kmImissiveRegDetailOpinion);
						 	// 发送会签意见数据
								String result = kmImissiveRestService.sendPostXml(xmlStr,
											"CounterSignOpinion", "km-imissive", sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									// The XML reply is unmarshalled into DataResult and judged the
									// same way as the JSON reply.
									Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
									DataResult dataResult = (DataResult)resultUnmarshaller.unmarshal(new StringReader(result));
									if ("0".equals(dataResult.getStatus())) {
										callSuccess = true;
										kmImissiveOpinionOutQu
												.setFdStatus("1");
										update(kmImissiveOpinionOutQu);
									} else {
										throw new Exception(
												dataResult.getMsg());
									}
								}
							}else{
								continue;
							}
						}
					}
				}else{
					return callSuccess;
				}
			} catch (Exception e) {
				// Failures in lookup, sending or parsing all land here: the entry is saved as "0"
				// with the message, and false is returned so the caller may retry.
				e.printStackTrace();
				kmImissiveOpinionOutQu.setFdStatus("0");
				kmImissiveOpinionOutQu.setFdErrorMsg(e.getMessage());
				Integer count = kmImissiveOpinionOutQu.getFdErrorTimes();
				// The first recorded error stores 0, not 1: null becomes 0, and that 0 becomes 1
				// on the next failure.
				if (count == null) {
					kmImissiveOpinionOutQu.setFdErrorTimes(0);
				} else {
					kmImissiveOpinionOutQu.setFdErrorTimes(count + 1);
				}
				update(kmImissiveOpinionOutQu);
			}
		} else {
			// A deleted opinion cannot be sent, so the entry is marked "0" with an explanation,
			// but true is returned to stop further retries.
			callSuccess = true;
			kmImissiveOpinionOutQu.setFdStatus("0");
			kmImissiveOpinionOutQu.setFdErrorMsg("该数据对应的分发记录(fdRegId:)" + fdOpinionId + "已被删除,数据无法发送到平台");
			Integer count = kmImissiveOpinionOutQu.getFdErrorTimes();
			if (count == null) {
				kmImissiveOpinionOutQu.setFdErrorTimes(0);
			} else {
				kmImissiveOpinionOutQu.setFdErrorTimes(count + 1);
			}
			update(kmImissiveOpinionOutQu);
		}
		return callSuccess;
	}
	
	public void updateSendToDecBatch(String[] fdIds) throws Exception {
		if(SysUnitUtil.getExchangeEnable()){
			// Ids with no queue entry are skipped, and each found entry gets the three-attempt
			// send whatever its current status.
			for(int i=0 ; i<fdIds.length ; i++){
				KmImissiveOpinionOutQu kmImissiveOpinionOutQu = (KmImissiveOpinionOutQu) findByPrimaryKey(fdIds[i]);
				if(kmImissiveOpinionOutQu!=null){
					updateSendToDecByQu(kmImissiveOpinionOutQu);
				}
			}
		}
	}

}
