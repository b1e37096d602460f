/*
 * Sends the same GET /test request five times through an Elasticsearch low-level RestClient built
 * over two local hosts, and prints the endpoint, status code and body of each. main creates the
 * builder and lets config attach a failure listener, a pass-through HTTP client callback, request
 * timeouts and a node selector. It then builds the client and closes it in a finally block, so the
 * client is released even if a request throws. asyncRequest is an alternative path that is never
 * called.
 */
package com.selnotix.kmss.sys.log.client;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.NodeSelector;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseListener;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;

public class Start {
	public static void main(String[] args) throws Exception {
		//1、创建RestClientBuilder对象，参数为 HttpHost 对象列表，每个HttpHost对象用于构建连接
		HttpHost host1 = HttpHost.create("http://localhost:81");
		HttpHost host2 = HttpHost.create("http://localhost:82");
		// Both hosts go into one builder, and the client chooses a node from them for each
		// request.
		RestClientBuilder restClientBuilder = RestClient.builder(host1, host2);

		//2、添加配置
		config(restClientBuilder);

		//3、创建RestClient对象
		RestClient client = restClientBuilder.build();
		try {

		//4、创建Request对象
		Request request = new Request("GET", "/test");

		//5、发送同步请求
		System.out.println("============================================================1");
		System.out.println();
		// Each call blocks in performRequest, and an exception from any of the five skips the rest
		// and goes straight to the finally block.
		syncRequest(client, request);
		
		System.out.println("============================================================2");
		System.out.println();
		syncRequest(client, request);
		
		System.out.println("============================================================3");
		System.out.println();
		syncRequest(client, request);
		
		System.out.println("============================================================4");
		System.out.println();
		syncRequest(client, request);
		
		System.out.println("============================================================5");
		System.out.println();
		syncRequest(client, request);
		} finally {
			client.close();
		}
	}
	
	private static void syncRequest(RestClient client, Request request) throws Exception {
		// Blocks until the response arrives; a connection failure or error status comes back as an
		// exception thrown here.
		Response response = client.performRequest(request);
		System.out.println("请求地址：" + request.getEndpoint());
		System.out.println("返回状态码：" + response.getStatusLine().getStatusCode());
		InputStream content = response.getEntity().getContent();
		System.out.println("===========================================================");
		// Streams the body straight to standard output without first collecting it into a string.
		IOUtils.copy(content, System.out);
		System.out.println("请求成功");
		content.close();
	}

	@SuppressWarnings("unused")
	private static void asyncRequest(RestClient client, Request request) throws Exception {
		// Returns at once; onSuccess or onFailure runs later on a client thread.
		client.performRequestAsync(request, new ResponseListener() {
			@Override
			public void onSuccess(Response response) {
				try {
					System.out.println("请求地址：" + response.getRequestLine().getUri());
					System.out.println("返回状态码：" + response.getStatusLine().getStatusCode());
					InputStream content = response.getEntity().getContent();
					System.out.println("===========================================================");
					IOUtils.copy(content, System.out);
					System.out.println("请求成功");
					content.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception exception) {
				System.out.println("请求失败！！！" + exception.getMessage());
			}
		});
		// Usually printed before either callback fires, because the request is still in flight.
		System.out.println("等待总是难熬的===================================");
	}

	private static void config(RestClientBuilder restClientBuilder) {

		// 添加请求失败的监听器
		restClientBuilder.setFailureListener(new RestClient.FailureListener() {
			@Override
			public void onFailure(Node node) {
				String msg = String.format("节点%s失败了", node.getHost().toURI());
				System.out.println("FailureListener.onFailure...");
				System.out.println(msg);
				// Keeps the base listener's behaviour after logging the failed node.
				super.onFailure(node);
			}
		});

		// 添加异步http客户端的配置回调
		restClientBuilder.setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
			@Override
			public HttpAsyncClientBuilder customizeHttpClient(HttpAsyncClientBuilder httpClientBuilder) {
				System.out.println("HttpClientConfigCallback...");
				// Returns the builder unchanged, so apart from the log line this is the same as
				// having no callback.
				return httpClientBuilder;
			}
		});

		// 添加请求配置回调，允许修改请求的配置
		// 此处修改了连接超时，建立连接使用的时间
		// 此处修改了套接字连接超时，Socket等待数据的超时时间，即两个数据包之间的最大时间
		restClientBuilder.setRequestConfigCallback(new RestClientBuilder.RequestConfigCallback() {
			@Override
			public RequestConfig.Builder customizeRequestConfig(RequestConfig.Builder requestConfigBuilder) {
				System.out.println("RequestConfigCallback");
				// A connection must open within 1000 ms and data must keep arriving with gaps
				// under 3000 ms; a server that goes silent for more than 3 s mid-response fails
				// the request.
				return requestConfigBuilder.setConnectTimeout(1000).setSocketTimeout(3000);
			}
		});

		// 设置节点选择器，跳过专用主节点
		restClientBuilder.setNodeSelector(NodeSelector.SKIP_DEDICATED_MASTERS);
	}
}
