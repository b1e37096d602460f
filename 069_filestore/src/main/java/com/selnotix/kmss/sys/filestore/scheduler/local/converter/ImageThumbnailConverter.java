/*
 * Local converter under the key "image2thumbnail". It writes one resized copy of the source image
 * for each entry in the "thumb" array of the converter parameter.
 */
package com.selnotix.kmss.sys.filestore.scheduler.local.converter;

import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;
import com.selnotix.kmss.sys.filestore.scheduler.local.AbstractLocalFileConverter;
import com.selnotix.kmss.sys.filestore.util.ThumbnailUtil;

import java.io.InputStream;
import java.io.OutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ImageThumbnailConverter extends AbstractLocalFileConverter {

	public ImageThumbnailConverter() {
	}

	public String getKey() {
		return "image2thumbnail";
	}

	@Override
	public void execute(IKmssFile file) throws Exception {
		String extParam = file.getConverterParam();
		// Expects input such as {"thumb":[{"name":"s","w":"120","h":"90"}]}, which yields one
		// converted file named s at 120 by 90. A missing key or a non-numeric size throws, and the
		// whole task fails.
		JSONArray json = JSONObject.fromObject(extParam).getJSONArray("thumb");
		int len = json.size();
		for (int i = 0; i < len; i++) {
			JSONObject tempJson = JSONObject.fromObject(json.get(i));
			String name = tempJson.getString("name");
			String width = tempJson.getString("w");
			String height = tempJson.getString("h");
			OutputStream out = file.newConvertFile(name).getOutputStream();
			// A new input stream is opened for each thumbnail, so every resize reads the source
			// from its start.
			try (InputStream in = file.getInputStream()) {
				ThumbnailUtil.resizeByFix(Integer.valueOf(width),
						Integer.valueOf(height), out, in);
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
