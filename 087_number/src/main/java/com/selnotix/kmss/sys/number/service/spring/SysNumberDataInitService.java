/*
 * Data-import hook that adjusts the fdDefaultFlag of incoming SysNumberMain data against the
 * default template sysNumberMainService returns for the same model name. It acts only before model
 * data is restored; the store hook does nothing. The service must be injected through the setter
 * first.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitSurroundInterceptor;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;

import java.util.Map;

public class SysNumberDataInitService implements ISysDatainitSurroundInterceptor{
	
	private ISysNumberMainService sysNumberMainService;
	
	@Override
	public void beforeRestoreModelData(IBaseModel model,Map<String, Object> data, Map<String, IBaseModel> cache, ProcessRuntime processRuntime) throws Exception {
		if(model instanceof SysNumberMain){
			SysNumberMain numberMain = (SysNumberMain)model;
			SysNumberMain main = (SysNumberMain)sysNumberMainService.getTemplateDefault(numberMain.getFdModelName());//先数据源查询main
			// When the incoming flag is 0 and a default exists with a different id, both the data
			// map and the model are set to 1. With no default, or with the same record, nothing
			// changes.
			if(numberMain.getFdDefaultFlag()==0){//参照导入的非模板默认的数据需要重置为非默认的
				if(main != null && !main.getFdId().equals(numberMain.getFdId())){
					if(data != null){
						data.put("fdDefaultFlag", 1);
					}
					numberMain.setFdDefaultFlag(1);	
				}
			}else{  //参照导入的模板的数据，当当前模块存在默认编号模板时，但是导入进来了一个模板，需要该模板改为非默认模板
				// For any other incoming flag, only the data map is set to 1, and only when a
				// default already exists.
				if(data != null && main != null ){
					data.put("fdDefaultFlag", 1);
				}
			}
		}else if(model ==null && data != null){ //数据源数据
	            String fdModelName=(String)data.get("fdModelName");
	            String _class = (String)data.get("class");
	            Object fdDefaultFlag = data.get("fdDefaultFlag");
	            if("com.selnotix.kmss.sys.number.model.SysNumberMain".equals(_class)){ 
	            	 SysNumberMain main = (SysNumberMain)sysNumberMainService.getTemplateDefault(fdModelName);
	            	 if(main!=null && fdDefaultFlag!= null && "0".equals(fdDefaultFlag.toString())){
	            		 data.put("fdDefaultFlag", 1);
	            	 }
	            }
		}
	}

	@Override
	public void beforeStoreModelData(IBaseModel model, Map<String, Object> data)
			throws Exception {
	}

	public ISysNumberMainService getSysNumberMainService() {
		return sysNumberMainService;
	}

	public void setSysNumberMainService(
			ISysNumberMainService sysNumberMainService) {
		this.sysNumberMainService = sysNumberMainService;
	}


}
