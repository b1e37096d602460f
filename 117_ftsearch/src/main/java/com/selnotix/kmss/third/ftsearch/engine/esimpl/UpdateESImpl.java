/*
 * Updates the read count of one ekp/doc document and reports whether the search index is usable,
 * over the TransportClient unless OnesearchConfigUtil selects the new version, in which case each
 * method delegates to RestUpdateESImpl.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.sys.ftsearch.interfaces.IUpdateESIndex;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.CustomUpdateRequest;
import org.elasticsearch.action.CustomUpdateRequestBuilder;
import org.elasticsearch.action.admin.cluster.state.ClusterStateRequest;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.Requests;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.metadata.IndexMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;

/**
 * ES索引外部修改
 * 
 */
public class UpdateESImpl implements IUpdateESIndex {
    static final Logger log = Logger.getLogger(UpdateESImpl.class);

    /**
     * 修改文档阅读次数
     */
    @Override
    public void updateDocReadCount(String docKey, long readCount) throws Exception {
    	// The REST path skips the health check below.
    	if(OnesearchConfigUtil.isNewVersion()){
    		new RestUpdateESImpl().updateDocReadCount(docKey,readCount);
    		return;
    	}
        // The cluster must pass the health check before the update is sent; a failed check throws
        // out of this method and nothing is written.
        ESClientFactoryBean.checkClusterHealth();

        String index = "ekp";
        String type = "doc";
        String fieldName = "docReadCount";

        Client client = ESClientFactoryBean.getTransportClient();

        Map<String, Object> param = new HashMap<String, Object>();
        param.put(fieldName, readCount);
        // lastIndexTime is the current time formatted as yyyyMMddHHmmss and parsed to a long, a
        // 14-digit number that grows with time, fitting the long field of that name.
        param.put("lastIndexTime", Long.parseLong(DateUtil.convertDateToString(new Date(), "yyyyMMddHHmmss")));
        // Only docReadCount and lastIndexTime go into the update of the document keyed by docKey,
        // and actionGet blocks with no timeout until the update returns.
        CustomUpdateRequest request = new CustomUpdateRequest(index, type, docKey, param);
        CustomUpdateRequestBuilder builder = new CustomUpdateRequestBuilder(client, request);
        builder.execute().actionGet();

    }

    /**
     * 判断ES引擎是否可用
     */
    @Override
    public boolean isReady() {
        // Every failure, including one from the REST path, is logged at debug level and reported
        // as false rather than thrown.
        try {
        	if(OnesearchConfigUtil.isNewVersion())
        		return new RestUpdateESImpl().isReady();
            TransportClient client = ESClientFactoryBean.getTransportClient();
            // 事例化集群状态操作对象
            ClusterStateRequest request = Requests.clusterStateRequest();
            // Cluster state is fetched with no timeout, and a connection error here ends in the
            // catch below.
            ClusterState state = client.admin().cluster().state(request).actionGet().state();

            // 索引是否存在
            IndexMetaData metaData = state.getMetaData().index("ekp");
            if (metaData == null) { // 不存在索引
                log.debug("不存在索引：ekp");
                return false;
            }

            // 索引下type结构是否存在
            @SuppressWarnings("deprecation")
            MappingMetaData mapping = metaData.mapping("doc");
            // True only when both the ekp index and its doc type mapping exist, the same structure
            // that StartESInitImpl creates.
            if (mapping != null) {
                return true;
            }
            log.debug("不存在文档类型：doc");
            return false;
        } catch (Exception e) {
            log.debug("连接ES错误", e);
            return false;
        }
    }
}
