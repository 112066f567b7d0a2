/*
 * Holds the colors used to paint tabular output: header, odd rows, even rows, background and text.
 * Five preset instances are built once as public static fields. parseTheme maps a theme name to
 * one of them, falling back to BASE. The presets are shared, mutable objects, so calling a setter
 * on one returned by parseTheme changes it for every later caller.
 */
package com.fs.dev.exim.util;

import java.awt.Color;

/**
 * the common theme
 */
public class Theme {

	public static Theme BASE = new Theme(Color.lightGray, Color.white, Color.lightGray);
	
	public static Theme GREEN_NEW = new Theme(
			RGBColor.getColour("B3D664"), Color.white, RGBColor.getColour("EDEDED"));
	public static Theme GREEN_ZONE = new Theme(
			RGBColor.getColour("42787F"), Color.white, RGBColor.getColour("B9D1D1"));
	public static Theme BUSINESS = new Theme(
			RGBColor.getColour("4E4E4E"), Color.white, RGBColor.getColour("D6CEA9"));
	public static Theme BLUELIGHT = new Theme(
			RGBColor.getColour("5AA1D9"), Color.white, RGBColor.getColour("FFF5EB"));
	public static Theme VANILLA = new Theme(
			RGBColor.getColour("D6CEA9"), Color.white, RGBColor.getColour("E9E8D3"));
	
	/**
	 * Background and text colors have no constructor parameter, so every preset keeps white and
	 * black unless a setter changes them.
	 */
	private Color backgroundColor = Color.white;
	private Color textColor = Color.black;
	private Color headerColor = Color.lightGray;
	private Color oddColor = Color.white;
	private Color evenColor = Color.lightGray;

	/**
	 * constructor
	 */
	public Theme() {
		super();
	}

	/**
	 * constructor
	 */
	public Theme(Color header, Color odd, Color even) {
		super();
		this.headerColor = header;
		this.oddColor = odd;
		this.evenColor = even;
	}
	
	/**
	 * parse theme
	 */
	public static Theme parseTheme(String theme) {
		// Names are matched ignoring case, so "Business" and "BUSINESS" both give BUSINESS, while
		// null, "" or an unknown name such as "blue" falls through to BASE.
		if (theme != null) {
			if ("green_new".equalsIgnoreCase(theme)) {
				return GREEN_NEW;
			}
			if ("green_zone".equalsIgnoreCase(theme)) {
				return GREEN_ZONE;
			}
			if ("business".equalsIgnoreCase(theme)) {
				return BUSINESS;
			}
			if ("bluelight".equalsIgnoreCase(theme)) {
				return BLUELIGHT;
			}
			if ("vanilla".equalsIgnoreCase(theme)) {
				return VANILLA;
			}
		}
		return BASE;
	}
	
	/**
	 * get background color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	
	/**
	 * get even color
	 */
	public Color getEvenColor() {
		return evenColor;
	}
	
	/**
	 * get header color
	 */
	public Color getHeaderColor() {
		return headerColor;
	}
	
	/**
	 * get odd color
	 */
	public Color getOddColor() {
		return oddColor;
	}
	
	/**
	 * get text color
	 */
	public Color getTextColor() {
		return this.textColor;
	}
	
	/**
	 * set background color
	 */
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}
	
	/**
	 * set text color
	 */
	public void setTextColor(Color color) {
		this.textColor = color;
	}
	
	/**
	 * set even color
	 */
	public void setEvenColor(Color color) {
		this.evenColor = color;
	}
	
	/**
	 * set header color
	 */
	public void setHeaderColor(Color color) {
		this.headerColor = color;
	}
	
	/**
	 * set odd color
	 */
	public void setOddColor(Color color) {
		this.oddColor = color;
	}
}
