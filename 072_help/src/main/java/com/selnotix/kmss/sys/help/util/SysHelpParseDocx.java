/*
 * Turns a Word .docx attachment into a flat, ordered list of help catalog entries. Paragraphs with
 * an outline level become headings. Each heading is linked to the most recent heading one level up
 * through a map from level to [id, title]. Paragraphs and tables after a heading are rendered to
 * HTML in a shared buffer. That buffer is saved as a .txt attachment for the heading once the next
 * heading or the last body element is reached. Embedded pictures are written to file storage and
 * registered as rich-text attachment data, and the HTML points to them through a download URL.
 */
package com.selnotix.kmss.sys.help.util;

import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.model.SysAttRtfData;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.help.model.CatelogCommonModel;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.IRunElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public class SysHelpParseDocx {

	/**
	 * Attachment whose file is parsed; its file record also supplies the storage path prefix for
	 * extracted pictures.
	 */
	private SysAttMain sysAttMain;
	
	private ISysAttMainCoreInnerService getSysAttMainService() {
		return (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService"); 
	}
	/**
	 * Saves a heading's HTML content as an attachment and returns the attachment id.
	 */
	private SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
	
	public SysHelpParseDocx(SysAttMain sysAttMain) {
		super();
		this.sysAttMain = sysAttMain;
	}

	/**
	 * 将附件的输入流写入临时文件，并返回该临时文件的inputStream
	 */
	private InputStream getInputStream(
			InputStream input) throws Exception {
		String fileName = IDGenerator.generateID();
		String dstPath = System.getProperty("java.io.tmpdir");
		File detFile = new File(dstPath);
		if (!detFile.exists()) {
			detFile.mkdirs();
		}
		// The temp file is named by a generated id in the JVM temp directory. The returned stream
		// deletes the file when closed, so callers must close it or the copy stays on disk.
		final File file = new File(dstPath + File.separator + fileName);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			IOUtil.write(input, fos);
		} catch (Exception e) {
			// Copy failures are rethrown unchecked; the finally block still closes the output
			// stream first.
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		input = new FileInputStream(file) {
			@Override
			public void close() throws IOException {
				super.close();
				file.delete();
			}
		};
		return input;
	}
	
    public List<CatelogCommonModel> parseWord(String contextPath , String fdModelName) throws Exception {
    	List<CatelogCommonModel> result = new ArrayList<CatelogCommonModel>();
		ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
		SysAttFile attFile=sysAttUploadService.getFileById(sysAttMain.getFdFileId());
		// Each picture path is built by appending the picture's file name directly to this value.
		String imgPathFinal=attFile.getFdFilePath();
		StringBuilder sbtd = null;
		// Maps a heading level to the [id, title] of the latest heading at that level. Entries are
		// overwritten and never cleared, so a parent is always the most recent heading one level
		// up.
		Map<Integer,List<String>> map = new HashMap<Integer,List<String>>();
		boolean start = false;
        // Turns false when a heading arrives after the first one, which triggers saving the
        // previous heading's buffer below.
        boolean isWaitConvert = true;
    	StringBuilder docContent = new StringBuilder();
    	
    	CatelogCommonModel lastCatelog = null;
    	CatelogCommonModel catelog = null;
    	int fdOrder = 1;
    	String fdLevel = null;
        InputStream input = getSysAttMainService().getInputStream(sysAttMain);
        InputStream in = null;
    	XWPFDocument doc;
        try {
        	if (input != null) {
        		in = getInputStream(input);
        	}
        	// A missing attachment stream returns null, not an empty list.
        	if(in == null) {
        		return null;
        	}
        	doc = new XWPFDocument(in);
        } finally {
        	// Closing in here also deletes the temporary copy.
        	IOUtils.closeQuietly(in);
        	IOUtils.closeQuietly(input);
        }
		List<IBodyElement> iBody = doc.getBodyElements();
		for(int i=0;i<iBody.size();i++) {
			IBodyElement body = iBody.get(i);
			if(body instanceof XWPFParagraph) {
				XWPFParagraph graph = (XWPFParagraph)body;
				fdLevel = getParagraphLevel(graph , doc);
				if(StringUtil.isNotNull(fdLevel)) {
					if(start) {
						//已经开始解析，记录上一个目录节点：
						lastCatelog = catelog;
					}
					// Before the first heading, start is false, so earlier paragraphs and tables
					// are never buffered and are lost.
					start = true;
				    catelog = new CatelogCommonModel();
					String fdId = IDGenerator.generateID();
					catelog.setFdId(fdId);
					catelog.setDocSubject(graph.getText());
					catelog.setDocCreateTime(new Date());
					catelog.setFdOrder(fdOrder++);
					catelog.setFdLevel(fdLevel);
					// Precondition: a heading at level N (N > 1) needs an earlier heading at level
					// N-1. Otherwise map.get returns null and the parse ends with a
					// NullPointerException. For example, headings at levels 1, 2, 2 give both
					// level-2 entries the same parent.
					int levelInt = Integer.valueOf(fdLevel);
					if(levelInt>1) {
						List<String> list = map.get(levelInt-1);
						catelog.setFdParentDir(list.get(0));
						catelog.setFdParentDirName(list.get(1));
					}
					List<String> list = new ArrayList<String>();
					list.add(catelog.getFdId());
					list.add(catelog.getDocSubject());
					map.put(levelInt, list);
					result.add(catelog);
					// Only the first heading keeps waiting, since nothing can be buffered before
					// it. Every later heading marks the previous heading's buffer for saving, even
					// when that buffer is empty.
					if (result.size() == 1 && docContent.length() <= 0) {
					} else {
						isWaitConvert = false;
					}
				}else {
					if(start) {
						//开始上线文章。append到content里：
						parseMixContent(catelog.getFdId(), fdModelName, contextPath, graph, docContent , sysAttUploadService , imgPathFinal);
						docContent.append("<br>");
					}
				}
				// Runs after the new heading is registered, so docContent still holds only the
				// previous heading's body. lastCatelog is set here because this branch is reached
				// only from the second heading on.
				if (!isWaitConvert) {
					String fdAttId = sysHelpConvertUtil.stringToAtt(
							lastCatelog.getFdId(), fdModelName, docContent.toString(),
							lastCatelog.getDocSubject() + ".txt");
					lastCatelog.setFdAttId(fdAttId);// 上一个目录的内容附件
					docContent.delete(0, docContent.length());
					isWaitConvert = true;
				}
			}else if(body instanceof XWPFTable) {
				if(start) {
					//开始上线文章。append到content里：
					docContent.append("<table class='content_table'>");
					XWPFTable table = (XWPFTable)body;
					List<XWPFTableRow> rows = table.getRows();
					// rowIndex is 1-based. colIndex counts grid columns from 1 and is advanced by
					// gridSpan, so merged cells keep later columns aligned.
					int rowIndex = 0;
					for(XWPFTableRow row : rows) {
						rowIndex++;
						int colIndex = 0;
						docContent.append("<tr>");
						List<XWPFTableCell> cells = row.getTableCells();
						for(XWPFTableCell cell : cells) {
							colIndex++;
							sbtd = new StringBuilder();
							List<XWPFParagraph> pgs = cell.getParagraphs();
							if(pgs != null && !pgs.isEmpty()) {
								// Paragraphs inside one cell are joined with <br/>.
								String brStr = "";
								for(XWPFParagraph graph : pgs) {
									sbtd.append(brStr);
									parseMixContent(catelog.getFdId(), fdModelName, contextPath, graph, sbtd , sysAttUploadService , imgPathFinal);
									brStr = "<br/>";
								}
							} else {
								sbtd.append("");
							}
							
							
							String width = "";
							if(cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getTcW() != null && cell.getCTTc().getTcPr().getTcW().getW() != null) {
								// The width comes from the cell's tcW value, converted by
								// convertColWidth.
								width = " width="+convertColWidth(cell.getCTTc().getTcPr().getTcW().getW(), cell.getCTTc().getTcPr().getTcW().getType());
							}
							
							
							String colspan = "";
							if(cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getGridSpan() != null && cell.getCTTc().getTcPr().getGridSpan().getVal() != null) {
								colspan = " colspan="+cell.getCTTc().getTcPr().getGridSpan().getVal();
							}
							
							
							String rowspan = "";
							if(cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getVMerge() != null) {
								if(cell.getCTTc().getTcPr().getVMerge().getVal() != null && "restart".equals(cell.getCTTc().getTcPr().getVMerge().getVal().toString())) {
									// A restart cell opens a vertical merge and gets a rowspan
									// counted from the rows below it.
									int rowspanNum = calRowspan(rows, rowIndex, colIndex);
									rowspan = " rowspan="+rowspanNum;
								}else{
									if(cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getGridSpan() != null && cell.getCTTc().getTcPr().getGridSpan().getVal() != null) {
										// Continuation cells of a vertical merge are left out of
										// the HTML, but colIndex still advances by their span so
										// the following cells map to the right grid columns.
										// Example: a continued cell spanning 2 columns moves
										// colIndex from 2 to 3.
										colIndex = colIndex + cell.getCTTc().getTcPr().getGridSpan().getVal().intValue() - 1;
									}
									continue;
								}
							}
							
							if(cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getGridSpan() != null && cell.getCTTc().getTcPr().getGridSpan().getVal() != null) {
								colIndex = colIndex + cell.getCTTc().getTcPr().getGridSpan().getVal().intValue() - 1;
							}
							// Empty cells get &nbsp; so that the td is not empty.
							if(sbtd.length() == 0 || StringUtil.isNull(sbtd.toString())) {
								sbtd.append("&nbsp;");
							}
							docContent.append("<td").append(width).append(colspan).append(rowspan).append(">").append(sbtd.toString()).append("</td>");
						}
						docContent.append("</tr>");
					}
					docContent.append("</table><br/>");
				}
			}
			// When the final body element is reached, it saves what is left in the buffer
			// to the current heading.
			if(i == iBody.size() -1 && catelog != null) {
				// If the last element is itself a heading, the flush above already saved the
				// previous heading, and this saves an empty document for the new one. A document
				// with no headings yields an empty list and no attachments.
				String fdAttId = sysHelpConvertUtil.stringToAtt(
						catelog.getFdId(), fdModelName, docContent.toString(),
						catelog.getDocSubject() + ".txt");
				catelog.setFdAttId(fdAttId);
			}
		}
		return result;
    }
    
    private String getParagraphLevel(XWPFParagraph graph , XWPFDocument docx) {
		CTDecimalNumber lvl = null;
		CTDecimalNumber lvl1 = null;
		CTDecimalNumber lvl2 = null;
		// The paragraph's own outline level is read here; the style's outline level is read below.
		if(graph.getCTP() != null  && graph.getCTP().getPPr() != null) {
			lvl1 = graph.getCTP().getPPr().getOutlineLvl();
		}
		String style = graph.getStyle();
		
		if (style != null) {
		    XWPFStyle xwpfStype = docx.getStyles().getStyle(style);
		    CTPPr ctppr = xwpfStype.getCTStyle().getPPr();
		    if (ctppr != null) {
		    	lvl2 = ctppr.getOutlineLvl();
		    }
		}
		// The style's outline level takes priority over the paragraph's own. An outline level of
		// 9, body text in Word's numbering, returns null, so the paragraph is treated as content.
		if(lvl2 != null) {
			lvl = lvl2;
		}else if(lvl1 != null) {
			lvl = lvl1;
		}
		if(lvl != null) {
			BigInteger lvlValue = lvl.getVal();
			if(lvlValue != null && lvlValue.intValue() == 9) {
				return null;
			}
			// Levels are shifted to 1-based: outlineLvl 0 gives "1" and 2 gives "3". A missing
			// value or -1 also gives "1", and a paragraph with no outline level at all gives null.
			if(lvlValue != null && Integer.valueOf(lvlValue.toString()) != -1) {
				return String.valueOf(lvlValue.intValue()+1);
			}else {
				return "1";
			}
		}else {
			return null;
		}
	}
    
    private void parseMixContent(String fdCatelogId, String fdModelName , String contextPath , XWPFParagraph graph , StringBuilder sb , ISysAttUploadService sysAttUploadService , String imgPathFinal) throws Exception {
    	
    	List<IRunElement> irList = graph.getIRuns();
		// With no runs, the whole paragraph text is appended escaped, and the loop below has
		// nothing to do.
		if(irList == null || irList.isEmpty()) {
			String text = graph.getParagraphText();
			sb.append(transferStr(text));
		}
		ISysFileLocationProxyService sysFileLocationService = SysFileLocationUtil.getProxyService();
		for (IRunElement re : irList) {
			if(re instanceof XWPFRun) {
				XWPFRun run = (XWPFRun) re;
				List<XWPFPicture> pics = run.getEmbeddedPictures();
				// A run that contains pictures contributes only its pictures; its text is not
				// appended.
				if (pics != null && pics.size() > 0) {
					for (XWPFPicture pic : pics) {
						XWPFPictureData picData = pic.getPictureData();
						if(picData == null) {
							continue;
						}
						String suggestedName = FilenameUtils.getName(pic.getPictureData().getFileName());
						String picPath=imgPathFinal+suggestedName;
						ByteArrayOutputStream output = null;
						InputStream rtfInputStream=null;
						InputStream rtfInputStream2=null;
						try {
							output = new ByteArrayOutputStream();
							
							output.write(pic.getPictureData().getData());
							sysFileLocationService.writeFile( output.toByteArray(), picPath);
							SysAttRtfData sysAttRtfData= new SysAttRtfData();
							sysAttRtfData.setFdFileName(suggestedName);
							sysAttRtfData.setFdModelName(fdModelName);
							sysAttRtfData.setFdModelId(fdCatelogId);
							sysAttRtfData.setFdKey("sysHelpImport");
							File file =new File(picPath);
							long size=pic.getPictureData().getData().length;
							double fileSize=size;
							sysAttRtfData.setFdContentType(FileMimeTypeUtil.getContentType(suggestedName));
							sysAttRtfData.setDocCreateTime(new Date());
							rtfInputStream = new ByteArrayInputStream(pic.getPictureData().getData());
							sysAttRtfData.setInputStream(rtfInputStream);
							// The bytes go to three places: the storage path above, a newly
							// uploaded file whose id is kept on the record, and the rich-text data
							// record tied to this catalog id and model name. The id of that record
							// forms the image URL.
							String fileId = sysAttUploadService.addFile(sysAttRtfData.getInputStream(), suggestedName);
							sysAttRtfData.setFdFileId(fileId);
							sysAttRtfData.setFdSize(fileSize);
							rtfInputStream2 = new ByteArrayInputStream(pic.getPictureData().getData());
							String sysAttRtfDataId =getSysAttMainService().addRtfData(sysAttRtfData, rtfInputStream2);
							// &amp; is used because the URL is placed inside HTML.
							String newPath="/resource/fckeditor/editor/filemanager/download?fdId="+sysAttRtfDataId+"&amp;picthumb=big";
							newPath = contextPath+newPath;
							sb.append("<p></p><div><img src=\"").append(newPath).append("\"/></div><p></p>");
						} catch (Exception e) {
							// A failing picture is printed and skipped, and the rest of the
							// paragraph is still parsed.
							e.printStackTrace();
						}finally {
							IOUtils.closeQuietly(rtfInputStream2);
							IOUtils.closeQuietly(rtfInputStream);
							IOUtils.closeQuietly(output);
						}
					}
				}else {
					sb.append(transferStr(parseSubscript(run)));
				}
			}else if(re instanceof XWPFSDT) {
				// Content controls contribute their plain text, escaped.
				sb.append(transferStr(((XWPFSDT) re).getContent().getText()));
			}
		}
    }
    
    private String parseSubscript(XWPFRun run) {
		String text = "";
		if (run == null)
			return text;
		// Returns the run's toString() text, or "" for a null run.
		text = run.toString();
		return text;
	}
    
    /**
     * Escapes only angle brackets, so "a<b" becomes "a&lt;b". Blank input, including whitespace
     * only, yields "".
     */
    public String transferStr(String str) {
		if (StringUtils.isBlank(str))
			return "";
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		return str;
	}
    
    private String convertColWidth(BigInteger w , STTblWidth.Enum type) {
		BigDecimal width = null;
		String result = null;
		// pct widths are in fiftieths of a percent, so w=2500 gives 2500/50 = 50.0%. dxa widths
		// are divided by 14.8 and rounded half up, so w=2960 gives 200. Any other or missing type
		// gives "".
		if(type != null && "pct".equals(type.toString())) {
			width = new BigDecimal(w).divide(new BigDecimal("50"),1,BigDecimal.ROUND_HALF_UP);
			result = width.toString() + "%";
		}else if(type != null && "dxa".equals(type.toString())) {
			width = new BigDecimal(w).divide(new BigDecimal("14.8"),0,BigDecimal.ROUND_HALF_UP);
			result = width.toString();
		}else{
			result = "";
		}
		return result;
	}
    
    /**
     * Counts how many rows a vertically merged cell covers, starting at 1 and scanning downward.
     * rowIndex is the 1-based index of the restart row, so rows.get(rowIndex) is the row just
     * below it.
     */
    private int calRowspan(List<XWPFTableRow> rows ,int rowIndex , int colIndex) {
		int rowSpan = 1;
		for(int i=rowIndex;i<rows.size() ;i++) {
			XWPFTableRow row = rows.get(i);
			// Maps grid column colIndex to a cell index in this row by subtracting the extra span
			// of each spanning cell before it. maxCol shrinks as well, so the loop stops at the
			// mapped position. Example: colIndex 3 with cell 0 spanning 2 gives curCol 2, so cell
			// index 1 is checked.
			int maxCol = colIndex -1;
			int curCol = colIndex;
			for(int j=0;j<maxCol;j++) {
				XWPFTableCell cell = row.getCell(j);
				if(cell != null && cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getGridSpan() != null && cell.getCTTc().getTcPr().getGridSpan().getVal() != null) {
					int colSpan = cell.getCTTc().getTcPr().getGridSpan().getVal().intValue() - 1;
					curCol = curCol - colSpan;
					maxCol = maxCol - colSpan;
				}
			}
			XWPFTableCell cell = row.getCell(curCol-1);
			if(cell != null && cell.getCTTc() != null && cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getVMerge() != null) {
				// Only a vMerge with no value or an empty value counts as a continuation. A new
				// restart, an unmerged cell or a missing cell ends the count.
				if(cell.getCTTc().getTcPr().getVMerge().getVal() == null || StringUtil.isNull(cell.getCTTc().getTcPr().getVMerge().getVal().toString()))
					rowSpan++;
				else 
					break;
			}else {
				break;
			}
			
		}
		return rowSpan;
	}
}
