/*
 * Fills Md5Cache when the cluster becomes ready and again after partial compressions. On cluster
 * ready, it waits for compression to finish, then hashes each default resource and every
 * configured compression target. On a PART compression event, it waits the same way and rehashes
 * only the tasks named in the event.
 */
package com.selnotix.kmss.sys.mobile.md5;

import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.mobile.compressor.CompressEvent;
import com.selnotix.kmss.sys.mobile.compressor.CompressEventSource;
import com.selnotix.kmss.sys.mobile.compressor.CompressService;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressConfigPlugin;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;

import java.util.List;
import java.util.Properties;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class Md5Listener implements ApplicationListener {
	
	public void onApplicationEvent(ApplicationEvent event) {
		try {
			if (event instanceof Event_ClusterReady) {
				// Polls every 500 ms and blocks the event thread until compression is done; an
				// interrupt is printed and the loop continues.
				while (!CompressService.isDone()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//计算默认资源md5值
				Properties properties = DefaultResource.get();
				for (String key: properties.stringPropertyNames()) {
					// Each property key is used as the cache name, and its value as the file path
					// relative to the web content directory.
					Md5Context context = new Md5Context(key, properties.getProperty(key)); 
					new Md5Task().run(context);
				}
				//计算压缩结果文件md5值
				List<CompressTaskInfo> infos = CompressConfigPlugin.getTaskInfos();
				for (CompressTaskInfo info: infos) {
					Md5Context context = new Md5Context(info.getName(), info.getTargetFile());
					new Md5Task().run(context);
				}
			} else if (event instanceof CompressEvent) {
				CompressEventSource source = (CompressEventSource) event.getSource();
				// Compression events of any other type are ignored.
				if (source.getCompressType() == CompressEvent.CompressType.PART) {
					while (!CompressService.isDone()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//计算压缩结果文件md5值
					String[] names = source.getNames();
					for (String name: names) {
						CompressTaskInfo info = CompressConfigPlugin.getTaskInfo(name);
						Md5Context context = new Md5Context(info.getName(), info.getTargetFile());
						new Md5Task().run(context);
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops processing of the remaining entries and is only printed.
			e.printStackTrace();
		}
	}

}
