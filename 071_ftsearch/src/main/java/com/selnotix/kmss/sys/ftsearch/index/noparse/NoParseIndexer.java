/*
 * Extracts nothing: it reports type 1 and always counts as configured, returning null content and
 * empty lists of configuration and populated fields.
 */
package com.selnotix.kmss.sys.ftsearch.index.noparse;

import com.selnotix.kmss.sys.ftsearch.index.Indexer;

import java.util.ArrayList;
import java.util.Collection;

public class NoParseIndexer extends Indexer {
    public int getType() {
        return 1;
    }

    public boolean isConfigured() {
        return true;
    }

    public Collection getConfigurationFields() {
        return new ArrayList();
    }

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public Collection getPopulatedLksFields() {
		return new ArrayList();
	}
}
