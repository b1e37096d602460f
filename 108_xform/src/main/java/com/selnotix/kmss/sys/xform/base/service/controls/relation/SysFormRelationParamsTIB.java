/*
 * Test implementation of SysFormRelation that ignores its key and inputs and returns fixed
 * templates. The parameter template has two inputs, f2 required, and two outputs; a run returns
 * two values for each output field after a pause of just over one second.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

/**
 * 返回固定测试数据的映射实现
 */
public class SysFormRelationParamsTIB implements SysFormRelation {

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation#execute(java.lang.String, com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate)
	 */
	@Override
	public RelationParamsTemplate execute(String key, RelationParamsTemplate params) {
		RelationParamsTemplate t = new RelationParamsTemplate();
		// The same fieldId is repeated once per value, giving fo1 the values "0" and "1" and fo2
		// two text values; rowIndex and columnIndex stay 0 for all four.
		t.getOuts().add(new RelationParamsField("fo1", "输出字段1", "0"));
		t.getOuts().add(new RelationParamsField("fo1", "输出字段1", "1"));

		t.getOuts().add(new RelationParamsField("fo2", "输出字段2", "值1"));
		t.getOuts().add(new RelationParamsField("fo2", "输出字段2", "值2"));
		try {
			Thread.sleep(1001L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public RelationParamsField execute(String key, RelationParamsField params){
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation#getParamsTemplate(java.lang.String)
	 */
	@Override
	public RelationParamsTemplate getParamsTemplate(String key) {
		RelationParamsTemplate t = new RelationParamsTemplate();
		t.getIns().add(new RelationParamsField("f1", "字段1"));
		RelationParamsField f2 = new RelationParamsField("f2", "字段2");
		f2.set_required("1");
		t.getIns().add(f2);

		t.getOuts().add(new RelationParamsField("fo1", "输出字段1"));
		t.getOuts().add(new RelationParamsField("fo2", "输出字段2"));
		return t;
	}

}
