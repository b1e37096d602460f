/*
 * Stores and aggregates the results of vote nodes through AccessManager named queries. Lookups and
 * sums read only vote records flagged current, selected by process id and a list of node fact ids,
 * so the single-node methods wrap their id in a one-element list and delegate. As an application
 * listener it removes a process's vote data when the engine announces that the process is about to
 * be deleted. getVoteWeight resolves a voter's weight for a template, falling back first to an
 * unscoped weight and then to 1.
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.sys.lbpmext.voteweight.service.ILbpmVoteWeightMainService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteMain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 投票节点Service
 */
public class LbpmVoteServiceImp  implements ILbpmVoteService, ApplicationListener {
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	protected ILbpmVoteWeightMainService lbpmVoteWeightMainService;

	public void setLbpmVoteWeightMainService(ILbpmVoteWeightMainService lbpmVoteWeightMainService) {
		this.lbpmVoteWeightMainService = lbpmVoteWeightMainService;
	}
	

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof LbpmProcess)) {
			return;
		}
		if ((event) instanceof Event_BeforeProcessDelete) {
			LbpmProcess process = (LbpmProcess) obj;
			deleteByProcessId(process.getFdId());
		}
	}

	@Override
	public void deleteByProcessId(String processId) {
		// Vote items are deleted before the main vote records of the same process.
		accessManager.execute("LbpmVoteItem.deleteByProcessId", new Object[]{processId});
		accessManager.execute("LbpmVoteMain.deleteByProcessId", new Object[]{processId});
	}

	@Override
    public LbpmVoteMain findByProcessIdAndNodeFactId(String processId, String nodeFactId) {
		Map<String,Object> parameters = new HashMap<String,Object>(2);
		List<String> nodeIdsList = new ArrayList<>();
		nodeIdsList.add(nodeFactId);
		parameters.put("nodeIds",nodeIdsList);
		parameters.put("processId", processId);
		parameters.put("fdIsCurrent", Boolean.TRUE);
		return (LbpmVoteMain) accessManager.findFirst("LbpmVoteMain.findByProcessIdAndFactId", parameters);
	}
	@Override
	public LbpmVoteMain findByNodeInstance(NodeInstance nodeInstance){
		if(nodeInstance != null){
			return accessManager.get(LbpmVoteMain.class,nodeInstance.getFdId(),true);
		}
		return null;
	}
	@Override
    public Integer getTotalWeightOfVoteNodes(String processId, String nodeFactId, int voteType) {
		List<String> nodeIdsList = new ArrayList<>();
		nodeIdsList.add(nodeFactId);
		return getTotalWeightOfVoteNodes(processId, nodeIdsList, voteType);
	}

	@Override
    public Integer getTotalWeightOfVoteNodes(String processId, List<String> nodeIdsList, int voteType) {
		int totalWeight = 0;
		Map<String,Object> parameters = new HashMap<String,Object>(2);
		parameters.put("processId", processId);
		parameters.put("nodeIds", nodeIdsList);
		parameters.put("fdIsCurrent",Boolean.TRUE);
		List<LbpmVoteMain> voteList = accessManager.find("LbpmVoteMain.findByProcessIdAndFactId", parameters);
		if(1 == voteType) {
			for (LbpmVoteMain vote : voteList) {
				totalWeight += vote.getTotalWeightOfAgree();
			}
		}else if(2 == voteType) {
			for (LbpmVoteMain vote : voteList) {
				totalWeight += vote.getTotalWeightOfDisagree();
			}
		}else if(3 == voteType){
			for (LbpmVoteMain vote : voteList) {
				totalWeight += vote.getTotalWeightOfAbstain();
			}
		}

		return totalWeight;
	}

	@Override
    public double getTotalWeightRateOfVoteNodes(String processId, String nodeFactId, int voteType) {
		List<String> nodeIdsList = new ArrayList<>();
		nodeIdsList.add(nodeFactId);
		return getTotalWeightRateOfVoteNodes(processId, nodeIdsList, voteType);
	}

	@Override
    public double getTotalWeightRateOfVoteNodes(String processId, List<String> nodeIdsList, int voteType) {
        double percent = 0D;
        Map<String,Object> parameters = new HashMap<String,Object>(2);
        parameters.put("processId", processId);
        parameters.put("nodeIds", nodeIdsList);
        parameters.put("fdIsCurrent",Boolean.TRUE);
        List<LbpmVoteMain> voteList = accessManager.find("LbpmVoteMain.findByProcessIdAndFactId", parameters);
        int totalWeight = 0;
		int totalWeightOfVoteType = 0;
		if (1 == voteType) {
			for (LbpmVoteMain vote : voteList) {
                totalWeightOfVoteType += vote.getTotalWeightOfAgree();
                totalWeight += vote.getTotalWeight();
			}
		} else if (2 == voteType) {
			for (LbpmVoteMain vote : voteList) {
                totalWeightOfVoteType += vote.getTotalWeightOfDisagree();
                totalWeight += vote.getTotalWeight();
			}
		} else if (3 == voteType) {
			for (LbpmVoteMain vote : voteList) {
                totalWeightOfVoteType += vote.getTotalWeightOfAbstain();
                totalWeight += vote.getTotalWeight();
			}
        }
        // Guards the division; this branch is also taken for an unknown voteType, because the
        // totals then stay 0.
        if (totalWeight == 0) {
            return percent;
		}
		BigDecimal totalWeightOfVoteTypeBD = new BigDecimal(totalWeightOfVoteType);
        BigDecimal totalWeightBD = new BigDecimal(totalWeight);
        percent = totalWeightOfVoteTypeBD.divide(totalWeightBD, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return percent;
    }

    @Override
    public Integer getVoteWeight(String fdTemplateId, String fdVoterId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String joinBlock = " inner join lbpmVoteWeight.lbpmVoteWeightScopeList lbpmVoteWeightScopeList";
        String whereBlock = "lbpmVoteWeight.fdVoter.fdId=:voterId and (lbpmVoteWeightScopeList.fdTemplateId=:templateId or lbpmVoteWeightScopeList.fdVoteWeightCateId=:templateId)";
        hqlInfo.setJoinBlock(joinBlock);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("voterId", fdVoterId);
        hqlInfo.setParameter("templateId", fdTemplateId);
        hqlInfo.setDistinctType(1);
        LbpmVoteWeight voteWeight = (LbpmVoteWeight) lbpmVoteWeightMainService.findFirstOne(hqlInfo);
        if (voteWeight != null) {
            return voteWeight.getFdVoteWeight();
        } else {
            hqlInfo = new HQLInfo();
            hqlInfo.setJoinBlock(" left join lbpmVoteWeight.lbpmVoteWeightScopeList lbpmVoteWeightScopeList");
            hqlInfo.setWhereBlock("lbpmVoteWeight.fdVoter.fdId=:voterId and lbpmVoteWeightScopeList.lbpmVoteWeight is null");
            hqlInfo.setParameter("voterId", fdVoterId);
            hqlInfo.setDistinctType(1);
            hqlInfo.setOrderBy("lbpmVoteWeight.fdCreateTime desc");
            voteWeight = (LbpmVoteWeight) lbpmVoteWeightMainService.findFirstOne(hqlInfo);
            if (voteWeight != null) {
                return voteWeight.getFdVoteWeight();
            }
        }
        return 1;
    }
}
