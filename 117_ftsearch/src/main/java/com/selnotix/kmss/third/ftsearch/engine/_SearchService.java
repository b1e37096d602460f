package com.selnotix.kmss.third.ftsearch.engine;

import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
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
  List<Map<String, Object>> pageSearch(String hql, Map<String, Node> dynamicField_operation_ValueFiled, IndexSchema indexSchema, PageAndSortDTO pageDO);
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
  
  

}
