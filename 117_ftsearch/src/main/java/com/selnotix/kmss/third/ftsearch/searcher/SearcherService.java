/*
 * Searches an index schema with a single expression-tree root, returning every matching row as a
 * field map, one page of rows, or only their count.
 */
package com.selnotix.kmss.third.ftsearch.searcher;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.List;
import java.util.Map;

public interface SearcherService {
	public List<Map<String, Object>> search(Node root,IndexSchema inSch) throws OneSearchException;
	
	public List<Map<String, Object>> pageSearch(Node root,IndexSchema inSch,PageAndSortDTO pageinfo) throws OneSearchException;
	
	public long countSearch(Node root,IndexSchema inSch) throws OneSearchException;
}
