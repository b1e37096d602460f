/*
 * Loads a process's node definitions lazily and caches both the definitions and their parsed XML
 * documents. A lookup goes from getNodeDocument to findNodeDefinition to the subclass fetch, which
 * is expected to register what it finds through addNodeDefinition(s). Once findAllNodeDefinitions
 * has run, fetchAll is set and lookups of unknown ids return null without fetching again.
 * Subclasses supply the fetches, the fact id and the XML content of a definition.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public abstract class AbstractProcessDefinitionFinder<T> implements
		ProcessDefinitionFinder {

	protected final AccessManager accessManager;

	/**
	 * Set after the full fetch; from then on the cached list is treated as complete.
	 */
	protected boolean fetchAll = false;

	protected ProcessDefinition processDefinition;

	protected Document definitionDom;

	protected List<T> nodeDefinitions;

	protected Map<String, Document> nodeDocuments;

	public AbstractProcessDefinitionFinder(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Returns the cached document if there is one; otherwise it parses the definition's content
	 * once and caches it, or returns null when no definition exists for the id.
	 */
	public Document getNodeDocument(String nodeId) {
		Document doc = getNodeDocuments().get(nodeId);
		if (doc != null) {
			return doc;
		}
		T nodeDefinition = findNodeDefinition(nodeId);
		if (nodeDefinition == null) {
			return null;
		}

		doc = XMLUtils.parse(getContent(nodeDefinition));
		getNodeDocuments().put(nodeId, doc);
		return doc;
	}

	public Iterator<Document> nodeDocumentIterator() {
		return new NodeDocumentIterator();
	}

	/**
	 * Creating the iterator triggers the full fetch. Each document is returned through
	 * getNodeDocument, so parsed documents are shared with the cache; remove is not supported.
	 */
	protected class NodeDocumentIterator implements Iterator<Document> {

		private final Iterator<T> nodeDefinitionIter;

		public NodeDocumentIterator() {
			nodeDefinitionIter = findAllNodeDefinitions().iterator();
		}

		public boolean hasNext() {
			return nodeDefinitionIter.hasNext();
		}

		public Document next() {
			return getNodeDocument(getFactId(nodeDefinitionIter.next()));
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private List<T> getNodeDefinitions() {
		if (nodeDefinitions == null) {
			nodeDefinitions = new ArrayList<T>();
		}
		return nodeDefinitions;
	}

	protected Map<String, Document> getNodeDocuments() {
		if (nodeDocuments == null) {
			nodeDocuments = new HashMap<String, Document>();
		}
		return nodeDocuments;
	}

	/**
	 * Searches only the cached list, linearly by fact id; it never fetches.
	 */
	protected T getNodeDefinition(String nodeId) {
		for (T nodeDefinition : getNodeDefinitions()) {
			if (nodeId.equals(getFactId(nodeDefinition))) {
				return nodeDefinition;
			}
		}
		return null;
	}

	/**
	 * A null or empty id is rejected. On a miss, a single-node fetch runs and the list is searched
	 * again, so the result is null if that fetch registered nothing with this id.
	 */
	protected T findNodeDefinition(String nodeId) {
		if (StringUtil.isNull(nodeId)) {
			throw new IllegalArgumentException("node id is null !");
		}
		T nodeDefinition = getNodeDefinition(nodeId);
		if (nodeDefinition == null) {
			if (fetchAll) {
				return null;
			}
			doFetchNodeDefinition(nodeId);
		}
		return getNodeDefinition(nodeId);
	}

	protected List<T> findAllNodeDefinitions() {
		if (!fetchAll) {
			doFetchNodeDefinitions();
			fetchAll = true;
		}
		return getNodeDefinitions();
	}

	protected boolean addNodeDefinition(T nodeDefinition) {
		// A fetch that found nothing and definitions already present by equals are skipped, so
		// repeated fetches add no duplicates.
		if (nodeDefinition == null || getNodeDefinitions().contains(nodeDefinition)) {
			return false;
		}
		getNodeDefinitions().add(nodeDefinition);
		return true;
	}

	protected void addNodeDefinitions(List<T> nodeDefinitions) {
		for (T nodeDefinition : nodeDefinitions) {
			addNodeDefinition(nodeDefinition);
		}
	}

	abstract protected void doFetchNodeDefinition(String nodeId);

	abstract protected void doFetchNodeDefinitions();

	abstract protected String getFactId(T nodeDefinition);

	abstract protected String getContent(T nodeDefinition);
}
