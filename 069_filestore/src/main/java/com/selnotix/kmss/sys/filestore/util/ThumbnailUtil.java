package com.selnotix.kmss.sys.filestore.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Thumbnails of pictures.
 */
public class ThumbnailUtil {

	/**
	 * Writes a JPEG of the picture scaled to fit within width x height, keeping its proportions;
	 * smaller pictures are not enlarged.
	 */
	public static void resizeByFix(Integer width, Integer height, OutputStream out, InputStream in) throws IOException {
		BufferedImage src = ImageIO.read(in);
		if (src == null) {
			throw new IOException("not a readable picture");
		}
		double scale = Math.min(1.0, Math.min((double) width / src.getWidth(), (double) height / src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
		} finally {
			g.dispose();
		}
		ImageIO.write(thumb, "jpg", out);
	}
}
