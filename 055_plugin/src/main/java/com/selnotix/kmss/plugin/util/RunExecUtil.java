/*
 * Runs a shell command with a time limit and collects its output lines. runExec uses sh -c when
 * the path separator is "/" and cmd.exe /c otherwise. It starts two StreamGobbler threads that
 * drain stderr and stdout into lists, and a Worker thread that blocks on waitFor. The calling
 * thread polls the Worker until it reports an exit code or the timeout passes, then destroys the
 * process. The static helpers build MOVE and rd commands and judge success by checking the file
 * system after a fixed pause, not by output or exit code.
 */
package com.selnotix.kmss.plugin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunExecUtil {
	
	private static final Logger log = LogManager.getLogger(RunExecUtil.class);
	
	/**
	 * 移动文件
	 * @param sourceFilePath 源文件路径
	 * @param targetFilePath 目标路径
	 * @param timeout 超时时间（毫秒）
	 * @return 源文件已不存在时返回true
	 * @throws InterruptedException
	 */
	public static boolean moveFileBat(String sourceFilePath, String targetFilePath, long timeout) throws InterruptedException{
		String batString = "MOVE \"" + sourceFilePath + "\" \"" + targetFilePath + "\"";
		RunExecUtil runExecUtil = new RunExecUtil();
		// The output list is discarded; success depends only on whether the source still exists
		// after the 2 second pause.
		runExecUtil.runExec(batString, timeout, true);
		Thread.sleep(2000);// 停顿2秒判断文件是否都被移走
		if(FileUtil.isFileExist(sourceFilePath)){
			System.out.println("移动未完成，请检查：" + sourceFilePath);
			return false;
		}
		System.out.println("移动完成：" + sourceFilePath);
		return true;
	}
	
	/**
	 * 删除某目录
	 * @param dirPath 目录路径
	 * @param timeout 超时时间（毫秒）
	 * @return 目录已不存在时返回true
	 * @throws InterruptedException
	 */
	public static boolean deleteDirBat(String dirPath, long timeout) throws InterruptedException{
		// A directory that is already absent counts as deleted, and no command is run.
		if(!FileUtil.isFileExist(dirPath))
			return true;
		String bat = "rd \"" + dirPath + "\" /s/q";
		RunExecUtil runExecUtil = new RunExecUtil();
		runExecUtil.runExec(bat, timeout, true);
		Thread.sleep(1000);//停顿1秒判断文件夹是否存在
		if(!FileUtil.isFileExist(dirPath))
			return true;
		return false;
	}
	
	public static ArrayList<String> runBat(String batString, long timeout, boolean needReturn) throws InterruptedException{
		RunExecUtil runExecUtil = new RunExecUtil();
		// Uses the gbk charset and never logs, unlike runExec(String, long, boolean).
		return runExecUtil.runExec(batString, timeout, "gbk", false, needReturn);
	}
	  
	
	public RunExecUtil() {
	}
	
	/**
	 * @param bat 执行的bat内容
	 * @param timeout 超时时间
	 * @param print 是否输出文件内容
	 * @return 执行的输出内容
	 */
	public ArrayList<String> runExec(String bat, long timeout, boolean print) {
		return runExec(bat, timeout, null, print, true);
	}
	
	/**
	 * @param batString 执行的bat内容
	 * @param timeout 超时时间
	 * @param charsetName 字符集
	 * @param print 是否输出文件内容
	 * @param needReturn 是否需要返回值
	 * @return 执行的输出内容
	 */
	public ArrayList<String> runExec(String batString, long timeout, String charsetName, boolean print, boolean needReturn) {
		Process process = null;
		ArrayList<String> rtnList = new ArrayList<String>();
		try {
			long startTime = System.currentTimeMillis();
			String bat = batString;
			if(File.separator.contains("/")){//linux
				// Strips the "cmd.exe /c " prefix so a command written for Windows reaches sh
				// without it.
				if(bat.contains("cmd.exe /c")){
					bat = bat.replaceAll("cmd.exe /c ","");
				}
				String[] cmdStrings={ "sh", "-c", bat };
	            process = Runtime.getRuntime().exec(cmdStrings);
			}else{//windows
				if(!batString.contains("cmd.exe /c"))
					bat = "cmd.exe /c " + batString;
				process = Runtime.getRuntime().exec(bat);
			}
			// Each pipe is drained on its own thread so a process that writes a lot cannot stall
			// on a full pipe buffer while this thread waits.
			StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "Error", print, charsetName);// 错误清空线程
			errorGobbler.start();
			// Output
			StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "Output", print, charsetName);// 正常结果清空线程
			outputGobbler.start();
			
			Worker worker = new Worker(process);
			// 等待执行完毕，并检查执行是否超时
			try {
				worker.start();
				long msTimeout = timeout;
				// Each pass waits at most 1 ms for the Worker, and the wall-clock check below ends
				// the loop early if passes take longer. With timeout 5000 the loop stops after
				// 5000 passes or 5000 elapsed ms, whichever comes first; the logged time is the
				// pass count i.
				for(long i = 0; i < msTimeout; i++){
					worker.join(1);// 每次循环睡1毫秒
					if (worker.exit != null) {
						if(worker.exit == 0){
							if(print){
								log.info("bat执行结束，执行时间："+i+"毫秒，bat=" + bat);
							}
						}else{//执行异常
							if(print){
								log.info("bat执行出错，worker.exit="+worker.exit+"，执行时间："+i+"毫秒，bat=" + bat);
							}
						}
						break;
					} else {
						long endTime = System.currentTimeMillis();
						// bat执行时间超过指定的毫秒数，并且bat没有执行完毕，中断执行该bat
						if(endTime - startTime > timeout){
							if(print){
								log.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date()) + ":bat执行超时，被强制退出。执行时间："+timeout+"毫秒，bat="+bat);
							}
							break;
						}
					}
				}
				if(needReturn){
					// After a timeout the gobblers are not joined, so the returned lines are only
					// those read so far; Math.max keeps a timeout of 0 from becoming join(0),
					// which waits without limit.
					if (worker.exit != null) {
						errorGobbler.join(Math.max(1, timeout));
						outputGobbler.join(Math.max(1, timeout));
					}
					// rtnList1 is stderr and rtnList2 is stdout. The result lists stderr lines first,
					// then stdout.
					ArrayList<String> rtnList1 = errorGobbler.getRtnList();// 取执行的返回值
					ArrayList<String> rtnList2 = outputGobbler.getRtnList();// 取执行的返回值
					for(int i=0; i< rtnList1.size(); i++){
						rtnList.add(rtnList1.get(i));
					}
					for(int i=0; i< rtnList2.size(); i++){
						rtnList.add(rtnList2.get(i));
					}
				}
				Thread.sleep(100);// 等待0.1秒后再关闭
			} catch (InterruptedException ex) {
				log.warn("runExec InterruptedException");
				worker.interrupt();
				Thread.currentThread().interrupt();
			} finally {
				try {
					if (process != null) {
						// Runs on every path, so a process that outlived the timeout is ended
						// here.
						process.destroy();
					}
				} catch (Exception ee) {
				}
			}
		} catch (IOException e) {
			// If the command cannot be started, the failure is logged and an empty list is
			// returned.
			log.warn("runExec IOException");
			e.printStackTrace();
		}
		return rtnList;
	}
	
	private class StreamGobbler extends Thread {
		InputStream is;
		String type;
		ArrayList<String> rtnList;// 执行的返回值
		boolean printInfo;
		String charsetName = "GBK";
		
		public StreamGobbler(InputStream is, String type,boolean printInfo, String charsetName) {
			this.is = is;
			this.type = type;
			this.rtnList = new ArrayList<String>();
			this.printInfo = printInfo;
			if(charsetName != null && charsetName.length() > 0)
				this.charsetName = charsetName;
		}
		
		/**
		 * Copies under the same lock that run() adds with, so callers can read while the thread is
		 * still appending.
		 */
		public ArrayList<String> getRtnList(){
			synchronized (this.rtnList) {
				return new ArrayList<String>(this.rtnList);
			}
		}
		
		public void close(){
			try {
				if(is != null)
					is.close();
			} catch (Exception e) {
			}
		}

		public void run() {
			InputStreamReader isr = null;
			BufferedReader br = null;
			try {
				isr = new InputStreamReader(is, charsetName);
				br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					synchronized (rtnList) {
						rtnList.add(line);// 添加执行的返回值
					}
					if(printInfo)
						log.info(type + ":" + line);
				}
				br.close();
				isr.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try {
					br.close();
				} catch (Exception ee) {}
				try {
					isr.close();
				} catch (Exception ee) {}
			}
		}
	}
	
	/**
	 * exit stays null until waitFor returns, and also stays null if the thread is interrupted
	 * first; runExec treats null as still running.
	 */
	private static class Worker extends Thread {
		private final Process process;
		private Integer exit;

		private Worker(Process process) {
			this.process = process;
		}

		public void run() {
			try {
				exit = process.waitFor();
			} catch (InterruptedException ignore) {
				return;
			}
		}
	}
}
