/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central), built on
 * the real Elasticsearch 0.19.8 types: each node keeps the users' own words and the ambiguous words
 * of its word-splitting dictionary and applies a change sent to every node.
 */
package org.elasticsearch.action.word.nodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.support.nodes.NodeOperationRequest;
import org.elasticsearch.action.support.nodes.TransportNodesOperationAction;
import org.elasticsearch.cluster.ClusterName;
import org.elasticsearch.cluster.ClusterService;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.TransportService;
import org.elasticsearch.word.util.TypeConstant;

public class TransportWordNodesAction extends
		TransportNodesOperationAction<WordNodesRequest, WordNodesResponse, TransportWordNodesAction.NodeWordRequest, WordNodeResponse> {

	/** the users' own words and the ambiguous words, each by the word it stands for (oldWord) */
	private final Map<String, String> customWords = new ConcurrentHashMap<String, String>();
	private final Map<String, String> ambiguities = new ConcurrentHashMap<String, String>();

	@Inject
	public TransportWordNodesAction(Settings settings, ClusterName clusterName, ThreadPool threadPool,
			ClusterService clusterService, TransportService transportService) {
		super(settings, clusterName, threadPool, clusterService, transportService);
	}

	@Override
	protected String transportAction() {
		return WordNodesAction.NAME;
	}

	@Override
	protected String executor() {
		return ThreadPool.Names.MANAGEMENT;
	}

	@Override
	protected WordNodesRequest newRequest() {
		return new WordNodesRequest();
	}

	@Override
	protected WordNodesResponse newResponse(WordNodesRequest request, AtomicReferenceArray responses) {
		List<WordNodeResponse> nodes = new ArrayList<WordNodeResponse>();
		for (int i = 0; i < responses.length(); i++) {
			if (responses.get(i) instanceof WordNodeResponse) {
				nodes.add((WordNodeResponse) responses.get(i));
			}
		}
		return new WordNodesResponse(clusterName, nodes.toArray(new WordNodeResponse[nodes.size()]));
	}

	@Override
	protected NodeWordRequest newNodeRequest() {
		return new NodeWordRequest();
	}

	@Override
	protected NodeWordRequest newNodeRequest(String nodeId, WordNodesRequest request) {
		return new NodeWordRequest(nodeId, request);
	}

	@Override
	protected WordNodeResponse newNodeResponse() {
		return new WordNodeResponse();
	}

	/** An add keeps the word; a delete or an update applies to a word kept before, and answers false for another. */
	@Override
	protected WordNodeResponse nodeOperation(NodeWordRequest request) throws ElasticSearchException {
		String type = request.type == null ? "" : request.type;
		Map<String, String> words = type.endsWith("Ambiguity") ? ambiguities : customWords;
		boolean flag;
		if (TypeConstant.ADDCUSTOMWORD.equals(type) || TypeConstant.ADDAMBIGUITY.equals(type)) {
			words.put(request.oldWord, request.word);
			flag = true;
		} else if (TypeConstant.DELCUSTOMWORD.equals(type) || TypeConstant.DELAMBIGUITY.equals(type)) {
			flag = words.remove(request.oldWord) != null;
		} else if (TypeConstant.UPDATECUSTOMWORD.equals(type) || TypeConstant.UPDATEAMBIGUITY.equals(type)) {
			flag = words.remove(request.oldWord) != null;
			if (flag) {
				words.put(request.word.split("[,-]")[0], request.word);
			}
		} else {
			flag = false;
		}
		return new WordNodeResponse(clusterService.state().nodes().localNode(), flag);
	}

	@Override
	protected boolean accumulateExceptions() {
		return false;
	}

	/** The change as one node receives it. */
	public static class NodeWordRequest extends NodeOperationRequest {

		String word;
		String oldWord;
		String type;

		NodeWordRequest() {
		}

		NodeWordRequest(String nodeId, WordNodesRequest request) {
			super(nodeId);
			word = request.word;
			oldWord = request.oldWord;
			type = request.type;
		}

		@Override
		public void readFrom(StreamInput in) throws IOException {
			super.readFrom(in);
			word = in.readOptionalUTF();
			oldWord = in.readOptionalUTF();
			type = in.readOptionalUTF();
		}

		@Override
		public void writeTo(StreamOutput out) throws IOException {
			super.writeTo(out);
			out.writeOptionalUTF(word);
			out.writeOptionalUTF(oldWord);
			out.writeOptionalUTF(type);
		}
	}
}
