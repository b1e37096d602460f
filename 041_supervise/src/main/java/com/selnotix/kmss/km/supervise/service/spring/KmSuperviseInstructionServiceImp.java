/*
 * Saves, lists and deletes instructions under a supervise main record. The main service loads that
 * record, and the activity service keeps a matching activity entry. Saving an instruction of type
 * "0" also adds an activity entry whose fdModelId is the instruction's id. Deleting an instruction
 * removes those entries by that id before the instruction itself. Both services are injected
 * through setters and must be set before use.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseInstruction;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseInstructionService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmSuperviseInstructionServiceImp extends BaseServiceImp implements IKmSuperviseInstructionService {
	private IKmSuperviseMainService kmSuperviseMainService;
	public void setKmSuperviseMainService(IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}
	
    private IKmSuperviseDynamicService kmSuperviseDynamicService;
    
    public void setKmSuperviseDynamicService(
			IKmSuperviseDynamicService kmSuperviseDynamicService) {
		this.kmSuperviseDynamicService = kmSuperviseDynamicService;
	}

	@Override
	public void saveInstruction(String desc,String fdType,String fdMainId) throws Exception{
		KmSuperviseInstruction kmSuperviseInstruction=new KmSuperviseInstruction();
		kmSuperviseInstruction.setDocContent(desc);
		kmSuperviseInstruction.setFdType(fdType);
		//获取主记录
		KmSuperviseMain kmSuperviseMain=(KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(fdMainId); 
		// When no main record is found, the instruction is still saved, but with no main record
		// and no activity entry.
		if(kmSuperviseMain!=null){
			kmSuperviseInstruction.setKmSuperviseMain(kmSuperviseMain);
			//类型为0时添加动态
			if("0".equals(fdType)){
				addDynamic(kmSuperviseInstruction);
			}
		}
		super.add(kmSuperviseInstruction);
	}
    /**
     * 添加一条动态,批示的动态类型是：普通批示
     * @param kmSuperviseInstruction
     * @throws Exception
     */
	private void addDynamic(KmSuperviseInstruction kmSuperviseInstruction) throws Exception {
		//创建一条动态
		KmSuperviseMain kmSuperviseMain=kmSuperviseInstruction.getKmSuperviseMain();
		KmSuperviseDynamic dynamic=new KmSuperviseDynamic();
		dynamic.setDocSubject(kmSuperviseMain.getDocSubject());
		dynamic.setFdContent(kmSuperviseInstruction.getDocContent());
		//普通批示
		dynamic.setFdType("7");
		dynamic.setFdSupervise(kmSuperviseMain);
		dynamic.setDocCreator(UserUtil.getUser());
		dynamic.setDocCreateTime(new Date());
		// The instruction's id and this service's model name link the entry back to the
		// instruction, which is how delete finds it again.
		dynamic.setFdModelId(kmSuperviseInstruction.getFdId());
		dynamic.setFdModelName(getModelName());
		kmSuperviseDynamicService.add(dynamic);
	}
	
	@Override
	public JSONObject getAllInstructions(String fdMainId,String fdType,String rowSize) throws Exception{
		JSONObject result=new JSONObject();
		JSONArray rtnArr=new JSONArray();
		HQLInfo hqlInfo=new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		// The where block of a fresh HQLInfo is joined with the main record filter here, then with
		// a type filter below.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseInstruction.kmSuperviseMain.fdId=:fdMainId");
		hqlInfo.setParameter("fdMainId", fdMainId);
		if("1".equals(fdType)){
			whereBlock=StringUtil.linkString(whereBlock, " and "," kmSuperviseInstruction.fdType=:fdType ");
			hqlInfo.setParameter("fdType", fdType);
		}else{
			// Any type other than "1" also matches instructions with no type, so for "0" both type
			// "0" and untyped rows come back.
			whereBlock=StringUtil.linkString(whereBlock, " and "," (kmSuperviseInstruction.fdType=:fdType or kmSuperviseInstruction.fdType is null) ");
			hqlInfo.setParameter("fdType", fdType);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("docCreateTime desc");
		List<KmSuperviseInstruction> instructions=(List<KmSuperviseInstruction>)findList(hqlInfo);
		//根据rowSize
		int count=instructions.size();
		if(StringUtil.isNotNull(rowSize)){
			// rowSize caps the rows sent. With 15 matches and rowSize "10", only the newest 10 go
			// out and showMore is true; with rowSize "20", all 15 go out and showMore is not set.
			// A non-numeric rowSize makes parseInt throw.
			int size=Integer.parseInt(rowSize);
			if(size<count){
				count=size;
				result.put("showMore", true);
			}
		}
		KmSuperviseInstruction instruction=null;
		//打包成json
		for(int i=0;i<count;i++){
			instruction=instructions.get(i);
			boolean canDel=false;
			SysOrgPerson user=UserUtil.getUser();
			// Delete is allowed for the instruction's creator or for an admin; the creator must be
			// present, since its name and id are read below.
			if(user.equals(instruction.getDocCreator())){
				canDel=true;
			}
			if(UserUtil.getKMSSUser().isAdmin()){
				canDel=true;
			}
			JSONObject obj=new JSONObject();
			obj.put("fdId",instruction.getFdId());
			obj.put("docContent",instruction.getDocContent());
			obj.put("docCreatorName",instruction.getDocCreator().getFdName());
			obj.put("docCreatorId",instruction.getDocCreator().getFdId());
			obj.put("docCreateTime",DateUtil.convertDateToString(instruction.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
			obj.put("canDel",canDel);
			rtnArr.add(obj);
		}
		result.put("instructions", rtnArr);
		return result;
	}
	@Override
	public void deleteAllInstrustion(String fdId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseInstruction.fdId");
		hqlInfo.setWhereBlock(" kmSuperviseInstruction.kmSuperviseMain.fdId=:fdId ");
		hqlInfo.setParameter("fdId", fdId);			
		List<String> list = (List<String>)findList(hqlInfo);
		if ( list != null && list.size() > 0 ){
			// Ids are selected first and removed in one call, and nothing is deleted when none
			// match.
			delete(list.toArray(new String[0]));
		}		
	}
	@Override
	public void delete(IBaseModel modelObj) throws Exception{
		//删除相应的动态
		kmSuperviseDynamicService.deleteByModelId(modelObj.getFdId());
		super.delete(modelObj);
	}

}
