package com.selnotix.kmss.third.ftsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.elasticsearch.rest.client.RestClient;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchUserParticiple;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;
import com.selnotix.kmss.third.ftsearch.indexer.ws.stub.IndexResBean;
import com.selnotix.kmss.third.ftsearch.indexer.ws.stub.IndexerServiceWSAPIPortType;
import com.selnotix.kmss.third.ftsearch.searcher.ws.stub.SearcherService2WSAPIPortType;
import com.selnotix.kmss.third.ftsearch.serializer.xstream.SerializerXStreamImpl;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.junit.Test;

/**
 * The synonyms of the search server, kept through the synonym screen as the administrator: the
 * server (its health, its synonym plug-in and its caches) is served on 127.0.0.1 by the test.
 */
public class ThirdFtsearchJobsTest {

	/**
	 * Path of the synonym controller; go and upload both send their requests here.
	 */
	static final String S = "/sys/ftsearch/expand/sys_ftsearch_synonym/sysFtsearchSynonym.do";

	/**
	 * Drives the synonym screen action by action. The fake server keeps the groups as comma-joined
	 * strings in insertion order, so after each page call the test can check the list itself as
	 * well as the page's text.
	 */
	@Test
	public void keepsAndFindsSynonyms() throws Exception {
		KmssServer.start();
		List<String> synonyms = new ArrayList<String>();
		// Port 0 lets the system pick a free port; the real port is read back through getAddress()
		// when the client is built below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any path not matched below gets the acknowledged answer.
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath(), answer = "{\"acknowledged\":true}";
			// Cluster health is answered as a green one-node cluster.
			if (path.equals("/_cluster/health")) {
				answer = "{\"status\":\"green\",\"number_of_nodes\":1}";
			} else if (path.equals("/_synonym")) {
				// The synonym request is a JSON body carrying type, synonymWord and
				// targetSynonymWord.
				JSONObject req = JSON.parseObject(IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8));
				String word = req.getString("synonymWord");
				List<String> result = new ArrayList<String>();
				String type = req.getString("type"), target = req.getString("targetSynonymWord");
				if ("addsynonym".equals(type)) {
					synonyms.add(word);
				} else if ("deletesynonym".equals(type)) {
					synonyms.remove(word);
				} else if ("updatesynonym".equals(type)) { // the groups come ending in ';'
					// Both words are stripped of one trailing ';' before use; a group "xc,xd;" is
					// looked up as "xc,xd" and replaced in place by the target, so the list keeps
					// its order.
					synonyms.set(synonyms.indexOf(word.replaceAll(";$", "")), target.replaceAll(";$", ""));
				} else if ("queryindexbypage".equals(type)) {
					// A paged query answers every group held.
					result.addAll(synonyms);
				} else {
					// Any other type is a lookup: a group matches when the word is one of its
					// whole members. Wrapping both in commas gives that, e.g. group "xa,xb"
					// becomes ",xa,xb," and contains ",xb," but not ",x,".
					for (String set : synonyms) {
						if (("," + set + ",").contains("," + word + ",")) {
							result.add(set);
						}
					}
				}
				// The answer nests the result under nodes.n1 with success and total.
				answer = "{\"nodes\":{\"n1\":{\"success\":true,\"result\":" + JSON.toJSONString(result) + ",\"total\":"
						+ result.size() + "}}}";
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			// The body length has to be sent with the headers before anything is written.
			x.sendResponseHeaders(200, out.length);
			// Closing the body stream ends the exchange.
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// The factory's client is asked for first; then the shared RestClient is built for the
		// fake server's host and port, with the user name elastic and the last two arguments null
		// and false.
		ESRestClientFactry.getClient();
		RestClient.getClient().build(new String[] { "127.0.0.1" }, new int[] { server.getAddress().getPort() }, "elastic",
				null, false);
		try {
			// A mark from nanoTime keeps this run's words apart from groups any earlier run left
			// behind.
			String run = "s" + System.nanoTime();
			assertTrue(go("method", "addSynonym", "synonymWord", run + "a," + run + "b").contains("操作成功"));
			assertTrue(go("method", "addSynonym", "synonymWord", run + "c," + run + "d").contains("操作成功"));
			assertEquals(2, synonyms.size());
			// Looking up "b" must find the a,b group and not the c,d one.
			String found = go("method", "querySynonym", "queryString", run + "b");
			assertTrue(found, found.contains(">" + run + "a," + run + "b</a>") && !found.contains(run + "c"));
			// The Ajax lookup maps each matching group to the words of it that matched: "d" gives
			// {"xc,xd":["xd"]}.
			assertEquals("{\"" + run + "c," + run + "d\":[\"" + run + "d\"]}",
					go("method", "querySynonymbyAjax", "fdSynonym", run + "d"));
			// the groups listed, a new group's page, a group's page (one word a line, in place of the group) and its view
			String list = go("method", "list", "rowsize", "100");
			// The list links each group through an fdSynonym parameter carrying the group itself.
			assertTrue(list, list.contains("fdSynonym=" + run + "a," + run + "b\">" + run + "a," + run + "b</a>")
					&& list.contains(">" + run + "c," + run + "d</a>"));
			assertTrue(go("method", "add").contains("name=\"method\" value=\"addSynonym\""));
			String edit = go("method", "edit", "fdSynonym", run + "c," + run + "d");
			// The edit page keeps the old group in srcSynonym and shows its words one per line,
			// separated by CRLF.
			assertTrue(edit, edit.contains("name=\"srcSynonym\" value=\"" + run + "c," + run + "d\"")
					&& edit.contains(">" + run + "c\r\n" + run + "d</textarea>"));
			assertTrue(go("method", "view", "fdSynonym", run + "a," + run + "b").contains("<p id=\"fdSynonymSet\">" + run + "a," + run + "b</p>"));
			// A blank word is refused by the page.
			assertTrue(go("method", "addSynonym", "synonymWord", " ").contains("添加的同义词不能为空!!"));
			// An empty query shows no result table.
			assertFalse(go("method", "querySynonym", "queryString", "").contains("<table id=\"list\""));
			// The count is still two, so neither refused request changed the server's list.
			assertEquals(2, synonyms.size());
			// a group changed (one word a line on its page), the groups downloaded, one deleted; an empty group is refused
			assertTrue(go("method", "updateSynonym", "srcSynonym", run + "c," + run + "d", "targetSynonym", run + "c\n" + run + "e").contains("操作成功"));
			// The new words, sent one per line, come back as a comma group at the old group's
			// position (index 1).
			assertEquals(run + "c," + run + "e", synonyms.get(1));
			String file = go("method", "downloadSynonym");
			// The download lists the groups one per line with CRLF, in the server's order.
			assertTrue(file, file.startsWith(run + "a," + run + "b\r\n" + run + "c," + run + "e\r\n"));
			assertTrue(go("method", "deleteSynonym", "synonymWord", run + "a," + run + "b").contains("操作成功"));
			assertEquals(List.of(run + "c," + run + "e"), synonyms);
			// An empty source group is refused.
			assertTrue(go("method", "updateSynonym", "srcSynonym", "", "targetSynonym", run).contains("需要更改的同义词不能为空!"));
			// The answer is the search settings as JSON, the host among them.
			assertTrue(go("method", "loadOnesearchConfig").contains("\"kmss.onesearch.config.host\":\"127.0.0.1\""));
			// a file of groups: a new one added, one sharing a word joined to its group; a file not of text refused
			String file2 = run + "x," + run + "y\r\n" + run + "e," + run + "f\r\n";
			// The first line is a new group; the second shares xe with the kept group xc,xe.
			assertTrue(upload("synonymFile", "synonym.txt", file2.getBytes(StandardCharsets.UTF_8)).contains("操作成功"));
			// Still two groups: x,y was added and e,f was merged into c,e rather than added.
			assertEquals(2, synonyms.size());
			// The merged group's word order is not fixed, so it is checked by size three and by
			// each word.
			assertTrue(synonyms.toString(), synonyms.contains(run + "x," + run + "y") && synonyms.stream().anyMatch(
					g -> g.split(",").length == 3 && g.contains(run + "c") && g.contains(run + "e") && g.contains(run + "f")));
			// The same content under a .csv name is refused.
			assertTrue(upload("synonymFile", "synonym.csv", file2.getBytes(StandardCharsets.UTF_8)).contains("上传正确的文件格式"));
			// the groups chosen in the list deleted together; none chosen is refused
			assertTrue(go("method", "deleteall", "List_Selected", run + "x," + run + "y").contains("操作成功"));
			assertEquals(1, synonyms.size());
			// With nothing selected the page fails and the count stays at one.
			assertTrue(go("method", "deleteall").contains("操作失败"));
			assertEquals(1, synonyms.size());
		} finally {
			// Stopping in finally frees the port even when an assert fails.
			server.stop(0);
		}
	}

