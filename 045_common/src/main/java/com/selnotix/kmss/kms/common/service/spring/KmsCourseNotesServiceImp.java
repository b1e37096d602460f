/*
 * Stores and lists personal course notes. add stamps a note with the time, the request's remote
 * address and the current user, and undoes URL encoding of its content before the base service
 * saves it. getNotesInfo returns the current user's notes, newest first, as JSON with shortened
 * text and a day-only date. isHex and convertPercent are static helpers that share no state with
 * these methods.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.model.KmsCourseNotes;
import com.selnotix.kmss.kms.common.service.IKmsCourseNotesService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsCourseNotesServiceImp extends
        BaseCoreInnerServiceImp implements IKmsCourseNotesService {

    ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmsCourseNotes kmsCourseNotes = (KmsCourseNotes) modelObj;
        kmsCourseNotes.setDocCreateTime(new Date());
        String fdNotesContent = kmsCourseNotes.getFdNotesContent();
        // Escaping every % as %25 first makes the decoder turn each %25 back into a bare %, so a
        // sequence such as %41 in the note stays as typed, while each + still becomes a space.
        if (StringUtil.isNotNull(fdNotesContent)) {
            fdNotesContent = fdNotesContent.replaceAll("%","%25");
            fdNotesContent = URLDecoder.decode(fdNotesContent, "utf-8");
        }
        kmsCourseNotes.setFdNotesContent(fdNotesContent);
        
        kmsCourseNotes.setFdIp(Plugin.currentRequest().getRemoteAddr());
        kmsCourseNotes.setDocCreator(UserUtil.getUser());
        // The value returned is whatever the base service's add returns for the saved note.
        return super.add(kmsCourseNotes);
    }
    
    public static boolean isHex(char c){
        if( (c>='0' && c<='9')||(c>= 'a' && c<= 'f') ||(c>='A' && c<='F')){
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Inserts "25" after a % that is not followed by two hex digits, turning that % into the
     * escape %25; for example "a%zz" becomes "a%25zz".
     */
    public static String convertPercent(String str){
        StringBuilder sb=new StringBuilder(str);
        for(int i=0;i<sb.length();i++){
            char c=sb.charAt(i);
            if( c=='%'){
                if(i+1<sb.length()-1&&i+2<sb.length()-1){
                    char first=sb.charAt(i+1);
                    char second=sb.charAt(i+2);
                    if(!isHex(first)||!isHex(second)){
                        sb.insert(i+1,"25");
                    }
                }
                else{
                    sb.insert(i+1,"25");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public JSONArray getNotesInfo() throws Exception{
        JSONArray objArr = new JSONArray();
        HQLInfo notesHql = new HQLInfo();
        notesHql.setWhereBlock("kmsCourseNotes.docCreator =:docCreator ");
        notesHql.setParameter("docCreator", UserUtil.getUser());
        notesHql.setOrderBy("docCreateTime  desc");
        List<KmsCourseNotes> notesList = this.findList(notesHql);
        for (KmsCourseNotes notes: notesList) {
            JSONObject jo = new JSONObject();
            jo.put("fdId", notes.getFdId());
            String fdNotesContent = notes.getFdNotesContent();
            // Content of 140 characters or more is cut to its first 139 characters plus two
            // ellipsis characters, so a 200-character note comes back 141 characters long.
            if (fdNotesContent.length() >= 140) {
                fdNotesContent = fdNotesContent.substring(0, 139);
                fdNotesContent = fdNotesContent + "\u2026\u2026";
            }
            jo.put("fdNotesContent", fdNotesContent);
            Date date = notes.getDocCreateTime();
            // Only the calendar day of the creation time is kept, formatted as yyyy-MM-dd.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dataStr = sdf.format(date);
            jo.put("docCreateTime", dataStr);

            objArr.add(jo);
        }
        return objArr;
    }
}
