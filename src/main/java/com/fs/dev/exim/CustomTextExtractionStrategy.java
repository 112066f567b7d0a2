package com.fs.dev.exim;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LineSegment;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

/**
 * Builds the text lines of a page in the order the content draws them. A change of baseline ends a
 * line; within a line, chunks that stand apart by more than a space get the delimiter between them.
 * With a listener each finished line is handed to it, and getResultantText gives only the line not
 * yet delivered; without one getResultantText gives all the lines joined by new lines.
 */
public class CustomTextExtractionStrategy implements TextExtractionStrategy {

	private String delimiter;
	private TextExtractListener listener;
	private StringBuilder result = new StringBuilder();
	private StringBuilder line = null;
	private Vector lastEnd = null;
	private float lastSpace = 0;

	public CustomTextExtractionStrategy(String delimiter) {
		this(delimiter, null);
	}

	public CustomTextExtractionStrategy(String delimiter, TextExtractListener listener) {
		this.delimiter = delimiter == null ? "" : delimiter;
		this.listener = listener;
	}

	public void beginTextBlock() {
	}

	public void endTextBlock() {
	}

	public void renderText(TextRenderInfo info) {
		String text = info.getText();
		if (text == null || text.length() == 0) return;
		LineSegment base = info.getBaseline();
		Vector start = base.getStartPoint();
		if (line != null && lastEnd != null) {
			float dy = Math.abs(start.get(Vector.I2) - lastEnd.get(Vector.I2));
			if (dy > 1f) {
				finishLine();
			} else {
				float gap = start.get(Vector.I1) - lastEnd.get(Vector.I1);
				float space = Math.max(lastSpace, info.getSingleSpaceWidth());
				if (gap > space) line.append(delimiter);
			}
		}
		if (line == null) line = new StringBuilder();
		line.append(text);
		lastEnd = base.getEndPoint();
		lastSpace = info.getSingleSpaceWidth();
	}

	private void finishLine() {
		if (line == null) return;
		String text = line.toString();
		line = null;
		lastEnd = null;
		if (listener != null) {
			listener.renderText(text);
		} else {
			if (result.length() > 0) result.append('\n');
			result.append(text);
		}
	}

	public void renderImage(ImageRenderInfo info) {
	}

	public String getResultantText() {
		if (listener != null) {
			String text = line == null ? null : line.toString();
			line = null;
			lastEnd = null;
			return text;
		}
		StringBuilder all = new StringBuilder(result);
		if (line != null) {
			if (all.length() > 0) all.append('\n');
			all.append(line);
		}
		return all.toString();
	}

}
