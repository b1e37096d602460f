/*
 * Fetches sign opinions for queued incoming documents from a data exchange center over HTTP.
 * updateReceiveFromDec, when exchange is enabled, takes rows with status "-1", and
 * updateReceiveFromDecBatch takes rows by id; both pass each row to updateReceiveFromDecByQu,
 * which calls updateReceiveFromDecInner up to three times. The inner method finds the center by
 * the row's center code, builds a JSON or XML URL from the center's data type, sends an authorized
 * GET and, on status "0", hands the opinion JSON to the return-opinion service and sets the row to
 * "1". A thrown error sets it to "0", stores the message and raises the error count.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataResultRet;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionInQu;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOpinionInQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.sys.unit.util.HttpUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveOpinionInQuServiceImp extends BaseServiceImp implements
        IKmImissiveOpinionInQuService {

    private static Logger logger = LoggerFactory
            .getLogger(KmImissiveOpinionInQuServiceImp.class);

    private IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService;

    public void setKmImissiveRegDetailOpinionService(
            IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService) {
        this.kmImissiveRegDetailOpinionService = kmImissiveRegDetailOpinionService;
    }

    /**
     * Set by its setter; updateReceiveFromDecInner calls it to save every received opinion.
     */
    private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;

    public void setKmImissiveReturnOpinionService(
            IKmImissiveReturnOpinionService kmImissiveReturnOpinionService) {
        this.kmImissiveReturnOpinionService = kmImissiveReturnOpinionService;
    }

    private ISysUnitDataCenterService sysUnitDataCenterService;

    /**
     * Looked up from Spring on first use and kept in the field for later calls.
     */
    public ISysUnitDataCenterService getSysUnitDataCenterService() {
        if (sysUnitDataCenterService == null) {
            sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
                    .getBean("sysUnitDataCenterService");
        }
        return sysUnitDataCenterService;
    }

    @Override
    public void updateReceiveFromDec() throws Exception {

        // When exchange is disabled nothing is fetched or changed.
        if (SysUnitUtil.getExchangeEnable()) {

            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("kmImissiveOpinionInQu.fdStatus=:fdStatus");
            // "-1" marks rows not yet processed; success sets "1" and errors set "0", so either
            // outcome takes a row out of this query.
            hqlInfo.setParameter("fdStatus", "-1");
            List<KmImissiveOpinionInQu> list = findList(hqlInfo);

            for (KmImissiveOpinionInQu kmImissiveOpinionInQu : list) {
                updateReceiveFromDecByQu(kmImissiveOpinionInQu);
            }
        }

    }

    @Override
    public void updateReceiveFromDecByQu(
            KmImissiveOpinionInQu kmImissiveOpinionInQu) throws Exception {
        // A false result triggers another attempt, up to three calls in all: if the first returns
        // false and the second true, the loop stops after two.
        int callCount = 0;
        Boolean callSuccess = false;
        while (!callSuccess && callCount < 3) {
            callSuccess = updateReceiveFromDecInner(kmImissiveOpinionInQu);
            callCount++;
        }
    }

    @Override
    public void updateReceiveFromDecBatch(String[] fdIds) throws Exception {

        if (SysUnitUtil.getExchangeEnable()) {
            for (int i = 0; i < fdIds.length; i++) {
                // Ids with no matching row are skipped.
                KmImissiveOpinionInQu kmImissiveOpinionInQu = (KmImissiveOpinionInQu) findByPrimaryKey(
                        fdIds[i]);
                if (kmImissiveOpinionInQu != null) {
                    updateReceiveFromDecByQu(kmImissiveOpinionInQu);
                }
            }
        }
    }

    /**
     * 获取意见的内部处理方法
     */
    private Boolean updateReceiveFromDecInner(
            KmImissiveOpinionInQu kmImissiveOpinionInQu) throws Exception {

        Boolean callSuccess = false;
        String centerCode = kmImissiveOpinionInQu.getFdCenterCode();
        SysUnitDataCenter center = getSysUnitDataCenterService()
                .findByCode(centerCode);
        // An unknown center code returns false without touching the row, so all three attempts
        // fail the same way and the row stays at "-1".
        if (center != null) {

            String fdDomain = center.getFdDomain();
            String fdDataType = center.getFdDataType();
            String url = null;
            // Any data type other than "json" or "xml" leaves url null.
            if ("json".equals(fdDataType)) {
                url = fdDomain
                        + "/api/sys-dec/sysDecRestService/opinion?fdBizId="
                        + kmImissiveOpinionInQu.getFdBizId() + "&fdDeliverType="
                        + kmImissiveOpinionInQu.getFdDeliverType();
            } else if ("xml".equals(fdDataType)) {
                url = fdDomain
                        + "/api/sys-dec/sysDecRestService/opinionXml?fdBizId="
                        + kmImissiveOpinionInQu.getFdBizId() + "&fdDeliverType="
                        + kmImissiveOpinionInQu.getFdDeliverType();
            }

            CloseableHttpResponse response = null;
            String result = "";

            // 创建默认的httpClient实例.
            CloseableHttpClient client = HttpUtil.createHttpClient(url);

            try {

                Map<String, String> headerMap = new HashMap<String, String>();
                if ("json".equals(fdDataType)) {
                    headerMap.put("Content-Type", "application/json");
                } else if ("xml".equals(fdDataType)) {
                    headerMap.put("Content-Type", "application/xml");
                }

                // The Authorization header carries SysUnitUtil.getDecBase64's value for this
                // center.
                headerMap.put("Authorization",
                        SysUnitUtil.getDecBase64(center));
                response = HttpUtil.doSynchGet(client, url, headerMap);

                // 获取响应实体
                HttpEntity httpEntity = response.getEntity();

                result = EntityUtils.toString(httpEntity);
                if (StringUtil.isNotNull(result)) {
                    if ("json".equals(fdDataType)) {
                        JSONObject resultJson = JSONObject.fromObject(result);
                        // Only a string "0" status counts; "0".equals on a numeric JSON value is
                        // false, so that response is treated as not successful.
                        if ("0".equals(resultJson.get("status"))) {

                            // Save errors are only printed here, so the outer catch never sees
                            // them: the row keeps its status and the call returns false, leading
                            // to a retry.
                            try {
                                kmImissiveReturnOpinionService.saveSignOpinion(
                                        result,
                                        kmImissiveOpinionInQu.getFdBizId());
                                kmImissiveOpinionInQu.setFdStatus("1");// 成功后，修改状态为正常
                                update(kmImissiveOpinionInQu);
                                callSuccess = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else if ("xml".equals(fdDataType)) {

                        Unmarshaller resultUnmarshaller = JAXBUtil
                                .getUnMarshaller(DataResultRet.class);
                        DataResultRet dataResultRet = (DataResultRet) resultUnmarshaller
                                .unmarshal(new StringReader(result));

                        if ("0".equals(dataResultRet.getStatus())) {

                            try {
                                List<DataMissiveRetEnvelope> envelopes = dataResultRet
                                        .getRetEnvelopes();
                                // Each envelope is wrapped as {"data": ...} and saved on its own,
                                // updating the row each time; an empty envelope list leaves
                                // callSuccess false.
                                for (DataMissiveRetEnvelope dataMissiveRetEnvelope : envelopes) {
                                    JSONObject object = new JSONObject();
                                    JSONObject json = JAXBUtil.parserRet(
                                            dataMissiveRetEnvelope);
                                    object.put("data", json);

                                    kmImissiveReturnOpinionService.saveSignOpinion(
                                            object.toString(),
                                            kmImissiveOpinionInQu.getFdBizId());
                                    kmImissiveOpinionInQu.setFdStatus("1");// 成功后，修改状态为正常
                                    update(kmImissiveOpinionInQu);
                                    callSuccess = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // After status "0" the "-1" query in updateReceiveFromDec no longer selects this
                // row, so only updateReceiveFromDecBatch reaches it again.
                kmImissiveOpinionInQu.setFdStatus("0");// 失败后，修改状态为失败
                kmImissiveOpinionInQu
                        .setFdErrorMsg("从平台获取意见报错，错误信息:" + e.getMessage());// 记录错误信息
                Integer count = kmImissiveOpinionInQu.getFdErrorTimes();
                // The first recorded failure stores 0 and later ones add one: null becomes 0, then
                // 0 becomes 1.
                if (count == null) {
                    kmImissiveOpinionInQu.setFdErrorTimes(0);// 失败后，修改失败的次数
                } else {
                    count = count + 1;
                    kmImissiveOpinionInQu.setFdErrorTimes(count);// 失败后，修改失败的次数
                }
                update(kmImissiveOpinionInQu);
                logger.error("", e);

                logger.error("接口调用出错：" + url + "\n result:" + result);

            } finally {
                // Response and client are closed in the finally block whether the call succeeded
                // or threw.
                if (response != null) {
                    response.close();
                }
                client.close();
            }
        }

        // False when the center is missing, the body is empty, the status is not "0", or any step
        // failed.
        return callSuccess;
    }
}
