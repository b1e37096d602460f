/*
 * Static helpers that create, parse and serialize W3C DOM documents and walk a node's attributes
 * or element children. Each parse, newDocument or writeTo call borrows a DocumentBuilder or
 * Transformer from a lazily created commons-pool2 pool and returns it in a finally block. The pool
 * resets each object on return, so no per-call setting leaks to the next borrower. Strings are
 * stripped of illegal control characters before parsing, and toString unescapes entity references
 * after serializing. Both iterators return themselves as their Iterable, so each instance can be
 * walked only once.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.commons.text.translate.AggregateTranslator;
import org.apache.commons.text.translate.CharSequenceTranslator;
import org.apache.commons.text.translate.EntityArrays;
import org.apache.commons.text.translate.LookupTranslator;
import org.apache.commons.text.translate.NumericEntityUnescaper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Declared abstract and holds only static members, so it acts as a namespace rather than a type to
 * instantiate.
 */
public abstract class XMLUtils {

    /**
     * Walks a NamedNodeMap by index; a null map simply reports no items from hasNext.
     */
    public static class NamedNodeMapIterator implements Iterator<Node>, Iterable<Node> {
        private final NamedNodeMap attributes;
        /**
         * Never reset, so a second for-each over the same instance sees nothing.
         */
        private int index = 0;

        public NamedNodeMapIterator(final NamedNodeMap attributes) {
            this.attributes = attributes;
        }

        @Override
        public boolean hasNext() {
            if (attributes != null && attributes.getLength() > index) {
                return true;
            }
            return false;
        }

        @Override
        public Node next() {
            return attributes.item(index++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<Node> iterator() {
            return this;
        }

    }

    /**
     * Yields only ELEMENT_NODE children, skipping text, comment and other node types.
     */
    public static class NodeListIterator implements Iterator<Node>, Iterable<Node> {
        private final NodeList nodelist;
        private int index = 0;

        public NodeListIterator(final NodeList nodelist) {
            this.nodelist = nodelist;
        }

        /**
         * Assumes nodelist is non-null; hasNext checks that before calling it.
         */
        private boolean isEnd() {
            if (nodelist.getLength() <= index) {
                return true;
            }
            return false;
        }

        /**
         * Advances index past non-element nodes, so calling hasNext moves the cursor. Example:
         * children [text, A, text, B]: hasNext moves index 0→1 and returns true, next returns A
         * (index 2), hasNext moves to 3, next returns B (index 4), and hasNext then returns false.
         */
        @Override
        public boolean hasNext() {
            if (nodelist == null || isEnd()) {
                return false;
            }
            Node item = nodelist.item(index);
            while (item.getNodeType() != Node.ELEMENT_NODE) {
                index++;
                if (isEnd()) {
                    return false;
                }
                item = nodelist.item(index);
            }
            return true;
        }

        /**
         * Works without a prior hasNext: it keeps taking items until one is an element.
         * NodeList.item returns null past the end, which ends the loop and raises
         * IndexOutOfBoundsException.
         */
        @Override
        public Node next() {
            Node item = nodelist.item(index++);
            do {
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    return item;
                }
                item = nodelist.item(index++);
            } while (item != null);
            throw new IndexOutOfBoundsException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<Node> iterator() {
            return this;
        }

    }

    private final static Logger logger = LoggerFactory.getLogger(XMLUtils.class);
    /**
     * Shared by the builder pool's factory; features set in the static block apply to every
     * builder it creates afterwards.
     */
    private final static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    private final static TransformerFactory formerFactory = TransformerFactory.newInstance();

    static {
        // 禁止解析外部实体和外部DTD
        try {
            // Turns off external general and parameter entities and external DTD loading. A parser
            // that rejects a feature only logs a warning, and the factory keeps its default for
            // it.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            if (logger.isWarnEnabled()) {
                logger.warn(e.getMessage());
            }
        }
    }


    /**
     * Volatile so the unsynchronized null check in getDocumentBuilderPool sees a fully built pool;
     * the lock and recheck happen in initDocumentBuilderPool.
     */
    private volatile static ObjectPool<DocumentBuilder> documentBuilderPool;

