package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly and written in propOrder, which here is alphabetical. Every mapped
 * field must be listed there or the JAXB context fails to build. A field's name is its element
 * name, so renaming one changes the wire format.
 */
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

    // Null strings, here and in the other String fields, are omitted from the XML.
    protected String alias;
    protected String analyzer;
    // A Float, so null leaves the boost element out and the service sees it as unset.
    protected Float boost;
    protected String format;
    // An ordinary string property whose element name is getter. getGetter is just its accessor.
    protected String getter;
    // Primitive, so it is always written, as 0 if never set, and the service cannot tell unset
    // from 0. The same holds for stored and termVector.
    protected short indexed;
    protected String mappingStrategy;
    protected String name;
    protected String queryAnalyzer;
    protected short stored;
    protected short termVector;
    // Free text. No set of allowed type names is enforced in this class.
    protected String type;

    /**
     * Gets the value of the alias property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets the value of the analyzer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnalyzer() {
        return analyzer;
    }

    /**
     * Sets the value of the analyzer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnalyzer(String value) {
        this.analyzer = value;
    }

    /**
     * Gets the value of the boost property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getBoost() {
        return boost;
    }

    /**
     * Sets the value of the boost property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setBoost(Float value) {
        this.boost = value;
    }

    /**
     * Gets the value of the format property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormat(String value) {
        this.format = value;
    }

    /**
     * Gets the value of the getter property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGetter() {
        return getter;
    }

    /**
     * Sets the value of the getter property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGetter(String value) {
        this.getter = value;
    }

    /**
     * Gets the value of the indexed property.
     * 
     */
    public short getIndexed() {
        return indexed;
    }

    /**
     * Sets the value of the indexed property.
     * 
     */
    public void setIndexed(short value) {
        // No range check: any short is stored and sent as given.
        this.indexed = value;
    }

    /**
     * Gets the value of the mappingStrategy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMappingStrategy() {
        return mappingStrategy;
    }

    /**
     * Sets the value of the mappingStrategy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMappingStrategy(String value) {
        this.mappingStrategy = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the queryAnalyzer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryAnalyzer() {
        return queryAnalyzer;
    }

    /**
     * Sets the value of the queryAnalyzer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryAnalyzer(String value) {
        this.queryAnalyzer = value;
    }

    /**
     * Gets the value of the stored property.
     * 
     */
    public short getStored() {
        return stored;
    }

    /**
     * Sets the value of the stored property.
     * 
     */
    public void setStored(short value) {
        // Like setIndexed, takes any short without checking.
        this.stored = value;
    }

    /**
     * Gets the value of the termVector property.
     * 
     */
    public short getTermVector() {
        return termVector;
    }

    /**
     * Sets the value of the termVector property.
     * 
     */
    public void setTermVector(short value) {
        this.termVector = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
