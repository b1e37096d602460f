/*
 * Stores usage phrases for the process module and serves them to page requests. add fills in the
 * creation time and creator before saving through the base service. getDataList answers two
 * request types: one returns the current user's visible phrases as a single URL-encoded text
 * block, and the other returns whether that user's own records append phrases. Each query is
 * scoped to the logged-in user through UserUtil.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmUsageService;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmUsageServiceImp extends BaseServiceImp implements ILbpmUsageService, IXMLDataBean {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Assumes the model is an LbpmUsage. Fields the caller already set are kept; only null
        // ones get the current time and the current user.
        LbpmUsage lbpmUsage = (LbpmUsage) modelObj;
        if (lbpmUsage.getFdCreateTime() == null) {
            lbpmUsage.setFdCreateTime(new Date());
        }
        if (lbpmUsage.getFdCreator() == null) {
            lbpmUsage.setFdCreator(UserUtil.getUser());
        }
        return super.add(modelObj);
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        String type = requestInfo.getParameter("type");
        HQLInfo hqlInfo = new HQLInfo();
        // Visible phrases are those marked as system setup plus those created by the current user,
        // newest first. Each row is [content, language JSON, id].
        if ("getUsagesInfo".equals(type)) {
            hqlInfo.setSelectBlock("lbpmUsage.fdUsageContent,lbpmUsage.fdLangJson,lbpmUsage.fdId");
            hqlInfo.setWhereBlock("lbpmUsage.fdIsSysSetup = :fdIsSysSetup or lbpmUsage.fdCreator.fdId = :creatorId");
            hqlInfo.setParameter("fdIsSysSetup", Boolean.TRUE);
            hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
            hqlInfo.setOrderBy("lbpmUsage.fdCreateTime desc");
            List<?> usagesList = this.findValue(hqlInfo);
            String names = "";
            JSONArray datas = new JSONArray();
            for (int i = 0; i < usagesList.size(); i++) {
                Object[] infos = (Object[]) usagesList.get(i);
                String info = (String) infos[0];
                String langs = (String) infos[1];
                String id = (String) infos[2];
                // 处理多语言内容
                if ("true".equals(ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled"))) {
                    info = MultiLangTextGroupTag.getValueByUserLang(langs, info);
                }
                if (info != null) {
                    // Phrases are joined with a single newline. The separator is added only after
                    // the first phrase, and only when the text so far does not already end in one.
                    // Example: phrases a\r\nb then c give a\nb\nc, since CRLF is turned into LF
                    // first.
                    if (names.length() != 0 && !names.endsWith("\n")) {
                        names += "\n";
                    }
                    names += info.toString().replaceAll("\r\n", "\n");
                    info = info.toString().replaceAll("\r\n", ";").replaceAll("\n", ";").replaceAll("\r", ";");
                    String[] infoArr = info.split(";");
                    for (int j = 0; j < infoArr.length; j++) {
                        if (!StringUtil.isNull(infoArr[j])) {
                            JSONObject data = new JSONObject();
                            data.put("fdId", id);
                            data.put("fdContent", infoArr[j]);
                            data.put("index", j);
                            datas.add(data);
                        }
                    }
                }
            }
            // Drops one trailing newline. Spaces then become &nbsp; before UTF-8 URL encoding, so
            // the client receives the escaped entity text; for example, a b becomes a%26nbsp%3Bb.
            if (names.endsWith("\n")) {
                names = names.substring(0, names.length() - 1);
            }
            names = names.replaceAll(" ", "&nbsp;");
            names = URLEncoder.encode(names, "UTF-8");
            Map<String, Object> map = new HashMap<>();
            map.put("usagesInfo", names);
            list.add(map);
        } else if ("getUsagesIsAppend".equals(type)) {
            // Looks only at the current user's own, non-system records and reads their append
            // flag. The default is true, and only the first row's value can change it to false.
            hqlInfo.setSelectBlock("lbpmUsage.fdIsAppend");
            hqlInfo.setWhereBlock("lbpmUsage.fdIsSysSetup = :fdIsSysSetup and lbpmUsage.fdCreator.fdId = :creatorId");
            hqlInfo.setParameter("fdIsSysSetup", Boolean.FALSE);
            hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
            List<?> resultList = this.findValue(hqlInfo);
            String isAppend = "true";
            if (!resultList.isEmpty() && (resultList.get(0) != null)) {
                if (resultList.get(0) == Boolean.TRUE) {
                    isAppend = "true";
                } else if (resultList.get(0) == Boolean.FALSE) {
                    isAppend = "false";
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("isAppend", isAppend);
            list.add(map);
        }
        // Any other type value yields an empty list.
        return list;
    }
}