    private static synchronized void initDocumentBuilderPool() {
        // Recheck under the lock so two threads that both saw null create the pool only once.
        if (documentBuilderPool != null) {
            return;
        }
        PooledObjectFactory<DocumentBuilder> pooledObjectFactory = new BasePooledObjectFactory<DocumentBuilder>() {
            @Override
            public DocumentBuilder create() throws Exception {
                return builderFactory.newDocumentBuilder();
            }

            @Override
            public PooledObject<DocumentBuilder> wrap(DocumentBuilder obj) {
                return new DefaultPooledObject<DocumentBuilder>(obj);
            }

            @Override
            public void passivateObject(PooledObject<DocumentBuilder> pooledObject) {
                // Runs when a builder is returned. reset restores the configuration it had when
                // created, so handlers set by one caller never reach the next.
                pooledObject.getObject().reset();
            }

        };

        GenericObjectPoolConfig conf = new GenericObjectPoolConfig();
        // A negative max total puts no cap on builders in use, so borrowObject creates a new one
        // instead of waiting when all are out.
        conf.setMaxTotal(-1);
        conf.setMinIdle(8);
        documentBuilderPool = new GenericObjectPool<DocumentBuilder>(pooledObjectFactory, conf);

    }

    private static ObjectPool<DocumentBuilder> getDocumentBuilderPool() {
        if (documentBuilderPool == null) {
            initDocumentBuilderPool();
        }
        return documentBuilderPool;
    }

    /**
     * Same volatile double-checked initialization as documentBuilderPool, but for serializers.
     */
    private volatile static ObjectPool<Transformer> transformerPool;

    private static synchronized void initTransformerPool() {
        if (transformerPool != null) {
            return;
        }
        PooledObjectFactory<Transformer> pooledObjectFactory = new BasePooledObjectFactory<Transformer>() {
            @Override
            public Transformer create() throws Exception {
                // Each new Transformer writes UTF-8, indented output with standalone="yes" in the
                // declaration.
                Transformer transformer = formerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");// 设置xml文档的编码为UTF-8
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");// 是否自动缩进，默认为no
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                return transformer;
            }

            @Override
            public PooledObject<Transformer> wrap(Transformer obj) {
                return new DefaultPooledObject<Transformer>(obj);
            }

            @Override
            public void passivateObject(PooledObject<Transformer> pooledObject) {
                Transformer transformer = pooledObject.getObject();
                // Transformer.reset clears output properties set after creation, so the three
                // defaults must be reapplied. It also removes any OMIT_XML_DECLARATION set by
                // writeTo, so the next borrower writes a declaration unless it asks otherwise.
                transformer.reset();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");// 设置xml文档的编码为UTF-8
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");// 是否自动缩进，默认为no
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            }

        };

        GenericObjectPoolConfig conf = new GenericObjectPoolConfig();
        conf.setMaxTotal(-1);
        conf.setMinIdle(8);
        transformerPool = new GenericObjectPool<Transformer>(pooledObjectFactory, conf);

    }

    private static ObjectPool<Transformer> getTransformerPool() {
        if (transformerPool == null) {
            initTransformerPool();
        }
        return transformerPool;
    }

