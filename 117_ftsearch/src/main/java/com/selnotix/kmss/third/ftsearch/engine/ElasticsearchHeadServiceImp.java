/*
 * Runs cluster and index administration, search and raw REST calls against Elasticsearch, and
 * returns each result as a JSON string. Almost every method takes the shared transport client from
 * ESClientFactoryBean, builds one request, blocks on actionGet, then either hands the response to
 * an Ftsearch* wrapper or fills a BaseJsonObject with "ok": true plus an acknowledged flag or
 * shard counts. Search builds its request from a JSON body and an index/type path, while
 * uriConvert skips the transport client and forwards the call through ESRestClientFactry. The only
 * shared state is the logger; every call fetches the client again.
 */
package com.selnotix.kmss.third.ftsearch.engine;

import com.selnotix.elasticsearch.rest.http.HttpResponse;
import com.selnotix.kmss.sys.ftsearch.expand.model.ElasticSearchConvertResposne;
import com.selnotix.kmss.sys.ftsearch.interfaces.IElasticsearchHeadService;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.BaseJsonObject;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.FtsearchClusterHealth;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.FtsearchClusterState;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.FtsearchElasticsearchVersion;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.FtsearchIndicesStatus;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.FtsearchNodesInfo;
import com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head.FtsearchNodesStats;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthResponse;
import org.elasticsearch.action.admin.cluster.node.info.NodesInfoResponse;
import org.elasticsearch.action.admin.cluster.node.shutdown.NodesShutdownResponse;
import org.elasticsearch.action.admin.cluster.node.stats.NodesStatsRequestBuilder;
import org.elasticsearch.action.admin.cluster.node.stats.NodesStatsResponse;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.alias.IndicesAliasesRequest;
import org.elasticsearch.action.admin.indices.alias.IndicesAliasesResponse;
import org.elasticsearch.action.admin.indices.analyze.AnalyzeRequest;
import org.elasticsearch.action.admin.indices.analyze.AnalyzeResponse;
import org.elasticsearch.action.admin.indices.close.CloseIndexRequest;
import org.elasticsearch.action.admin.indices.close.CloseIndexResponse;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.admin.indices.create.CreateIndexResponse;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexResponse;
import org.elasticsearch.action.admin.indices.flush.FlushRequest;
import org.elasticsearch.action.admin.indices.flush.FlushResponse;
import org.elasticsearch.action.admin.indices.gateway.snapshot.GatewaySnapshotRequest;
import org.elasticsearch.action.admin.indices.gateway.snapshot.GatewaySnapshotResponse;
import org.elasticsearch.action.admin.indices.open.OpenIndexRequest;
import org.elasticsearch.action.admin.indices.open.OpenIndexResponse;
import org.elasticsearch.action.admin.indices.optimize.OptimizeRequest;
import org.elasticsearch.action.admin.indices.optimize.OptimizeResponse;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshResponse;
import org.elasticsearch.action.admin.indices.status.IndicesStatusResponse;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticsearchHeadServiceImp implements IElasticsearchHeadService {
	
	/**
	 * Written to only by the two XContent serializers, which log an IOException here before
	 * returning their fallback value.
	 */
	private static Log logger = LogFactory.getLog(ElasticsearchHeadServiceImp.class);

	/**
	 * Only the first element of "actions" is read, so any further actions in the body are ignored
	 * and the array must hold at least one. An "add" object wins over "remove"; if the first
	 * action has neither as a usable object, no alias change is added but the request is still
	 * sent. Example: {"actions":[{"remove":{"index":"docs","alias":"live"}}]} removes alias live
	 * from index docs.
	 */
	@Override
	public String _aliases(String data) {
		Client client = ESClientFactoryBean.getTransportClient();
		IndicesAliasesRequest aliasesRequest = new IndicesAliasesRequest();
		JSONObject paramJson = JSONObject.fromObject(data);
		JSONArray arr = paramJson.getJSONArray("actions");
		JSONObject paramsJson = arr.getJSONObject(0).getJSONObject("add");
		if(paramsJson.isNullObject()){
			paramsJson = arr.getJSONObject(0).getJSONObject("remove");
			if(!paramsJson.isNullObject()){
				aliasesRequest.removeAlias(paramsJson.getString("index"), paramsJson.getString("alias"));				
			}
		}else{
			aliasesRequest.addAlias(paramsJson.getString("index"), paramsJson.getString("alias"));
		}
		IndicesAliasesResponse response = client.admin().indices().aliases(aliasesRequest).actionGet();
		BaseJsonObject aliasesJson = new BaseJsonObject();
		// "ok" is put as true on every path that reaches here; the server's answer is carried only
		// by "acknowledged".
		aliasesJson.put("ok", true);
		aliasesJson.put("acknowledged", response.acknowledged());
		return aliasesJson.string();
	}

	/**
	 * Uses the cluster state response, not a separate version call, as the input for the version
	 * JSON.
	 */
	@Override
	public String _base() {
		Client client = ESClientFactoryBean.getTransportClient();
		ClusterStateResponse response = client.admin().cluster().prepareState().execute().actionGet();
		return new FtsearchElasticsearchVersion(response).toString();
	}
	
	@Override
	public String _clusterHealth() {
		Client client = ESClientFactoryBean.getTransportClient();
		// Blocks until the health request completes; a failure surfaces as an exception from
		// actionGet.
		ClusterHealthResponse response = client.admin().cluster().prepareHealth().execute().actionGet();
		return new FtsearchClusterHealth(response).toString();
	}

	@Override
	public String _clusterState() {
		Client client = ESClientFactoryBean.getTransportClient();
		ClusterStateResponse response = client.admin().cluster().prepareState().execute().actionGet();
		return new FtsearchClusterState(response).toString();
	}

	@Override
	public String _nodes() {
		Client client = ESClientFactoryBean.getTransportClient();
		// Returns every node's info; _clusterNodes delegates here, so a change affects both.
		NodesInfoResponse response = client.admin().cluster().prepareNodesInfo().execute().actionGet();
		return new FtsearchNodesInfo(response).string();
	}

	/**
	 * All eight stat sections below are switched on before the request runs, unlike
	 * _clusterNodesStats, which sends the builder with its default sections.
	 */
	@Override
	public String _nodesStats() {
		Client client = ESClientFactoryBean.getTransportClient();
		NodesStatsRequestBuilder nodesStatsBuilder = client.admin().cluster().prepareNodesStats();
		nodesStatsBuilder.setFs(true);
		nodesStatsBuilder.setHttp(true);
		nodesStatsBuilder.setJvm(true);
		nodesStatsBuilder.setNetwork(true);
		nodesStatsBuilder.setOs(true);
		nodesStatsBuilder.setProcess(true);
		nodesStatsBuilder.setThreadPool(true);
		nodesStatsBuilder.setTransport(true);
		NodesStatsResponse response = nodesStatsBuilder.execute().actionGet();
		return new FtsearchNodesStats(response).string();
	}

	@Override
	public String _status() {
		Client client = ESClientFactoryBean.getTransportClient();
		// Status covers every index, since no index names are set on the builder.
		IndicesStatusResponse response = client.admin().indices().prepareStatus().execute().actionGet();
		FtsearchIndicesStatus indiceJson = new FtsearchIndicesStatus(response);
		return indiceJson.string();
	}


	/**
	 * Builds a separate transport client from fixed settings rather than the shared factory one:
	 * cluster name "default", node sniffing on, a 300 second ping timeout, and one seed address at
	 * localhost port 9300. Each call creates a new client that holds its own connections until it
	 * is closed.
	 */
	private Client getClient() {
		@SuppressWarnings("deprecation")
		Settings settings = ImmutableSettings.settingsBuilder()
				.put("cluster.name", "default")
				.put("client.transport.sniff", true)
				.put("node.client", true)
				.put("client.transport.ping_timeout", "300s").build();

		TransportClient client = new TransportClient(settings);
		client.addTransportAddress(new InetSocketTransportAddress("localhost", 9300));
		return client;
	}
	
	/**
	 * Runs one cluster state request through the shared factory client and discards the JSON.
	 */
	public static void main(String[] args) {
		 ElasticsearchHeadServiceImp s = new ElasticsearchHeadServiceImp();
		 s._clusterState();
	}

	@Override
	public String _refresh(String index) {
		Client client = ESClientFactoryBean.getTransportClient();
		RefreshRequest refreshRequest = new RefreshRequest();
		// The single index name is wrapped in a one-element array, so only that index is
		// refreshed.
		refreshRequest.indices(new String[] {index});
		RefreshResponse response = client.admin().indices().refresh(refreshRequest).actionGet();
		BaseJsonObject refreshJson = getRefreshJson(response);
		return refreshJson.string();
	}

	/**
	 * Lays out shard counts under "_shards" next to "ok": true. Example: total 10, successful 8,
	 * failed 2 gives "_shards" holding total 10, successful 8 and failed 2.
	 */
	private BaseJsonObject getRefreshJson(RefreshResponse response) {
		BaseJsonObject refreshJson = new BaseJsonObject();
		BaseJsonObject shardsJson = new BaseJsonObject();
		shardsJson.put("total", response.totalShards());
		shardsJson.put("successful", response.successfulShards());
		shardsJson.put("failed", response.failedShards());
		refreshJson.put("ok", true);
		refreshJson.put("_shards", shardsJson);
		return refreshJson;
	}

	@Override
	public String _flush(String index) {
		Client client = ESClientFactoryBean.getTransportClient();
		FlushRequest flushRequest = new FlushRequest();
		// As with refresh, exactly one index is targeted.
		flushRequest.indices(new String[] {index});
		FlushResponse response = client.admin().indices().flush(flushRequest).actionGet();
		BaseJsonObject flushJson = getFlushJson(response);
		return flushJson.string();
	}

	/**
	 * Same layout as the refresh result, built from the flush response's counts.
	 */
	private BaseJsonObject getFlushJson(FlushResponse response) {
		BaseJsonObject flushJson = new BaseJsonObject();
		BaseJsonObject shardsJson = new BaseJsonObject();
		shardsJson.put("total", response.totalShards());
		shardsJson.put("successful", response.successfulShards());
		shardsJson.put("failed", response.failedShards());
		flushJson.put("ok", true);
		flushJson.put("_shards", shardsJson);
		return flushJson;
	}

	/**
	 * Each request parameter keeps only its first value. The three booleans become false when
	 * absent, because Boolean.parseBoolean(null) is false, but max_num_segments must be present
	 * and numeric or Integer.parseInt throws. Example: flush=["true"], max_num_segments=["1"],
	 * with the other flags absent, sends flush true, onlyExpungeDeletes false, waitForMerge false
	 * and maxNumSegments 1.
	 */
	@Override
	public String _optimize(Map<String, String[]> params) {
		Map<String, String> optimizeParams = convert(params);
		Client client = ESClientFactoryBean.getTransportClient();
		OptimizeRequest optimizeRequest = new OptimizeRequest();
		optimizeRequest.indices(new String[] {optimizeParams.get("index")});
		optimizeRequest.flush(Boolean.parseBoolean(optimizeParams.get("flush")));
		optimizeRequest.onlyExpungeDeletes(Boolean.parseBoolean(optimizeParams.get("only_expunge_deletes")));
		optimizeRequest.waitForMerge(Boolean.parseBoolean(optimizeParams.get("wait_for_merge")));
		optimizeRequest.maxNumSegments(Integer.parseInt(optimizeParams.get("max_num_segments")));
		
		OptimizeResponse response = client.admin().indices().optimize(optimizeRequest).actionGet();
		BaseJsonObject optimizeJson = getOptimizeJson(response);
		return optimizeJson.string();
	}

	/**
	 * Flattens a multi-valued parameter map by keeping index 0 of each value array. Example:
	 * {"index":["a","b"]} becomes {"index":"a"}. A key whose array is empty throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> convert(Map<String, String[]> params) {
		Map<String, String> convertedMap = new HashMap<String, String>();
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			String key = entry.getKey();
			String[] values = entry.getValue();
			String value = values[0];
			convertedMap.put(key, value);
		}
		return convertedMap;
	}

	/**
	 * Same shard-count layout as refresh and flush.
	 */
	private BaseJsonObject getOptimizeJson(OptimizeResponse response) {
		BaseJsonObject optimizeJson = new BaseJsonObject();
		BaseJsonObject shardsJson = new BaseJsonObject();
		shardsJson.put("total", response.totalShards());
		shardsJson.put("successful", response.successfulShards());
		shardsJson.put("failed", response.failedShards());
		optimizeJson.put("ok", true);
		optimizeJson.put("_shards", shardsJson);
		return optimizeJson;
	}

	@Override
	public String _gatewaySnapshot(String index) {
		Client client = ESClientFactoryBean.getTransportClient();
		GatewaySnapshotRequest gatewaySnapshot = new GatewaySnapshotRequest();
		// The snapshot is limited to the one given index.
		gatewaySnapshot.indices(new String[] {index});
		GatewaySnapshotResponse response = client.admin().indices().gatewaySnapshot(gatewaySnapshot).actionGet();
		BaseJsonObject gatewaySnapshotJson = getGatewaySnapshotJson(response);
		return gatewaySnapshotJson.string();
	}

	/**
	 * Same shard-count layout as the other index maintenance results.
	 */
	private BaseJsonObject getGatewaySnapshotJson(GatewaySnapshotResponse response) {
		BaseJsonObject gatewaySnapshotJson = new BaseJsonObject();
		BaseJsonObject shardsJson = new BaseJsonObject();
		shardsJson.put("total", response.totalShards());
		shardsJson.put("successful", response.successfulShards());
		shardsJson.put("failed", response.failedShards());
		gatewaySnapshotJson.put("ok", true);
		gatewaySnapshotJson.put("_shards", shardsJson);
		return gatewaySnapshotJson;
	}

	@Override
	public String _analyze(String index, String text) {
		Client client = ESClientFactoryBean.getTransportClient();
		// The text to analyze goes into the constructor; the index is set afterwards and decides
		// which index's analysis settings apply.
		AnalyzeRequest analyzeRequest = new AnalyzeRequest(text);
		analyzeRequest.index(index);
		AnalyzeResponse response = client.admin().indices().analyze(analyzeRequest).actionGet();
		return getAnalyzeJson(response);
	}

	private String getAnalyzeJson(AnalyzeResponse response) {
		try {
			// The response writes its fields into an object this method opens and closes, so the
			// result is one JSON object. The builder that toXContent returns is serialized. On
			// IOException the error is logged and a fixed failure JSON is returned instead of
			// throwing.
			XContentBuilder builder = XContentFactory.contentBuilder(XContentType.JSON);
			builder.startObject();
			XContentBuilder analyzeBuilder = response.toXContent(builder, ToXContent.EMPTY_PARAMS);
			builder.endObject();
			return analyzeBuilder.string();
		} catch (IOException e) {
			logger.error("", e);
			return "{\"info\":\"Operation Failed!\"}";
		}
	}

	@Override
	public String _close(String index) {
		Client client = ESClientFactoryBean.getTransportClient();
		CloseIndexRequest closeRequest = new CloseIndexRequest(index);
		// Closing makes the index unavailable for reads and writes until _open is called; the
		// reply reports only whether the cluster acknowledged it.
		CloseIndexResponse response = client.admin().indices().close(closeRequest).actionGet();
		BaseJsonObject closeJson = new BaseJsonObject();
		closeJson.put("ok", true);
		closeJson.put("acknowledged", response.acknowledged());
		return closeJson.string();
	}

	@Override
	public String _open(String index) {
		Client client = ESClientFactoryBean.getTransportClient();
		// Reopens a closed index; the reply has the same ok/acknowledged shape as _close.
		OpenIndexRequest openRequest = new OpenIndexRequest(index);
		OpenIndexResponse response = client.admin().indices().open(openRequest).actionGet();
		BaseJsonObject openJson = new BaseJsonObject();
		openJson.put("ok", true);
		openJson.put("acknowledged", response.acknowledged());
		return openJson.string();
	}

	@Override
	public String createIndex(JSONObject params) {
		// "index" must be present as a string. The "settings" JSONObject, which is a Map, is
		// passed straight in as the index settings.
		String index = params.getString("index");
		Client client = ESClientFactoryBean.getTransportClient();
		CreateIndexRequest createIndexRequest = new CreateIndexRequest(index);
		createIndexRequest.settings(params.getJSONObject("settings"));
		CreateIndexResponse response = client.admin().indices().create(createIndexRequest).actionGet();
		BaseJsonObject createJson = new BaseJsonObject();
		createJson.put("ok", true);
		createJson.put("acknowledged", response.acknowledged());
		return createJson.string();
	}

	@Override
	public String deleteIndex(String index) {
		Client client = ESClientFactoryBean.getTransportClient();
		DeleteIndexRequest deleteIndexRequest = new DeleteIndexRequest(index);
		// Removes the named index with its data; the reply has the same ok/acknowledged shape as
		// open and close.
		DeleteIndexResponse response = client.admin().indices().delete(deleteIndexRequest).actionGet();
		BaseJsonObject deleteJson = new BaseJsonObject();
		deleteJson.put("ok", true);
		deleteJson.put("acknowledged", response.acknowledged());
		return deleteJson.string();
	}

	@Override
	public String _clusterNodesStats() {
		Client client = ESClientFactoryBean.getTransportClient();
		// Runs with the builder's default stat sections, so it can return fewer sections than
		// _nodesStats. The JSON is also printed to standard output before it is returned.
		NodesStatsResponse response = client.admin().cluster().prepareNodesStats().execute().actionGet();
		String clusterNodesStatsJson = new FtsearchNodesStats(response).string();
		System.out.println(clusterNodesStatsJson);
		return clusterNodesStatsJson;
	}

	@Override
	public String _clusterNodes() {
		return _nodes();
	}

	@Override
	public String _nodesPlugin() {
		Client client = ESClientFactoryBean.getTransportClient();
		NodesInfoResponse response = client.admin().cluster().prepareNodesInfo().execute().actionGet();
		return null;
	}

	@Override
	public String _template() {
		return null;
	}

	@Override
	public String _shutdownCluster(String nodeId) {
		Client client = ESClientFactoryBean.getTransportClient();
		// Sends a shutdown for just the one node id given. The reply names the cluster and lists
		// the nodes the response reports.
		NodesShutdownResponse response = client.admin().cluster().prepareNodesShutdown(new String[] {nodeId}).execute().actionGet();
		String clusterName = response.clusterName().value();
		BaseJsonObject shutdownJson = new BaseJsonObject();
		shutdownJson.put("cluster_name", clusterName);
		shutdownJson.put("nodes", getShutdownNodesJson(response));
		return shutdownJson.string();
	}

	/**
	 * Maps each reported node's id to an object holding its name. Example: a node with id "abc"
	 * and name "n1" gives {"abc":{"name":"n1"}}. A repeated id keeps the last node's entry.
	 */
	private BaseJsonObject getShutdownNodesJson(NodesShutdownResponse response) {
		DiscoveryNode[] nodes = response.nodes();
		BaseJsonObject nodesJson = new BaseJsonObject();
		for (DiscoveryNode node : nodes) {
			BaseJsonObject value = new BaseJsonObject();
			value.put("name", node.name());
			nodesJson.put(node.id(), value);
		}
		return nodesJson;
	}
	
	@Override
	public String _search(JSONObject paramJson, String path) {
		Client client = ESClientFactoryBean.getTransportClient();
		// The request is built outside the try block, so a bad "from", "size" or "sort" value
		// throws from here instead of becoming an error JSON.
		SearchRequestBuilder builder = build(client, paramJson, path);
		BaseJsonObject error = new BaseJsonObject();
		try {
			// Any exception while the search executes is caught and returned as {"error": ...,
			// "status": 404}, whatever the actual cause.
			SearchResponse response = builder.execute().actionGet();
			return buildWithXContent(response);
		} catch (Exception e) {
			error.put("error", e.toString());
			error.put("status", 404);
			return error.string();
		}
	}
	
	/**
	 * The "query" object is passed to the builder as is. "from", "size" and "version" are read as
	 * strings and then parsed, so either JSON numbers or numeric strings are accepted.
	 */
	private SearchRequestBuilder build(Client client, JSONObject paramJson, String path) {
		SearchRequestBuilder builder = client.prepareSearch();
		builder.setQuery(paramJson.getJSONObject("query"));
		if(paramJson.has("from")){
			builder.setFrom(Integer.valueOf(paramJson.getString("from")));			
		}
		if(paramJson.has("size")){
			builder.setSize(Integer.valueOf(paramJson.getString("size")));			
		}
		if(paramJson.has("version")){
			builder.setVersion(Boolean.valueOf(paramJson.getString("version")));			
		}
		// The path is "indices" or "indices/types", each part comma-separated. Example: "a,b/t1"
		// searches indices a and b with type t1, while "_all/t1" leaves indices unset so every
		// index is searched.
		String[] indexType = path.split("/");
		String index = indexType[0];
		if(!"_all".equals(index)){
			builder.setIndices(index.split(","));
		}
		// Types are applied only when the path has exactly two segments; with three or more
		// segments the types are ignored.
		if(indexType.length == 2){
			String type = indexType[1];
			builder.setTypes(type.split(","));
		}
		if(paramJson.has("fields")){
			// Each listed field is added in turn, limiting the stored fields the search returns.
			JSONArray fields = paramJson.getJSONArray("fields");
			for (int i = 0; i < fields.size() ; i++) {
				builder.addField(fields.getString(i));
			}
		}
		if(paramJson.has("sort")){
			JSONArray sorts = paramJson.getJSONArray("sort");
			for (int i = 0; i < sorts.size() ; i++) {
				// Each sort element maps field names to an object that carries a "reverse"
				// boolean, and each field is added in the order the keys are iterated.
				JSONObject sortElement = sorts.getJSONObject(i);
				@SuppressWarnings("unchecked")
				Iterator<String> iters = sortElement.keys();  
			    while (iters.hasNext()) {  
			          String fieldName = iters.next();  
			          JSONObject fieldValue = sortElement.getJSONObject(fieldName);
			          // reverse true maps to ascending and false to descending. Example:
			          // {"date":{"reverse":true}} sorts date ascending.
			          if(fieldValue.getBoolean("reverse")){
			        	  builder.addSort(fieldName, SortOrder.ASC);
			          }else{
			        	  builder.addSort(fieldName, SortOrder.DESC);
			          }
			     }  
			}
		}
		return builder;
	}

	private String buildWithXContent(SearchResponse response) {
		try {
			// Wraps the response fields in one enclosing object. On IOException the error is
			// logged and null is returned, and _search passes that null on to its caller.
			XContentBuilder builder = XContentFactory.contentBuilder(XContentType.JSON);
			builder.startObject();
			response.toXContent(builder, ToXContent.EMPTY_PARAMS);
			builder.endObject();
			return builder.string();
		} catch (IOException e) {
			logger.error("", e);
			return null;
		}
	}

	@Override
	public ElasticSearchConvertResposne uriConvert(String method, String path, String content) throws Exception {
		// Forwards method, path and body to the REST client unchanged and copies only the status
		// code and body into the result. Exceptions from the send propagate to the caller.
		HttpResponse resp =  ESRestClientFactry.getClient().send(path, content, method, null);
		ElasticSearchConvertResposne  esResp = new ElasticSearchConvertResposne();
		esResp.setCode(resp.getRespCode());
		esResp.setContent(resp.getRespContent());
		return esResp;
	}
	
}
