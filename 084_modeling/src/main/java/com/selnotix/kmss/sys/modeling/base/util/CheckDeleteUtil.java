/*
 * Finds the records that still point at a modeling item (operations, scenes, relations, navigation
 * entries, mobile home pages and automatic fills) so the caller can show what a deletion would
 * affect. Each method runs one or two HQL queries through the supplied service. When a method
 * finds something, it writes a JSON array of {text, url} entries into the caller's json object
 * under a fixed key. The json object is shared output that the methods only add keys to, so
 * several checks can fill one object, and a key that is absent means nothing was found for that
 * check. checkRelationRelation and checkPamRelationRelation both write "relation", so calling both
 * on one object keeps only the later array.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CheckDeleteUtil {

	/**
	 * whereParam names the association on the operation model that is matched against fdId: a
	 * value p gives the clause "sysModelingOperation.p.fdId = :fdId". It is spliced into the HQL
	 * text, so it must be a valid property path of that model.
	 */
	public static void checkOperRelation(BaseServiceImp service, String whereParam, String fdId, String urlPrefix, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingOperation.class.getName());
		hqlInfo.setWhereBlock(" sysModelingOperation." + whereParam + ".fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		List<SysModelingOperation> operList = service.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(operList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (SysModelingOperation oper : operList) {
				obj.put("text", oper.getFdName());
				// A null or empty urlPrefix falls back to the operation edit page. After that
				// first assignment the parameter holds the default for all remaining rows.
				if (StringUtil.isNull(urlPrefix)) {
					urlPrefix = "/sys/modeling/base/sysModelingOperation.do?method=edit&fdId=";
				}
				obj.put("url", urlPrefix + oper.getFdId());
				arr.add(obj);
			}
			// "opers" is set only when at least one operation was found; with none, json is left
			// untouched.
			json.put("opers", arr);
		}
	}
	
	/**
	 * Lists the scenes whose fdBehaviors association has the given id under "scenes", and links
	 * each one to the scene edit page.
	 */
	public static void checkScenesRelation(BaseServiceImp service, String fdBehaviorsId, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingScenes.class.getName());
		hqlInfo.setWhereBlock(" sysModelingScenes.fdBehaviors.fdId = :fdId");
		hqlInfo.setParameter("fdId", fdBehaviorsId);
		List<SysModelingScenes> scenesList = service.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(scenesList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (SysModelingScenes scenes : scenesList) {
				obj.put("text", scenes.getFdName());
				obj.put("url", "/sys/modeling/base/sysModelingScenes.do?method=edit&fdId=" + scenes.getFdId());
				arr.add(obj);
			}
			json.put("scenes", arr);

		}
	}
	
	/**
	 * Collects the relations that use the view either as fdThroughView or as fdListThroughView,
	 * with one query per role, then merges the two results.
	 */
	public static void checkRelationRelation(BaseServiceImp service, String fdViewId, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingRelation.class.getName());
		hqlInfo.setWhereBlock(" sysModelingRelation.fdThroughView.fdId = :fdId");
		hqlInfo.setParameter("fdId", fdViewId);
		List<SysModelingRelation> relationsA = service.findList(hqlInfo);
		hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingRelation.class.getName());
		hqlInfo.setWhereBlock(" sysModelingRelation.fdListThroughView.fdId = :fdId ");
		hqlInfo.setParameter("fdId", fdViewId);
		List<SysModelingRelation> relationsB = service.findList(hqlInfo);
		// Appending the first query's rows into the second query's list puts list-view matches
		// first. A relation that uses the view in both roles appears in both lists, which is why
		// the id set below exists.
		relationsB.addAll(relationsA);
		if (!ArrayUtil.isEmpty(relationsB)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			Set<String> idSet = new HashSet<String>();
			for (SysModelingRelation relation : relationsB) {
				// Set.add returns false for an id already seen, so each relation is listed once; a
				// relation matched by both queries yields one entry, not two.
				if (idSet.add(relation.getFdId())) {
					obj.put("text", relation.getFdName());
					obj.put("url", "/sys/modeling/base/sysModelingRelation.do?method=edit&fdId=" + relation.getFdId());
					arr.add(obj);
				}
			}
			json.put("relation", arr);
		}
	}
	
	/**
	 * Performs the same check for the two Pam view roles, but covers both with a single OR query
	 * instead of two queries and a merge.
	 */
	public static void checkPamRelationRelation(BaseServiceImp service, String fdViewId, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingRelation.class.getName());
		hqlInfo.setWhereBlock(" sysModelingRelation.fdListThroughPamView.fdId = :fdId or " + " sysModelingRelation.fdThroughPamView.fdId = :fdId");
		hqlInfo.setParameter("fdId", fdViewId);
		List<SysModelingRelation> relations = service.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(relations)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (SysModelingRelation relation : relations) {
				obj.put("text", relation.getFdName());
				obj.put("url", "/sys/modeling/base/sysModelingRelation.do?method=edit&fdId=" + relation.getFdId());
				arr.add(obj);
			}
			json.put("relation", arr);
		}
	}

	/**
	 * Navigation content is matched as text. The LIKE pattern wraps the id in %, so "abc" becomes
	 * "%abc%", and any nav whose fdNavContent contains that substring anywhere is reported.
	 */
	public static void checkNavRelation(BaseServiceImp service, String fdId, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppNav.class.getName());
		hqlInfo.setWhereBlock(" modelingAppNav.fdNavContent like :fdId");
		hqlInfo.setParameter("fdId", "%" + fdId + "%");
		List<ModelingAppNav> navList = service.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(navList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAppNav nav : navList) {
				// The entry text is the owning application's name, and the url carries both the
				// application id and the nav id, so each nav is expected to have an application.
				obj.put("text", nav.getFdApplication().getFdName());
				obj.put("url", "/sys/modeling/base/modelingAppNav.do?method=edit&fdAppId=" + nav.getFdApplication().getFdId() + "&fdId=" + nav.getFdId());
				arr.add(obj);
			}
			json.put("navs", arr);
		}
	}

	/**
	 * Applies the same substring match to the mobile design configuration, and reports the hits
	 * under "mobileHome".
	 */
	public static void checkMobileRelation(BaseServiceImp service, String fdId, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppMobile.class.getName());
		hqlInfo.setWhereBlock(" modelingAppMobile.fdDesignCfg like :fdId");
		hqlInfo.setParameter("fdId", "%" + fdId + "%");
		List<ModelingAppMobile> navList = service.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(navList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAppMobile nav : navList) {
				obj.put("text", nav.getFdApplication().getFdName());
				obj.put("url", "/sys/modeling/base/mobile/modelingAppMobile.do?method=edit&fdAppId=" + nav.getFdApplication().getFdId() + "&fdId=" + nav.getFdId());
				arr.add(obj);
			}
			json.put("mobileHome", arr);
		}
	}
	
	/**
	 * Unlike the other checks, fdFlowId is compared as a plain column value rather than through an
	 * association, and matches are reported under "automaticFill".
	 */
	public static void checkAutomaticFillRelation(BaseServiceImp service, String fdFlowId, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAutomaticFill.class.getName());
		hqlInfo.setWhereBlock(" modelingAutomaticFill.fdFlowId = :fdFlowId");
		hqlInfo.setParameter("fdFlowId", fdFlowId);
		List<ModelingAutomaticFill> automaticFillList = service.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(automaticFillList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAutomaticFill automaticFill : automaticFillList) {
				obj.put("text", automaticFill.getFdName());
				obj.put("url", "/sys/modeling/base/modelingAutomaticFill.do?method=edit&fdId=" + automaticFill.getFdId());
				arr.add(obj);
			}
			json.put("automaticFill", arr);
		}
	}
}
