/*
 * Lists the available approval options (fdIsAvailable = 1), ordered by fdOrder, as maps with a
 * "value" id and a "name" label for selection lists.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.task.model.SysTaskApprove;
import com.selnotix.kmss.sys.task.service.ISysTaskApproveService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysTaskApproveServiceImp extends BaseServiceImp implements ISysTaskApproveService {

	
	public List getTaskApprove() throws Exception {
		String whereBlock = "sysTaskApprove.fdIsAvailable = 1";
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(whereBlock);
		info.setOrderBy("sysTaskApprove.fdOrder asc");
		try {
			// The query runs through the bean fetched from Spring as sysTaskApproveService. Any
			// exception, including a failed bean lookup, makes the method return null rather than
			// an empty list.
			ISysTaskApproveService SysTaskApproveService = (ISysTaskApproveService) SpringBeanUtil.getBean("sysTaskApproveService");
			List<SysTaskApprove> TaskApproveList  = SysTaskApproveService.findValue(info);
			List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
			for(SysTaskApprove TaskApprove : TaskApproveList){
               Map<String, String> u = new HashMap<String, String>();  
               u.put("value", TaskApprove.getFdId());  
               u.put("name", TaskApprove.getFdApprove());  
               rtn.add(u);  
			}
			return rtn;
		} catch (Exception e) {
			return null;
		}
	}

}
