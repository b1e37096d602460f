/*
 * Once the root web context has refreshed, this caches the database type name of each SysTmpl
 * column named by a TypeEnum value. For each enum value it takes the first column of that property
 * and asks the configured Hibernate dialect for its cast type name. It strips any length or
 * precision part and stores the result. getColumnType reads from that map, so it needs the refresh
 * event to have run first.
 */
package com.selnotix.kmss.sys.config.service;

import com.selnotix.kmss.sys.config.constant.TypeEnum;
import com.selnotix.kmss.sys.config.model.SysTmpl;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class SysTmplServiceImp implements ApplicationListener {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Holds a property name, its bare SQL type name, and the mapped column it was taken from.
	 */
	static class ColumnTmpl {
		public ColumnTmpl(String name, String type) {
			this.name = name;
			this.type = type;
		}

		public ColumnTmpl(String name, String type, Column column) {
			this(name, type);
			this.column = column;
		}

		public String name;
		public String type;

		public Column column;
	}

	private Map<TypeEnum, ColumnTmpl> columns;

	private Map<TypeEnum, ColumnTmpl> getColumnTypes() {
		return columns;
	}

	public String getColumnType(TypeEnum type) {
		return getColumnTypes().get(type).type;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {// spring容器初始化完成时触发
			Object obj = event.getSource();
			// Child contexts have a parent, so only the root web context triggers the build, and a
			// non-null map skips repeat runs.
			if (obj instanceof XmlWebApplicationContext
					&& ((XmlWebApplicationContext) obj).getParent() == null
					&& columns == null) {// 排除父容器重复加载调用
				synchronized (SysTmplServiceImp.class) {
					Properties props = new Properties();
					props.setProperty("hibernate.dialect",
							ResourceUtil.getKmssConfigString(
									"hibernate.dialect"));
					Dialect dialect = (Dialect)HibernateContext.getKmssDialect();
					PersistentClass tableClass = HibernateWrapper.getClassMapping(SysTmpl.class.getName());

					columns = new HashMap<TypeEnum, SysTmplServiceImp.ColumnTmpl>(1);
					for (TypeEnum type : TypeEnum.values()) {
						String value = type.getValue();
						// Each TypeEnum value must name a SysTmpl property mapped to at least one
						// column; only the first column is used.
						Iterator<Column> columnIterator = tableClass.getProperty(value)
								.getColumnIterator();

						Column column = null;
						if (columnIterator.hasNext()) {
							column = columnIterator.next();
						}

						String typeName = dialect.getCastTypeName(column.getSqlTypeCode(HibernateWrapper.getMapping()));
						// Keeps the text before the first parenthesis, so a cast name such as
						// "varchar(255)" becomes "varchar".
						typeName = new StringTokenizer(typeName, "()")
								.nextToken();

						columns.put(type, new ColumnTmpl(value, typeName, column));
					}
				}
			}
		}
	}
}