	/** A searched word with quotes in it ("say "hi"", as the expression tree gives it) stays the word in the search server's JSON query. */
	@Test
	public void quotedWordStaysTheQueryValue() throws Exception {
		// The Java literal is the expression ${title == 'say "hi\\'}; inside the single quotes, \\
		// is one backslash, so the string value is say "hi\ . getChild(0) of the root is the ==
		// node, whose two children are the identifier and the string.
		de.odysseus.el.tree.Node eq = new de.odysseus.el.tree.impl.Builder().build("${title == 'say \"hi\\\\'}").getRoot().getChild(0);
		// Both sides are wrapped with the short value 1.
		com.selnotix.kmss.third.ftsearch.mapping.ExpItem left = new com.selnotix.kmss.third.ftsearch.mapping.ExpItem(eq.getChild(0).toString(), (short) 1);
		com.selnotix.kmss.third.ftsearch.mapping.ExpItem right = new com.selnotix.kmss.third.ftsearch.mapping.ExpItem(eq.getChild(1).toString(), (short) 1);
		// Two ExpBuilderUtils classes from different packages each build a JSON query; parsing it
		// back shows the quote and backslash were escaped and the value survived unchanged.
		String query = com.selnotix.kmss.third.ftsearch.engine.esimpl.exp.ExpBuilderUtils.buildQuery_StringQueryContent(null, left, right);
		assertEquals("say \"hi\\", JSON.parseObject(query).getJSONObject("query_string").getString("query"));
		String term = com.selnotix.kmss.third.ftsearch.engine.esimpl.ExpBuilderUtils.buildTermOrTermsQueryContent(null, left, right);
		assertEquals("say \"hi\\", JSON.parseObject(term).getJSONObject("term").getString("title"));
	}

