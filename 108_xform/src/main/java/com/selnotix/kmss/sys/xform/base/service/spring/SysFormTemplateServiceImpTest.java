/*
 * JUnit 3 tests for the extended-data form pipeline, run against demo files on the classpath. They
 * turn an HTML demo into JSP text and read a dictionary model from demo.xml through Betwixt. They
 * bind flattened request keys into ExtendDataFormInfo and pass them through the private
 * convertFormToModel of SysMetadataServiceImp. They also evaluate sub-table formulas against a
 * dynamic-proxy data model, while the DAO and cache manager are inert stubs.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;
import com.selnotix.kmss.sys.metadata.dao.formula.provider.ContextData;
import com.selnotix.kmss.sys.metadata.dao.formula.provider.VarProvider;
import com.selnotix.kmss.sys.metadata.dao.hibernate.SysMetadataParseImp;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.metadata.service.spring.SysMetadataServiceImp;
import com.selnotix.kmss.sys.xform.service.ICacheMannager;
import com.selnotix.kmss.util.ModelUtil;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.io.FileUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SysFormTemplateServiceImpTest extends TestCase{

	// Stub DAO: every write or recalculation does nothing and getEntityData returns a new empty
	// map, so the service under test runs without a database.
	private ISysMetadataDao sysMetadataDao = new ISysMetadataDao() {

		@Override
		public void add(IBaseModel model) throws Exception {
		}

		@Override
		public void delete(IBaseModel model) throws Exception {}

		@Override
		public void recalculateSubTableFields(IExtendDataModel model,
				boolean isAdd, SysDictExtendSubTableProperty property,
				Map updateValue) throws Exception {
		}

		@Override
		public void update(IBaseModel model) throws Exception {}

		@Override
		public void buildEntityData(Map entityData, Map formData,
				SysDictExtendModel sysDictExtendModel) {}

		@Override
		public Map getEntityData(IExtendDataModel model,
				SysDictExtendModel sysDictExtendModel) {
			return new HashMap();
		}

		@Override
		public void init(RequestContext request, IBaseModel model)
				throws Exception {
		}

		@Override
		public void recalculateExtendFields(IBaseModel model) throws Exception {
		}
		
	};

	private ISysMetadataParser sysMetadataParser = new SysMetadataParseImp();

	SysMetadataServiceImp service = new SysMetadataServiceImp();

	// Resolves a classpath resource to a File through its URL; a missing resource gives a null
	// URL, so the call fails with NullPointerException.
	public static File findFile(String classpath) {
		URL url = SysFormTemplateServiceImpTest.class.getResource(classpath);
		return new File(url.getFile());
	}

	// Prints the JSP generated from demo.txt and asserts nothing, so it passes whenever parsing
	// finishes without an exception.
	public void testParseHtmlToJsp() throws Exception {

		ICacheMannager m = new ICacheMannager() {
			@Override
			public void clear() {
			}

		};

		SysFormTemplateServiceImp service = new SysFormTemplateServiceImp();
		service.setCacheMannager(m);
		String src = FileUtils.readFileToString(
				findFile("/com/selnotix/kmss/sys/xform/base/service/spring/demo.txt"),
				"UTF-8");

		String jsp = service.parseHtmlToJsp(src);

		System.out.println(jsp);

	}

	// Parses demo.xml with Betwixt on every call and then attaches a fresh SysDictIdProperty, so
	// each caller gets a new dictionary instance.
	private SysDictExtendModel getDict() throws Exception {
		BeanReader xmlReader = new BeanReader();
		xmlReader.registerBeanClass(SysDictExtendModel.class);
		SysDictExtendModel dict = (SysDictExtendModel) xmlReader
				.parse(findFile("/com/selnotix/kmss/sys/xform/base/service/spring/demo.xml"));
		SysDictIdProperty idp = new SysDictIdProperty();
		dict.setIdProperty(idp);
		return dict;
	}

	public void testDict() throws Exception {
		SysDictExtendSubTableProperty sp = (SysDictExtendSubTableProperty) getDict()
				.getPropertyMap().get("fd_2d22dead86b330");
		
		// The sub-table's element dictionary in demo.xml must declare exactly four properties.
		assertEquals(4, sp.getElementDictExtendModel().getPropertyList().size());
	}

	public void testFormToModel() throws Exception {
		HashMap<String, String> request = new HashMap<String, String>();
		// Keys use the mapped property value(...), so BeanUtils passes paths of the form
		// table.row.field to the form's value setter; rows 0 and 1 each get three fields.
		request.put("value(fd_2d22dead86b330.0.fd_2d22deb235c32c)", "111");
		request.put("value(fd_2d22dead86b330.0.fd_2d22deb2764dfa)", "222");
		request.put("value(fd_2d22dead86b330.0.fd_2d22deb2b971e0)", "333");
		request.put("value(fd_2d22dead86b330.1.fd_2d22deb235c32c)", "aaa");
		request.put("value(fd_2d22dead86b330.1.fd_2d22deb2764dfa)", "bbb");
		request.put("value(fd_2d22dead86b330.1.fd_2d22deb2b971e0)", "ddd");

		ExtendDataFormInfo form = new ExtendDataFormInfo();

		BeanUtils.populate(form, request);
		assertEquals("aaa",
				form.getValue("fd_2d22dead86b330.1.fd_2d22deb235c32c"));
		assertTrue(form.getFormData().get("fd_2d22dead86b330") instanceof List);
		service.setSysMetadataDao(sysMetadataDao);
		service.setSysMetadataParser(sysMetadataParser);
		Map<String, Object> modelData = new HashMap<String, Object>();
		// convertFormToModel is private, so it is looked up by its exact parameter types and made
		// accessible; a signature change makes getDeclaredMethod throw NoSuchMethodException.
		Method covFormToModelPrivateMethod = SysMetadataServiceImp.class
				.getDeclaredMethod("convertFormToModel", Map.class, Map.class, SysDictExtendModel.class, IExtendDataModel.class,
						RequestContext.class);
		covFormToModelPrivateMethod.setAccessible(true);
		SysDictExtendModel dict = getDict();

		// Called with a null data model and a null request context, so only the form map, the
		// target map and the dictionary drive the conversion.
		covFormToModelPrivateMethod.invoke(service, form.getFormData(),
				modelData, dict, null, null);

		// Wrapping modelData in a new form object reuses the same path lookup, which checks that
		// row 1's first field survived as aaa.
		ExtendDataFormInfo model = new ExtendDataFormInfo();
		model.getFormData().putAll(modelData);
		assertEquals("aaa",
				model.getValue("fd_2d22dead86b330.1.fd_2d22deb235c32c"));
	}

	private IExtendDataModel getDataModel() {
		return (IExtendDataModel) Proxy.newProxyInstance(this.getClass()
				.getClassLoader(), new Class[] { IExtendDataModel.class },
				getExtendDataFormInfoHandler);
	}

	// getExtendDataModelInfo returns one shared ExtendDataModelInfo, and getSysDictModel loads the
	// dictionary once and caches it. Every other method returns null, which the proxy turns into a
	// NullPointerException for primitive return types.
	private InvocationHandler getExtendDataFormInfoHandler = new InvocationHandler() {
		private SysDictExtendModel dict = null;

		// Here this is the handler itself, so the wrapped proxy answers through the same invoke
		// method and shares the cached model and dictionary.
		ExtendDataModelInfo model = new ExtendDataModelInfo(
				(IExtendDataModel) Proxy.newProxyInstance(this.getClass()
						.getClassLoader(),
						new Class[] { IExtendDataModel.class }, this));

		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			if ("getExtendDataModelInfo".equals(method.getName())) {
				return model;
			} else if ("getSysDictModel".equals(method.getName())) {
				if (dict == null) {
					dict = getDict();
				}
				return dict;
			}
			return null;
		}

	};

	public void testFormulaParser() throws Exception {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("value(fd_2d22dead86b330.0.fd_2d22deb235c32c)", "111");
		request.put("value(fd_2d22dead86b330.0.fd_2d22deb2764dfa)", "222");
		request.put("value(fd_2d22dead86b330.0.fd_2d22deb2b971e0)", "333");
		request.put("value(fd_2d22dead86b330.1.fd_2d22deb235c32c)", "aaa");
		request.put("value(fd_2d22dead86b330.1.fd_2d22deb2764dfa)", "bbb");
		request.put("value(fd_2d22dead86b330.1.fd_2d22deb2b971e0)", "ddd");

		ExtendDataFormInfo form = new ExtendDataFormInfo();

		BeanUtils.populate(form, request);

		IExtendDataModel model = getDataModel();

		// Copies the bound form rows straight into the proxy's model data, so the data model holds
		// the same row list the form built.
		model.getExtendDataModelInfo().getModelData().putAll(form.getFormData());

		ContextData contextData = new ContextData(model);
		FormulaParser parser = FormulaParser.getInstance(contextData,
				new VarProvider(sysMetadataParser), ModelUtil.getModelClassName(model));

		// Without a row context, a table.field reference evaluates to a list over all rows; index
		// 1 is row 1's value aaa.
		Object value = parser.parseValueScript("$fd_2d22dead86b330.fd_2d22deb235c32c$");
		assertEquals("aaa", ((List) value).get(1));
		Map<String, Object> subTableData = (Map) ((List) model
				.getExtendDataModelInfo().getModelData().get("fd_2d22dead86b330"))
				.get(1);
		SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) model.getSysDictModel().getPropertyMap().get("fd_2d22dead86b330");
		// Sets row 1's map and its sub-table property as the context for the next parse.
		contextData.setSubTable(subTableProperty, subTableData);

		// The result and the row map are only printed, not asserted.
		value = parser.parseValueScript("$fd_2d22dead86b330.fd_2d22deb235c32c$ + $fd_2d22dead86b330.fd_2d22deb2764dfa"
				+ "");
		System.out.println(subTableData);
		System.out.println(value);

	}
}
