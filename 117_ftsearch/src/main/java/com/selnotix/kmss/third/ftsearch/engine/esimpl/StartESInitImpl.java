/*
 * Builds the Elasticsearch index structure at startup over a TransportClient, or hands the whole
 * job to RestStartESInitImpl when OnesearchConfigUtil reports the new version. initIndexStruct
 * drives it: for each index and type pair, initIndex reads the cluster state, can delete and
 * recreate the index, then creates the type mapping from the IndexSchema loaded through
 * IndexSchemaDao. builderMapping turns that schema's field list into mapping JSON. Once the three
 * pairs exist, addIndexFieldIfNotExist adds single fields to the live ekp/doc mapping when they
 * are absent, and a cluster health check ends the run. Any failure is logged and rethrown as a
 * RuntimeException.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.sys.ftsearch.exception.ClusterStatusException;
import com.selnotix.kmss.sys.ftsearch.interfaces.IStartESInit;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSettings;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.elasticsearch.action.admin.cluster.state.ClusterStateRequest;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.create.CreateIndexResponse;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingRequest;
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingResponse;
import org.elasticsearch.client.Requests;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.metadata.IndexMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

public class StartESInitImpl implements IStartESInit {
    static final Logger log = Logger.getLogger(StartESInitImpl.class);

    /**
     * reCreateMapping applies only to ekp/doc and phrase/doc, never to ekp/del, so a rebuild wipes
     * and recreates those two indexes while the del type is only added when it is missing.
     */
    public void initIndexStruct(boolean reCreateMapping) {

        // When the new version is configured, the REST implementation does all the work and
        // nothing below runs.
        if (OnesearchConfigUtil.isNewVersion()) {
            new RestStartESInitImpl().initIndexStruct(reCreateMapping);
            return;
        }
        IndexSchemaDao indexSchemaDao = (IndexSchemaDao) SpringBeanUtil
                .getBean("indexSchemaDao");
        // Without the DAO no schema can be read, so startup stops here with an unchecked
        // exception, before the try block and its logging.
        if (indexSchemaDao == null) {
            throw new RuntimeException("获取不到IndexSchemaDao");
        }

        TransportClient client = ESClientFactoryBean.getTransportClient();

        try {
            // 创建索引文档
            this.initIndex("ekp",
                    "doc", reCreateMapping,
                    client, indexSchemaDao);
            // 词库索引
            this.initIndex("phrase",
                    "doc", reCreateMapping,
                    client, indexSchemaDao);
            // This call must follow the ekp/doc call: with reCreateMapping true, that call deletes
            // the whole ekp index, so a del mapping put before it would be lost; here the index
            // exists again and only the del mapping is added.
            this.initIndex("ekp",
                    "del", false, client,
                    indexSchemaDao);

            // These field additions run after initIndex so that the ekp index and its doc mapping
            // already exist; they extend a mapping created earlier without the field, while a
            // mapping whose schema already lists the field is left unchanged.
            this.addIndexFieldIfNotExist(client,"ekp",
                    "doc", "extendFacetProperty",
                    "string", "yes", "auth_analyzer");
            this.addIndexFieldIfNotExist(client,"ekp",
                    "doc", "imgLinks",
                    "string", "yes", "not_analyzed");


            // Mapped as long so it can hold the yyyyMMddHHmmss number that UpdateESImpl writes
            // into lastIndexTime.
            this.addIndexFieldIfNotExist(client,"ekp",
                    "doc", "lastIndexTime",
                    "long", "yes", "not_analyzed");
            this.addIndexFieldIfNotExist(
                    client,
                    "ekp",
                    "doc",
                    "attAuthCopys",
                    "string",
                    "yes",
                    "auth_analyzer"
            );
            try {
                ESClientFactoryBean.checkClusterHealth();
            } catch (ClusterStatusException e) {
                // 如果集群不健康，等待10秒后再做一次
                Thread.sleep(10 * 1000);
                // If this second check also fails, its exception reaches the outer catch and
                // startup fails with a RuntimeException.
                ESClientFactoryBean.checkClusterHealth();
            }
        } catch (Exception e) {
            log.error("初始化索引出错", e);
            // Checked exceptions from the helpers, including an InterruptedException from the
            // sleep, are wrapped so callers see one unchecked failure that carries the cause.
            throw new RuntimeException("初始化索引出错", e);
        }

    }

    /**
     * 初始化索引结构
     * 
     * @param index
     *            索引名
     * @param type
     *            类型
     * @param reCreateMapping
     *            若已存在索引, 是否删除重新生成索引
     * @param client
     *            TransportClient
     */
    @SuppressWarnings("deprecation")
    private void initIndex(String index, String type, boolean reCreateMapping,
            TransportClient client, IndexSchemaDao indexSchemaDao) throws Exception {

        // One cluster-state snapshot, waited on for at most one minute, serves both the index
        // lookup and the mapping lookup below.
        ClusterStateRequest request = Requests.clusterStateRequest();
        ClusterState state = client.admin().cluster().state(request)
                .actionGet(1, TimeUnit.MINUTES).state();
        IndexMetaData indexMetaData = state.getMetaData().index(index);
        if (indexMetaData != null && reCreateMapping) { // 若存在索引, 是否删除重新生成索引
            // 删除索引下所有数据
            DeleteIndexRequest req = new DeleteIndexRequest();
            req.indices(new String[] { index });
            // Deleting removes the whole index, so every other type in it goes too, not only this
            // type.
            client.admin().indices().delete(req).actionGet(1, TimeUnit.MINUTES);
            // 索引被删除, 需要重新创建INDEX
            indexMetaData = null;
        }

        // 获取mapping metadata
        MappingMetaData mappingMetaData = null;
        if (indexMetaData != null) { // 索引数据存在, 获取类型mapping
            // Read from the same snapshot; if the index exists but has no mapping for this type,
            // this stays null and the mapping is created below without recreating the index.
            mappingMetaData = state.getMetaData().index(index).mapping(type);
        }

        IndexSchema indexSchema = indexSchemaDao.getIndexSchema2(index, type);

        // The schema is looked up after any delete, so when no schema exists for this pair the
        // method returns with nothing created, even if reCreateMapping just removed the index.
        if (indexSchema == null) {
            log.error("索引初始化脚本中未能找到索引：" + "index=" + index + "  " + "indexType="
                    + type);
            return;
        }

        // 如果INDEX不存在, 创建索引及类型
        if (indexMetaData == null) {
            // settings
            int numberOfShards = 5;
            // The defaults of 5 shards and 1 replica apply only when the schema carries no
            // IndexSettings; when it does, both values come from it.
            int NumberOfReplicas = 1;
            // setting
            IndexSettings indexSettings = indexSchema.getSettings();
            if (indexSettings != null) {
                numberOfShards = indexSettings.getNumberOfShards();
                NumberOfReplicas = indexSettings.getNumberOfReplicas();
            }
            // These settings are used only when the index is created; an index that already exists
            // keeps its shard and replica counts.
            Settings settings = ImmutableSettings.settingsBuilder()
                    .put("index.number_of_shards", numberOfShards)
                    .put("index.number_of_replicas", NumberOfReplicas).build();
            // 创建index
            CreateIndexResponse indexResponse = client.admin().indices()
                    .prepareCreate(index).setSettings(settings).execute()
                    .actionGet(1, TimeUnit.MINUTES);
            // An unacknowledged create stops the method before the mapping put, and the exception
            // reaches the catch in initIndexStruct.
            if (!indexResponse.acknowledged()) {
                throw new Exception("创建索引：" + index + "失败");
            }
        }

        // 如果类型mapping不存在, 创建用户定义字段
        if (mappingMetaData == null) {

            // Runs both for a freshly created index and for an existing index that lacks this
            // type; an existing type mapping is never changed here.
            XContentBuilder builder = this.builderMapping(type, indexSchema);
            // 创建index, 并指定type的mapping
            PutMappingRequest mapping = Requests.putMappingRequest(index).type(
                    type).source(builder);
            PutMappingResponse mappingResponse = client.admin().indices()
                    .putMapping(mapping).actionGet(1, TimeUnit.MINUTES);
            if (!mappingResponse.acknowledged()) {
                throw new Exception("创建索引：" + index + ", type:" + type + "的mapping失败");
            }
        }
    }

    /**
     * 构建mapping
     */
    private XContentBuilder builderMapping(
            String indexType, IndexSchema indexSchema) throws Exception {
        XContentBuilder builder = null;

        // The builder is left open inside properties; the loop adds one object per field, and the
        // closing calls after it close properties, the type object and the root, in that order.
        builder = XContentFactory.jsonBuilder()
            .startObject()
                .startObject(indexType)
                    // 文档类型

                    .startObject("_all")
                        .field("enabled", false)// _all字段禁用
                    .endObject()

                    .startObject("_source").field("compress", true)// 启用对_source字段的压缩
                    .endObject()

                    .startObject("properties");// 常规字段的index策略
        // 以下为自定义字段
        List<IndexField> fields = indexSchema.getFields();
        if (fields != null) {
            for (IndexField field : fields) {
                String fieldName = null;
                String fieldType = null;
                Boolean fieldOmitNorms = null;
                String fieldAnalyzed = null;
                String fieldSearchAnalyzed = null;
                String fieldFormat = null;

                fieldName = field.getName(); // 获取索引字段名
                // Fields for which StringUtil.isNull holds on the name are skipped before any
                // object is opened, so the endObject at the bottom of the loop stays paired with
                // its startObject.
                if (StringUtil.isNull(fieldName)) {
                    continue;
                }

                builder.startObject(fieldName); // filed

                // Each switch writes its key only for the listed codes; any other value leaves the
                // key out and Elasticsearch applies its own default, so an indexed code of 3
                // yields no index entry.
                switch (field.getIndexed()) {
                    case 0: // 不用建立索引
                        builder.field("index", "no");
                        break;
                    case 1: // 正常对content进行分析, 然后再索引.
                        builder.field("index", "analyzed");
                        break;
                    case 2: // 按原值,不分析content, 直接索引.
                        builder.field("index", "not_analyzed");
                        break;
                }
                switch (field.getStored()) {
                    case 0: // 不存储域
                        builder.field("store", "no");
                        break;
                    case 1: // 存储域
                        builder.field("store", "yes");
                        break;
                }
                fieldType = field.getType();
                if (StringUtil.isNotNull(fieldType)) {
                    builder.field("type", fieldType);
                }
                // Codes 0 to 4 select ever richer term vectors; code 4 stores both term positions
                // and character offsets.
                switch (field.getTermVector()) {
                    case 0: // 不存词向量
                        builder.field("term_vector", "no");
                        break;
                    case 1: // 存词向量
                        builder.field("term_vector", "yes");
                        break;
                    case 2: // 存词向量及词位置
                        builder.field("term_vector", "with_positions");
                        break;
                    case 3: // 存词向量及字符偏移
                        builder.field("term_vector", "with_offsets");
                        break;
                    case 4:
                        builder.field("term_vector",
                                "with_positions_offsets");
                        break;
                }
                // omit_norms is written only when the schema sets it; null leaves the norms choice
                // to Elasticsearch.
                fieldOmitNorms = field.getOmitNorms();
                if (fieldOmitNorms != null) { // omit_norms
                    if (fieldOmitNorms) {
                        builder.field("omit_norms", true);
                    } else {
                        builder.field("omit_norms", false);
                    }
                }
                // analyzer applies when documents are indexed and search_analyzer when queries are
                // parsed; each, like format below, is written only when StringUtil.isNotNull
                // holds.
                fieldAnalyzed = field.getAnalyzer();
                if (StringUtil.isNotNull(fieldAnalyzed)) {
                    builder.field("analyzer", fieldAnalyzed);
                }
                fieldSearchAnalyzed = field.getQueryAnalyzer();
                if (StringUtil.isNotNull(fieldSearchAnalyzed)) {
                    builder.field("search_analyzer",
                            fieldSearchAnalyzed);
                }
                fieldFormat = field.getFormat();
                if (StringUtil.isNotNull(fieldFormat)) {
                    builder.field("format", fieldFormat);
                }
                builder.endObject(); // field
            }
        }

        builder.endObject() // properties
                .endObject() // docType
                .endObject();

        return builder;
    }
    
    
    /**
     *  增加新字段mapping 
     */
    private void addIndexFieldIfNotExist(TransportClient client,String index,String type,String field,String fieldType,String fieldStore,String fieldAnalyzer) throws IOException{
        
        // Fetches cluster state filtered to this index, waiting up to ten minutes; the code then
        // reads the index, its type mapping and properties directly, which presumes initIndex has
        // already created them.
        ClusterState cs = client.admin().cluster().prepareState()
                .setFilterIndices(index).execute().actionGet(10, TimeUnit.MINUTES).getState();
        
        IndexMetaData imd = cs.getMetaData().index(index);
        
        Map<String , MappingMetaData> mappings = imd.getMappings();
        
        MappingMetaData mmData = mappings.get(type);
        
        Map<String , Object> mapSource = mmData.getSourceAsMap();
        
        // properties holds one entry per mapped field name, so a present key means the field is
        // already mapped and nothing is sent.
        Map<String , Object> propMap = (Map<String , Object>)mapSource.get("properties");
        
        if(propMap.get(field)==null){
            XContentBuilder builder  = XContentFactory.jsonBuilder().startObject().startObject(type).startObject("properties")
                    .startObject(field)    
                    .field("type",fieldType).field("store", fieldStore);
            // The last argument is either the index mode or an analyzer name: "not_analyzed" sets
            // index to not_analyzed, and any other value becomes the analyzer. For example,
            // imgLinks yields
            // {"doc":{"properties":{"imgLinks":{"type":"string","store":"yes","index":"not_analyzed"}}}}.
            if("not_analyzed".equals(fieldAnalyzer)){
                builder.field("index", "not_analyzed").endObject();
            }else{
                builder.field("analyzer", fieldAnalyzer).endObject();
            }
            // This closes properties, the object named by type and the root. Each branch above
            // already closed the field object.
            builder.endObject().endObject().endObject();
            PutMappingRequest mapping = Requests.putMappingRequest(index).type(type).source(builder);
            // A put carrying only the new field is merged by Elasticsearch into the existing type
            // mapping, leaving the other fields as they are.
            client.admin().indices().putMapping(mapping).actionGet(10, TimeUnit.MINUTES);
        }
        
        
    }

}
