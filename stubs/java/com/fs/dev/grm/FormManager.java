/*
 * Plain stand-in for the maker's pre-printed form engine com.fs.dev.grm.FormManager (image forms),
 * written from its caller (com.fs.dev.exim.aps.FormManager, item type "jpg") and the project's
 * notes; it is not the maker's code. The template is an image (read with ImageIO); every data row
 * is drawn onto a copy of it at the layout positions (pixels, baseline from the top left) and
 * written as JPEG: one row to the output name, several rows to name_1.jpg, name_2.jpg ...
 * Layout format: see DataManager (page is not used here).
 */
package com.fs.dev.grm;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class FormManager extends DataManager {

	public FormManager() {
		super();
	}

	@Override
	protected List<String> render(File template, File out, List<FieldLayout> fields, List<Map<String, String>> rows) throws Exception {
		BufferedImage image = ImageIO.read(template);
		if (image == null) throw new IllegalArgumentException("Template is not a readable image (" + template + ")");
		Font base = createFont();
		String name = out.getName();
		int dot = name.lastIndexOf('.');
		String stem = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : ".jpg";
		List<String> files = new ArrayList<String>();
		for (int r = 0; r < rows.size(); r++) {
			BufferedImage page = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.drawImage(image, 0, 0, Color.WHITE, null);
				g.setColor(Color.BLACK);
				for (FieldLayout field : fields) {
					String text = valueOf(rows.get(r), field);
					g.setFont(base.deriveFont(field.size));
					FontMetrics fm = g.getFontMetrics();
					float x = field.x;
					if ("center".equalsIgnoreCase(field.align)) x -= fm.stringWidth(text) / 2f;
					else if ("right".equalsIgnoreCase(field.align)) x -= fm.stringWidth(text);
					g.drawString(text, x, field.y);
				}
			} finally {
				g.dispose();
			}
			File file = rows.size() == 1 ? out : new File(out.getParentFile(), stem + "_" + (r + 1) + ext);
			if (!ImageIO.write(page, "jpg", file))
				throw new IllegalStateException("No JPEG writer available");
			files.add(file.getPath());
		}
		return files;
	}

	private Font createFont() throws Exception {
		String family = getFontFamily();
		if (family != null && new File(family).isFile())
			return Font.createFont(Font.TRUETYPE_FONT, new File(family));
		return new Font(Font.SANS_SERIF, Font.PLAIN, 10);
	}

}
