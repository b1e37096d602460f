/*
 * Imports each regular file in a fixed folder under the web content path as a multidoc knowledge
 * document filed in one category. The constructor builds that path and creates the folder. The
 * public saveMultidocKnowledge finds the named category node in the root sheet's tree and checks
 * that the category already exists. It then hands each file to the private overload. That overload
 * skips subjects that already exist, stores the file as an attachment, fills in creator, author,
 * department and status, and adds the document. Both services are injected through setters.
 */
package com.selnotix.kmss.kms.multidoc.sysinit;

import com.selnotix.kmss.kms.common.sysinit.KmsContentPackEnum;
import com.selnotix.kmss.kms.common.sysinit.KmsDataNode;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeMainAuthor;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description：创建标准的知识库（文档）
 */
public final class KmsKnowledgeManagementServiceImpl {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Must equal the stripped sheet name, since the category bean uses it as the key into its node
     * map.
     */
    private final String rootName = "管理知识库";

    /**
     * Node name searched for inside the root sheet's tree. The documents go into the category
     * saved for that node.
     */
    private final String cateName = "知识管理";

    private ISysAttMainCoreInnerService sysAttMainService;

    private KmsContentPackEnum kmsContentPack = KmsContentPackEnum.KNOWLEDGE_MANAGEMENT;

    private String cateStorePath;

    private IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;

    public KmsKnowledgeManagementServiceImpl() {
        // 创建存储文档的分类文件夹路径
        String webContentPath = ConfigLocationsUtil.getWebContentPath();
        webContentPath = StringUtils.replace(webContentPath, "\\\\", "/");
        // Adds a slash only when the path lacks one, so exactly one separator joins it to the
        // subfolder.
        cateStorePath = (webContentPath.endsWith("/") ? webContentPath : webContentPath + "/")
                + "resource/content_pack/knowledge/managementSystem/";//自动导入具体路径
        File file = new File(cateStorePath);
        // The folder is created at construction so it exists for files to be placed in.
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public void saveMultidocKnowledge(KmsDataNode rootNode, KmsKnowledgeCategorySystemInitBeanImpl knowledgeCategorySystemInitBean) throws Exception {
        //判断根节点是否空值
        if (rootNode == null) {
            return;
        }
        //获取当前目录节点
        KmsDataNode cateNode = rootNode.getNode(rootNode, cateName);
        // With no matching node, no documents are imported.
        if (cateNode == null) {
            return;
        }
        //获取当前目录对象
        KmsKnowledgeCategory category = knowledgeCategorySystemInitBean.getCategoryModel(cateNode);
        // The category must already be in the database, which holds once saveCategory has run over
        // this tree.
        if (category == null) {
            return;
        }
        File dirFile = new File(cateStorePath);
        // Created again in case the folder was removed after construction.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        //获取目录下的文档文件
        File[] files = dirFile.listFiles();
        // listFiles returns null when the path is not a readable directory, and isEmpty treats
        // null and empty alike.
        if (ArrayUtils.isEmpty(files)) {
            return;
        }
        for (File file : files) {
            // Subfolders are skipped, not searched, so only files directly in the folder are
            // imported.
            if (file.isDirectory()) {
                continue;
            }
            this.saveMultidocKnowledge(category, file);
        }
    }

    private void saveMultidocKnowledge(KmsKnowledgeCategory category, File file) throws Exception {
        String name = file.getName();
        KmsMultidocKnowledge multidocKnowledge = new KmsMultidocKnowledge();
        multidocKnowledge.setDocCategory(category);
        // The full file name, extension included, becomes the subject used for the duplicate
        // check.
        multidocKnowledge.setDocSubject(name);
        JSONObject validInfo = kmsMultidocKnowledgeService.checkSubject(multidocKnowledge);
        boolean exist = (Boolean) validInfo.get("fdIsExist");
        // When the service reports fdIsExist for this subject and category, the file is logged and
        // skipped, so a re-run adds no duplicate.
        if (exist) {
            logger.warn("分类：{}, 文档：{}, 已经存在，该文档在初始化中被忽略", category.getFdName(), name);
            return;
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // The whole file is read into memory as bytes under the "attachment" key, and
            // try-with-resources closes the stream even if the attachment call fails.
            sysAttMainService.addAttachment(multidocKnowledge, "attachment", IOUtils.toByteArray(inputStream), name, "byte");
        }
        Date now = new Date();
        // Creator and create time are filled in only when no creator is already set.
        if (multidocKnowledge.getDocCreator() == null) {
            multidocKnowledge.setDocCreator(UserUtil.getUser());
            multidocKnowledge.setDocCreateTime(now);
        }
        multidocKnowledge.setDocStatus("30");
        // Built after the creator is set, because getAuthor reads docCreator.
        multidocKnowledge.setFdDocAuthorList(getAuthor(multidocKnowledge));
        // The department is the parent element of the current user.
        multidocKnowledge.setDocDept(UserUtil.getUser().getFdParent());
        multidocKnowledge.setDocAlteror(UserUtil.getUser());
        multidocKnowledge.setDocAlterTime(now);
        kmsMultidocKnowledgeService.add(multidocKnowledge);
    }

    /**
     * Returns a one-item list that links the document's creator to the document, with the author
     * flag set to 0. The double-brace initializer makes an anonymous ArrayList subclass.
     */
    protected List<SysDocAuthor> getAuthor(KmsMultidocKnowledge kmsMultidocKnowledge) {
        KmsKnowledgeMainAuthor kmsKmapsMainAuthor = new KmsKnowledgeMainAuthor();
        kmsKmapsMainAuthor.setFdAuthorFag(0);
        kmsKmapsMainAuthor.setFdSysOrgElement(kmsMultidocKnowledge.getDocCreator());
        kmsKmapsMainAuthor.setFdSysDocBaseInfo(kmsMultidocKnowledge);
        return new ArrayList<SysDocAuthor>() {
            {
                add(kmsKmapsMainAuthor);
            }
        };
    }

    public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }

    public void setKmsMultidocKnowledgeService(IKmsMultidocKnowledgeService kmsMultidocKnowledgeService) {
        this.kmsMultidocKnowledgeService = kmsMultidocKnowledgeService;
    }

    /**
     * The category bean uses this name to pick the sheet node passed in as rootNode.
     */
    public String getRootName() {
        return rootName;
    }

    public String getCateName() {
        return cateName;
    }
}
