package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import java.io.InputStream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>indexResBean complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="indexResBean">
 *   &lt;complexContent>
 *     &lt;extension base="abstractDTO">
 *       &lt;sequence>
 *         &lt;element name="content" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="index" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parsedContent" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="schema" type="indexSchema" minOccurs="0"/>
 *         &lt;element name="target" minOccurs="0"/>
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
@XmlType(name = "indexResBean", propOrder = {
    "content",
    "index",
    "parsedContent",
    "schema",
    "target",
    "type"
})
public class IndexResBean
    extends AbstractDTO
{

    // Field names must match propOrder. This class shares its simple name with the bean in
    // com.selnotix.kmss.third.ftsearch.bean, so code that uses both has to qualify one of them.
    protected InputStream content;
    protected String index;
    // This is a required boolean element, so false is written when it is never set.
    protected boolean parsedContent;
    // schema is optional. A null schema writes no element.
    protected IndexSchema schema;
    // The target element has no declared type, so JAXB maps it as Object/anyType.
    // IndexerServiceWSImpl fills it with a Base64 string of the serialized model.
    protected Object target;
    protected String type;

    /**
     * 获取content属性的值。
     * 
     * @return
     *     possible object is
     *     {@link InputStream }
     */
    public InputStream getContent() {
        return content;
    }

    /**
     * 设置content属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link InputStream }
     */
    public void setContent(InputStream value) {
        this.content = value;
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
     * 获取parsedContent属性的值。
     * 
     */
    public boolean isParsedContent() {
        return parsedContent;
    }

    /**
     * 设置parsedContent属性的值。
     * 
     */
    public void setParsedContent(boolean value) {
        this.parsedContent = value;
    }

    /**
     * 获取schema属性的值。
     * 
     * @return
     *     possible object is
     *     {@link IndexSchema }
     *     
     */
    public IndexSchema getSchema() {
        return schema;
    }

    /**
     * 设置schema属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link IndexSchema }
     *     
     */
    public void setSchema(IndexSchema value) {
        this.schema = value;
    }

    /**
     * 获取target属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getTarget() {
        return target;
    }

    /**
     * 设置target属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setTarget(Object value) {
        this.target = value;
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
