/*
 * Fetches detail-list data for queued records from a remote data center over HTTP and stores it
 * through the outer detail-list service, using each queue record's fdStatus to track progress.
 * Both public sync entry points return at once when the global exchange switch is off. Each then
 * passes records to a retry loop that calls the single-attempt worker up to three times. The
 * worker finds the data center by the record's center code and builds a JSON or XML receive URL
 * from the center's data type. It parses the reply, then marks the record "1" on success or "0"
 * with an error count when the call throws.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataResultOfc;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListQu;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.sys.unit.util.HttpUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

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
import org.springframework.transaction.TransactionStatus;

public class KmImissiveRegDetailListQuServiceImp extends BaseServiceImp
        implements IKmImissiveRegDetailListQuService {

    private static Logger logger = LoggerFactory
            .getLogger(KmImissiveRegDetailListQuServiceImp.class);

    private IKmImissiveRestService kmImissiveRestService;

    private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

    /**
     * Has no setter; it is filled on the first call to getSysUnitDataCenterService, so read it
     * through that getter rather than directly.
     */
    private ISysUnitDataCenterService sysUnitDataCenterService;

    public void setKmImissiveRestService(IKmImissiveRestService kmImissiveRestService) {
        this.kmImissiveRestService = kmImissiveRestService;
    }

    public void setKmImissiveRegDetailListOuterService(IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
        this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
    }

    public ISysUnitDataCenterService getSysUnitDataCenterService() {
        if (sysUnitDataCenterService == null) {
            // The bean is looked up by name only while the field is still null; later calls reuse
            // the cached reference.
            sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil.getBean("sysUnitDataCenterService");
        }
        return sysUnitDataCenterService;
    }

    @Override
    public void updateReceiveFromDec() throws Exception {
        //是否开启数据交换总开关
        if (!SysUnitUtil.getExchangeEnable()) {
            return;
        }

        //查询待接收的队列记录
        HQLInfo hqlInfo = new HQLInfo();
        // Only records with fdStatus "-1" are selected, so records the worker has set to "1" or
        // "0" are not picked up again by this method.
        hqlInfo.setWhereBlock("kmImissiveRegDetailListQu.fdStatus=:fdStatus");
        hqlInfo.setParameter("fdStatus", "-1");
        List<KmImissiveRegDetailListQu> l = findList(hqlInfo);
        for (KmImissiveRegDetailListQu kmImissiveRegDetailListQu : l) {
            // Each record gets its own new transaction, so an exception rolls back only that
            // record's writes and the loop continues with the next record.
            TransactionStatus status = TransactionUtils.beginNewTransaction();
            try {
                updateReceiveFromDec(kmImissiveRegDetailListQu);
                TransactionUtils.getTransactionManager().commit(status);
            } catch (Exception e) {
                // Exceptions reach here only when the worker lets them escape, such as from the
                // center lookup, client creation, closing or the update inside its catch; the
                // rollback also undoes status and error-count changes made during that record's
                // attempts.
                TransactionUtils.getTransactionManager().rollback(status);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateReceiveFromDecBatch(String[] fdIds) throws Exception {
        //是否开启数据交换总开关
        if (!SysUnitUtil.getExchangeEnable()) {
            return;
        }
        // Unlike the queue scan, no per-record transaction is opened and the record's current
        // status is not checked; ids that match no record are skipped.
        for (int i = 0; i < fdIds.length; i++) {
            KmImissiveRegDetailListQu kmImissiveRegDetailListQu = (KmImissiveRegDetailListQu) findByPrimaryKey(fdIds[i]);
            if (kmImissiveRegDetailListQu != null) {
                updateReceiveFromDec(kmImissiveRegDetailListQu);
            }
        }
    }

    /**
     * 执行更新，失败时最多尝试3次
     *
     * @param kmImissiveRegDetailListQu
     * @throws Exception
     */
    private void updateReceiveFromDec(KmImissiveRegDetailListQu kmImissiveRegDetailListQu) throws Exception {
        boolean callSuccess = false;
        int callCount = 0;
        // Stops at the first attempt that returns true or after three attempts, with no delay
        // between them; success on the second attempt means two calls.
        while (!callSuccess && callCount < 3) {
            callSuccess = updateReceiveFromDecInner(kmImissiveRegDetailListQu);
            callCount = callCount + 1;
        }
    }

    private Boolean updateReceiveFromDecInner(KmImissiveRegDetailListQu kmImissiveRegDetailListQu) throws Exception {
        // Stays false unless data is saved, so a missing center, an empty body, a non-"0" status,
        // an empty envelope list or a failed save all lead to another attempt.
        Boolean callSuccess = false;
        //服务器地址
        String fdCenterCode = kmImissiveRegDetailListQu.getFdCenterCode();
        SysUnitDataCenter center = getSysUnitDataCenterService().findByCode(fdCenterCode);
        // With no center for the code, nothing is sent and the record is left unchanged.
        if (center != null) {
            String fdDomain = center.getFdDomain();
            String fdDataType = center.getFdDataType();
            String url = null;
            if ("json".equals(fdDataType)) {
                url = fdDomain + "/api/sys-dec/sysDecRestService/receive?fdBizId=" + kmImissiveRegDetailListQu.getFdBizId();
            } else if ("xml".equals(fdDataType)) {
                url = fdDomain + "/api/sys-dec/sysDecRestService/receiveXml?fdBizId=" + kmImissiveRegDetailListQu.getFdBizId();
            }

            CloseableHttpResponse response = null;
            String result = "";
            //连接实例
            CloseableHttpClient client = HttpUtil.createHttpClient(url);
            try {
                Map<String, String> headerMap = new HashMap<>();
                if ("json".equals(fdDataType)) {
                    headerMap.put("Content-Type", "application/json");
                } else if ("xml".equals(fdDataType)) {
                    headerMap.put("Content-Type", "application/xml");
                }
                //加入安全验证参数
                headerMap.put("Authorization", SysUnitUtil.getDecBase64(center));
                //调用GET请求
                response = HttpUtil.doSynchGet(client, url, headerMap);
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);
                // An empty reply body saves nothing and counts as a failed attempt.
                if (StringUtil.isNotNull(result)) {
                    if ("json".equals(fdDataType)) {
                        JSONObject resultJson = JSONObject.fromObject(result);
                        // The status must equal the string "0"; any other value leaves the record
                        // untouched.
                        if ("0".equals(resultJson.get("status"))) {
                            try {
                                // The whole raw reply is saved, and the status becomes "1" only
                                // after the save returns. Errors are caught here so they do not
                                // reach the outer catch, which leaves status and error count
                                // unchanged.
                                kmImissiveRegDetailListOuterService.saveRegDetailList(result, kmImissiveRegDetailListQu.getFdBizId(), fdCenterCode);
                                callSuccess = true;
                                kmImissiveRegDetailListQu.setFdStatus("1");
                                update(kmImissiveRegDetailListQu);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ("xml".equals(fdDataType)) {
                        Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResultOfc.class);
                        DataResultOfc dataResultOfc = (DataResultOfc) resultUnmarshaller.unmarshal(new StringReader(result));
                        if ("0".equals(dataResultOfc.getStatus())) {
                            try {
                                List<DataMissiveOfcEnvelope> envelopes = dataResultOfc.getOfcEnvelopes();
                                for (DataMissiveOfcEnvelope dataMissiveOfcEnvelope : envelopes) {
                                    // Each envelope is converted to JSON and wrapped as {"data":
                                    // ...}, then saved in its own call. If a later envelope fails,
                                    // the earlier saves are not undone here, and the next attempt
                                    // starts again from the first envelope.
                                    JSONObject objcet = new JSONObject();
                                    JSONObject json = JAXBUtil.parserOfc(dataMissiveOfcEnvelope);
                                    objcet.put("data", json);
                                    kmImissiveRegDetailListOuterService.saveRegDetailList(objcet.toString(), kmImissiveRegDetailListQu.getFdBizId(), fdCenterCode);
                                }
                                // An empty envelope list counts as a failure even though the
                                // status was "0".
                                if (!envelopes.isEmpty()) {
                                    callSuccess = true;
                                    kmImissiveRegDetailListQu.setFdStatus("1");
                                    update(kmImissiveRegDetailListQu);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Reached when the request, reading the body or parsing it throws. Status "0"
                // keeps the record out of the "-1" queue scan.
                kmImissiveRegDetailListQu.setFdStatus("0");
                kmImissiveRegDetailListQu.setFdErrorMsg("从平台获取公文出差报错，错误信息:" + e.getMessage());
                Integer count = kmImissiveRegDetailListQu.getFdErrorTimes();
                // A null counter starts at 0, not 1. Three failing attempts move it from null to
                // 0, then 1, then 2.
                if (count == null) {
                    kmImissiveRegDetailListQu.setFdErrorTimes(0);
                } else {
                    kmImissiveRegDetailListQu.setFdErrorTimes(count + 1);
                }
                update(kmImissiveRegDetailListQu);
                logger.error("", e);
                logger.error("接口调用出错：" + url + "\n result:" + result);
            } finally {
                // Response and client are closed on every path, including after the error branch
                // has run.
                if (response != null) {
                    response.close();
                }
                client.close();
            }
        }
        return callSuccess;
    }

    @Override
    public KmImissiveRegDetailListQu findByBizId(String fdBizId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveRegDetailListQu.fdBizId=:fdBizId");
        hqlInfo.setParameter("fdBizId", fdBizId);
        // Returns the first record with that business id, or null when there is none.
        KmImissiveRegDetailListQu kmImissiveRegDetailListQu = (KmImissiveRegDetailListQu) findFirstOne(hqlInfo);
        if (kmImissiveRegDetailListQu != null) {
            return kmImissiveRegDetailListQu;
        }
        return null;
    }
}
