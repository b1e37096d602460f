/*
 * Parses data dictionary XML into a SysDictExtendModel with a betwixt BeanReader held in one
 * static field that every instance shares. Each constructor call rebuilds that shared reader, and
 * any failure in parse(Reader) rebuilds it again before rethrowing. The File and InputStream
 * overloads decode as UTF-8 and pass into parse(Reader), which reads the whole text and hands it
 * to parse(String). All use of the reader is synchronized on the class.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.util.StringUtil;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.betwixt.ElementDescriptor;
import org.apache.commons.betwixt.expression.MethodUpdater;
import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DictBeanReader {
	private final static Log logger = LogFactory.getLog(DictBeanReader.class);
	/**
	 * Shared by all instances and replaced wholesale by resetNewBeanReader; read or replace it
	 * only while holding the DictBeanReader class lock.
	 */
	private static BeanReader xmlReader;

	public DictBeanReader() {
		resetNewBeanReader();
	}

	protected void resetNewBeanReader() {
		synchronized (DictBeanReader.class) {
			try {
				xmlReader = new BeanReader();
				xmlReader.registerBeanClass(SysDictExtendModel.class);
				bindAdders(xmlReader, SysDictExtendSubTableProperty.class);
				// 禁止解析外部实体
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (IntrospectionException e1) {
				logger.error("注册解析类异常", e1);
			} catch (Exception e) {
				logger.error("解析类新建异常", e);
			}
		}
	}

	/**
	 * A detail table's fields (extendSimpleProperty, ... in extendSubTableProperty) go to its adders,
	 * which have no List property for betwixt to bind them to: each adder is bound here to the element
	 * named after it.
	 */
	private static void bindAdders(BeanReader reader, Class<?> type) throws Exception {
		ElementDescriptor root = reader.getXMLIntrospector().introspect(type).getElementDescriptor();
		// The existing child descriptors are copied first, so the adder elements are appended
		// beside them instead of replacing them.
		List<ElementDescriptor> elements = new ArrayList<ElementDescriptor>(Arrays.asList(root.getElementDescriptors()));
		for (Method method : type.getMethods()) {
			if (method.getName().startsWith("add") && method.getParameterTypes().length == 1) {
				// The element name is the method name without "add", decapitalized:
				// addExtendSimpleProperty binds the element extendSimpleProperty.
				ElementDescriptor element = new ElementDescriptor(Introspector.decapitalize(method.getName().substring(3)));
				element.setUpdater(new MethodUpdater(method));
				element.setPropertyType(method.getParameterTypes()[0]);
				element.setSingularPropertyType(method.getParameterTypes()[0]);
				element.setHollow(true);
				elements.add(element);
			}
		}
		root.setElementDescriptors(elements.toArray(new ElementDescriptor[elements.size()]));
	}

	public SysDictExtendModel parse(File file) throws FileNotFoundException, UnsupportedEncodingException {
		InputStream is = new FileInputStream(file);
		return parse(is);
	}
	
	public SysDictExtendModel parse(InputStream is) throws UnsupportedEncodingException {
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		return parse(reader);
	}

	public SysDictExtendModel parse(Reader reader) {
		synchronized (DictBeanReader.class) {
			try {
				// Reading the whole text first lets parse(String) strip control characters before
				// XML parsing; the finally block closes the caller's reader on every path.
				String dict = IOUtils.toString(reader);
				return parse(dict);
			} catch (Exception e) {
				// Any failure replaces the shared reader with a fresh one before the error is
				// wrapped in KmssRuntimeException, so the next call does not reuse the old reader.
				resetNewBeanReader();
				throw new KmssRuntimeException(e);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
	}

	public SysDictExtendModel parse(String dict) throws Exception {
		// Input that StringUtil.isNull treats as empty yields an empty model instead of a parse
		// error.
		if (StringUtil.isNull(dict)) {
			return new SysDictExtendModel();
		}
		// Removes U+0000 to U+0008, U+000B, U+000C and U+000E to U+001F, which XML 1.0 does not
		// allow; tab, line feed and carriage return are kept.
		dict = dict.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
		Reader newReader = new StringReader(dict);
		synchronized (DictBeanReader.class) {
			return (SysDictExtendModel) xmlReader.parse(newReader);
		}
	}
	
}
