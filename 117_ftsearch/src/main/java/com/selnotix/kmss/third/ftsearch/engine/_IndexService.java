package com.selnotix.kmss.third.ftsearch.engine;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.bean.IndexBean;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.Map;

public interface _IndexService {

    /**
     * 添加索引
     * @param _Index _Root的子节点
     */
    void addIndexSchema(IndexSchema _Index);
    

    /**
     * 查找索引节点
     * 层级结构: root/indexName/indexType/field
     * @param indexName
     * @param indexType
     * @throws OneSearchRTException
     */
    IndexSchema getIndexSchema(String indexName, String indexType) throws OneSearchRTException;

    /**
     * 同步字段(覆盖原有的内容，并非增加)
     * @param _Index _Root的子节点
     */
    void addIndexSchemaField(IndexSchema _Index);

    /**
     * 删除索引
     * 层级结构: root/indexName/indexType/field
     * @param indexSchema
     */
    void deleteIndexSchema(IndexSchema indexSchema);
    
    /**
     * 添加文档
     * @param indexName
     * @param indexType
     * @param indexBean
     * @param indexSchema
     */
    void addDocument(String indexName, String indexType, IndexBean indexBean, IndexSchema indexSchema);

    /**
     * 根据docId获文档
     * @param indexName
     * @param indexType
     * @param docId // _id
     */
    Map<String, Object> getDocument(String indexName, String indexType, String docId);

    /**
     * 判断指定文档是否存在. 注意, 即便文档存在返回值, 也不是当前最新值, 在后续的操作, 应该考虑这一点
     * @param indexName
     * @param indexType
     * @param docId // _id
     * @return docId对应的根文档都不存在, 排除子文档存在的可能
     */
    boolean existsDocument(String indexName, String indexType, String docId);
    
    /**
     * 更新指定的文档
     * @param indexName
     * @param indexType
     * @param docId
     * @param fieldName
     * @param fieldValue
     */
    void updateDocument(String indexName, String indexType, String docId, String fieldName, String fieldValue);
    
    /**
     * 更新指定的文档
     * @param indexName
     * @param indexType
     * @param docId
     * @param fieldName
     * @param fieldValues
     */
    void updateDocument(String indexName, String indexType, String docId, String fieldName, Object[] fieldValues);
    
    /**
     * 根据docId删除文档
     * @param indexName
     * @param indexType
     * @param docId
     */
    void deleteDocument(String indexName, String indexType, String docId);
    

    /**
     * 修改文档的多个字段（字段名 -> 值）
     */
    void updateDocument(String indexName, String indexType, String docId, Map<String, Object> source);

    /**
     * 写入删除标记文档（docType 为 del），替换该 docKey 的索引文档
     */
    void addDelDocument(String docKey);

    boolean indexExists(String indexName);
}