	/** The search server's head pages: requests passed on to it over REST (two documents, one found by a word). */
	@Test
	public void passesHeadRequestsToTheServer() throws Exception {
		// The fake server below plays a search server holding documents in the idx index.
		KmssServer.start();
		Map<String, String> docs = new LinkedHashMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath(), body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8);
			// Unknown paths answer 404 with a no_handler error, which the last check expects to be
			// passed through.
			String answer = "{\"error\":{\"type\":\"no_handler\"}}";
			int code = 404;
			if (path.startsWith("/idx/_doc/") && "PUT".equals(x.getRequestMethod())) {
				// substring(10) drops "/idx/_doc/", ten characters, so "/idx/_doc/1" is kept under
				// id "1".
				docs.put(path.substring(10), body);
				code = 201;
				answer = "{\"result\":\"created\"}";
			} else if (path.equals("/idx/_search")) {
				// The search reads query.match.title and hits every document whose title contains
				// it.
				String word = JSON.parseObject(body).getJSONObject("query").getJSONObject("match").getString("title");
				List<String> hits = new ArrayList<String>();
				docs.forEach((id, doc) -> {
					if (JSON.parseObject(doc).getString("title").contains(word)) {
						hits.add("{\"_id\":\"" + id + "\",\"_source\":" + doc + "}");
					}
				});
				code = 200;
				// The hit strings are JSON objects, so the list's toString, "[a, b]", is a JSON
				// array.
				answer = "{\"hits\":{\"total\":" + hits.size() + ",\"hits\":" + hits + "}}";
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			x.sendResponseHeaders(code, out.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		ESRestClientFactry.getClient();
		RestClient.getClient().build(new String[] { "127.0.0.1" }, new int[] { server.getAddress().getPort() }, "elastic",
				null, false);
		try {
			String run = "h" + System.nanoTime(), H = "/sys/ftsearch/expand/elasticsearch_head/elasticsearchHead.do?method=";
			// isNewVersion is asked on the plain path, cut at '?', and answers "0".
			assertEquals("0", KmssServer.page("admin", H.substring(0, H.indexOf('?')), "method", "isNewVersion").body);
			// convert forwards the JSON body with the given method and path; the server's status
			// and body come back to the page, here 201 and created.
			KmssServer.Response put = KmssServer.pageJson("admin", H + "convert&reqMethodType=PUT&path=idx/_doc/1",
					"{\"title\":\"" + run + "a alpha\"}");
			assertEquals(201, put.status);
			assertTrue(put.body.contains("created"));
			KmssServer.pageJson("admin", H + "convert&reqMethodType=PUT&path=idx/_doc/2", "{\"title\":\"" + run + "b bravo\"}");
			// Searching "bravo" must find the second document alone.
			String found = KmssServer.pageJson("admin", H + "convert&reqMethodType=POST&path=idx/_search",
					"{\"query\":{\"match\":{\"title\":\"bravo\"}}}").body;
			assertTrue(found, found.contains("\"total\":1") && found.contains(run + "b bravo") && !found.contains(run + "a"));
			// An unknown path keeps the server's 404 and its error body.
			KmssServer.Response unknown = KmssServer.pageJson("admin", H + "convert&reqMethodType=GET&path=idx/_unknown", "");
			assertEquals(404, unknown.status);
			assertTrue(unknown.body.contains("no_handler"));
		} finally {
			server.stop(0);
		}
	}

	/** The part's command-line mains; the index clean-up goes to the server over REST (version 1 in the search settings). */
	@Test
	public void mainsRun() throws Exception {
		// run calls a class's main with no arguments and returns what it printed.
		assertEquals("1:3:\n1:3:", run("com.selnotix.kmss.third.ftsearch.phrase.FtsearchErrorCorrectServiceImpl"));
		assertEquals("test\nli xiao hua abc ， ， yin le\n李 , 晓 华 abc ， ， 音 , 乐",
				run("com.selnotix.kmss.third.ftsearch.phrase.FtsearchPhraseUtils"));
		KmssServer.start();
		// Every request's path and body are recorded so the clean-up call can be checked
		// afterwards.
		List<String> calls = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			calls.add(x.getRequestURI().getPath() + " " + IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8));
			byte[] out = "{\"deleted\":0}".getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		ESRestClientFactry.getClient();
		RestClient.getClient().build(new String[] { "127.0.0.1" }, new int[] { server.getAddress().getPort() }, "elastic",
				null, false);
		File config = new File(OnesearchConfigUtil.ROOT_PATH + OnesearchConfigUtil.FILE_NAME);
		// The settings file is written before the main runs and deleted in finally, so later tests
		// do not read it.
		FileUtils.writeStringToFile(config, "kmss.onesearch.config.version=1\n", "UTF-8");
		try {
			run("com.selnotix.kmss.third.ftsearch.engine.ElasticsearchOperateServiceImp");
		} finally {
			config.delete();
			server.stop(0);
		}
		// Exactly one request reached the server: a delete by query on the ekp index whose body
		// names the zone person model and lastIndexTime.
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("/ekp/_delete_by_query ")
				&& calls.get(0).contains("\"com.selnotix.kmss.sys.zone.model.SysZonePersonInfo\"") && calls.get(0).contains("lastIndexTime"));
	}

	/**
	 * The head pages over the transport client: an embedded search node of the library's version on
	 * 127.0.0.1, named in onesearch.properties; an index made and dropped, two documents, one found by a word.
	 */
	@Test
	public void headPagesReadTheSearchNode() throws Exception {
		KmssServer.start();
		String cluster = "kmss" + System.nanoTime(), idx = "i" + System.nanoTime();
		// A cluster name unique to the run keeps the node from joining another; HTTP is off,
		// multicast discovery is off and the data goes under target.
		Node node = NodeBuilder.nodeBuilder().settings(ImmutableSettings.settingsBuilder().put("cluster.name", cluster)
				.put("network.host", "127.0.0.1").put("http.enabled", false).put("discovery.zen.ping.multicast.enabled", false)
				.put("path.data", new File("target/es-" + cluster).getAbsolutePath())).node();
		File config = new File(OnesearchConfigUtil.ROOT_PATH + OnesearchConfigUtil.FILE_NAME);
		try {
			// The node's transport port is read from its own node info and written into the
			// settings file.
			InetSocketTransportAddress address = (InetSocketTransportAddress) node.client().admin().cluster().prepareNodesInfo()
					.execute().actionGet().getNodes()[0].getNode().address();
			FileUtils.writeStringToFile(config, "kmss.onesearch.config.host=127.0.0.1\nkmss.onesearch.config.port="
					+ address.address().getPort() + "\nkmss.onesearch.config.clusterName=" + cluster + "\n", "UTF-8");
			// The client factory is initialised after the file is written, so it reads this host,
			// port and cluster name.
			ESClientFactoryBean.init();
			String H = "/sys/ftsearch/expand/elasticsearch_head/elasticsearchHead.do";
			// The JSON body travels as a parameter name paired with an empty value.
			assertTrue(head(H, "method", "index", "index", idx, "requestMethod", "PUT",
					"{\"settings\":{\"number_of_shards\":1,\"number_of_replicas\":0}}", "").contains("\"acknowledged\":true"));
			// Documents are indexed straight through the node's own client, not through the pages.
			node.client().prepareIndex(idx, "doc", "1").setSource("{\"title\":\"alpha one\"}").execute().actionGet();
			node.client().prepareIndex(idx, "doc", "2").setSource("{\"title\":\"bravo two\"}").execute().actionGet();
			// The refresh makes them searchable; one shard with no replicas gives successful:1.
			assertTrue(head(H, "method", "_refresh", "index", idx).contains("\"successful\":1"));
			// The default analyzer lowercases and splits "bravo two", so the term query for bravo
			// finds one document.
			String found = head(H, "method", "_search", "path", idx + "/doc", "{\"query\":{\"term\":{\"title\":\"bravo\"}}}", "");
			assertTrue(found, found.contains("\"total\":1") && found.contains("bravo two") && !found.contains("alpha"));
			assertTrue(head(H, "method", "_clusterHealth").contains("\"cluster_name\":\"" + cluster + "\""));
			assertTrue(head(H, "method", "_status").contains(idx));
			// A refresh on an unknown index answers this fixed failure text.
			assertEquals("{\"info\":\"Operation Failed!\"}", head(H, "method", "_refresh", "index", "missing" + idx));
			// the node's other pages: its state, nodes and statistics, an alias added, the index flushed, optimized, snapshot, closed and opened
			for (String m : new String[] { "_base", "_clusterState", "_nodes", "_nodesStats", "_clusterNodes", "_clusterNodesStats" }) {
				String page = head(H, "method", m);
				assertTrue(m + page, page.contains("{") && !page.contains("Operation Failed"));
			}
			assertTrue(head(H, "method", "_clusterState").contains(idx));
			assertTrue(head(H, "method", "_aliases", "{\"actions\":[{\"add\":{\"index\":\"" + idx + "\",\"alias\":\"a" + idx + "\"}}]}", "")
					.contains("\"acknowledged\":true"));
			assertTrue(head(H, "method", "_clusterState").contains("a" + idx));
			// The index is closed and then opened again, so optimize and analyze below still find
			// it open.
			for (String m : new String[] { "_flush", "_gatewaySnapshot", "_close", "_open" }) {
				String page = head(H, "method", m, "index", idx);
				assertTrue(m + page, page.contains("\"ok\":true"));
			}
			String optimized = head(H, "method", "_optimize", "index", idx, "flush", "true", "only_expunge_deletes", "false",
					"wait_for_merge", "true", "max_num_segments", "1");
			assertTrue(optimized, optimized.contains("\"ok\":true"));
			String words = head(H, "method", "_analyze", "index", idx, "text", "Alpha Bravo");
			// Analyzing "Alpha Bravo" yields lowercase tokens.
			assertTrue(words, words.contains("\"token\":\"alpha\"") && words.contains("\"token\":\"bravo\""));
			assertEquals("{\"info\":\"Operation Failed!\"}", head(H, "method", "_close", "index", "missing" + idx));
			// the plug-in and template pages answer the service's empty answer; a shutdown of a node the cluster lacks stops none
			for (String m : new String[] { "_nodesPlugin", "_template" }) {
				// These pages answer the literal text null.
				assertEquals(m, "null", head(H, "method", m));
			}
			// Shutting down a node id the cluster does not have stops nothing, and the next health
			// check still counts one node.
			assertEquals("{\"cluster_name\":\"" + cluster + "\",\"nodes\":{}}", head(H, "method", "_shutdownCluster", "nodeId", "none" + idx));
			assertTrue(head(H, "method", "_clusterHealth").contains("\"number_of_nodes\":1"));
			run("com.selnotix.kmss.third.ftsearch.engine.ElasticsearchHeadServiceImp");
			// P is the user word list's controller; word is a mark unique to the run.
			String P = "/sys/ftsearch/expand/sys_ftsearch_user_participle/sysFtsearchUserParticiple.do", word = "w" + System.nanoTime();
			// the users' own words go to the node's word plug-in first, then into the list: two saved (the second with the
			// add page of the next), one changed, a word kept already not saved twice, one deleted, the others together
			assertTrue(head(P, "method", "save", "fdParticiple", word + "0", "fdPartOfSpeech", "n").contains("操作成功"));
			// saveadd saves and answers the next add form, which has an fdParticiple field.
			assertTrue(head(P, "method", "saveadd", "fdParticiple", word + "1", "fdPartOfSpeech", "v").contains("name=\"fdParticiple\""));
			head(P, "method", "save", "fdParticiple", word + "1", "fdPartOfSpeech", "n");
			IBaseService dictionary = (IBaseService) SpringBeanUtil.getBean("sysFtsearchUserParticipleService");
			// Ordered by fdParticiple, so rows 0 and 1 are word0 and word1.
			List<?> rows = dictionary.findList("fdParticiple like '" + word + "%'", "fdParticiple");
			assertEquals(2, rows.size());
			String[] ids = { ((SysFtsearchUserParticiple) rows.get(0)).getFdId(), ((SysFtsearchUserParticiple) rows.get(1)).getFdId() };
			String list = head(P, "method", "list");
			assertTrue(list, list.contains(">" + word + "0<") && list.contains(">" + word + "1<"));
			assertTrue(head(P, "method", "update", "fdId", ids[0], "fdParticiple", word + "x", "fdPartOfSpeech", "n").contains("操作成功"));
			list = head(P, "method", "list");
			assertTrue(list, list.contains(">" + word + "x<") && !list.contains(">" + word + "0<"));
			// a word the node does not keep is not deleted from the list, and the delete is not reported as done
			SysFtsearchUserParticiple unknown = new SysFtsearchUserParticiple();
			unknown.setFdParticiple(word + "u");
			String unknownId = dictionary.add(unknown);
			// Its delete through the page is not reported as done and the row stays in the list.
			assertFalse(KmssServer.pageGet("admin", P, "method", "delete", "fdId", unknownId).body.contains("操作成功"));
			assertTrue(head(P, "method", "list").contains(">" + word + "u<"));
			// Removed through the service so the final count can reach zero.
			dictionary.delete(unknownId);
			assertTrue(KmssServer.pageGet("admin", P, "method", "delete", "fdId", ids[0]).body.contains("操作成功"));
			assertTrue(head(P, "method", "deleteall", "List_Selected", ids[1]).contains("操作成功"));
			// Both page deletes left no row carrying the mark.
			assertEquals(0, dictionary.findList("fdParticiple like '" + word + "%'", null).size());
			// Dropping the index removes it from the status page.
			assertTrue(head(H, "method", "index", "index", idx, "requestMethod", "DELETE").contains("\"acknowledged\":true"));
			assertFalse(head(H, "method", "_status").contains(idx));
		} finally {
			config.delete();
			// The node is closed in finally so its data path and ports are released.
			node.close();
		}
	}

	/**
	 * 117's own engines (indexByES, searchByES: the engines when none is set) over the search server's REST
	 * interface, served on 127.0.0.1: the rebuild indexes two tasks (103_task's ftSearch), a word of one finds it.
	 */
	@Test
	public void indexesAndSearchesTasksThroughItsEngines() throws Exception {
		KmssServer.start();
		// A concurrent map, as the handler writes documents while the test reads them.
		Map<String, JSONObject> docs = new ConcurrentHashMap<String, JSONObject>();
		List<String> searches = new ArrayList<String>();
		HttpServer server = searchServer(docs, searches);
		try {
			String run = indexTwoTasks(docs);
			JSONObject a = null;
			for (JSONObject doc : docs.values()) {
				// Picks the document whose title is task a's subject.
				a = ("plan " + run + "a").equals(doc.getString("title")) ? doc : a;
			}
			assertEquals("com.selnotix.kmss.sys.task.model.SysTaskMain", a.getString("modelName"));
			// the system's name from the shipped search settings (onesearchDefault.properties)
			assertTrue(a.toString(), a.getString("docKey").startsWith("com.selnotix.kmss.sys.task.model.SysTaskMain_")
					&& "kmss".equals(a.getString("systemName")) && "do it".equals(a.getString("content")));
			String O = "/kms/common/kms_attachment_outer_search/kmsAttachmentOuterSearch.do";
			// The search runs with facets on, for task a's word.
			String found = head(O, "method", "result", "isFacet", "true", "queryString", run + "a");
			assertTrue(found, found.contains("\"fdSubject\":\"plan " + run + "a\"") && !found.contains(run + "b"));
			// The first search body filters on the task model by a term query.
			assertTrue(searches.get(0), searches.get(0).contains("{\"term\":{\"modelName\":{\"boost\":1.0,\"value\":\"com.selnotix.kmss.sys.task.model.SysTaskMain\"}}}"));
			// a field the index schema does not hold is refused before the server is asked
			KmssServer.Response refused = KmssServer.page("admin", O, "method", "result", "isFacet", "true", "queryString", run,
					"searchFields", "fdNone");
			assertEquals(500, refused.status);
			assertTrue(refused.body, refused.body.contains("[fdNone]"));
			// Still one search recorded, so the refused request never reached the server.
			assertEquals(1, searches.size());
		} finally {
			server.stop(0);
		}
	}

	/** 071's search (searchBuilder.do) through 117's engines: a word of a task finds it; an empty word is refused. */
	@Test
	public void searchBuilderFindsATaskThroughTheEngines() throws Exception {
		KmssServer.start();
		Map<String, JSONObject> docs = new ConcurrentHashMap<String, JSONObject>();
		List<String> searches = new ArrayList<String>();
		HttpServer server = searchServer(docs, searches);
		try {
			// Two tasks are saved and indexed before any search.
			String run = indexTwoTasks(docs), S = "/sys/ftsearch/searchBuilder.do";
			String found = head(S, "method", "search4Json", "queryString", run + "a", "modelName",
					"com.selnotix.kmss.sys.task.model.SysTaskMain");
			assertTrue(found, found.contains("plan " + run + "a") && !found.contains(run + "b"));
			// A blank word is refused.
			assertTrue(head(S, "method", "search4Json", "queryString", " ").contains("搜索词不能为空"));
			int asked = searches.size();
			// The query is the run mark followed by 200 letters a.
			String tooLong = head(S, "method", "search4Json", "queryString", run + "a".repeat(200), "modelName",
					"com.selnotix.kmss.sys.task.model.SysTaskMain");
			// Waits up to 20 × 100 ms = 2 s for a late search; the loop stops early if one
			// arrives, and the assert below then fails.
			for (int i = 0; i < 20 && searches.size() == asked; i++) {
				Thread.sleep(100); // a search run behind the refusal reaches the engine after the answer is closed
			}
			assertTrue(tooLong, tooLong.contains("搜索词过长") && searches.size() == asked);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * 117's SOAP services as the program publishes them (indexerServiceWSAPI, searcherService2WSAPI, on its REST engines):
	 * two tasks sent as serialized objects are indexed; the expression search answers the REST engine's own refusal (a
	 * fault without detail);
	 * a target that is no serialized object is refused.
	 */
	@Test
	public void soapServicesRunOnTheEngines() throws Exception {
		KmssServer.start();
		Map<String, JSONObject> docs = new ConcurrentHashMap<String, JSONObject>();
		HttpServer server = searchServer(docs, new ArrayList<String>());
		try {
			// Client for the published indexer service under its own account.
			IndexerServiceWSAPIPortType indexer = SysWebserviceJobsTest.client(IndexerServiceWSAPIPortType.class,
					"indexerServiceWSAPI", SysWebserviceJobsTest.account("indexerServiceWSAPI", null));
			String run = "w" + System.nanoTime();
			// Each task is serialized, Base64 encoded and sent as the target string, with its
			// content as separate bytes.
			for (String s : new String[] { "a", "b" }) {
				SysTaskMain task = new SysTaskMain();
				task.setFdId(run + s);
				task.setDocSubject("plan " + run + s);
				indexer.addDocument(wsDoc(new String(Base64.encodeBase64(new SerializerXStreamImpl().Marshal(task)), "utf8")),
						("do " + s).getBytes(StandardCharsets.UTF_8));
			}
			for (String s : new String[] { "a", "b" }) {
				// Documents are kept under the model name, an underscore and the task's fdId.
				JSONObject doc = docs.get("com.selnotix.kmss.sys.task.model.SysTaskMain_" + run + s);
				assertEquals("/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId=" + run + s, doc.getString("linkStr"));
				// The bytes sent as content come back as _content.
				assertEquals("do " + s, doc.getString("_content"));
			}
			com.selnotix.kmss.third.ftsearch.searcher.ws.stub.IndexSchema schema = new com.selnotix.kmss.third.ftsearch.searcher.ws.stub.IndexSchema();
			// The schema names the same ekp index and doc type the documents went to.
			schema.setIndex("ekp");
			schema.setType("doc");
			try {
				SysWebserviceJobsTest.client(SearcherService2WSAPIPortType.class, "searcherService2WSAPI", SysWebserviceJobsTest
						.account("searcherService2WSAPI", null)).pageSearchXML("title == '" + run + "a'", null, null, null,
								Arrays.asList("title"), null, schema, null);
				fail();
			} catch (SOAPFaultException e) {
				// The searcher answers with this fault message.
				assertEquals("方法已被废除.", e.getMessage());
			}
			// Plain text is not a serialized object, so the call fails and no document is added.
			int kept = docs.size();
			try {
				indexer.addDocument(wsDoc("plan " + run + "c"), "do it".getBytes(StandardCharsets.UTF_8));
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("索引对象序列化异常"));
			}
			assertEquals(kept, docs.size());
			// The same kind of call is passed to assertRefused with the indexer's port type and
			// service name.
			SysWebserviceJobsTest.assertRefused(IndexerServiceWSAPIPortType.class, "indexerServiceWSAPI",
					p -> p.addDocument(wsDoc("plan " + run + "d"), "do".getBytes(StandardCharsets.UTF_8)));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * A request for the ekp index and doc type, the same index searchServer serves, marked as
	 * already parsed.
	 */
	static IndexResBean wsDoc(String target) {
		IndexResBean irb = new IndexResBean();
		irb.setIndex("ekp");
		irb.setType("doc");
		irb.setTarget(target);
		irb.setParsedContent(true);
		return irb;
	}

	/** The search server's REST interface on 127.0.0.1: documents kept, a search finds those whose title ends in its word. */
	static HttpServer searchServer(Map<String, JSONObject> docs, List<String> searches) throws Exception {
		// Port 0 picks a free port; the default answer is a green one-node health.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath(), body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8);
			String answer = "{\"status\":\"green\",\"number_of_nodes\":1}";
			if (path.startsWith("/ekp/_doc/") && "PUT".equals(x.getRequestMethod())) {
				// substring(10) drops "/ekp/_doc/", so "/ekp/_doc/M_x" is kept as "M_x".
				docs.put(path.substring(10), JSON.parseObject(body));
				answer = "{\"result\":\"created\"}";
			} else if (path.equals("/ekp/_mapping")) {
				answer = "{}";
			} else if (path.equals("/ekp/_search")) {
				// Each search body is recorded in arrival order.
				searches.add(body);
				List<String> hits = new ArrayList<String>();
				// the terms aggregations asked for (each named after its field): a bucket per value among the hits
				JSONObject asked = JSON.parseObject(body).getJSONObject("aggs");
				Map<String, Map<String, Integer>> counts = new LinkedHashMap<String, Map<String, Integer>>();
				docs.forEach((id, doc) -> {
					// A document is a hit when the last word of its title, wrapped in asterisks,
					// appears in the body: "plan e5a" gives e5a, matched by "*e5a*" but not by
					// "*e5b*".
					if (doc.get("title") != null && body.contains("*" + doc.getString("title").replaceAll(".* ", "") + "*")) {
						hits.add("{\"_id\":\"" + id + "\",\"_source\":" + doc + "}");
						for (String f : asked == null ? new ArrayList<String>() : asked.keySet()) {
							if (doc.getString(f) != null) {
								// Counts per field and value among the hits, e.g. two hits of one
								// model give that model a count of 2.
								counts.computeIfAbsent(f, k -> new LinkedHashMap<String, Integer>()).merge(doc.getString(f), 1, Integer::sum);
							}
						}
					}
				});
				JSONObject aggregations = new JSONObject();
				counts.forEach((f, c) -> {
					List<Map<String, Object>> buckets = new ArrayList<Map<String, Object>>();
					c.forEach((k, n) -> buckets.add(Map.of("key", k, "doc_count", n)));
					aggregations.put(f, Map.of("buckets", buckets));
				});
				// The total is sent as an object holding value.
				answer = "{\"hits\":{\"total\":{\"value\":" + hits.size() + "},\"hits\":" + hits + "},\"aggregations\":"
						+ aggregations + "}";
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			x.sendResponseHeaders(200, out.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		ESRestClientFactry.getClient();
		// The shared RestClient now points at this server.
		RestClient.getClient().build(new String[] { "127.0.0.1" }, new int[] { server.getAddress().getPort() }, "elastic",
				null, false);
		return server;
	}

	/** Two tasks saved (a and b after the run's mark) and indexed by the rebuild through the scheduler; the mark. */
	static String indexTwoTasks(Map<String, JSONObject> docs) throws Exception {
		String run = "e" + System.nanoTime(), M = "/sys/task/sys_task_main/sysTaskMain.do";
		// The admin's person id is used as both appointer and performer.
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin")
				.getPerson().getFdId();
		head(M, "method", "add");
		for (String s : new String[] { "a", "b" }) {
			// The generated id is also the task's root id.
			String id = IDGenerator.generateID();
			head(M, "method", "save", "fdId", id, "docSubject", "plan " + run + s, "fdAppointId", admin, "fdPerformId", admin,
					"fdPlanCompleteDate", "2099-03-01", "fdPlanCompleteTime", "18:00", "docContent", "do it", "fdStatus", "1",
					"fdProgress", "0", "fdRootId", id);
		}
		// Jobs are set up and the dispatcher started so the rebuild can run on the scheduler.
		head("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// a rebuild asked for while an earlier run still goes is refused: it is asked again until both tasks are indexed
		for (int i = 0; i < 3000 && !(docs.values().toString().contains(run + "a") && docs.values().toString().contains(run + "b")); i++) {
			if (i % 300 == 0) {
				head("/sys/ftsearch/reStartIndex.do", "method", "reBuildIndex", "param", "com.selnotix.kmss.sys.task.model.SysTaskMain");
			}
			Thread.sleep(100);
		}
		return run;
	}

	/**
	 * The body of a page requested as admin with name/value pairs.
	 */
	static String head(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}

	static String run(String className) throws Exception {
		// The cast to Object passes the empty array as main's one argument rather than spreading
		// it as varargs.
		return KmssServer.printed(() -> Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]));
	}

	/** A file posted to the synonym page's uploadSynonym as the given form field. */
	static String upload(String field, String fileName, byte[] file) throws Exception {
		// A boundary unique to the call separates the multipart parts.
		String boundary = "----" + System.nanoTime();
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(KmssServer.start() + S + "?method=uploadSynonym")
				.openConnection();
		conn.setRequestMethod("POST");
		// The request is sent as the admin user through this header.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// One part named by field, carrying the file name, then the raw bytes and the closing
			// boundary.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Error replies are read from the error stream so their body can be checked too.
		try (java.io.InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The body of the synonym page requested as admin.
	 */
	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", S, nameValues).body;
	}
}
