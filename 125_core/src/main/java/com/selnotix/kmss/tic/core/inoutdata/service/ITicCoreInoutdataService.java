package com.selnotix.kmss.tic.core.inoutdata.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.inoutdata.service.spring.TicCoreProcessRuntime;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * service接口
 * 
 */
public interface ITicCoreInoutdataService extends IBaseService {
    /**
     * 项目初始化路径
     */
    public static final String INIT_PATH = ResourceUtil
            .getKmssConfigString("kmss.resource.path");
    /**
     * 初始化文件
     */
    public static final String UPLOAD_ZIP = "TicUploadInout.zip";
    /**
     * 表头模板配置信息路径
     */
    public static final String RELATION_HEAD_PATH = "com.selnotix.kmss.tic";
    /**
     * 分类树
     */
    public static final String GLOBAL_CATEGORY_PATH = "com.selnotix.kmss.sys.category.model";

    /**
     * 导入导出
     * 
     * @param category
     *            对象名称
     * @param folderIds
     *            操作文件夹 空则认为操作全部
     * @param dataIds
     *            操作数据
     * @throw Exception
     */
    public void exportToFile(String category, String[] folderIds,
            String dataIds) throws Exception;

    /**
     * 导入导出
     * 
     * @param category
     *            对象名称
     * @param dataIds
     *            操作数据
     * @param moduleMap
     *            需要解析导出模块
     * @return Set<String> 模块信息
     * @throw Exception
     */
    public Set<String> exportToFile(String category, String dataIds,
            String moduleMap) throws Exception;

    /**
     * 导出数据
     * 
     * @param folderIds
     *            操作文件夹 空则认为操作全部
     * @param oprType
     *            操作类型
     * @throw Exception
     */
    public void startExport(String[] folderIds, String oprType)
            throws Exception;

    /**
     * 上传初始化文件
     * 
     * @param formFile
     *            上传路径
     * @param initType
     *            初始化类型 模块初始化 权限初始化等
     * @throw Exception
     */
    public void uploadInitData(FormFile formFile, String initType, String path)
            throws Exception;

    /**
     * 读取初始化文件信息
     * 
     * @param locale
     *            地域
     * @param pathType
     *            初始化类型
     * @throw Exception
     */
    public List getFileDirInfos(Locale locale, String pathType)
            throws Exception;

    /**
     * 初步更新模块
     * 
     * @param folderNames
     *            操作文件夹 空则认为操作全部
     * @param dataIds
     *            操作数据
     * @param isDel
     *            是否删除
     * @param continueWhenError
     *            失败跳过
     * @throw Exception
     */
    public void startImport(String folderNames, String[] dataIds, boolean isDel,                            
            boolean continueWhenError,String  moduleType) throws Exception;

    /**
     * 更新模块信息
     * 
     * @param models
     *            需要更新的模块信息
     * @param oprType
     *            文件名
     * @throw Exception
     */
    public void setModelInfoList(List<Map<String, String>> models,
            String oprType, String folderName) throws Exception;

    /**
     * 导入线程信息
     */
    public TicCoreProcessRuntime getProcessRuntime();

    /**
     * 停止更新
     */
    public void stopImport();

}
