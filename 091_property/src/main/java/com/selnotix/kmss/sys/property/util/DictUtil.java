/*
 * Serialises a dictionary bean to indented UTF-8 XML through a Betwixt BeanWriter. The output has
 * no id or ref attributes, no empty elements and no wrapper element around collections. A custom
 * suppression strategy writes only entityName and propertyList of SysDictExtendModel, plus the
 * properties of SysDictExtendProperty that the default strategy does not hide. Any failure is
 * rethrown as a RuntimeException, and the writer is closed in every case.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.betwixt.io.BeanWriter;
import org.apache.commons.betwixt.strategy.PropertySuppressionStrategy;

/**
 * 使用betwixt生成属性扩展xml文件。
 * 
 */
public class DictUtil {

	public static void writeDict(Object dict, File file) throws Exception {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		// The stream is handed on and not closed in this method.
		writeDict(dict, out);
	}

	public static void writeDict(Object dict, OutputStream out) {
		BeanWriter beanWriter = null;
		try {
			//　创建一个新的解析实例
			beanWriter = new BeanWriter(out, "UTF-8");
			// 生成xml文件的头
			beanWriter.writeXmlDeclaration("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// 生成代码缩进
			beanWriter.setIndent("\t");
			// 支持生成标签后换行
			beanWriter.enablePrettyPrint();
			// 不生成结束标记
			beanWriter.setEndTagForEmptyElement(false);
			// 不输出空元素
			beanWriter.setWriteEmptyElements(false);
			// 不使用引用
			// 第一次出现，正常显示；第二次出现，使用当前类的默认节点来引用第一次出现的标签。
			// 如下<type ref="0" />
			// <properties>
			//    <demo id="0">a</demo>
			// </properties>
			// <properties>
			//    <demo ref="0" />
			// </properties>
			beanWriter.getBindingConfiguration().setMapIDs(false);
			// List items are written straight under their parent element instead of inside an
			// extra element named after the collection property.
			beanWriter.getXMLIntrospector().getConfiguration()
					.setWrapCollectionsInElement(false);
			
			// ----对SysDictExtendModel和SysDictExtendProperty作特殊处理
			beanWriter.getXMLIntrospector().getConfiguration()
					.setPropertySuppressionStrategy(
							new PropertySuppressionStrategy() {
								public boolean suppressProperty(Class beanClass,
										Class propertyType, String propertyName) {
									boolean rtnVal = true;
									PropertySuppressionStrategy defaultStrategy = PropertySuppressionStrategy.DEFAULT;
									// The default strategy is asked first, so a property it hides
									// stays hidden even on the two dictionary classes.
									if (defaultStrategy.suppressProperty(beanClass,
											propertyType, propertyName)) {
										rtnVal = true;
									} else {
										// Example: on a SysDictExtendModel, a String named
										// entityName is written but a String named anything else
										// is suppressed. Every other property of
										// SysDictExtendProperty is written, and every property of
										// any other bean class is suppressed.
										if (SysDictExtendModel.class.isAssignableFrom(beanClass) 
											&& ((String.class.isAssignableFrom(propertyType) && "entityName".equals(propertyName))
												|| (List.class.isAssignableFrom(propertyType) && "propertyList".equals(propertyName)))
										 || SysDictExtendProperty.class.isAssignableFrom(beanClass)){
											rtnVal = false;
										}else {
											rtnVal = true;
										}
									}
									return rtnVal;
								}
							});
			beanWriter.write(dict);
			beanWriter.flush();
		} catch (Exception e) {
			// Introspection and I/O errors are both wrapped in one unchecked exception with the
			// dictionary message.
			throw new RuntimeException("输出数据字典出错！", e);
		} finally {
			if (beanWriter != null) {
				try {// 关闭流
					// A failure while closing is swallowed so it cannot replace an exception
					// already thrown from the try block.
					beanWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
