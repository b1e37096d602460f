/*
 * Wraps the Elasticsearch low-level REST client in a single shared instance. build must run before
 * any call: it creates the low-level client from host and port pairs, the timeout and optional
 * basic credentials, and swaps it into a volatile field. Every operation goes through send, which
 * returns the status and body even for error statuses. call then parses the JSON and turns error
 * answers into the specific exceptions. get, update, delete and exists read the statuses
 * themselves, so they can treat a 404 as a normal outcome where needed. Request objects supply
 * their bodies through toMap.
 */
package com.selnotix.elasticsearch.rest.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.elasticsearch.rest.analysis.AnalyzeRequest;
import com.selnotix.elasticsearch.rest.analysis.AnalyzeToken;
import com.selnotix.elasticsearch.rest.cluster.ClusterHealthResponse;
import com.selnotix.elasticsearch.rest.document.DeleteByQueryRequest;
import com.selnotix.elasticsearch.rest.http.HttpResponse;
import com.selnotix.elasticsearch.rest.index.AcknowledgedResponse;
import com.selnotix.elasticsearch.rest.index.CreateIndexRequest;
import com.selnotix.elasticsearch.rest.index.CreateIndexResponse;
import com.selnotix.elasticsearch.rest.index.CreateTemplateRequest;
import com.selnotix.elasticsearch.rest.index.DocumentMissingException;
import com.selnotix.elasticsearch.rest.index.IndexMissingException;
import com.selnotix.elasticsearch.rest.index.Mapping;
import com.selnotix.elasticsearch.rest.search.SearchRequest;
import com.selnotix.elasticsearch.rest.search.SearchResponse;
import com.selnotix.elasticsearch.rest.search.TermsAggsSearchResponse;
import com.selnotix.elasticsearch.rest.simdoc.SimDocRequest;
import com.selnotix.elasticsearch.rest.synonym.SynonymRequest;
import com.selnotix.elasticsearch.rest.synonym.SynonymResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;

/**
 * The one client of the search cluster, over its REST interface (one index type, "_doc"). build
 * connects it to the configured servers; every call then sends JSON and reads the answer. A call
 * the server refuses throws: IndexMissingException for a missing index, DocumentMissingException
 * for an update of a missing document, NoNodeAvailableException when no server answers, and
 * IOException with the server's answer otherwise.
 */
public class RestClient {

	/**
	 * Shared by all callers through getClient; its state is the current low-level client and the
	 * timeout.
	 */
	private static final RestClient CLIENT = new RestClient();

	/**
	 * Volatile, so a client swapped in by build is seen by calls on other threads without locking;
	 * it stays null until build first runs.
	 */
	private volatile org.elasticsearch.client.RestClient lowLevel;

	/**
	 * Defaults to 30 seconds when setTimeout is never called.
	 */
	private int timeoutSeconds = 30;

	public static RestClient getClient() {
		return CLIENT;
	}

	/** The request timeout in seconds, used by the next build. */
	public void setTimeout(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * Connects to the servers (hosts and ports pair by position), with basic authentication when a
	 * password is given; a client built before is closed.
	 */
	public synchronized void build(String[] hosts, int[] ports, final String userName,
			final String password, boolean ssl) {
		// Hosts and ports are paired by index, so ports needs at least as many entries as hosts.
		// Extra ports are ignored, and a shorter array throws ArrayIndexOutOfBoundsException.
		HttpHost[] httpHosts = new HttpHost[hosts.length];
		for (int i = 0; i < hosts.length; i++) {
			httpHosts[i] = new HttpHost(hosts[i], ports[i], ssl ? "https" : "http");
		}
		// Converted once to milliseconds for the request config; for example, 30 s gives 30000 ms
		// for both the connect and socket timeouts.
		final int timeoutMillis = timeoutSeconds * 1000;
		org.elasticsearch.client.RestClientBuilder builder = org.elasticsearch.client.RestClient
				.builder(httpHosts)
				.setRequestConfigCallback(config -> config.setConnectTimeout(timeoutMillis)
						.setSocketTimeout(timeoutMillis));
		// A null or empty password means no credentials at all, even when a user name is given.
		if (password != null && password.length() > 0) {
			final CredentialsProvider credentials = new BasicCredentialsProvider();
			credentials.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(userName, password));
			builder.setHttpClientConfigCallback(
					http -> http.setDefaultCredentialsProvider(credentials));
		}
		// The new client is published before the old one is closed, so any call that reads
		// lowLevel after this point gets the new client.
		org.elasticsearch.client.RestClient old = lowLevel;
		lowLevel = builder.build();
		if (old != null) {
			try {
				old.close();
			} catch (IOException e) {
				// the old connections are dropped either way
			}
		}
	}

