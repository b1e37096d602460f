/*
 * JAXB bean for the index schema sent with every search request: its field definitions, highlight
 * field names and several string settings. The list properties have only lazy getters and no
 * setters, so callers fill them by adding to the returned list.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexSchema", propOrder = {
        "fields",
        "highlights",
        "id",
        "index",
        "object",
        "source",
        "type",
        "analyzer"
    })
public class IndexSchema
    extends AbstractDTO
{

    // nillable means a null entry inside the list is written as an xsi:nil element instead of
    // being skipped.
    @XmlElement(nillable = true)
    protected List<IndexField> fields;
    @XmlElement(nillable = true)
    protected List<String> highlights;
    protected String id;
    protected String index;
    protected String object;
    // Primitive, so it defaults to false and is always marshalled.
    protected boolean source;
    protected String type;
    // Serialized under the element name _analyzer, while propOrder still refers to it by its Java
    // field name analyzer.
    @XmlElement(name = "_analyzer")
    protected String analyzer;

    public List<IndexField> getFields() {
        // Creates the list on first access, so the getter never returns null; the returned list is
        // the live field, not a copy.
        if (fields == null) {
            fields = new ArrayList<IndexField>();
        }
        return this.fields;
    }

    public List<String> getHighlights() {
        if (highlights == null) {
            highlights = new ArrayList<String>();
        }
        return this.highlights;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String value) {
        this.index = value;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String value) {
        this.object = value;
    }

    public boolean isSource() {
        return source;
    }

    public void setSource(boolean value) {
        this.source = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }


    public String getAnalyzer() {
        return analyzer;
    }


    public void setAnalyzer(String value) {
        this.analyzer = value;
    }

}
