/*
 * Builds a JSON object whose single restDownloadUrl key points at a document file for a model
 * record. A signed attachment is preferred; otherwise the main content attachment is offered
 * directly or through a conversion URL. Each of the four lookups follows one pattern: query
 * attachments by model name, model id and key, take the first match, and derive the URL from the
 * attachment service or, for conversions, from the main imissive service fetched from the Spring
 * context by name. When nothing suitable is found the key is still written, with a null value.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveMainService;
import com.selnotix.kmss.km.imissive.service.ISurreadProviderService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class SurreadProviderServiceImp extends BaseServiceImp implements ISurreadProviderService{
    /**
     * Injected through its setter and used by all four lookups for both attachment queries and
     * direct download URLs.
     */
    private ISysAttMainCoreInnerService sysAttMainService;
    public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }
    /**
     * An attachment stored under the key "ofdCySign" takes priority; otherwise only the first
     * attachment under contentKey is examined.
     */
    @Override
    public JSONObject getSurreadInfo(String fdModelId, String fdModelName, String contentKey) throws Exception {
        IKmImissiveMainService kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil.getBean("kmImissiveMainService");
        JSONObject jsonObject=new JSONObject();
        List<SysAttMain> ofdCySignAtt = sysAttMainService.findByModelKey(fdModelName, fdModelId,"ofdCySign");
        String restDownloadUrl=null;
        if (ofdCySignAtt.size()>0){
            SysAttMain ofdAtt = ofdCySignAtt.get(0);
            restDownloadUrl = sysAttMainService.getRestDownloadUrl(ofdAtt.getFdId());
        }else {
            List<SysAttMain> attList = sysAttMainService.findByModelKey(fdModelName, fdModelId,contentKey);

            if (attList.size()>0){
                SysAttMain att = attList.get(0);
                String fileExt = att.getFdFileName();
                // Keeps the extension from the last dot, lower-cased; for example "Report.v2.OFD"
                // gives ".ofd", and a name with no dot gives an empty string, which matches no
                // direct-link test.
                fileExt = fileExt.lastIndexOf(".") >= 0 ? fileExt.substring(fileExt.lastIndexOf(".")).toLowerCase() : "";
                // Online main text already in OFD is linked as it is; anything else gets a toOFD
                // conversion URL only when checkExistOdfAtom accepts the attachment, otherwise the
                // URL stays null.
                if ("mainonline".equals(contentKey)&&".ofd".equals(fileExt)){
                    restDownloadUrl = sysAttMainService.getRestDownloadUrl(att.getFdId());
                }else if (KmImissiveConfigUtil.checkExistOdfAtom(att)){
                    restDownloadUrl=kmImissiveMainService.getRestDownloadUrl(att.getFdId(),"toOFD","");
                }
            }
        }
        // Written even when null, so callers always find the key present.
        jsonObject.put("restDownloadUrl",restDownloadUrl);
        return jsonObject;
    }


    /**
     * Same flow as getSurreadInfo, but the signed attachment key is "dianjuSign" and a main online
     * PDF is also served directly instead of being converted.
     */
    @Override
    public JSONObject getDianJuOfdInfo(String fdModelId, String fdModelName, String contentKey) throws Exception {
        IKmImissiveMainService kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil.getBean("kmImissiveMainService");
        JSONObject jsonObject=new JSONObject();
        List<SysAttMain> dianjuSignAtt = sysAttMainService.findByModelKey(fdModelName, fdModelId,"dianjuSign");
        String restDownloadUrl=null;
        if (dianjuSignAtt.size()>0){
            SysAttMain ofdAtt = dianjuSignAtt.get(0);
            restDownloadUrl = sysAttMainService.getRestDownloadUrl(ofdAtt.getFdId());
        }else {
            List<SysAttMain> attList = sysAttMainService.findByModelKey(fdModelName, fdModelId,contentKey);

            if (attList.size()>0){
                SysAttMain att = attList.get(0);
                String fileExt = att.getFdFileName();
                fileExt = fileExt.lastIndexOf(".") >= 0 ? fileExt.substring(fileExt.lastIndexOf(".")).toLowerCase() : "";
                // With contentKey "mainonline", both ".ofd" and ".pdf" files are linked directly;
                // any other key or extension falls through to the conversion check.
                if ("mainonline".equals(contentKey)&&(".ofd".equals(fileExt)||".pdf".equals(fileExt))){
                    restDownloadUrl = sysAttMainService.getRestDownloadUrl(att.getFdId());
                }else if (KmImissiveConfigUtil.checkExistOdfAtom(att)){
                    restDownloadUrl=kmImissiveMainService.getRestDownloadUrl(att.getFdId(),"toOFD","");
                }
            }
        }
        jsonObject.put("restDownloadUrl",restDownloadUrl);
        return jsonObject;
    }

    /**
     * Mirrors getDianJuOfdInfo, except that the conversion fallback is gated by checkExistPdfAtom
     * and requests toPDF.
     */
    @Override
    public JSONObject getDianJuPdfInfo(String fdModelId, String fdModelName, String contentKey) throws Exception {
        IKmImissiveMainService kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil.getBean("kmImissiveMainService");
        JSONObject jsonObject=new JSONObject();
        List<SysAttMain> dianjuSignAtt = sysAttMainService.findByModelKey(fdModelName, fdModelId,"dianjuSign");
        String restDownloadUrl=null;
        if (dianjuSignAtt.size()>0){
            SysAttMain ofdAtt = dianjuSignAtt.get(0);
            restDownloadUrl = sysAttMainService.getRestDownloadUrl(ofdAtt.getFdId());
        }else {
            List<SysAttMain> attList = sysAttMainService.findByModelKey(fdModelName, fdModelId,contentKey);

            if (attList.size()>0){
                SysAttMain att = attList.get(0);
                String fileExt = att.getFdFileName();
                fileExt = fileExt.lastIndexOf(".") >= 0 ? fileExt.substring(fileExt.lastIndexOf(".")).toLowerCase() : "";
                if ("mainonline".equals(contentKey)&&(".ofd".equals(fileExt)||".pdf".equals(fileExt))){
                    restDownloadUrl = sysAttMainService.getRestDownloadUrl(att.getFdId());
                }else if (KmImissiveConfigUtil.checkExistPdfAtom(att)){
                    restDownloadUrl=kmImissiveMainService.getRestDownloadUrl(att.getFdId(),"toPDF","");
                }
            }
        }
        jsonObject.put("restDownloadUrl",restDownloadUrl);
        return jsonObject;
    }

    /**
     * Takes the signed-attachment key as a parameter and inserts a second choice between the
     * signed file and the content: a non-blank convertId is loaded as an attachment and linked
     * directly.
     */
    @Override
    public JSONObject getOfdInfo(String fdModelId, String fdModelName, String contentKey, String signKey, String convertId) throws Exception {
        IKmImissiveMainService kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil.getBean("kmImissiveMainService");
        JSONObject jsonObject=new JSONObject();
        List<SysAttMain> signAtt = sysAttMainService.findByModelKey(fdModelName, fdModelId, signKey);
        String restDownloadUrl=null;
        if (signAtt.size()>0){
            SysAttMain ofdAtt = signAtt.get(0);
            restDownloadUrl = sysAttMainService.getRestDownloadUrl(ofdAtt.getFdId());
        }else if (StringUtil.isNotNull(convertId)){
            // The loaded attachment is dereferenced at once, so convertId must name an existing
            // attachment.
            SysAttMain convertAtt = (SysAttMain) sysAttMainService.findByPrimaryKey(convertId);
            restDownloadUrl = sysAttMainService.getRestDownloadUrl(convertAtt.getFdId());
        }else {
            List<SysAttMain> attList = sysAttMainService.findByModelKey(fdModelName, fdModelId, contentKey);
            if (attList.size()>0){
                SysAttMain att = attList.get(0);
                String fileExt = att.getFdFileName();
                fileExt = fileExt.lastIndexOf(".") >= 0 ? fileExt.substring(fileExt.lastIndexOf(".")).toLowerCase() : "";
                if ("mainonline".equals(contentKey)&&".ofd".equals(fileExt)){
                    restDownloadUrl = sysAttMainService.getRestDownloadUrl(att.getFdId());
                }else {
                    // When the OFD type configuration equals "3", conversion goes through the
                    // center path from ImissiveUtil.geCenterPath and yields a URL only if that
                    // path is non-blank; any other setting falls back to the checkExistOdfAtom
                    // test.
                    String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
                    if ("3".equals(ofdType)){
                        String centerPAth = ImissiveUtil.geCenterPath(att, "toOFD-WPSCenter_ofd");
                        if (StringUtil.isNotNull(centerPAth)){
                            restDownloadUrl=kmImissiveMainService.getRestDownloadUrl(att.getFdId(), "toOFD", centerPAth);
                        }
                    }else if (KmImissiveConfigUtil.checkExistOdfAtom(att)){
                        restDownloadUrl=kmImissiveMainService.getRestDownloadUrl(att.getFdId(),"toOFD","");
                    }
                }

            }
        }
        jsonObject.put("restDownloadUrl",restDownloadUrl);
        return jsonObject;
    }
}
