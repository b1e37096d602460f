/*
 * Describes one search index: its index and type names kept in a composite key, an id, source and
 * highlight settings, index settings and a list of field definitions. The name and alias lookups
 * scan the field list in order. Index and type accessors go through pk, which the setters create
 * on first use.
 */
package com.selnotix.kmss.third.ftsearch.schema;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import java.util.ArrayList;
import java.util.List;

public class IndexSchema extends AbstractDTO {
    private String index;
    private String type;
    private IndexSchemaId pk;
    private String object;
    private String _analyzer;//索引分词器或默认
    private String id;
    private boolean isSource;
    private String[] highlights;
    /**
     * Starts as an empty list, so the lookups work before setFields is called.
     */
    private List<IndexField> fields = new ArrayList<IndexField> ();
    private IndexSettings settings;

    /**
     * Linear search returning the first field whose name equals the argument, or null; every field
     * in the list must have a non-null name.
     */
    public IndexField getIndexFieldByName(String name) {
        for (IndexField f : fields) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Fields without an alias are skipped, and the first alias match wins. It returns null when
     * none match, including for a null argument.
     */
    public IndexField getIndexFieldByAlias(String alias) {
        for (IndexField f : fields) {
            if (f.getAlias() != null && f.getAlias().equals(alias)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Reads from pk, so calling it before setIndex, setType or setPk throws a
     * NullPointerException.
     */
    public String getIndex() {
        return pk.getIndex();
    }

    public String getType() {
        return pk.getType();
    }

    /**
     * Creates pk lazily, so index and type can be set in either order into the same key; a later
     * setPk replaces both.
     */
    public void setIndex(String index) {
        if(pk==null){
            pk = new IndexSchemaId();
        }
        pk.setIndex(index);
    }

    public void setType(String type) {
        if(pk==null){
            pk = new IndexSchemaId();
        }
        pk.setType(type);
    }

    public String get_analyzer() {
		return _analyzer;
	}

	public void set_analyzer(String _analyzer) {
		this._analyzer = _analyzer;
	}

	public List<IndexField> getFields() {
        return fields;
    }

    public void setFields(List<IndexField> fields) {
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsSource() {
        return isSource;
    }

    public void setIsSource(boolean isSource) {
        this.isSource = isSource;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String[] getHighlights() {
        return highlights;
    }

    public void setHighlights(String[] highlights) {
        this.highlights = highlights;
    }

	public IndexSettings getSettings() {
		return settings;
	}

	public void setSettings(IndexSettings settings) {
		this.settings = settings;
	}

	public IndexSchemaId getPk() {
		return pk;
	}

	public void setPk(IndexSchemaId pk) {
		this.pk = pk;
	}
}
