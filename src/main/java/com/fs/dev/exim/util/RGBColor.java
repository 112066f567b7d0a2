package com.fs.dev.exim.util;

import java.awt.Color;

/**
 * Colours given as RRGGBB hexadecimal text.
 */
public class RGBColor {

	/**
	 * Returns the colour of a RRGGBB text (a leading # is allowed), or null when the text is not one.
	 */
	public static Color getColour(String hex) {
		if (hex == null) return null;
		String text = hex.trim();
		if (text.startsWith("#")) text = text.substring(1);
		if (!text.matches("[0-9a-fA-F]{6}")) return null;
		try {
			return new Color(Integer.parseInt(text, 16));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

}
