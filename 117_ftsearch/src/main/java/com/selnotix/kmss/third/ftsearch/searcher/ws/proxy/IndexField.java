/*
 * JAXB bean describing one index field as it travels in SOAP messages; IndexSchema.fields and the
 * highlight and result field lists of PageAndSortDTO hold it. Field access means JAXB reads and
 * writes the protected fields directly rather than through the accessors, and propOrder fixes the
 * element order alphabetically by field name.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexField", propOrder = {
        "alias",
        "analyzer",
        "boost",
        "format",
        "getter",
        "indexed",
        "mappingStrategy",
        "name",
        "queryAnalyzer",
        "stored",
        "termVector",
        "type"
})
public class IndexField
    extends AbstractDTO
{

    protected String alias;
    protected String analyzer;
    // Boxed Float, so it stays null until set, and a null value produces no boost element.
    protected Float boost;
    protected String format;
    protected String getter;
    // Primitive short, like stored and termVector, so it can never be null and an unset value is
    // sent as 0.
    protected short indexed;
    protected String mappingStrategy;
    // propOrder lists this property by its Java field name, so renaming the field means updating
    // propOrder too, or building the JAXB context fails.
    protected String name;
    protected String queryAnalyzer;
    protected short stored;
    protected short termVector;
    protected String type;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }


    public String getAnalyzer() {
        return analyzer;
    }


    public void setAnalyzer(String value) {
        this.analyzer = value;
    }


    public Float getBoost() {
        return boost;
    }


    public void setBoost(Float value) {
        this.boost = value;
    }


    public String getFormat() {
        return format;
    }


    public void setFormat(String value) {
        this.format = value;
    }


    public String getGetter() {
        return getter;
    }


    public void setGetter(String value) {
        this.getter = value;
    }


    public short getIndexed() {
        return indexed;
    }


    public void setIndexed(short value) {
        this.indexed = value;
    }


    public String getMappingStrategy() {
        return mappingStrategy;
    }


    public void setMappingStrategy(String value) {
        this.mappingStrategy = value;
    }


    public String getName() {
        return name;
    }


    public void setName(String value) {
        this.name = value;
    }


    public String getQueryAnalyzer() {
        return queryAnalyzer;
    }


    public void setQueryAnalyzer(String value) {
        this.queryAnalyzer = value;
    }


    public short getStored() {
        return stored;
    }


    public void setStored(short value) {
        this.stored = value;
    }


    public short getTermVector() {
        return termVector;
    }


    public void setTermVector(short value) {
        this.termVector = value;
    }


    public String getType() {
        return type;
    }


    public void setType(String value) {
        this.type = value;
    }

}
