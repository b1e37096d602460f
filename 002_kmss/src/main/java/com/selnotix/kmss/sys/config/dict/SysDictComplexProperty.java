/*
 * Describes a composite model property that starts out read-only and inherits validator settings.
 * When it is flagged as calculated, it reports that it can be neither searched nor subscribed,
 * whatever its inherited flags say.
 */
package com.selnotix.kmss.sys.config.dict;

/**
 * 业务模型属性的配置实现类
 * 复合属性
 * 
 *
 */
public class SysDictComplexProperty extends SysDictValidatorProperty{
	
	private static final long serialVersionUID = -4727825217043421387L;
	
	public SysDictComplexProperty(){
		super();
		// Read-only is only the starting value; a later setReadOnly call, such as one from JSON
		// binding, can change it.
		this.setReadOnly(true);
	}

	//是否是计算型属性
	private boolean calculated=false;

	public boolean isCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	@Override
    public boolean isCanSearch() {
    	if(calculated){
    		return false;
    	}else{
    		return super.isCanSearch();
    	}
    }

	@Override
	public boolean isCanSubscribe() {
		if(calculated){
    		return false;
    	}else{
    		return super.isCanSubscribe();
    	}
	}

	//是否树模型
	private boolean treeModel;

	public boolean isTreeModel() {
		return treeModel;
	}

	public void setTreeModel(boolean treeModel) {
		this.treeModel = treeModel;
	}
	
}
