package com.selnotix.kmss.tic.core.inoutdata.service;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.tic.core.inoutdata.service.spring.TicCoreProcessRuntime;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * service接口
 * 
 */
public interface ITicCoreInoutdataProcessService {

    /**
     * 导出模块数据。
     * 
     * @param modelName
     *            导出模块的modelName
     * @param fdId
     *            操作对象
     * @param ogName
     *            操作对象英文名称
     * @param dirPath
     *            保存导出数据的文件夹路径
     * @throw Exception
     */
    public void exportToFile(String modelName, String fdId, String ogName,
            String dirPath) throws Exception;

    /**
     * 分块导出模块数据。
     * 
     * @param data
     *            数据model实例
     * @param ogName
     *            操作对象英文名称
     * @param dirPath
     *            结构化数据保存文件夹路径
     * @throw Exception
     */
    public void exportToFile(IBaseModel data, String ogName, String dirPath)
            throws Exception;


    /**
     * 下载模块数据ID集合到指定路径的文件
     * 
     * @param ids
     *            数据ID集合
     * @param path
     *            文件
     * @throw Exception
     */
    public void downloadData(String[] ids, String path) throws Exception;

    /**
     * 解压模块数据指定路径
     * 
     * @param path
     *            压缩文件
     * @param tempDir
     *            解压的路径
     * @throw Exception
     */
    public void unzip(String path, String tempDir) throws Exception;

    /**
     * 更新模块数据指定路径
     * 
     * @param folder
     *            数据文件夹
     * @param runtime
     *            操作线程
     * @throw Exception
     */
    public void importFile(File folder, TicCoreProcessRuntime runtime) throws Exception;

    /**
     * 获取导出的模块信息
     * 
     * @param modelInfoList
     *            模块信息表
     * @param modelName
     * @param path
     * @throw Exception
     */
    public void setModelInfoList(List<Map<String, String>> modelInfoList,
            String modelName, String path) throws Exception;

    /**
     * baseDao
     */
    public IBaseDao getBaseDao();
}