	// ---------------------------------------------------------------- transport

	/**
	 * Sends a request as it is and returns the server's status and body, whatever the status.
	 */
	public HttpResponse send(String path, String content, String method,
			Map<String, String> params) throws IOException {
		// A leading slash is added when missing, so "idx/_doc" and "/idx/_doc" reach the same
		// endpoint.
		Request request = new Request(method, path.startsWith("/") ? path : "/" + path);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				request.addParameter(e.getKey(), e.getValue());
			}
		}
		// With no content no entity is set, as for the GET, HEAD and DELETE calls here.
		if (content != null) {
			request.setJsonEntity(content);
		}
		Response response;
		try {
			// The low-level client throws ResponseException for error statuses, and its response
			// is taken as the answer, so callers see 4xx and 5xx codes rather than exceptions. Any
			// other IOException becomes NoNodeAvailableException.
			response = client().performRequest(request);
		} catch (ResponseException e) {
			response = e.getResponse();
		} catch (IOException e) {
			throw noNode(e);
		}
		// An answer without an entity gives a null body, which callers must allow for.
		String body = response.getEntity() == null ? null
				: EntityUtils.toString(response.getEntity(), "UTF-8");
		return new HttpResponse(response.getStatusLine().getStatusCode(), body);
	}

	private org.elasticsearch.client.RestClient client() {
		// Read once into a local, so a concurrent build cannot change the client between the null
		// check and the return.
		org.elasticsearch.client.RestClient c = lowLevel;
		if (c == null) {
			throw new NoNodeAvailableException("No node available: the client is not built", null);
		}
		return c;
	}

	private static NoNodeAvailableException noNode(IOException e) {
		return new NoNodeAvailableException("No node available: " + e.getMessage(), e);
	}

	/** A JSON call that must succeed; missing indexes and documents raise their own exceptions. */
	private JSONObject call(String method, String path, Object body) throws IOException {
		// The body object is serialised with fastjson; a null body sends no entity.
		HttpResponse resp = send(path, body == null ? null : JSON.toJSONString(body), method, null);
		// A null or empty body becomes an empty object, so errorType finds no type and any error
		// status ends in the generic IOException.
		JSONObject answer = resp.getRespContent() == null || resp.getRespContent().isEmpty()
				? new JSONObject() : JSON.parseObject(resp.getRespContent());
		// Any status from 300 up is a failure. For example, a 404 with type
		// index_not_found_exception becomes IndexMissingException, while a 409 with no known type
		// becomes an IOException carrying the method, path, status and body.
		if (resp.getRespCode() >= 300) {
			String type = errorType(answer);
			if ("index_not_found_exception".equals(type)) {
				throw new IndexMissingException(resp.getRespContent());
			}
			if ("document_missing_exception".equals(type)) {
				throw new DocumentMissingException(resp.getRespContent());
			}
			throw new IOException(method + " " + path + " -> " + resp.getRespCode() + ": "
					+ resp.getRespContent());
		}
		return answer;
	}

	private static String errorType(JSONObject answer) {
		// Only an object-valued error carries a type; a string error or no error gives null, which
		// matches neither special case.
		Object error = answer.get("error");
		return error instanceof JSONObject ? ((JSONObject) error).getString("type") : null;
	}

	/** HEAD: true on 200, false on 404. */
	private boolean exists(String path) throws IOException {
		// Any other status, such as 401 or 500, is raised as an IOException rather than returned
		// as an answer.
		int code = send(path, null, "HEAD", null).getRespCode();
		if (code == 200) {
			return true;
		}
		if (code == 404) {
			return false;
		}
		throw new IOException("HEAD " + path + " -> " + code);
	}

	// ---------------------------------------------------------------- cluster and indexes

	public ClusterHealthResponse clusterHealth() throws IOException {
		// The status string is upper-cased to match the enum: "yellow" maps to YELLOW, and an
		// unknown colour makes valueOf throw IllegalArgumentException.
		JSONObject answer = call("GET", "/_cluster/health", null);
		return new ClusterHealthResponse(
				ClusterHealthResponse.ClusterHealthStatus.valueOf(answer.getString("status")
						.toUpperCase()), answer.getIntValue("number_of_nodes"));
	}

	public boolean indexExists(String index) throws IOException {
		return exists("/" + index);
	}

	public AcknowledgedResponse deleteIndex(String index) throws IOException {
		return new AcknowledgedResponse(call("DELETE", "/" + index, null)
				.getBooleanValue("acknowledged"));
	}

	public CreateIndexResponse createIndex(String index, CreateIndexRequest request)
			throws IOException {
		// The body is CreateIndexRequest.toMap, and only the answer's acknowledged flag is kept.
		return new CreateIndexResponse(call("PUT", "/" + index, request.toMap())
				.getBooleanValue("acknowledged"));
	}

	public boolean templateExists(String name) throws IOException {
		return exists("/_template/" + name);
	}

	public AcknowledgedResponse deleteTemplate(String name) throws IOException {
		return new AcknowledgedResponse(call("DELETE", "/_template/" + name, null)
				.getBooleanValue("acknowledged"));
	}

	public AcknowledgedResponse createTemplate(String name, CreateTemplateRequest request)
			throws IOException {
		return new AcknowledgedResponse(call("PUT", "/_template/" + name, request.toMap())
				.getBooleanValue("acknowledged"));
	}

	/**
	 * The fields of the index's mapping: name -> mapping.
	 */
	public Map<String, Mapping.Field> getIndexMapping(String index) throws IOException {
		// The answer is keyed by index name because the path may match several indexes, for
		// example through an alias. Fields of all of them are merged into one map, and a later
		// index overwrites an earlier one's field of the same name.
		JSONObject answer = call("GET", "/" + index + "/_mapping", null);
		Map<String, Mapping.Field> fields = new LinkedHashMap<String, Mapping.Field>();
		for (String name : answer.keySet()) {
			JSONObject mappings = answer.getJSONObject(name).getJSONObject("mappings");
			// An index without mappings or properties adds nothing instead of causing a failure.
			JSONObject properties = mappings == null ? null : mappings.getJSONObject("properties");
			if (properties != null) {
				for (String field : properties.keySet()) {
					fields.put(field, Mapping.Field.fromMap(properties.getJSONObject(field)
							.getInnerMap()));
				}
			}
		}
		return fields;
	}

	/**
	 * Adds to the index's mapping the fields it does not have yet; fields it has keep their
	 * mapping. With nothing to add the answer is acknowledged.
	 */
	public AcknowledgedResponse addIndexFieldIfNotExist(String index, Mapping mapping)
			throws IOException {
		// Only top-level field names are compared, so sub-fields inside an existing field are
		// never added here.
		Map<String, Mapping.Field> existing = getIndexMapping(index);
		Map<String, Mapping.Field> added = new LinkedHashMap<String, Mapping.Field>();
		if (mapping.getProperties() != null) {
			for (Map.Entry<String, Mapping.Field> e : mapping.getProperties().entrySet()) {
				if (!existing.containsKey(e.getKey())) {
					added.put(e.getKey(), e.getValue());
				}
			}
		}
		// Returning early avoids a PUT with an empty properties map.
		if (added.isEmpty()) {
			return new AcknowledgedResponse(true);
		}
		// Only the missing fields are sent: with existing {title} and requested {title, body}, the
		// PUT carries just body.
		Mapping put = new Mapping();
		put.setProperties(added);
		return new AcknowledgedResponse(call("PUT", "/" + index + "/_mapping", put.toMap())
				.getBooleanValue("acknowledged"));
	}

	/** Clears the caches of every index, so changed synonyms take effect. */
	public AcknowledgedResponse clearCache() throws IOException {
		// The answer body is discarded; success means only that call saw no error status.
		call("POST", "/_cache/clear", null);
		return new AcknowledgedResponse(true);
	}

	// ---------------------------------------------------------------- documents

	/** Writes the document under the id (a new id when null). */
	public void index(String index, String id, Map<String, Object> source) throws IOException {
		// POST lets the server assign the id, while PUT writes or replaces the document under the
		// given id.
		if (id == null) {
			call("POST", "/" + index + "/_doc", source);
		} else {
			// The id is URL-encoded, so ids containing '/', '?' or spaces stay one path segment.
			call("PUT", "/" + index + "/_doc/" + encode(id), source);
		}
	}

	/** The document's source, or null when there is none. */
	public Map<String, Object> get(String index, String id) throws IOException {
		// send is used instead of call because a 404 here is an expected answer for a missing
		// document.
		HttpResponse resp = send("/" + index + "/_doc/" + encode(id), null, "GET", null);
		if (resp.getRespCode() == 404) {
			// A 404 can mean a missing document or a missing index, and only the error type tells
			// them apart; a missing document gives null.
			JSONObject answer = JSON.parseObject(resp.getRespContent());
			if ("index_not_found_exception".equals(errorType(answer))) {
				throw new IndexMissingException(resp.getRespContent());
			}
			return null;
		}
		JSONObject answer = JSON.parseObject(resp.getRespContent());
		if (resp.getRespCode() >= 300) {
			throw new IOException("GET " + index + "/" + id + " -> " + resp.getRespCode() + ": "
					+ resp.getRespContent());
		}
		JSONObject source = answer.getJSONObject("_source");
		// A 2xx answer with found false, or with no _source, also gives null.
		return answer.getBooleanValue("found") && source != null ? source.getInnerMap() : null;
	}

	/**
	 * Changes the given fields of the document; params are added to the request (e.g. refresh).
	 */
	public void update(String index, String id, Map<String, Object> source,
			Map<String, String> params) throws IOException {
		// The fields go under doc, so the update is a partial merge and fields not given keep
		// their values.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("doc", source);
		HttpResponse resp = send("/" + index + "/_update/" + encode(id), JSON.toJSONString(body),
				"POST", params);
		// Errors are classified here rather than through call, so that params can reach send.
		if (resp.getRespCode() >= 300) {
			JSONObject answer = JSON.parseObject(resp.getRespContent());
			String type = errorType(answer);
			if ("document_missing_exception".equals(type)) {
				throw new DocumentMissingException(resp.getRespContent());
			}
			if ("index_not_found_exception".equals(type)) {
				throw new IndexMissingException(resp.getRespContent());
			}
			throw new IOException("update " + index + "/" + id + " -> " + resp.getRespCode()
					+ ": " + resp.getRespContent());
		}
	}

	/** Deletes the document; a missing one is no error. */
	public void delete(String index, String id) throws IOException {
		HttpResponse resp = send("/" + index + "/_doc/" + encode(id), null, "DELETE", null);
		// Any 404 is ignored, whether the document or the whole index is missing.
		if (resp.getRespCode() >= 300 && resp.getRespCode() != 404) {
			throw new IOException("delete " + index + "/" + id + " -> " + resp.getRespCode()
					+ ": " + resp.getRespContent());
		}
	}

	public void deleteByQuery(String index, DeleteByQueryRequest request) throws IOException {
		// The answer, including any counts, is discarded; error statuses follow call's rules.
		call("POST", "/" + index + "/_delete_by_query", request.toMap());
	}

	// ---------------------------------------------------------------- searches

	public SearchResponse search(String index, SearchRequest request) throws IOException {
		// search and termsAggSearch send the same request and differ only in how the answer is
		// parsed.
		return SearchResponse.fromJson(call("POST", "/" + index + "/_search", request.toMap()));
	}

	public TermsAggsSearchResponse termsAggSearch(String index, SearchRequest request)
			throws IOException {
		return TermsAggsSearchResponse.fromJson(call("POST", "/" + index + "/_search",
				request.toMap()));
	}

	public SearchResponse simDoc(String index, SimDocRequest request) throws IOException {
		// SimDocRequest also receives the index name when it builds its body.
		return SearchResponse.fromJson(call("POST", "/" + index + "/_search",
				request.toMap(index)));
	}

	public List<AnalyzeToken> analyze(AnalyzeRequest request) throws IOException {
		JSONObject answer = call("POST", "/_analyze", request.toMap());
		List<AnalyzeToken> tokens = new ArrayList<AnalyzeToken>();
		// An answer without a tokens array gives an empty list.
		JSONArray list = answer.getJSONArray("tokens");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject t = list.getJSONObject(i);
				// getIntValue gives 0 for a missing number, so a token without offsets gets 0 and
				// 0.
				tokens.add(new AnalyzeToken(t.getString("token"), t.getIntValue("position"),
						t.getIntValue("start_offset"), t.getIntValue("end_offset"),
						t.getString("type")));
			}
		}
		return tokens;
	}

	/**
	 * Sends a synonym change or query to the synonym plug-in of the servers (POST /_synonym),
	 * which answers per node.
	 */
	public SynonymResponse synonymWord(SynonymRequest request) throws IOException {
		// The answer is parsed by SynonymResponse.fromJson, and failures follow call's rules.
		return SynonymResponse.fromJson(call("POST", "/_synonym", request.toMap()));
	}

	private static String encode(String id) {
		try {
			// URLEncoder turns spaces into '+', which a path would keep as a literal plus, so '+'
			// is replaced by %20. A real plus in the id is already %2B by then, so "a b/c" becomes
			// a%20b%2Fc.
			return java.net.URLEncoder.encode(id, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this branch only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
