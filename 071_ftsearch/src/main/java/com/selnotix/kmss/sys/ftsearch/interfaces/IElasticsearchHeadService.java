package com.selnotix.kmss.sys.ftsearch.interfaces;

import com.selnotix.kmss.sys.ftsearch.expand.model.ElasticSearchConvertResposne;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Elasticsearch head操作服务类
 * 
 */
public interface IElasticsearchHeadService {

  /**
   * es连接
   * 
   * @return
   */
  public String _base();

  /**
   * 集群状态
   * 
   * @return
   */
  public String _clusterState();

  /**
   * 集群状态
   * 
   * @return
   */
  public String _status();
  
  /**
   * 服务器节点状态
   * 
   * @return
   */
  public String _nodesStats();

  /**
   * 服务器节点
   * 
   * @return
   */
  public String _nodes();

  /**
   * 集群健康度
   * 
   * @return
   */
  public String _clusterHealth();

  /**
   * 别名
   * 
   * @return
   */
  public String _aliases(String index);

  /**
   * es刷新
   * 
   * @param index
   * @return
   */
  public String _refresh(String index);


  /**
   * es清除某index目前缓存
   * 
   * @param index
   * @return
   */
  public String _flush(String index);

  /**
   * es优化索引
   * 
   * @param map
   * @return
   */
  public String _optimize(Map<String, String[]> map);

  /**
   * es快照
   * 
   * @param index
   * @return
   */
  public String _gatewaySnapshot(String index);

  /***
   * 分析字符串
   * 
   * @param text
   *          文本
   * @param analyzer
   *          分词类:standard ik_smart
   * @return
   */
  public String _analyze(String text, String analyzer);

  /**
   * Takes an index name, like the other single-index calls, and returns the response as a String.
   */
  public String _close(String index);

  public String _open(String index);

  /**
   * Index settings are passed as a JSON object rather than a name.
   */
  public String createIndex(JSONObject settingsJson);

  public String deleteIndex(String index);

  /**
   * 服务器节点状态
   * 
   * @return
   */
  public String _clusterNodesStats();

  /**
   * 服务器节点信息
   * 
   * @return
   */
  public String _clusterNodes();

  public String _nodesPlugin();

  public String _template();

  public String _shutdownCluster(String nodeId);
  
  /**
   * The query body is a JSON object, and urlPath is passed separately from it.
   */
  public String _search(JSONObject queryJson, String urlPath);

  /**
   * This is the only method here declared to throw; the rest report results only through their
   * returned String.
   */
  public ElasticSearchConvertResposne uriConvert(String action, String path, String queryJson) throws Exception;
}
