/*
 * Parses extension dictionary XML into SysDictExtendModel using one Betwixt BeanReader held in a
 * static field and shared by every instance. Each constructor call replaces that reader. The parse
 * overloads lead from File to a UTF-8 InputStreamReader to the Reader form, which filters the text
 * and parses it under a class-wide lock. On any parse failure, the shared reader is rebuilt before
 * the exception is rethrown, so the next parse starts from a fresh reader.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用betwixt解析属性扩展xml文件。并从Betwixt中使用Digester进行解析
 * 
 * 
 */
public class DictBeanReader {

	private static final Logger logger = LoggerFactory.getLogger(DictBeanReader.class);

	public DictBeanReader() {
		resetNewBeanReader();
	}

	/**
	 * Null until the first constructor runs; parse and reset both lock on the class before reading
	 * or replacing it.
	 */
	private static BeanReader xmlReader;

	protected void resetNewBeanReader() {
		synchronized (DictBeanReader.class) {
			try {
				// 创建一个新的解析实例
				xmlReader = new BeanReader();
				// 注册需要解析的类
				xmlReader.registerBeanClass(SysDictExtendModel.class);
				// 禁止解析外部实体
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (IntrospectionException e) {
				logger.error("注册解析类异常", e);
			} catch (Exception e) {
				logger.error("解析类新建异常", e);
			}
		}
	}

	public SysDictExtendModel parse(File file) throws FileNotFoundException,
			UnsupportedEncodingException {
		// Only this overload closes its stream; the InputStream and Reader forms leave closing to
		// the caller.
		FileInputStream is = new FileInputStream(file);
		try {
			return parse(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public SysDictExtendModel parse(InputStream is)
			throws UnsupportedEncodingException {
		InputStreamReader reader = new InputStreamReader(is,
					"UTF-8");
		return parse(reader);
	}

	public SysDictExtendModel parse(Reader reader) {
		synchronized (DictBeanReader.class) {
			try {
				// The whole input is read into memory so it can be filtered first. Tab (0x09),
				// line feed (0x0A) and carriage return (0x0D) survive the filter below, while
				// every other control code below 0x20 is removed.
				String dict = IOUtils.toString(reader);
				//过滤非法字符
				dict = dict.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
				Reader newReader = new StringReader(dict);
				return (SysDictExtendModel) xmlReader.parse(newReader);
			} catch (Exception e) {
				// Runs while the class lock is still held, so no other parse can use the failed
				// reader in between.
				resetNewBeanReader();
				throw new KmssRuntimeException(e);
			}
		}
	}
}
