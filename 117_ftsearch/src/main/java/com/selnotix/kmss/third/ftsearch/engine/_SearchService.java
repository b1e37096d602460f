/*
 * Declares the full-text search operations run against an IndexSchema. Hits come back as maps of
 * field name to value, and a query can be given as an expression tree root, as an expression
 * string with a map of Node values, or as a SearchRequest. Matches can also be counted without
 * paging, and one document's full content or highlighted snapshot can be read. The content and
 * snapshot calls take three SearchBoolQuery filters that the document must satisfy, and both may
 * throw checked exceptions.
 */
package com.selnotix.kmss.third.ftsearch.engine;

import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.SearchBoolQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.List;
import java.util.Map;

public interface _SearchService {

  /**
   * 简单的全文搜索
   * @param expRoot 查询表达式的根节点
   * @param indexSchema
   */
  List<Map<String, Object>> search(Node expRoot, IndexSchema indexSchema);
  
  /**
   * 全文搜索
   * @param expRoot
   * @param indexSchema
   * @param page
   */
  @Deprecated
  List<Map<String, Object>> pageSearch(Node expRoot, IndexSchema indexSchema, PageAndSortDTO page);
  /**
   * Paged search from a string expression plus a map from String keys to expression Nodes, with
   * pageDO carrying the paging and sorting settings.
   */
  List<Map<String, Object>> pageSearch(String hql, Map<String, Node> dynamicField_operation_ValueFiled, IndexSchema indexSchema, PageAndSortDTO pageDO);
  /**
   * Unlike the other pageSearch overloads, takes no separate PageAndSortDTO argument.
   */
  List<Map<String, Object>> pageSearch(SearchRequest searchRequest, IndexSchema indexSchema);
  
  
  /**
   * @param root
   * @param IndexSchema
   */
  @Deprecated
  long countSearch(Node root, IndexSchema IndexSchema);
  

  /**  不分页的计数搜索
   * @param expression
   * @param dynamicField_operation_valueFiled
   * @param indexSchema
   */
  long countSearch(String expression, Map<String, Node> dynamicField_operation_valueFiled, IndexSchema indexSchema);
  
  


  /**
   * 获取指定文档的全文内容；过滤条件不为空时文档须满足它们，否则无权访问
   */
  String getContent(String docKey, String contentField, IndexSchema indexSchema,
      SearchBoolQuery authAreaFilter, SearchBoolQuery orgFilter, SearchBoolQuery authPermFilter) throws Exception;

  /**
   * 获取某个文档在指定搜索条件下的全文快照（高亮片段，以空格连接）
   */
  String getSnapshot(String docKey, String field, int maxLength, String queryString,
      String preTags, String postTags, IndexSchema indexSchema,
      SearchBoolQuery authAreaFilter, SearchBoolQuery orgFilter, SearchBoolQuery authPermFilter) throws Exception;
}
