package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>indexSchema complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="indexSchema">
 *   &lt;complexContent>
 *     &lt;extension base="abstractDTO">
 *       &lt;sequence>
 *         &lt;element name="fields" type="indexField" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="highlights" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="index" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="object" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="source" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="_analyzer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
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

    // fields and highlights are nillable, unbounded lists. A null entry inside either list is
    // written as an xsi:nil element rather than being dropped, so the list keeps its positions.
    @XmlElement(nillable = true)
    protected List<IndexField> fields;
    @XmlElement(nillable = true)
    protected List<String> highlights;
    protected String id;
    protected String index;
    protected String object;
    // This is a required boolean element that defaults to false when never set.
    protected boolean source;
    protected String type;
    // The Java name is analyzer but the XML element is _analyzer. propOrder refers to the Java
    // name, while the element on the wire uses the underscore form.
    @XmlElement(name = "_analyzer")
    protected String analyzer;

    /**
     * Gets the value of the fields property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fields property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFields().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IndexField }
     * 
     * 
     */
    public List<IndexField> getFields() {
        // The list is created lazily, so callers never receive null. There is no setter, so items
        // are added through this live list. An empty list writes no fields elements.
        if (fields == null) {
            fields = new ArrayList<IndexField>();
        }
        return this.fields;
    }

    /**
     * Gets the value of the highlights property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the highlights property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHighlights().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getHighlights() {
        // As with fields, the list is created on first access, and an empty list writes no
        // highlights elements.
        if (highlights == null) {
            highlights = new ArrayList<String>();
        }
        return this.highlights;
    }

    /**
     * 获取id属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * 设置id属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * 获取index属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndex() {
        return index;
    }

    /**
     * 设置index属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * 获取object属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObject() {
        return object;
    }

    /**
     * 设置object属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObject(String value) {
        this.object = value;
    }

    /**
     * 获取source属性的值。
     * 
     */
    public boolean isSource() {
        return source;
    }

    /**
     * 设置source属性的值。
     * 
     */
    public void setSource(boolean value) {
        this.source = value;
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

}
