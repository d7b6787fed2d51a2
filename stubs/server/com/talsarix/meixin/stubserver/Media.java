/*
 * Replacement for the app's servers, for tests and local runs: the photo and attachment bytes the
 * stand-in photo host serves (placeholder images and PDFs for the seed, crops of stored photos).
 */
package com.talsarix.meixin.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Media {
	private Media() {
	}

	/** A solid placeholder image whose colour follows the photo id. */
	static byte[] png(String id) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		return encode(image, "png");
	}

	/** A stored photo scaled to cover w x h (0 keeps the aspect ratio) and cut to that size. */
	static byte[] crop(byte[] photo, int w, int h) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(photo));
			if (in == null || (w <= 0 && h <= 0)) return photo;
			if (w <= 0) w = in.getWidth() * h / in.getHeight();
			if (h <= 0) h = in.getHeight() * w / in.getWidth();
			double scale = Math.max((double) w / in.getWidth(), (double) h / in.getHeight());
			int sw = (int) Math.ceil(in.getWidth() * scale), sh = (int) Math.ceil(in.getHeight() * scale);
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(in, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
			g.dispose();
			return encode(out, "jpg");
		} catch (IOException e) {
			return photo;
		}
	}

	/** A one-page PDF showing the (ASCII) title. */
	static byte[] pdf(String title) {
		String text = "BT /F1 18 Tf 30 100 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int k = 0; k < objects.length; k++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static String type(byte[] data) {
		if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P') return "image/png";
		if (data.length > 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) return "image/jpeg";
		if (data.length > 4 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) return "application/pdf";
		return "application/octet-stream";
	}

	private static byte[] encode(BufferedImage image, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
