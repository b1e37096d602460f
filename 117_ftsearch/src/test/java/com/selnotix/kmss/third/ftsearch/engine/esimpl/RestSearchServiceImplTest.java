/*
 * Tests RestSearchServiceImpl against an embedded JDK HttpServer on a loopback port. The server
 * answers /ekp/_search with the JSON held in answer and records each request body. startServer
 * points the shared RestClient at that port before each test. Each test sets answer before calling
 * the service, because the handler reads it only when a request arrives. The checks cover the
 * request that getContent sends, a search with no hit, and how pageSearch merges a title
 * highlight.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotix.elasticsearch.rest.client.RestClient;
import com.selnotix.kmss.common.exception.AuthenticationFailureException;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The full text of a document is read from the search server over REST: the search names the
 * document's key, and no hit means the reader may not see it.
 */
public class RestSearchServiceImplTest {

	private HttpServer server;

	/**
	 * Request bodies in arrival order; JUnit makes a new instance for each test, so index 0 is
	 * that test's first search.
	 */
	private final List<String> bodies = new ArrayList<String>();

	private String answer;

	@Before
	public void startServer() throws Exception {
		ESRestClientFactry.getClient();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is served; a request to any other path gets the server's 404.
		server.createContext("/ekp/_search", exchange -> {
			bodies.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// The length is the UTF-8 byte count, not the string length, since each Chinese
			// character of the content takes three bytes.
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		RestClient.getClient().build(new String[] { "127.0.0.1" },
				new int[] { server.getAddress().getPort() }, "elastic", null, false);
	}

	@After
	public void stopServer() {
		// Stopping with no delay frees the port before the next test starts its own server.
		server.stop(0);
	}

	@Test
	public void contentOfTheDocumentUnderTheKey() throws Exception {
		answer = "{\"hits\":{\"total\":{\"value\":1},\"hits\":[{\"_id\":\"k1\",\"_source\":{\"content\":\"正文内容\"}}]}}";
		String content = new RestSearchServiceImpl().getContent("com.x.Doc_1", "content",
				new IndexSchema(), null, null, null);
		assertEquals("正文内容", content);
		// Substring checks on the JSON sent: an exact term query on docKey, and a _source include
		// of just the requested field.
		assertTrue(bodies.get(0).contains("\"term\":{\"docKey\":{\"value\":\"com.x.Doc_1\"}}"));
		assertTrue(bodies.get(0).contains("\"includes\":[\"content\"]"));
	}

	@Test
	public void noHitIsAccessDenied() throws Exception {
		answer = "{\"hits\":{\"total\":{\"value\":0},\"hits\":[]}}";
		try {
			new RestSearchServiceImpl().getContent("com.x.Doc_2", "content", new IndexSchema(),
					null, null, null);
			// Reached only if getContent returns instead of throwing.
			fail();
		} catch (AuthenticationFailureException e) {
			// expected
		}
	}

	/** A highlight in the middle of a title keeps the text after it as well as before it. */
	@Test
	public void titleHighlightKeepsTheWholeTitle() throws Exception {
		// The fragment replaces its word inside the full title: "plan " + "<em>alpha</em>" + "
		// review".
		answer = "{\"hits\":{\"total\":{\"value\":1},\"hits\":[{\"_id\":\"k1\",\"_source\":{\"title\":\"plan alpha review\"},"
				+ "\"highlight\":{\"title\":[\"<em>alpha</em>\"]}}]}}";
		SearchRequest request = new SearchRequest();
		request.setPageNo(1);
		request.setPageSize(10);
		request.setPreTags("<em>");
		request.setPostTags("</em>");
		List<Map<String, Object>> hits = new RestSearchServiceImpl().pageSearch(request, new IndexSchema());
		assertEquals("plan <em>alpha</em> review", hits.get(0).get("title"));
	}
}
