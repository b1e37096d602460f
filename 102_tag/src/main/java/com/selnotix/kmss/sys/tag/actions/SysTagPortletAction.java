/*
 * Builds JSON for a tag cloud portlet, where each tag gets a name, id, search URL and a font class
 * from "H1" upward. getHotTags picks the source from dataInfoType: followed tags, tags the user
 * has used, or tag records chosen by getDataJSON. Each builder reads rowsize and level the same
 * way and orders a copy of its list. It splits the copy into chunks of rowsize / level entries and
 * gives each tag the font of the chunk holding its fdId, so position in the order sets font size.
 * Services are fetched lazily by bean name and cached in fields.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonConfigService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysTagPortletAction extends DataAction {
	
    /**
     * Cached by getServiceImp on first use.
     */
    protected ISysTagTagsService sysTagTagsService;

	/**
	 * Returns null, so this action supplies no category service.
	 */
	@SuppressWarnings("rawtypes")
	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		return null;
	}

	@Override
	protected ISysTagTagsService getServiceImp(HttpServletRequest request) {
        if (sysTagTagsService == null) {
            sysTagTagsService = (ISysTagTagsService) getBean(
                    "sysTagTagsService");
        }
        return sysTagTagsService;
	}

	/**
	 * Returns null; no parent property is named for this action.
	 */
	protected String getParentProperty() {
		return null;
	}

    /**
     * Entry point for the portlet. Bad rowsize or level values (non-numeric, or a level of 0)
     * throw inside the builders. They land in the catch below and route to "lui-failure".
     */
    public ActionForward getHotTags(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            JSONArray jsonArray = new JSONArray();

            String dataInfoType = request.getParameter("dataInfoType");
            String desc = "";
            // Only "followed" and "used" are handled here; every other value, including none, is
            // passed on to getDataJSON, which reads dataInfoType again.
            if (StringUtil.isNotNull(dataInfoType)&& "followed".equals(dataInfoType)) {
                jsonArray = getDataJSONFromFollowPerson(request);
                desc = ResourceUtil.getString("sys-tag:sysTag.tags.own.followed");
            } else if (StringUtil.isNotNull(dataInfoType)
                    && "used".equals(dataInfoType)) {
                jsonArray = getDataJSONFromTagMain(request);
                desc = ResourceUtil.getString("sys-tag:sysTag.tags.own.used");
            } else {
                jsonArray = getDataJSON(request);
            }
            // desc stays empty for the getDataJSON branch, which sets its own event type, so this
            // call is skipped there.
            if (StringUtil.isNotNull(desc)){
                UserOperHelper.setEventType(desc);
            }
            // When operation logging is on, every returned tag is recorded by its fdId and fdName;
            // each builder always sets both keys on its entries.
            if (UserOperHelper.allowLogOper("getHotTags", SysTagTags.class.getName())) {
                for (Object obj : jsonArray) {
                    JSONObject json = JSONObject.fromObject(obj);
                    UserOperContentHelper.putFind(json.getString("fdId"), json.getString("fdName"), null);
                }
            }
            request.setAttribute("lui-source", jsonArray);
            UserOperHelper.setOperSuccess(true);
        } catch (Exception e) {
            messages.addError(e);
            UserOperHelper.setOperSuccess(false);
        }
        // Unlike the error path in the main relation action, no messages are saved here; the
        // caller gets only the failure view.
        if (messages.hasError()) {
            return mapping.findForward("lui-failure");
        }
        return mapping.findForward("lui-source");
    }

    /**
     * Returns up to rowsize followed tags (default 16). section is rowsize / level entries per font
     * group, 16 / 5 = 3 by default.
     */
    private JSONArray getDataJSONFromFollowPerson(HttpServletRequest request) throws Exception
    {
        // A single JSONObject is filled per tag and added to the array on each pass of the loop
        // below.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        String rowsize = request.getParameter("rowsize");
        String slevel = request.getParameter("level");
        int rows = 16;
        int level = 5;
        if (StringUtil.isNotNull(rowsize)) {
            rows = Integer.parseInt(rowsize);
        }
        if (StringUtil.isNotNull(slevel)) {
            level = Integer.parseInt(slevel);
        }
        // The floor of 1 keeps the chunk loop moving when rows < level, e.g. rows 3 and level 5
        // give 3 / 5 = 0, raised to 1.
        int section = Math.max(1, rows / level);
        
        String userId = UserUtil.getKMSSUser(request).getUserId();
        List<SysFollowPersonConfig> list = new ArrayList<SysFollowPersonConfig>();
        // The service is asked for at most rows followed tags of the current user.
        list = this.getSysFollowPersonConfigService(request).findTags(userId, rows);
        List<SysFollowPersonConfig> toList = new ArrayList<SysFollowPersonConfig>();
        // The chunking below indexes toList with list.size(), so toList must end up with at least
        // as many entries as list.
        ArrayUtil.concatTwoList(list, toList);
        Map<String, List> groups = new HashMap<String, List>();
        int start = 0;
        int i = 0;
        // Cuts toList into consecutive chunks of section entries, the last one shorter. For
        // example, 16 entries with section 3 give six groups starting at 0, 3, 6, 9, 12 and 15,
        // i.e. fonts H1 to H6. An empty list makes a single empty group0 and stops at once.
        while (true) {
            groups.put(new StringBuilder("group").append(i).toString(),
                    toList.subList(start,
                            start = start + section > list.size()
                                    ? list.size() : start + section));
            if (start == list.size()) {
                break;
            }
            i++;
        }

        // Order follows the service's list. For each tag, every group is scanned, and the matching
        // one's index + 1 becomes its font.
        if (list.size() > 0) {
            for (SysFollowPersonConfig sysTagTags : list) {
                for (int groupIndex = 0; groupIndex < groups
                        .size(); groupIndex++) {
                    List<SysFollowPersonConfig> gList = groups.get(new StringBuilder(
                            "group").append(groupIndex).toString());
                    for (SysFollowPersonConfig tags : gList) {
                        if (tags.getFdId().equals(sysTagTags.getFdId())) {
                            jsonObject.put("font", new StringBuilder("H")
                                    .append(groupIndex+1).toString());
                        }
                    }
                }
                jsonObject.put("fdName", sysTagTags.getFdFollowName());
                jsonObject.put("fdId", sysTagTags.getFdId());
                // URLEncoder writes spaces as "+"; they are changed to "%20" so the tag name goes
                // into the search query string with percent-encoded spaces.
                jsonObject.put("fdUrl",
                        new StringBuilder(String.valueOf(request.getContextPath()))
                                .append("/sys/ftsearch/searchBuilder.do?method=search&searchFields=tag&newLUI=true&queryString=")
                                .append(URLEncoder.encode(
                                            sysTagTags.getFdFollowName(),
                                            "UTF-8")
                                        .replace("+", "%20"))
                                .append("&queryType=normal")
                                .toString());
                jsonArray.add(jsonObject);
            }
            return jsonArray;
        } else {
            return jsonArray;
        }
        
    }
    
	/**
	 * Picks a tag list by dataInfoType. It sorts a copy by fdCountQuoteTimes in ascending order
	 * and chunks it the same way as the other builders. Because of that ascending sort, the
	 * least-quoted tags fall in group0 and get "H1".
	 */
	public JSONArray getDataJSON(HttpServletRequest request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String rowsize = request.getParameter("rowsize");
		String slevel = request.getParameter("level");
		String dataInfoType = request.getParameter("dataInfoType");
		String categoryId = request.getParameter("categoryId");
		int rows = 16;
		int level = 5;
		if (StringUtil.isNotNull(rowsize)) {
			rows = Integer.parseInt(rowsize);
		}
		if (StringUtil.isNotNull(slevel)) {
			level = Integer.parseInt(slevel);
		}
		// Same floor as in the other builders: with the default 16 / 5 the chunk size is 3.
		int section = Math.max(1, rows / level);
		String userId = UserUtil.getKMSSUser(request).getUserId();
		List<SysTagTags> list = new ArrayList();
		String desc = "";
		// "hot", "new" and "created" pass rows as the limit; "created" limits to tags of the
		// current user.
		if (StringUtil.isNotNull(dataInfoType)
				&& "hot".equals(dataInfoType)) {
			list = getServiceImp(request).findHotTags(rows);
			desc = ResourceUtil.getString("sys-tag:sys.tagss.hot.name");
		} else if (StringUtil.isNotNull(dataInfoType)
				&& "new".equals(dataInfoType)) {
			list = getServiceImp(request).findNewTags(rows);
			desc = ResourceUtil.getString("sys-tag:sys.tagss.new.name");
		} else if (StringUtil.isNotNull(dataInfoType)
				&& "created".equals(dataInfoType)) {
			list = getServiceImp(request).findByUserId(userId, rows);
			desc = ResourceUtil.getString("sys-tag:sys.tagss.created.name");
		} else if ("cloud".equals(dataInfoType)) {
		    list = getServiceImp(request).findYearByAllCategory(rows);
		} else if ("categoryCloud".equals(dataInfoType)){
		    // This branch passes only categoryId, with no row limit.
		    list = getServiceImp(request).findTagsByCategory(categoryId);
		} else {
			list = getServiceImp(request).findLatestTags(rows);
			desc = ResourceUtil.getString("sys-tag:sys.tagss.new.name");
		}
		// Set here for every branch, because getHotTags only sets an event type for its own two
		// branches.
		UserOperHelper.setEventType(desc);
		List<SysTagTags> toList = new ArrayList<SysTagTags>();

		ArrayUtil.concatTwoList(list, toList);
		/*** 为排序 ***/
		Collections.sort(toList, new Comparator<SysTagTags>() {
			public int compare(SysTagTags m1, SysTagTags m2) {
				if (m1.getFdCountQuoteTimes() < m2.getFdCountQuoteTimes()) {
					return -1;
				} else if (m1.getFdCountQuoteTimes() > m2.getFdCountQuoteTimes()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		/*** 为排序 ***/
		Map<String, List> groups = new HashMap<String, List>();
		int stepBy = 0;
		// Full chunks are taken while stepBy + section < size. Otherwise the rest becomes the last
		// group and the loop ends. With 7 tags and section 3 this gives [0,3), [3,6), [6,7). An
		// empty list creates no groups.
		for (int i = 0; i < toList.size() && stepBy < toList.size(); i++) {
			if (stepBy + section < toList.size()) {
				groups.put(new StringBuilder("group").append(i).toString(),
						toList.subList(stepBy, stepBy + section));
				stepBy += section;
			} else {
				groups.put(new StringBuilder("group").append(i).toString(),
						toList.subList(stepBy, toList.size()));
				stepBy = toList.size();
				break;
			}
		}

		// Output follows the service's order, not the sorted order; the sort only decides each
		// tag's font.
		if (list.size() > 0) {
			for (SysTagTags sysTagTags : list) {
				for (int groupIndex = 0; groupIndex < groups
						.size(); groupIndex++) {
					List<SysTagTags> gList = groups
							.get(new StringBuilder("group")
									.append(groupIndex).toString());
					for (SysTagTags tags : gList) {
						if (tags.getFdId().equals(sysTagTags.getFdId())) {
							jsonObject.put("font", new StringBuilder("H")
									.append(groupIndex+1).toString());
						}
					}
				}
				jsonObject.put("fdName", sysTagTags.getFdName());
				jsonObject.put("fdId", sysTagTags.getFdId());
				jsonObject.put("fdUrl",
                        new StringBuilder(String.valueOf(request.getContextPath()))
                                .append("/sys/ftsearch/searchBuilder.do?method=search&searchFields=tag&newLUI=true&queryString=")
                                .append(URLEncoder.encode(
                                            sysTagTags.getFdName(),
                                            "UTF-8")
                                        .replace("+", "%20"))
                                .append("&queryType=normal")
                                .toString());
				jsonArray.add(jsonObject);
			}
			return jsonArray;
		} else {
			return jsonArray;
		}
	}
	
	/**
	 * Cached by getSysTagMainRelationService on first use.
	 */
	protected ISysTagMainRelationService sysTagMainRelationService;

    /**
     * Lazily looks up the relation service by bean name, then returns the cached one.
     */
    public ISysTagMainRelationService getSysTagMainRelationService(
	        HttpServletRequest request) {
        if (sysTagMainRelationService == null) {
            sysTagMainRelationService = (ISysTagMainRelationService) getBean(
                    "sysTagMainRelationService");
        }
        return sysTagMainRelationService;
    }
   
    /**
     * Cached by getSysFollowPersonConfigService on first use.
     */
    protected ISysFollowPersonConfigService sysFollowPersonConfigService;

    /**
     * Lazily looks up the follow config service by bean name, then returns the cached one.
     */
    public ISysFollowPersonConfigService getSysFollowPersonConfigService(
            HttpServletRequest request) {
        if (sysFollowPersonConfigService == null) {
            sysFollowPersonConfigService = (ISysFollowPersonConfigService) getBean(
                    "sysFollowPersonConfigService");
        }
        return sysFollowPersonConfigService;
    }
    
    /**
     * Builds the "used" cloud from the current user's tag relations, limited to rows. It sorts a
     * copy by fdOrder in descending order, so the highest fdOrder lands in group0 and gets "H1".
     */
    private JSONArray getDataJSONFromTagMain(HttpServletRequest request) throws Exception {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        String rowsize = request.getParameter("rowsize");
        String slevel = request.getParameter("level");
        int rows = 16;
        int level = 5;
        if (StringUtil.isNotNull(rowsize)) {
            rows = Integer.parseInt(rowsize);
        }
        if (StringUtil.isNotNull(slevel)) {
            level = Integer.parseInt(slevel);
        }
        // Same chunk size rule as above; rows 10 and level 5 give chunks of 2.
        int section = Math.max(1, rows / level);
        List<SysTagMainRelation> list = new ArrayList();
        String userId = UserUtil.getKMSSUser(request).getUserId();
        list = this.getSysTagMainRelationService(request).findByUserId(userId, rows);
        List<SysTagMainRelation> toList = new ArrayList<SysTagMainRelation>();

        ArrayUtil.concatTwoList(list, toList);
        /*** 为排序 ***/
        Collections.sort(toList, new Comparator<SysTagMainRelation>() {
            public int compare(SysTagMainRelation m1, SysTagMainRelation m2) {
                if (m1.getFdOrder() < m2.getFdOrder()) {
                    return 1;
                } else if (m1.getFdOrder() > m2.getFdOrder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        /*** 为排序 ***/
        Map<String, List> groups = new HashMap<String, List>();
        int start = 0;
        int i = 0;
        // Same chunking as in the followed-tags builder: bounds come from list.size(), and an
        // empty list yields one empty group and ends the loop.
        while (true) {
            groups.put(new StringBuilder("group").append(i).toString(),
                    toList.subList(start,
                            start = start + section > list.size()
                                    ? list.size() : start + section));
            if (start == list.size()) {
                break;
            }
            i++;
        }

        if (list.size() > 0) {
            for (SysTagMainRelation sysTagMainRelation : list) {
                for (int groupIndex = 0; groupIndex < groups
                        .size(); groupIndex++) {
                    List<SysTagMainRelation> gList = groups.get(new StringBuilder(
                            "group").append(groupIndex).toString());
                    for (SysTagMainRelation tags : gList) {
                        if (tags.getFdId().equals(sysTagMainRelation.getFdId())) {
                            jsonObject.put("font", new StringBuilder("H")
                                    .append(groupIndex+1).toString());
                        }
                    }
                }
                // Uses the relation's tag name as both the display name and the search query; fdId
                // is the relation's own id.
                jsonObject.put("fdName", sysTagMainRelation.getFdTagName());
                jsonObject.put("fdId", sysTagMainRelation.getFdId());
                jsonObject.put("fdUrl",
                        new StringBuilder(String.valueOf(request.getContextPath()))
                                .append("/sys/ftsearch/searchBuilder.do?method=search&searchFields=tag&newLUI=true&queryString=")
                                .append(URLEncoder
                                        .encode(sysTagMainRelation.getFdTagName(), "UTF-8")
                                        .replace("+", "%20"))
                                .append("&queryType=normal").toString());
                jsonArray.add(jsonObject);
            }
            return jsonArray;
        } else {
            return jsonArray;
        }
    }
    
}
