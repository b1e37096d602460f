/*
 * Holds one shared registry of dictionary property builders and form tag builders, filled once in
 * static initializers and reached through the singleton from getInstance. getPropBuilder walks the
 * property builder list and returns the first builder whose accept matches the reference, so list
 * order decides the winner when several builders accept the same type. getTagBuilder looks up a
 * tag builder by display mode key. Both lookups throw a RuntimeException instead of returning null
 * when nothing matches.
 */
package com.selnotix.kmss.sys.property.builder;

import com.selnotix.kmss.sys.property.builder.dict.DictDateTimePropBuilder;
import com.selnotix.kmss.sys.property.builder.dict.DictDoublePropBuilder;
import com.selnotix.kmss.sys.property.builder.dict.DictElementPropBuilder;
import com.selnotix.kmss.sys.property.builder.dict.DictOrgElementPropBuilder;
import com.selnotix.kmss.sys.property.builder.dict.DictSimpleEnumPropBuilder;
import com.selnotix.kmss.sys.property.builder.dict.DictSimplePropBuilder;
import com.selnotix.kmss.sys.property.builder.dict.IDictPropBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.EmptyXformTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformAddressTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformCheckTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformDateTimeTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformDialogTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformRadioTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformSelectTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformTextTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformTextareaTagBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.XformTreeTagBuilder;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BuilderContext implements SysPropertyConstant {

	private static BuilderContext builderContext = new BuilderContext();

	private BuilderContext() {
	}

	public static BuilderContext getInstance() {
		return builderContext;
	}

	/**
	 * Searched front to back by getPropBuilder, and the first accepting entry wins, so the order
	 * fixed by the static block below matters.
	 */
	private static final List<IDictPropBuilder> propBuilders = new ArrayList<IDictPropBuilder>();

	/**
	 * Keyed by display mode string; any key not put below, null included, makes getTagBuilder
	 * throw.
	 */
	private static final Map<String, ITagBuilder> tagBuilders = new HashMap<String, ITagBuilder>();

	static {
		propBuilders.add(new DictDoublePropBuilder());
		propBuilders.add(new DictSimpleEnumPropBuilder());
		propBuilders.add(new DictDateTimePropBuilder());
		propBuilders.add(new DictSimplePropBuilder());
		propBuilders.add(new DictOrgElementPropBuilder());
		propBuilders.add(new DictElementPropBuilder());
		// 父类生成器排在子类生成器之前
		Collections.sort(propBuilders, new Comparator<IDictPropBuilder>() {

			// Returns -1 when o1's class is o2's class or one of its superclasses, so such a
			// builder sorts ahead; every other pair gives 1, never 0. For example,
			// DictSimplePropBuilder against its subclass DictDoublePropBuilder gives -1.
			public int compare(IDictPropBuilder o1, IDictPropBuilder o2) {
				return o1.getClass().isAssignableFrom(o2.getClass()) ? -1 : 1;
			}
		});
	}

	static {
		tagBuilders.put("text", new XformTextTagBuilder());
		tagBuilders.put("textarea",new XformTextareaTagBuilder());
		tagBuilders.put("radio", new XformRadioTagBuilder());
		tagBuilders.put("checkbox", new XformCheckTagBuilder());
		tagBuilders.put("select", new XformSelectTagBuilder());
		tagBuilders.put("calendar", new XformDateTimeTagBuilder());
		tagBuilders.put("address", new XformAddressTagBuilder());
		tagBuilders.put("tree", new XformTreeTagBuilder());
		tagBuilders.put("other", new EmptyXformTagBuilder());
		tagBuilders.put("dialog", new XformDialogTagBuilder());
	}

	/**
	 * The organization element type name also starts with com.selnotix.kmss, so
	 * DictElementPropBuilder's fallback prefix rule matches it too, and the sorted order decides
	 * between that builder and DictOrgElementPropBuilder.
	 */
	public IDictPropBuilder getPropBuilder(SysPropertyReference sysPropertyReference) {
		for (IDictPropBuilder dictPropBuilder : propBuilders) {
			if (dictPropBuilder.accept(sysPropertyReference)) {
				return dictPropBuilder;
			}
		}
		// Reached only when no builder accepts; the message names the define's fdType.
		throw new RuntimeException("类型为："+sysPropertyReference.getFdDefine().getFdType()+" 没有找到数据字典生成器！");
	}

	public ITagBuilder getTagBuilder(String displayType) {
		// containsKey is checked first so that an unknown mode raises an error naming it instead
		// of yielding null.
		if(tagBuilders.containsKey(displayType)){
			return tagBuilders.get(displayType);
		}
		throw new RuntimeException("显示模式为："+displayType+" 没有找到标签生成器！");
	}
}