    /**
     * Returns an empty Document. borrowObject declares Exception, so the final catch wraps every
     * failure in WorkflowRuntimeException.
     */
    public static Document newDocument() {
        DocumentBuilder documentBuilder = null;
        try {
            // Stays 0 unless debug logging is on; the elapsed time is only logged in that case.
            long st = 0;
            if (logger.isDebugEnabled()) {
                st = System.currentTimeMillis();
            }
            // 从池子中取出一个DocumentBuilder对象
            documentBuilder = getDocumentBuilderPool().borrowObject();
            Document document = documentBuilder.newDocument();
            if (logger.isDebugEnabled()) {
                logger.debug(documentBuilder + "=======newDocument=== cost:" + (System.currentTimeMillis() - st));
            }
            return document;
        } catch (ParserConfigurationException e) {
            throw new WorkflowRuntimeException(e);
        } catch (SAXException e) {
            throw new WorkflowRuntimeException(e);
        } catch (IOException e) {
            throw new WorkflowRuntimeException(e);
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        } finally {
            // A failed return is only logged, so the caller still gets its document or the
            // original exception.
            if (documentBuilder != null) {
                try {
                    getDocumentBuilderPool().returnObject(documentBuilder);
                } catch (Exception e) {
                    if (logger.isWarnEnabled()) {
                        logger.warn(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Every other parse overload ends here. Malformed input surfaces as a WorkflowRuntimeException
     * wrapping the SAXException, and the builder goes back to the pool either way.
     */
    public static Document parse(InputSource is) {
        DocumentBuilder documentBuilder = null;
        try {
            long st = 0;
            if (logger.isDebugEnabled()) {
                st = System.currentTimeMillis();
            }
            // 从池子中取出一个DocumentBuilder对象
            documentBuilder = getDocumentBuilderPool().borrowObject();
            Document parse = documentBuilder.parse(is);
            if (logger.isDebugEnabled()) {
                logger.debug(documentBuilder + "=======parse=== cost:" + (System.currentTimeMillis() - st));
            }
            return parse;
        } catch (ParserConfigurationException e) {
            throw new WorkflowRuntimeException(e);
        } catch (SAXException e) {
            throw new WorkflowRuntimeException(e);
        } catch (IOException e) {
            throw new WorkflowRuntimeException(e);
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        } finally {
            if (documentBuilder != null) {
                try {
                    getDocumentBuilderPool().returnObject(documentBuilder);
                } catch (Exception e) {
                    if (logger.isWarnEnabled()) {
                        logger.warn(e.getMessage());
                    }
                }
            }
        }
    }

    public static Document parse(Reader reader) {
        return parse(new InputSource(reader));
    }

    public static Document parse(InputStream in) {
        return parse(new InputSource(in));
    }

    public static Document parse(final String xml) {
        MD5Util.getMD5String(xml);
        String _xml = xml.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
        if (logger.isDebugEnabled()) {
            // Logs the entire cleaned document, which can be large.
            logger.debug(new StringBuilder("xml:").append(_xml).toString());
        }
        return parse(new StringReader(_xml));
    }

    /**
     * Serializes with the XML declaration kept and no entity unescaping. Writing to a StringWriter
     * produces characters, so the UTF-8 setting only appears in the declaration text.
     */
    public static String toHeadString(Node document) {
        StringWriter writer = new StringWriter();
        writeTo(document, writer);
        return writer.toString();
    }

    /**
     * Omits the XML declaration and then unescapes entity references in the text.
     */
    public static String toString(Node document) {
        StringWriter writer = new StringWriter();
        writeTo(document, writer, true);
        String xml = writer.toString();
        return unescapeRareWord(xml);
    }

    /**
     * 还原符号
     */
    public static String unescapeRareWord(final String text) {
        // NumericEntityUnescaper 处理#
        AggregateTranslator UNESCAPE_RAREWORD = new AggregateTranslator(
                new CharSequenceTranslator[] { new LookupTranslator(EntityArrays.HTML40_EXTENDED_UNESCAPE),
                        new NumericEntityUnescaper() });
        return UNESCAPE_RAREWORD.translate(text);

    }

    public static void writeTo(Node document, StringWriter writer) {
        writeTo(document, writer, false);
    }

    /**
     * OMIT_XML_DECLARATION is only set when requested; passivation clears it on return. Any borrow
     * or transform failure becomes WorkflowRuntimeException, and a failed return is logged at
     * error level.
     */
    public static void writeTo(Node document, StringWriter writer, boolean omitXmlDeclaration) {
        Transformer transformer = null;
        try {
            long st = 0;
            if (logger.isDebugEnabled()) {
                st = System.currentTimeMillis();
            }
            // 从池子中取出一个Transformer对象
            transformer = getTransformerPool().borrowObject();
            if (omitXmlDeclaration) {
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            if (logger.isDebugEnabled()) {
                logger.debug(transformer + "=======getTransformerPool().borrowObject()=== cost:" + (System.currentTimeMillis() - st));
            }
            transformer.transform(new DOMSource(document), new StreamResult(writer));
        } catch (TransformerConfigurationException e) {
            throw new WorkflowRuntimeException(e);
        } catch (TransformerException e) {
            throw new WorkflowRuntimeException(e);
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        } finally {
            if (transformer != null) {
                try {
                    getTransformerPool().returnObject(transformer);
                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The default applies only when the node has no attributes at all. An element that has other
     * attributes but lacks attr yields the empty string from Element.getAttribute. Example: <task
     * name="a"/> with attr "id" and def "x" gives "", while <task/> gives "x".
     */
    public static String getAttrValue(Node node, String attr, String def) {
        if (!node.hasAttributes()) {
            return def;
        }
        // Only elements carry attributes in the DOM, so a node that got past the hasAttributes
        // check is an Element here.
        Element element = (Element) node;
        return element.getAttribute(attr);
    }

    public static String getAttrValue(Node node, String attr) {
        // Returns null only for attribute-less nodes; otherwise a missing attribute still comes
        // back as "".
        return getAttrValue(node, attr, null);
    }

    public static void setAttrValue(Node node, String attr, String value) {
        // Throws ClassCastException for any non-element node.
        Element element = (Element) node;
        element.setAttribute(attr, value);
    }

    public static String getIdValue(Node node) {
        return getAttrValue(node, "id");
    }

    /**
     * Copies the live NodeList into a list first. Removing while indexing the live list shifts
     * later nodes down: with [a, b, c], removing at 0 and then 1 would take a and c and leave b.
     * Every kind of child is removed, not just elements.
     */
    public static void removeAllChildren(Node parent) {
        NodeList children = parent.getChildNodes();
        List<Node> childs = new ArrayList<Node>(children.getLength());
        for (int i = 0; i < children.getLength(); i++) {
            childs.add(children.item(i));
        }
        for (Node child : childs) {
            parent.removeChild(child);
        }
    }

    /**
     * Checks only element children, in document order, and returns the first match. getNodeName
     * includes any prefix, so "task" does not match "ns:task". A null node or no match gives null.
     */
    public static Node findDirectNamedChild(Node node, String name) {
        for (Node child : XMLUtils.childrenIterable(node)) {
            if (name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Target comes first. Same-named attributes on toNode are overwritten, and its other
     * attributes are left in place.
     */
    public static void copyAttrTo(Node toNode, Node fromNode) {
        Element toElement = (Element) toNode;
        for (Node fromAttr : XMLUtils.attributesIterable(fromNode)) {
            toElement.setAttribute(fromAttr.getNodeName(), fromAttr.getNodeValue());
        }
    }

    /**
     * Null or attribute-less nodes give an empty list, so callers can loop without null checks.
     */
    public static Iterable<Node> attributesIterable(Node node) {
        if (node == null || !node.hasAttributes()) {
            return Collections.<Node>emptyList();
        }
        return new NamedNodeMapIterator(node.getAttributes());
    }

    public static Iterator<Node> attributesIterator(NamedNodeMap attributes) {
        if (attributes == null) {
            List<Node> list = Collections.emptyList();
            return list.iterator();
        }
        return new NamedNodeMapIterator(attributes);
    }

    /**
     * Iterates element children only, through NodeListIterator; null or childless nodes give an
     * empty list.
     */
    public static Iterable<Node> childrenIterable(Node node) {
        if (node == null || !node.hasChildNodes()) {
            return Collections.<Node>emptyList();
        }
        return new NodeListIterator(node.getChildNodes());
    }

    /**
     * A null list gives an empty iterator; otherwise non-element nodes are skipped as in
     * NodeListIterator.
     */
    public static Iterator<Node> childrenIterator(NodeList children) {
        if (children == null) {
            List<Node> list = Collections.emptyList();
            return list.iterator();
        }
        return new NodeListIterator(children);
    }

}
