/*
 * Builds a flat list of outline nodes from the headings of a .docx stream. Each body paragraph is
 * checked for an outline level, taken from its style first and then from its own paragraph
 * properties. A heading is written out only when the next heading is found or the loop ends, with
 * its title and raw level carried in preTitle/preLevel. Levels are turned into 1-based values, and
 * the parent of each node is resolved through fdParentDirMap, a cache of the latest node id per
 * level that geneCowritingParentDir reads and the caller refreshes after each node. AES-decrypting
 * streams are first copied to a temporary file.
 */
package com.selnotix.kmss.kms.common.util.word;

import com.selnotix.kmss.sys.attachment.io.DecryptionInputStream;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;

public class KmsParseWordOutline {
    public static List<KmsWordOutline> getKmsCowritingWordTemplateList(
            InputStream input)
            throws Exception {
        File tempFile = null;
        // When the input is a DecryptionInputStream that reports AES encryption, the whole stream
        // is copied to a file in java.io.tmpdir named by IDGenerator.generateID(), and parsing
        // continues from a FileInputStream on that file. The original stream is closed here, and
        // the file is deleted in the finally block after parsing.
        if (input instanceof DecryptionInputStream) {
            DecryptionInputStream decryptionInputStream = (DecryptionInputStream) input;
            if (decryptionInputStream.isAESEncryption()) {
                String fileName = IDGenerator.generateID();
                String dstPath = System.getProperty("java.io.tmpdir");
                File detFile = new File(dstPath);
                if (!detFile.exists()) {
                    detFile.mkdirs();
                }
                File file = new File(dstPath + File.separator + fileName);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    IOUtil.write(input, fos);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    decryptionInputStream.close();
                }
                tempFile = file;
                input = new FileInputStream(file);
            }
        }
        List<KmsWordOutline> cateList = new ArrayList<KmsWordOutline>();
        // 创建节点的ID值缓存器
        Map<Integer, String> fdParentDirMap = new HashMap<Integer, String>();
        // 创建目录节点Model
        KmsWordOutline catelog = null;
        // 目录标题
        String preTitle = null;
        // 目录级别
        int preLevel = 0;
        // 大纲级别是否从1开始
        boolean outLineBeginOne = false;
        try {
            XWPFDocument doc = new XWPFDocument(input);
            catelog = new KmsWordOutline();
            preTitle = "";
            preLevel = -1;
            Integer maxOutline = 0;
            // 大纲级别的第一级是否从1开始
            Integer outLineBegin = 1;
            outLineBeginOne = false;
            // 大纲级别的下标
            Integer outLineBeginOneIndex = 0;
            CTDecimalNumber lvl = null;
            CTDecimalNumber lvl1 = null;
            CTDecimalNumber lvl2 = null;
            List<IBodyElement> iBody = doc.getBodyElements();
            // Only paragraphs count here, so tables and other body elements are skipped. A
            // paragraph with no outline level in either its style or its own properties is treated
            // as body text and ignored.
            for (int ib = 0; ib < iBody.size(); ib++) {
                // 初始化段落大纲
                lvl1 = null;
                // 初始化样式大纲
                lvl2 = null;
                IBodyElement body = iBody.get(ib);
                if (body instanceof XWPFParagraph) {
                    XWPFParagraph graph = (XWPFParagraph) body;
                    // 样式名称
                    String style = graph.getStyle();
                    if (graph.getCTP() != null
                            && graph.getCTP().getPPr() != null) {
                        lvl1 = graph.getCTP().getPPr().getOutlineLvl();
                    }
                    if (style != null && doc.getStyles() != null) {
                        XWPFStyle xwpfStype = doc.getStyles().getStyle(style);
                        CTPPr ctppr = xwpfStype == null ? null : xwpfStype.getCTStyle().getPPr();
                        if (ctppr != null) {
                            lvl2 = ctppr.getOutlineLvl();
                        }
                    }
                    // The style's outline level takes precedence over the paragraph's direct
                    // setting. lvl is reset to null after each heading, so a level cannot leak
                    // into the next paragraph.
                    if (lvl2 != null) {
                        lvl = lvl2;
                    } else if (lvl1 != null) {
                        lvl = lvl1;
                    }
                    if (lvl != null) {
                        // 当前标题为大纲级别标题
                        if (preLevel != -1 && StringUtil.isNotNull(preTitle)) {
                            catelog.setFdName(preTitle);
                            // Example: if the first heading has raw level 1, raw levels 1,2 keep
                            // fdLevel 1,2. Otherwise raw levels 0,1,2 become fdLevel 1,2,3.
                            // fdOutline is always the translated value.
                            if (outLineBeginOne) {
                                catelog.setFdLevel(preLevel);
                            } else {
                                catelog.setFdLevel(translateCowritingLevel(preLevel));
                            }
                            catelog.setFdOutline(translateCowritingLevel(preLevel));
                            if (catelog.getFdOutline() > maxOutline) {
                                maxOutline = catelog.getFdOutline();
                            }
                            // This may lower fdLevel when intermediate levels have no cached
                            // parent, so the map is keyed by the adjusted level in the next step.
                            geneCowritingParentDir(fdParentDirMap, catelog);
                            // 缓存当前级别的节点ID，并清空更深级别的缓存
                            fdParentDirMap.put(catelog.getFdLevel(),
                                    catelog.getFdId());
                            // Clears levels fdLevel+1 through maxOutline so later headings do
                            // not attach to a parent from an earlier branch.
                            for (int i = catelog.getFdLevel() + 1; i <= maxOutline; i++) {
                                fdParentDirMap.put(i, null);
                            }
                            cateList.add(catelog);
                        }
                        catelog = new KmsWordOutline();
                        preTitle = graph.getText();
                        BigInteger lvlValue = lvl.getVal();
                        // outLineBeginOne can be set only by the very first heading (index 0), and
                        // only when its raw value equals outLineBegin (1).
                        if (lvlValue != null
                                && outLineBegin.intValue() == lvlValue.intValue()
                                && outLineBeginOneIndex == 0) {
                            outLineBeginOne = true;
                        }
                        // A heading whose level element has no value is treated as raw level 0.
                        preLevel = lvlValue == null ? 0 : lvlValue.intValue();
                        lvl = null;
                        outLineBeginOneIndex++;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The nested finally makes sure the temporary copy is deleted even if closing the
            // stream throws.
            try {
                input.close();
            } finally {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        }
        /* 将标题增加至目录节点列表 */
        if (preTitle != null && preTitle.trim().length() > 0) {
            if (preLevel == -1) {
                preLevel = 0;
            }
            catelog = new KmsWordOutline();
            if (StringUtil.isNotNull(preTitle)) {
                catelog.setFdName(preTitle);
                if (outLineBeginOne) {
                    catelog.setFdLevel(preLevel);
                } else {
                    catelog.setFdLevel(translateCowritingLevel(preLevel));
                }
                catelog.setFdOutline(translateCowritingLevel(preLevel));
                // maxOutline is not updated here, because no later heading remains whose deeper
                // cache entries would need clearing.
                geneCowritingParentDir(fdParentDirMap, catelog);
                // 缓存当前级别的节点ID
                fdParentDirMap.put(catelog.getFdLevel(), catelog.getFdId());
                cateList.add(catelog);
            }
        }

        return cateList;
    }

    /**
     * 生成上级目录
     *
     * @param fdParentDirMap
     * @param catelog
     */
    public static void geneCowritingParentDir(
            Map<Integer, String> fdParentDirMap, KmsWordOutline catelog) {
        // Walks down from level-1 to the nearest level with a non-blank cached id and sets fdLevel
        // to one below it. Example: level 4 with map {1:A, 2:B, 3:null} gives parent B and level
        // 3. If no level has an id, the parent stays null and the level becomes 1. Level 1 skips
        // the loop.
        int level = catelog.getFdLevel();
        String parentDir = null;
        for (int i = level - 1; i > 0; i--) {
            parentDir = fdParentDirMap.get(i);
            if (StringUtils.isNotBlank(parentDir)) {
                level = i + 1;
                break;
            } else {
                level = i;
            }
        }

        catelog.setFdParentDir(parentDir);
        catelog.setFdLevel(level);
    }

    /**
     * 转化大纲级别，改造成从1级开始
     *
     * @param level
     * @return
     */
    public static int translateCowritingLevel(int level) {
        // Clamps negatives to 0, then adds 1, so -1 and 0 both give 1 and 2 gives 3.
        if (level < 0) {
            level = 0;
        }
        level = level + 1;
        return level;
    }

}
