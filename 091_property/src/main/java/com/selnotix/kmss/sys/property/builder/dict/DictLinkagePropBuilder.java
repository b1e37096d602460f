/*
 * Handles defines shown as linked drop-down lists by turning a chain of nested defines into one
 * sub-table property whose columns are element properties. Matching uses the define's display
 * type, not its data type. build walks from the given reference down through the first child
 * define at each level. It then builds every reference in that chain with a fresh
 * DictElementPropBuilder.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;

import java.util.ArrayList;
import java.util.List;

public class DictLinkagePropBuilder implements IDictPropBuilder {

	public boolean accept(SysPropertyReference sysPropertyReference) {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		if ("linkage".equals(sysPropertyDefine.getFdDisplayType())) {
			return true;
		}
		return false;
	}

	public SysDictExtendProperty build(SysPropertyReference sysPropertyReference)
			throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		// The sub-table's name, its type and its inner model's entity name all share ekp_prop_
		// plus the define id, for example ekp_prop_xyz for id xyz.
		String entityName = new StringBuilder("ekp_prop_").append(sysPropertyDefine.getFdId())
				.toString();
		SysDictExtendSubTableProperty sysDictExtendSubTableProperty = new SysDictExtendSubTableProperty();
		sysDictExtendSubTableProperty.setName(entityName);
		sysDictExtendSubTableProperty.setType(entityName);
		SysDictExtendModel sysDictExtendModel = new SysDictExtendModel();
		sysDictExtendSubTableProperty.setElementDictExtendModel(sysDictExtendModel);
		sysDictExtendModel.setEntityName(entityName);
		// The label is fixed text, not taken from the reference.
		sysDictExtendSubTableProperty.setLabel("下拉列表联动");
		SysDictIdProperty sysDictIdProperty = new SysDictIdProperty();
		sysDictExtendSubTableProperty.setIdProperty(sysDictIdProperty);
		
		List<SysPropertyReference>childs = new ArrayList<SysPropertyReference>();
		generatorSysPropertyReference(childs, sysPropertyReference);
		// DictElementPropBuilder.build does not call accept, so every define in the chain becomes
		// an element property whatever its type, though a define with no type still makes the base
		// build throw.
		IDictPropBuilder dictPropBuilder = new DictElementPropBuilder();
		for (SysPropertyReference childRef : childs) {
			SysDictExtendElementProperty sysDictExtendElementProperty = (SysDictExtendElementProperty) dictPropBuilder
					.build(childRef);
			sysDictExtendSubTableProperty.addExtendElementProperty(sysDictExtendElementProperty);
		}
		return sysDictExtendSubTableProperty;
	}

	/**
	 * Appends the reference, then recurses into a new reference built from only the first child
	 * define and labelled with that child's name; any other children are ignored. A root with
	 * child A whose first child is B yields the list root, A, B. A null reference or a define
	 * without children ends the chain.
	 */
	private void generatorSysPropertyReference(List<SysPropertyReference> childs,
			SysPropertyReference sysPropertyReference) {
		if (sysPropertyReference != null) {
			childs.add(sysPropertyReference);
			// 递归处理
			SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
			if (sysPropertyDefine != null) {
				List<SysPropertyDefine> fdChildDefines = sysPropertyDefine.getFdChildDefines();
				if (fdChildDefines != null && !fdChildDefines.isEmpty()) {
					SysPropertyReference childRef = new SysPropertyReference();
					SysPropertyDefine childDefine = fdChildDefines.get(0);
					childRef.setFdDefine(childDefine);
					childRef.setFdDisplayName(childDefine.getFdName());
					generatorSysPropertyReference(childs, childRef);
				}
			}
		}
	}
}
