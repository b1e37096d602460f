package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>indexField complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="indexField">
 *   &lt;complexContent>
 *     &lt;extension base="abstractDTO">
 *       &lt;sequence>
 *         &lt;element name="alias" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="analyzer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="boost" type="{http://www.w3.org/2001/XMLSchema}float" minOccurs="0"/>
 *         &lt;element name="format" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="getter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="indexed" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="queryAnalyzer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="stored" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="termVector" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexField", propOrder = {
    "alias",
    "analyzer",
    "boost",
    "format",
    "getter",
    "indexed",
    "name",
    "queryAnalyzer",
    "stored",
    "termVector",
    "type"
})
public class IndexField
    extends AbstractDTO
{

    // Field names must match the propOrder list exactly. If a field is added here but not listed
    // there, JAXB cannot build its context. Elements are written in propOrder order, not in
    // declaration order.
    protected String alias;
    protected String analyzer;
    // This is a boxed Float because the element is optional. Null means no boost element is
    // written.
    protected Float boost;
    protected String format;
    protected String getter;
    // indexed, stored and termVector are primitive shorts mapped to required elements. They are
    // always written and are 0 when never set, so "unset" cannot be told apart from 0.
    protected short indexed;
    protected String name;
    protected String queryAnalyzer;
    protected short stored;
    protected short termVector;
    protected String type;

    /**
     * 获取alias属性的值。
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
     * 设置alias属性的值。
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
     * 获取analyzer属性的值。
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
     * 设置analyzer属性的值。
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
     * 获取boost属性的值。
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
     * 设置boost属性的值。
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
     * 获取format属性的值。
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
     * 设置format属性的值。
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
     * 获取getter属性的值。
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
     * 设置getter属性的值。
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
     * 获取indexed属性的值。
     * 
     */
    public short getIndexed() {
        return indexed;
    }

    /**
     * 设置indexed属性的值。
     * 
     */
    public void setIndexed(short value) {
        this.indexed = value;
    }

    /**
     * 获取name属性的值。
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
     * 设置name属性的值。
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
     * 获取queryAnalyzer属性的值。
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
     * 设置queryAnalyzer属性的值。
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
     * 获取stored属性的值。
     * 
     */
    public short getStored() {
        return stored;
    }

    /**
     * 设置stored属性的值。
     * 
     */
    public void setStored(short value) {
        this.stored = value;
    }

    /**
     * 获取termVector属性的值。
     * 
     */
    public short getTermVector() {
        return termVector;
    }

    /**
     * 设置termVector属性的值。
     * 
     */
    public void setTermVector(short value) {
        this.termVector = value;
    }

    /**
     * 获取type属性的值。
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
     * 设置type属性的值。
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
