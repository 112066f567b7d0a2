/*
 * Turns tabular data into PDF documents with iText. The data can be rows of a JDBC result set,
 * maps or beans from a collection, enumeration or iterator, or groups of either keyed by category;
 * plain text can also be rendered line by line, and a single message written on its own. Each
 * output path builds a Document on the configured page size and margins and registers the page
 * event handler that stamps page numbers. The execute and process paths also encrypt the document
 * when a user password is set, then fill a PdfPTable whose column widths come from the inherited
 * schema cells or the result-set column count. Every row value passes through the inherited export
 * listeners, which may rewrite it, blank it or abort the run, and addon header and footer rows
 * frame the data. The servlet, stream and file-name execute overloads all funnel into the two
 * category-level execute methods, and main drives the same paths from command-line options.
 */
package com.fs.dev.exim;

import com.fs.bean.gener.BeanFieldConvertable;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exim.util.RGBColor;
import com.fs.dev.exim.util.Theme;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.WriterOutputStream;

/**
 * Settings are plain fields that each run reads as it goes, so they must be set before calling
 * execute, process or render. One instance can then produce several documents in turn, all sharing
 * the same page event handler and font cache.
 */
public class PDFWriter extends PDFWriterConcrete implements Serializable {
	
	/**
	 * Owner password paired with the user password when a document is encrypted, unless
	 * setOwnerPassword replaces it.
	 */
	public static final String OWNER_PASSWORD = "freewill";
	
	/**
	 * Encryption is applied only when this is non-null and non-empty, and render does not read it
	 * at all.
	 */
	private String userPassword = null;
	private String ownerPassword = OWNER_PASSWORD;
	
	/**
	 * Makes the data font bold; caption and addon-header text use a separate font that is bold
	 * whatever this flag says.
	 */
	private boolean bold = false;
	
	/**
	 * Forwards iText page events to this writer's private handlers so page numbering can read the
	 * writer's own settings such as title, font and size.
	 */
	class PageEventHandler extends PdfPageEventHelper {
		
		public void onEndPage(PdfWriter writer, Document document) {
			eventOnEndPage(writer, document);
		}
		
		public void onStartPage(PdfWriter writer, Document document) {
			eventOnStartPage(writer, document);
		}
		
	}

	/**
	 * One handler per writer object, registered on every PdfWriter it creates before the document
	 * is opened, so the events also cover the first page.
	 */
	PageEventHandler pageEventHandler = new PageEventHandler();
	
	/**
	 * Fills the page rectangle behind all content; setTheme replaces it together with the header
	 * and row colours.
	 */
	private Color backgroundColor = Color.white;
	private Color textColor = Color.black;
	
	/**
	 * Page size in points; every constructor overwrites these with A4, 595 by 842, before any
	 * explicit size is applied.
	 */
	private int fWidth = 600;
	private int fHeight = 500;
	/**
	 * Point size for data and caption fonts; the constructors may take it from global variables,
	 * system properties or the environment.
	 */
	private int fontSize = 14;
	/**
	 * Text file read by render(OutputStream), and through it by saveAs and the -render option.
	 */
	private String inputFile = null;
	/**
	 * Number of table lines after which the current table is added, a new page begun and a fresh
	 * table started; zero or less leaves page breaking to iText.
	 */
	private int linesPerpage = 0;
	/**
	 * When true, the caption row and the rows above it are marked as table header rows so iText
	 * repeats them on each page one table spans.
	 */
	private boolean headerPage = false;
	
	/**
	 * Cached font used only by page numbering; the execute, process and render methods each build
	 * their own BaseFont per call.
	 */
	private BaseFont bf = null;
	
	/**
	 * Prefix for the page number drawn at the top right of each page; null turns page numbering
	 * off.
	 */
	private String pageNumberTitle = null;

	/**
	 * Adds a leading '#' column holding each row's sequence number.
	 */
	private boolean lineNumber = false;
	
	/**
	 * Relative width of the line-number column; zero or less falls back to 25.
	 */
	private float firstWidth = 0;
	
	/**
	 * Horizontal alignment of caption cells, passed through convertAlignment before use.
	 */
	private int headerAlign = Element.ALIGN_CENTER;
	
	/**
	 * iText border bitmask for bordered cells: 15 is Rectangle.BOX, all four sides, and 0 removes
	 * borders.
	 */
	private int border = 15;
	
	/**
	 * Margins applied to every document by createDocument; null leaves the zero margins that the
	 * execute paths pass in.
	 */
	private Margin margin = new Margin(15, 20, 15, 20);
	
	/**
	 * Background of caption cells; oddColor and evenColor alternate by row sequence number,
	 * starting with oddColor on row 1.
	 */
	private Color headerColor = Color.lightGray;
	private Color oddColor = Color.white;
	private Color evenColor = Color.lightGray;
	
	/**
	 * Applies font settings in rising priority: the FONTFAMILY and FONTSIZE global variables, then
	 * the font.family and font.size system properties, then environment variables of the same
	 * names, each later source overriding an earlier one.
	 */
	public PDFWriter() {
		super();
		fWidth  = (int) PageSize.A4.getWidth();
		fHeight = (int) PageSize.A4.getHeight();
		String afont = (String) GlobalVariable.getVariable("FONTFAMILY");
		if (afont != null && afont.trim().length() > 0) setFontFamily(afont);
		String fontfile = System.getProperty("font.family");
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		// A FONTSIZE value that fails to parse is ignored and the previous size, 14 by default, is
		// kept.
		try {
			String asize = (String) GlobalVariable.getVariable("FONTSIZE");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		try {
			String asize = System.getProperty("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		// The environment is read last, so it overrides both the global variable and the system
		// property.
		fontfile = System.getenv("font.family");
		System.out.println("environment font = " + fontfile);
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = System.getenv("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		// init must come after the settings above; it sets the inherited output type and unicode
		// flag.
		init();
	}
	
	/**
	 * Same setting order as the no-argument constructor; the given size then replaces A4, so 842
	 * by 595 gives landscape A4.
	 */
	public PDFWriter(int width, int height) {
		super();
		fWidth  = (int) PageSize.A4.getWidth();
		fHeight = (int) PageSize.A4.getHeight();
		String afont = (String) GlobalVariable.getVariable("FONTFAMILY");
		if (afont != null && afont.trim().length() > 0) setFontFamily(afont);
		String fontfile = System.getProperty("font.family");
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = (String) GlobalVariable.getVariable("FONTSIZE");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		try {
			String asize = System.getProperty("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		fontfile = System.getenv("font.family");
		System.out.println("environment font = " + fontfile);
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = System.getenv("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		setWidth(width); setHeight(height);
		init();
	}
	
	/**
	 * The given margins replace the default Margin once the font settings have been read.
	 */
	public PDFWriter(int left, int right, int top, int bottom) {
		super();
		fWidth  = (int) PageSize.A4.getWidth();
		fHeight = (int) PageSize.A4.getHeight();
		String afont = (String) GlobalVariable.getVariable("FONTFAMILY");
		if (afont != null && afont.trim().length() > 0) setFontFamily(afont);
		String fontfile = System.getProperty("font.family");
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = (String) GlobalVariable.getVariable("FONTSIZE");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		try {
			String asize = System.getProperty("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		fontfile = System.getenv("font.family");
		System.out.println("environment font = " + fontfile);
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = System.getenv("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		setMargins(left, right, top, bottom);
		init();
	}
	
	/**
	 * The explicit size and margin are applied after the font settings, overriding the A4 default
	 * and the default Margin.
	 */
	public PDFWriter(int width, int height, Margin margin) {
		super();
		fWidth  = (int) PageSize.A4.getWidth();
		fHeight = (int) PageSize.A4.getHeight();
		String afont = (String) GlobalVariable.getVariable("FONTFAMILY");
		if (afont != null && afont.trim().length() > 0) setFontFamily(afont);
		String fontfile = System.getProperty("font.family");
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = (String) GlobalVariable.getVariable("FONTSIZE");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		try {
			String asize = System.getProperty("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		fontfile = System.getenv("font.family");
		System.out.println("environment font = " + fontfile);
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = System.getenv("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		setWidth(width); setHeight(height);
		setMargin(margin);
		init();
	}
	
	/**
	 * Keeps the A4 page size and applies only the given margin.
	 */
	public PDFWriter(Margin margin) {
		super();
		fWidth  = (int) PageSize.A4.getWidth();
		fHeight = (int) PageSize.A4.getHeight();
		String afont = (String) GlobalVariable.getVariable("FONTFAMILY");
		if (afont != null && afont.trim().length() > 0) setFontFamily(afont);
		String fontfile = System.getProperty("font.family");
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = (String) GlobalVariable.getVariable("FONTSIZE");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		try {
			String asize = System.getProperty("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		fontfile = System.getenv("font.family");
		System.out.println("environment font = " + fontfile);
		if (fontfile != null && !fontfile.trim().equals("")) {
			setFontFamily(fontfile);
		}
		try {
			String asize = System.getenv("font.size");
			if (asize != null) fontSize = Integer.parseInt(asize);
		}
		catch (Exception ex) { }
		setMargin(margin);
		init();
	}
	
	/**
	 * Delegates with no colour, so the font keeps the iText default colour.
	 */
	public static Font createFont(String fontFile, int fontSize, int fontStyle) throws Exception {
		return createFont(fontFile, fontSize, fontStyle, null);
	}
	
	/**
	 * Loads the font file with the Identity-H encoding and embedding on, so any glyph in the file
	 * can be shown; a font file that cannot be read throws to the caller.
	 */
	public static Font createFont(String fontFile, int fontSize, int fontStyle, Color color) throws Exception {
		Font font = new Font(BaseFont.createFont(fontFile,"Identity-H",true), fontSize, fontStyle);
		if (color != null) {
			font.setColor(color);
		}
		return font;
	}
	
	/**
	 * Read on each call, so changing the COMMON_IO_WRITER global affects later responses; any
	 * value other than 'true', case ignored, means false.
	 */
	public static boolean isUsageCommonIO() {
		Object common = GlobalVariable.getVariable("COMMON_IO_WRITER");
		if (common != null && "true".equalsIgnoreCase(common.toString())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Parses all options in one pass, then runs one action in this order: -as save-as, -demo,
	 * -demobean, -render, -create, and otherwise the database export. Options that take a value
	 * read the next argument when there is one; a missing value leaves the setting unchanged. Any
	 * failure, including a bad number, is printed by the outer catch rather than rethrown.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				PDFWriter writer = new PDFWriter();
				String asfile = null;
				String user = null, password = null, url = null, driver = null, schemaFile = null, outfile = null, sheetname = null;
				boolean render = false, demo = false, demobean = false;
				String created = null;
				boolean addon = false;
				int isz = args.length;
				// Options match case-insensitively, and a later occurrence of the same option
				// overrides an earlier one.
				for (int i=0;i<isz;i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-url")) {
						if (args.length > (i+1)) {
							url = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-u")) {
						if (args.length > (i+1)) {
							user = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-p")) {
						if (args.length > (i+1)) {
							password = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-d")) {
						if (args.length > (i+1)) {
							driver = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-t")) {
						if (args.length > (i+1)) {
							writer.setTable(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-sql")) {
						if (args.length > (i+1)) {
							writer.setSQL(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-out")) {
						if (args.length > (i+1)) {
							outfile = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-name")) {
						if (args.length > (i+1)) {
							sheetname = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-s")) {
						if (args.length > (i+1)) {
							schemaFile = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-h")) {
						// -h alone turns the caption row on; with a following argument, only
						// 'true' or '1' keeps it on and anything else turns it off.
						writer.setPrintHeader(true);
						if (args.length > (i+1)) {
							writer.setPrintHeader(args[i+1].equalsIgnoreCase("true") || args[i+1].equals("1"));
						}
					}
					else if (para.equalsIgnoreCase("-demo")) {
						demo = true;
					}
					else if (para.equalsIgnoreCase("-demobean")) {
						demobean = true;
					}
					else if (para.equalsIgnoreCase("-as")) {
						if (args.length > (i+1)) {
							asfile = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-ttf")) {
						if (args.length > (i+1)) {
							writer.setFontFamily(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-i") || para.equalsIgnoreCase("-in")) {
						if (args.length > (i+1)) {
							writer.setInputFile(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-en")) {
						if (args.length > (i+1)) {
							writer.setEncoding(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-fz")) {
						if (args.length > (i+1)) {
							// A font size that is not a number is ignored and the current size
							// kept.
							try {
								writer.setFontSize(Integer.parseInt(args[i+1]));
							}
							catch (Exception ex) { }
						}
					}
					else if (para.equalsIgnoreCase("-ff")) {
						if (args.length > (i+1)) {
							writer.setFontFamily(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-lpp")) {
						if (args.length > (i+1)) {
							try {
								writer.setLinesPerpage(Integer.parseInt(args[i+1]));
							}
							catch (Exception ex) { }
						}
					}
					else if (para.equalsIgnoreCase("-hp")) {
						// Same rule as -h: the next argument 'true' or '1' keeps repeated headers
						// on, anything else turns them off.
						writer.setHeaderPage(true);
						if (args.length > (i+1)) {
							writer.setHeaderPage(args[i+1].equalsIgnoreCase("true") || args[i+1].equals("1"));
						}
					}
					else if (para.equalsIgnoreCase("-pn")) {
						if (args.length > (i+1)) {
							writer.setPageNumberTitle(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-ln")) {
						writer.setLineNumber(true);
						if (args.length > (i+1)) {
							writer.setLineNumber(args[i+1].equalsIgnoreCase("true") || args[i+1].equals("1"));
						}
					}
					else if (para.equalsIgnoreCase("-fw")) {
						if (args.length > (i+1)) {
							// A width that is not a number throws NumberFormatException, which
							// ends main through the outer catch.
							writer.setFirstColumnWidth(Float.parseFloat(args[i+1]));
						}
					}
					else if (para.equalsIgnoreCase("-b")) {
						if (args.length > (i+1)) {
							// A border that is not a number also ends main through the outer
							// catch.
							writer.setBorder(Integer.parseInt(args[i+1]));
						}
					}
					else if (para.equalsIgnoreCase("-bold")) {
						writer.setBold(true);
						// The value is taken only if it does not start with '-', so '-bold -out x'
						// just turns bold on; Boolean.valueOf treats anything but 'true' as false.
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							writer.setBold(Boolean.valueOf(args[i+1]).booleanValue());
						}
					}
					else if (para.equalsIgnoreCase("-pwd")) {
						// A non-empty user password turns on AES-128 encryption in the execute and
						// process paths.
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							writer.setUserPassword(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-own")) {
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							writer.setOwnerPassword(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-render")) {
						render = true;
					}
					else if (para.equalsIgnoreCase("-create")) {
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							created = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-odd")) {
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							// RGBColor.getColour turns the argument into a Color; the formats it
							// accepts are defined there.
							writer.setOddColor(RGBColor.getColour(args[i+1]));
						}
					}
					else if (para.equalsIgnoreCase("-even")) {
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							writer.setEvenColor(RGBColor.getColour(args[i+1]));
						}
					}
					else if (para.equalsIgnoreCase("-hcolor")) {
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							writer.setHeaderColor(RGBColor.getColour(args[i+1]));
						}
					}
					else if (para.equalsIgnoreCase("-theme")) {
						if (args.length > (i+1) && args[i+1].charAt(0) != '-') {
							// Replaces background, text, header and row colours together; if
							// Theme.parseTheme returns null the colours stay as they are.
							writer.setTheme(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-addon")) {
						addon = true;
					}
					else if (para.equals("-?") || para.equals("-h")) {
						usage();
						System.exit(0);
					}
				}
				// Save-as runs before any database setting is read and returns without opening a
				// connection.
				if (asfile != null) {
					writer.saveAs(asfile);
					return;
				}
				// Connection settings not given on the command line fall back to the USER,
				// PASSWORD, URL and DRIVER global variables.
				if (user == null) user = (String)GlobalVariable.getVariable("USER");
				if (password == null) password = (String)GlobalVariable.getVariable("PASSWORD");
				if (url == null) url = (String)GlobalVariable.getVariable("URL");
				if (driver == null) driver = (String)GlobalVariable.getVariable("DRIVER");
				// Demo mode writes three sample rows through the collection path to outfile,
				// showing multi-field cells, date and decimal pictures and alignments.
				if (demo) {
					writer.addonHeader("Testing Addon Header", Element.ALIGN_LEFT);
					TbField f = new TbField();
					f.setValue("User : ALC");
					f.setSeqno(0);
					f.setAlignment(Element.ALIGN_RIGHT);
					writer.addonHeader(f);
					writer.addHeader(new TbCell("userid", "USER"));
					writer.addHeader(new TbCell("nick", "Nick Name")).setDisplaySize(70);
					TbCell c1 = new TbCell();
					c1.addField("name"); c1.addField("surname");
					c1.setCaption("Name"); c1.setDelimiter(" ");
					writer.addHeader(c1).setDisplaySize(70);
					TbField f1 = new TbField("time", "dd/MM/yyyy HH:mm:ss", java.sql.Types.TIMESTAMP);
					TbCell c2 =new TbCell(f1);
					c2.setCaption("Time"); c2.setDisplaySize(80);
					writer.addHeader(c2);
					TbField f2 = new TbField("amount", "#####.00", java.sql.Types.DECIMAL);
					TbCell c3 = new TbCell(f2);
					c3.setCaption("Amount"); 
					writer.addHeader(c3).setAlignment(Element.ALIGN_RIGHT);
					TbField fd = new TbField("date", "dd/MM/yyyy", java.sql.Types.DATE);
					TbCell cd = new TbCell(fd);
					cd.setCaption("Effective Date"); 
					cd.setAlignment(Element.ALIGN_CENTER);
					writer.addHeader(cd);
					Vector vec = new Vector();
					Hashtable h = new Hashtable();
					h.put("userid", "ALC");
					h.put("nick", "ALC");
					h.put("name", "Alice");
					h.put("surname", "Doe");
					h.put("time", new Timestamp(System.currentTimeMillis()));
					h.put("amount", new java.math.BigDecimal(2500));
					h.put("date", new Date());
					vec.addElement(h);
					Hashtable h1 = new Hashtable();
					h1.put("userid", "BOB");
					h1.put("nick", "BOB");
					h1.put("name", "Bobby");
					h1.put("surname", "Doe");
					h1.put("time", new Timestamp(System.currentTimeMillis()));
					h1.put("amount", new Float(20000F));
					h1.put("date", new Date());
					vec.addElement(h1);
					// The third row is a HashMap because Hashtable.put rejects null values, and
					// this row carries a null nick and surname to show that missing values print
					// as empty text.
					java.util.HashMap h2 = new java.util.HashMap();
					h2.put("userid", "CAR");
					h2.put("nick", null);
					h2.put("name", "Carol");
					h2.put("surname", null);
					h2.put("time", new Timestamp(System.currentTimeMillis()));
					h2.put("amount", new Float(20000F));
					h2.put("date", new Date());
					vec.addElement(h2);
					writer.execute(outfile, sheetname, vec);
					return;
				}
				// Bean demo: row values come from Person getters through getValueFromBean, since a
				// Person is not a Map.
				if (demobean) {
					Vector vec = new Vector();
					writer.addonHeader("Testing Addon Header");
					writer.addHeader(new TbCell("age", "Age"));
					writer.addHeader(new TbCell("name", "Name"));
					writer.addHeader(new TbCell("surname", "Surname"));
					writer.addHeader(new TbCell("birthday", "Birthday"));
					writer.addHeader(new TbCell("balance", "Balance"));
					ExcelWriter ewriter = new ExcelWriter();
					// Person is an inner class of ExcelWriter, so an ExcelWriter instance is
					// needed to create one.
					ExcelWriter.Person b = ewriter.new Person();
					b.setAge(10); b.setName("AAA"); b.setSurname("XXXXXX"); b.setBirthday(new Date()); b.setBalance(1000);
					vec.addElement(b);
					ExcelWriter.Person b1 = ewriter.new Person();
					b1.setAge(20); b1.setName("BBB"); b1.setSurname("YYYYYY"); b1.setBirthday(new Date()); b1.setBalance(2000);
					vec.addElement(b1);
					writer.execute(outfile, sheetname, vec);
					return;
				}
				// Render mode needs both -out and an input file; if either is missing it returns
				// without writing anything.
				if (render) {
					if (outfile != null && writer.getInputFile() != null) {
						FileInputStream fis = new FileInputStream(writer.getInputFile());
						FileOutputStream fos = new FileOutputStream(outfile);
						writer.render(fis, fos);
						fos.close();
						fis.close();
						System.out.println("saving file as : " + outfile);
					}
					return;
				}
				// -create writes a document holding the given text as its single message row,
				// through process.
				if (created != null) {
					if (outfile != null) {
						FileOutputStream fos = new FileOutputStream(outfile);
						writer.process(fos, "sample", created);
						fos.close();
						System.out.println("saving file as : " + outfile);
					}
					return;
				}
				// Database export: execute() runs validate on these values before any connection
				// is opened.
				writer.setURL(url);
				writer.setUser(user);
				writer.setPassword(password);
				writer.setDriver(driver);
				writer.setFileName(outfile);
				writer.setSheetName(sheetname);
				if (schemaFile != null) {
					writer.readSchema(schemaFile);
				}
				// -addon adds two sample row headers and two sample footer rows of fixed text to
				// the export.
				if (addon) {
					writer.addonRowHeader(new TbField(0, "Testing Addon Header", 5));
					writer.addonRowHeader(new TbField(0, "As At " + (new Date()), 6));
					writer.addonRowFooter(new TbField(0, "Total Amount", Element.ALIGN_RIGHT, true), new TbField(1, "12000", true), new TbField(2, "5500", true), new TbField(3, "56000", true));
					writer.addonRowFooter(new TbField(0, "Balance Amount", Element.ALIGN_RIGHT, true), new TbField(1, "12000", true), new TbField(2, "5500", true), new TbField(3, "56000", true));
				}
				writer.execute();
			}
			else {
				usage();
			}
		}
		catch (Throwable exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Lists the options main understands on standard out.
	 */
	public static void usage() {
		System.out.println("usage: " + PDFWriter.class);
		System.out.println("\t-url URL");
		System.out.println("\t-d driver");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-t table-name");
		System.out.println("\t-sql SQL statement");
		System.out.println("\t-out out-file-name");
		System.out.println("\t-name sheet name");
		System.out.println("\t-s schema file name");
		System.out.println("\t-h print header");
		System.out.println("\t-demo demo output");
		System.out.println("\t-demobean demo bean output");
		System.out.println("\t-as save as file ");
		System.out.println("\t-ttf true type font file");
		System.out.println("\t-i input text file");
		System.out.println("\t-en encoding");
		System.out.println("\t-fz font size");
		System.out.println("\t-ff font family");
		System.out.println("\t-lpp line per page");
		System.out.println("\t-hp print header on every page");
		System.out.println("\t-pn page number title");
		System.out.println("\t-ln line number");
		System.out.println("\t-fw first column width");
		System.out.println("\t-b border thick");
		System.out.println("\t-bold font bold");
		System.out.println("\t-pwd\tuser password");
		System.out.println("\t-own\towner password");
		System.out.println("\t-odd odd color in row");
		System.out.println("\t-even even color in row");
		System.out.println("\t-hcolor header color in table");
		System.out.println("\t-theme set color theme");
	}
	
	/**
	 * Draws the title plus page number near the top-right corner of each finished page, straight
	 * onto the page content rather than into the table. document.top() plus topMargin is the
	 * page's top edge, so on A4 with size 14 the baseline sits at 842 - 14 - 5 = 823. The text
	 * ends one '0' width, measured at 12 points, left of the right margin.
	 */
	private void eventOnEndPage(PdfWriter writer, Document document) {
		if (getPageNumberTitle() != null) {
			PdfContentByte cb = writer.getDirectContent();
			// Example: the title 'Page ' on the third page gives 'Page 3'.
			String text = getPageNumberTitle() + writer.getPageNumber();
			// The width is measured with the same cached font and size used to draw, so the right
			// alignment matches the drawn text.
			float textSize = getBaseFont().getWidthPoint(text, getFontSize());
			float textBase = document.top() + document.topMargin() - getFontSize() - 5;
			cb.beginText();
			cb.setFontAndSize(getBaseFont(), getFontSize());
			float adjust = getBaseFont().getWidthPoint( "0", 12 );
			cb.setTextMatrix(document.right() - textSize - adjust, textBase);
			cb.showText(text);
			cb.endText();
		}
	}
	
	private void eventOnStartPage(PdfWriter writer, Document document) {
	}
	
	private void handleException(Throwable exception) {
	}
	
	/**
	 * Marks the output type as pdf and turns native-to-Unicode conversion off; setToUnicode can
	 * turn it back on before a run.
	 */
	private void init() {
		setType("pdf");
		setToUnicode(false);
	}
	
	/**
	 * Checks only what execute() needs: an output file and a user in every case, and the password,
	 * URL and a table or SQL only when no connection object is set yet.
	 */
	private void validate() throws Exception {
		if (getFileName() == null || getFileName().trim().equals("")) throw new Exception("Output file is undefined");
		if (getUser() == null) throw new Exception("User is not specified");
		if (connection == null) {
			if (getPassword() == null) throw new Exception("Password is not specified");
			if (getURL() == null || getURL().trim().equals("")) throw new Exception("URL is undefined");
			if ((getTable() == null || getTable().trim().equals("")) && (getSQL() == null || getSQL().trim().equals(""))) throw new Exception("Table name or query statement is undefined");
		}
	}
	
	/**
	 * Adds an attachment Content-Disposition header unless the PDF_WRITER_DISPOSITION global is
	 * 'false'. The name falls back from the file name to the sheet name to mydocument.pdf, gets
	 * '.pdf' when it has no dot, and is cut to its last path segment, so 'reports/out' becomes
	 * 'out.pdf'.
	 */
	protected void addResponseHeader(HttpServletResponse response, String sheetname) throws Exception {
		if (response == null) return;
		Object disposition = GlobalVariable.getVariable("PDF_WRITER_DISPOSITION");
		if (disposition != null && "false".equalsIgnoreCase(disposition.toString())) return;
		String filename = getFileName();
		if (filename == null || filename.trim().length() <= 0) {
			filename = sheetname;
		}
		if (filename == null || filename.trim().length() <= 0) {
			filename = "mydocument.pdf";
		}
		int idx = filename.lastIndexOf(".");
		if (idx < 0) {
			filename += ".pdf";
		}
		File file = new File(filename);
		filename = file.getName();
		response.addHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
	}
	
	/**
	 * Passes left, centre and right through and maps any other value, such as justified, to left.
	 */
	protected int convertAlignment(int alignment) {
		switch (alignment) {
			case Element.ALIGN_LEFT:
				return Element.ALIGN_LEFT;
			case Element.ALIGN_CENTER:
				return Element.ALIGN_CENTER;
			case Element.ALIGN_RIGHT:
				return Element.ALIGN_RIGHT;
		}
		return Element.ALIGN_LEFT;
	}
	
	/**
	 * Creates the font on first use and keeps it. A creation failure is printed and null returned;
	 * since bf stays null, the next call tries again.
	 */
	protected BaseFont getBaseFont() {
		if (bf == null) {
			try {
				if (getFontFamily() != null && !getFontFamily().trim().equals("")) {
					bf = BaseFont.createFont(getFontFamily(),"Identity-H",true);
				}
				else {
					bf = BaseFont.createFont("Helvetica","Cp1252",false);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bf;
	}
	
	/**
	 * When COMMON_IO_WRITER is "true", output goes through the response's Writer wrapped as a byte
	 * stream that decodes in the Writer's own charset. Otherwise it goes to the raw servlet output
	 * stream.
	 */
	protected OutputStream getOutputStream(HttpServletResponse response) throws Exception {
		if (isUsageCommonIO()) {
			Writer writer = response.getWriter();
			return new WriterOutputStream(writer, response.getCharacterEncoding());
		}
		return response.getOutputStream();
	}
	
	/**
	 * Returns the named property of a row object: a BeanFieldConvertable answers by field name as
	 * a string, any other object through a public no-argument getter. Example: 'birthday' calls
	 * getBirthday(). A missing getter throws NoSuchMethodException, and an empty name throws
	 * StringIndexOutOfBoundsException from charAt(0).
	 */
	protected Object getValueFromBean(Object object, String fieldName) throws Exception {
		if (object == null) return null;
		if (fieldName == null) return null;
		if (object instanceof BeanFieldConvertable) {
			return ((BeanFieldConvertable)object).getFieldByName(fieldName).asString();
		}
		// Only the first character is upper-cased, so 'nickName' becomes getNickName.
		String ch = (new StringBuilder(String.valueOf(fieldName.charAt(0)))).toString().toUpperCase();
		String methodName = "get" + ch + fieldName.substring(1);
		// getters take no arguments
		java.lang.reflect.Method met = object.getClass().getMethod(methodName, new Class[0]);
		// Method.invoke accepts a null argument array for a method that takes no arguments.
		Object[] params = null;
		return met.invoke(object, params);
	}
	
	/**
	 * Uses the Paragraph's default font rather than the configured base font.
	 */
	public void addParagraph(Document document, String text) throws Exception {
		// We create a paragraph and add it to the document
		Paragraph p = new Paragraph(text);
		document.add(p);
	}
	
	public void addParagraph(Document document, String text, Font font) throws Exception {
		// We create a paragraph and add it to the document
		Paragraph p = new Paragraph(text, font);
		document.add(p);
	}
	
	/**
	 * Wraps a nested table in a cell with the configured border, left aligned and vertically
	 * centred.
	 */
	public PdfPCell createCell(PdfPTable table) throws Exception {
		PdfPCell cell = new PdfPCell(table);
		cell.setBorder(getBorder());
		cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		return cell;
	}
	
	/**
	 * Cells made here share the configured border bitmask and alignment; the execute paths build
	 * their cells directly instead.
	 */
	public PdfPCell createCell(Phrase phrase) throws Exception {
		PdfPCell cell = new PdfPCell(phrase);
		cell.setBorder(getBorder());
		cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		return cell;
	}
	
	public PdfPCell createCell(String text) throws Exception {
		PdfPCell cell = createCell(new Phrase(text));
		return cell;
	}
	
	public PdfPCell createCell(String text, Font font) throws Exception {
		PdfPCell cell = createCell(new Phrase(text, font));
		return cell;
	}
	
	/**
	 * The four margin arguments are only starting values: a non-null Margin replaces them, and the
	 * execute paths pass zeros so the Margin field decides.
	 */
	public Document createDocument(Rectangle pageSize, float left, float top, float right, float bottom) throws Exception {
		Document result = new Document(pageSize, left, top, right, bottom);
		Margin m = getMargin();
		if (m != null) {
			result.setMargins(m.getLeft(), m.getRight(), m.getTop(), m.getBottom());
		}
		return result;
	}
	
	/**
	 * The widths are relative weights: iText scales them so the locked total is exactly width,
	 * e.g. {25, 190, 190, 190} at 523 points gives the first column about 22 points. The default
	 * cell has no border, so cells added as bare phrases, as in render, are unbordered, and with
	 * last-row extension off the final row keeps its natural height.
	 */
	public PdfPTable createTable(float[] columnDefinitionSize, int width) throws Exception {
		PdfPTable table = new PdfPTable(columnDefinitionSize);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.setTotalWidth(width);
		table.setLockedWidth(true);
		table.setExtendLastRow(false);
		return table;
	}
	
	/**
	 * Runs a query and writes the PDF to getFileName(): the SQL text wins over the table name,
	 * which becomes 'select * from table'. The file, result set, statement and connection are
	 * closed in finally whether or not writing succeeded.
	 */
	public void execute() throws Exception {
		validate();
		StringBuffer SQL = null;
		if (getSQL() != null && !getSQL().trim().equals("")) {
			SQL = new StringBuffer(getSQL());
		}
		else {
			SQL = new StringBuffer("select * from " + getTable());
		}
		// getConnection comes from the superclass; this method closes what it returns in the
		// finally block.
		Connection connection = getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		FileOutputStream fos = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SQL.toString());
			fos = new FileOutputStream(getFileName());
			// A null headMapper means captions come from schema cells or raw column names.
			execute(fos, getSheetName(), rs, null);
			fos.close();
			rs.close();
			stmt.close();
			System.out.println("saving " + getFileName());
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			try { if (fos != null) fos.close(); } catch (Exception ex) { }
			try { if (rs != null) rs.close(); } catch (Exception ex) { }
			try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
			try {
				connection.close(); connection = null;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * A failure to get the response stream is passed on to the caller. The header is added
	 * before any PDF bytes are written, so it still reaches the client. The other servlet
	 * overloads below follow the same order.
	 */
	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, ResultSet rs) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, rs);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, ResultSet rs, Hashtable headMapper) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, rs, headMapper);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Collection collection) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, collection);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Collection collection, Hashtable headMapper) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, collection, headMapper);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Enumeration elements) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, elements);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Enumeration elements, Hashtable headMapper) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, elements, headMapper);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Iterator iterator) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, iterator);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Iterator iterator, Hashtable headMapper) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, iterator, headMapper);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Map<String, Collection> datachunks) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, datachunks);
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response, String sheetname, Map<String, Collection> datachunks, Hashtable headMapper) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return execute(out, sheetname, datachunks, headMapper);
	}

	/**
	 * A null headMapper keeps raw column names as captions when no schema cells are set.
	 */
	public boolean execute(OutputStream out, String sheetname, ResultSet rs) throws Exception {
		return execute(out, sheetname, rs, null);
	}
	
	/**
	 * Prepares a document for one result set: defaults the file name to table.pdf or book1.pdf and
	 * the sheet name to the table or 'sheet1', builds the page, encrypts when a user password is
	 * set, then writes the table and closes the document to finish the PDF. A null result set
	 * throws SQLException before anything is written.
	 */
	public boolean execute(OutputStream out, String sheetname, ResultSet rs, Hashtable headMapper) throws Exception {
		if (rs == null) throw new SQLException("Result set is undefined");
		if (getFileName() == null || getFileName().trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				setFileName(getTable() + ".pdf");
			}
			else {
				setFileName("book1.pdf");
			}
		}
		if (sheetname == null || sheetname.trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				sheetname = getTable();
			}
			else {
				sheetname = "sheet1";
			}
		}
		System.out.println("execution ...");
		int width  = getWidth();
		int height = getHeight();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		// Page rectangle in points from the current width and height, e.g. 595 by 842 for A4.
		Rectangle pageSize = new Rectangle(width, height);
		pageSize.setBackgroundColor(getBackgroundColor());
		Document document = createDocument(pageSize, 0F, 0F, 0F, 0F);
		PdfWriter writer = PdfWriter.getInstance(document, out);
		// Encryption has to be set before document.open(), because iText fixes the security
		// settings when the document starts.
		if (getUserPassword() != null && getUserPassword().length() > 0)
		{
			// getBytes uses the platform charset for both passwords, and the owner password
			// defaults to the class constant.
			writer.setEncryption(getUserPassword().getBytes(), getOwnerPassword().getBytes(), 3868, PdfWriter.ENCRYPTION_AES_128);
		}
		writer.setPageEvent(pageEventHandler);
		document.open();
		// The sheet name doubles as the category handed to the listeners.
		execute(sheetname, document, writer, sheetname, rs, headMapper);
		document.close();
		return true;
	}
	
	/**
	 * A Collection is rendered through its iterator, so rows appear in the collection's own order.
	 */
	public boolean execute(OutputStream out, String sheetname, Collection collection) throws Exception {
		if (collection == null) throw new SQLException("Collection set is undefined");
		return execute(out, sheetname, collection.iterator(), null);
	}
	
	public boolean execute(OutputStream out, String sheetname, Collection collection, Hashtable headMapper) throws Exception {
		if (collection == null) throw new SQLException("Collection set is undefined");
		return execute(out, sheetname, collection.iterator(), headMapper);
	}
	
	/**
	 * Drains the enumeration into a Vector first, then reuses the Collection overload.
	 */
	public boolean execute(OutputStream out, String sheetname, Enumeration elements) throws Exception {
		if (elements == null) throw new SQLException("Element set is undefined");
		Vector vector = new Vector();
		while (elements.hasMoreElements()) {
			vector.addElement(elements.nextElement());
		}
		return execute(out, sheetname, vector, null);
	}
	
	public boolean execute(OutputStream out, String sheetname, Enumeration elements, Hashtable headMapper) throws Exception {
		if (elements == null) throw new SQLException("Element set is undefined");
		Vector vector = new Vector();
		while (elements.hasMoreElements()) {
			vector.addElement(elements.nextElement());
		}
		return execute(out, sheetname, vector, headMapper);
	}
	
	public boolean execute(OutputStream out, String sheetname, Iterator iterator) throws Exception {
		return execute(out, sheetname, iterator, null);
	}
	
	/**
	 * Same setup as the result-set overload, with rows taken from maps or beans instead of a
	 * cursor.
	 */
	public boolean execute(OutputStream out, String sheetname, Iterator iterator, Hashtable headMapper) throws Exception {
		if (iterator == null) throw new SQLException("Iterator set is undefined");
		if (getFileName() == null || getFileName().trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				setFileName(getTable() + ".pdf");
			}
			else {
				setFileName("book1.pdf");
			}
		}
		if (sheetname == null || sheetname.trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				sheetname = getTable();
			}
			else {
				sheetname = "sheet1";
			}
		}
		System.out.println("execution ...");
		int width  = getWidth();
		int height = getHeight();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		Rectangle pageSize = new Rectangle(width, height);
		pageSize.setBackgroundColor(getBackgroundColor());
		Document document = createDocument(pageSize, 0F, 0F, 0F, 0F);
		PdfWriter writer = PdfWriter.getInstance(document, out);
		if (getUserPassword() != null && getUserPassword().length() > 0)
		{
			writer.setEncryption(getUserPassword().getBytes(), getOwnerPassword().getBytes(), 3868, PdfWriter.ENCRYPTION_AES_128);
		}
		writer.setPageEvent(pageEventHandler);
		document.open();
		execute(sheetname, document, writer, sheetname, iterator, headMapper);
		document.close();
		return true;
	}
	
	public boolean execute(OutputStream out, String sheetname, java.util.Map<String, java.util.Collection> datachunks) throws Exception {
		return execute(out, sheetname, datachunks, null);
	}
	
	/**
	 * Puts every non-null collection in the map into one document, in the map's own key order,
	 * each as its own table with its key as the category. A null collection is skipped and does
	 * not count as the first chunk.
	 */
	public boolean execute(OutputStream out, String sheetname, java.util.Map<String, java.util.Collection> datachunks, Hashtable headMapper) throws Exception {
		if (datachunks == null) throw new SQLException("Data set is undefined");
		if (getFileName() == null || getFileName().trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				setFileName(getTable() + ".pdf");
			}
			else {
				setFileName("book1.pdf");
			}
		}
		if (sheetname == null || sheetname.trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				sheetname = getTable();
			}
			else {
				sheetname = "sheet1";
			}
		}
		System.out.println("execution ...");
		int width  = getWidth();
		int height = getHeight();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		Rectangle pageSize = new Rectangle(width, height);
		pageSize.setBackgroundColor(getBackgroundColor());
		Document document = createDocument(pageSize, 0F, 0F, 0F, 0F);
		PdfWriter writer = PdfWriter.getInstance(document, out);
		if (getUserPassword() != null && getUserPassword().length() > 0)
		{
			writer.setEncryption(getUserPassword().getBytes(), getOwnerPassword().getBytes(), 3868, PdfWriter.ENCRYPTION_AES_128);
		}
		writer.setPageEvent(pageEventHandler);
		document.open();
		boolean firstflag = true;
		java.util.Iterator it = datachunks.keySet().iterator();
		String category;
		java.util.Collection collection;
		while (it.hasNext()) {
			category = (String)it.next();
			collection = datachunks.get(category);
			if (collection != null) {
				// firstflag keeps a break off the first page: a new page goes only between chunks,
				// and only when the superclass flag asks for one.
				if (!firstflag && isNewPageWhenCategoryChanged()) document.newPage();
				firstflag = false;
				execute(category, document, writer, sheetname, collection.iterator(), headMapper);
			}
		}
		document.close();
		return true;
	}
	
	/**
	 * Builds and adds one table for a result set: column widths, addon row headers and headers, an
	 * optional caption row, a table row per result row, then addon footers. Each value goes
	 * through firedExport, where a listener may rewrite it, cancel it or set a throwable that is
	 * rethrown as SQLException. With linesPerpage set, full tables are added and a new page and
	 * table begun. Returns false only for a null result set.
	 */
	public boolean execute(String category, Document document, PdfWriter writer, String sheetname, ResultSet rs, Hashtable headMapper) throws Exception {
		if (rs == null) return false;
		System.out.println("execution result set ...");
		int width  = getWidth();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		System.out.println("using font : " + getFontFamily());
		// A fresh BaseFont per call: Identity-H with embedding for a configured font file,
		// otherwise the built-in Helvetica in Cp1252, the Western European code page.
		BaseFont bf = null;
		if (getFontFamily() != null && !getFontFamily().trim().equals("")) {
			bf = BaseFont.createFont(getFontFamily(),"Identity-H",true);
		}
		else {
			bf = BaseFont.createFont("Helvetica","Cp1252",false);
		}
		// Starts from the full page width; the line-number column, if any, is taken out before the
		// rest is shared.
		float wf = document.getPageSize().getWidth();
		float[] columnDefinitionSize = null;
		PdfPTable table = null;
		Font font = new Font(bf, getFontSize());
		if (isBold()) font.setStyle(Font.BOLD);
		Font hfont = new Font(bf, getFontSize());
		hfont.setStyle(Font.BOLD);
	
		// initialWriter is empty in this class and subclasses may override it; the
		// InitialWriterEvent then lets listeners add content before the table.
		initialWriter(writer, document);
		firedInitial(new InitialWriterEvent(this, document, writer, category, font));
		
		int lines = 0;
		int seqno = 0;
		float lf = 0F;
		int idx = 0;
		// With line numbers, idx shifts every data column one slot right so slot 0 holds the '#'
		// column.
		if (isLineNumber()) {
			lf = 25F;
			if (getFirstColumnWidth() > 0) lf = getFirstColumnWidth();
			idx = 1;
		}
		ResultSetMetaData meta = rs.getMetaData();
		int count = meta.getColumnCount();
		// Each schema cell defines one column, and a hidden cell keeps a zero-width column so
		// indexes still line up. Example: A4 width 595, line numbers on, three cells with no
		// display size: 595 - 25 = 570, cf = 190, widths {25, 190, 190, 190}.
		if (schemas != null && schemas.size() > 0) {
			int isz = schemas.size();
			columnDefinitionSize = new float[isz];
			if (isLineNumber()) {
				columnDefinitionSize = new float[isz + idx];
				wf -= lf;
				columnDefinitionSize[0] = lf;
			}
			float cf = wf / (float)(isz);
			for (int i=0;i<isz;i++) {
				TbCell hcell = (TbCell) schemas.elementAt(i);
				if (hcell != null) {
					if (hcell.isVisible()) {
						// A display size replaces the even share but is still a relative weight,
						// not points.
						if (hcell.getDisplaySize() > 0) {
							columnDefinitionSize[i + idx] = (float)hcell.getDisplaySize();
						}
						else {
							columnDefinitionSize[i + idx] = cf;
						}
					}
					else {
						columnDefinitionSize[i + idx] = 0F;
					}
				}
				else {
					columnDefinitionSize[i + idx] = cf;
				}
			}
		}
		else {
			// Without schema cells each result column gets an equal share of the width.
			columnDefinitionSize = new float[count];
			if (isLineNumber()) {
				columnDefinitionSize = new float[count + idx];
				wf -= lf;
				columnDefinitionSize[0] = lf;
			}
			float cf = wf / (float)(count);
			for (int i=0;i<count;i++) columnDefinitionSize[i + idx] = cf;
		}
		
		// The table is locked to page width minus 72 points, so on A4 it is 523 points wide.
		table = createTable(columnDefinitionSize, width - 72);
		// firedStart sees the empty table and zero lines, before any row is added.
		firedStart(new WriterEvent(rs, this, document, table, 0));
		
		// WritterRowHeader or Super Header
		List<TbField[]> hrvector = getAddonRowHeaders();
		// Each TbField[] becomes one table row. Fields span their colspan, and when the spans add
		// up to fewer columns than the table has, an empty filler cell spans the rest so the row
		// is complete. Example: 4 columns with spans 2 and 1 leave a filler spanning 1.
		if (hrvector != null) {
			for (TbField[] fs : hrvector) {
				if (fs != null) {
					boolean bordering = false;
					int cols = 0;
					for (TbField f : fs) {
						String valuestr = f.getValue();
						if (isToUnicode()) valuestr = BeanUtility.nativeToUnicode(valuestr);
						PdfPCell c = new PdfPCell(new Phrase(valuestr, font));
						c.setBorder(Rectangle.NO_BORDER);
						// The filler gets a border only if some field in the row is bordered, so
						// the row's outline stays even.
						if (f.isBordered()) {
							c.setBorder(getBorder()); bordering = true;
						}
						c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
						if (f.getColspan() > 0) c.setColspan(f.getColspan());
						table.addCell(c);
						cols += f.getColspan();
					}
					if (cols < columnDefinitionSize.length) {
						PdfPCell c = new PdfPCell(new Phrase("", hfont));
						c.setBorder(Rectangle.NO_BORDER);
						if (bordering) c.setBorder(getBorder());
						c.setColspan(columnDefinitionSize.length - cols);
						table.addCell(c);
					}
					// lines counts every table row, addon rows included, for header repeats and
					// paging.
					lines++;
				}
			}
		}
		
		// WritterHeader
		List<TbField> hvector = getAddonHeaders();
		// Addon headers each take a full-width row in the bold font; a field whose seqno falls
		// outside the column range is skipped.
		if (hvector != null && hvector.size() > 0) {
			for (TbField f : hvector) {
				if (f != null && f.getSeqno() >= 0 && f.getSeqno() < columnDefinitionSize.length) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					c.setColspan(columnDefinitionSize.length);
					table.addCell(c);
					lines++;
				}
			}
		}
		
		// create header
		if (isPrintHeader()) {
			// setHeaderRows makes the rows added so far and the caption row repeat on every page
			// iText breaks to. Row-header and addon-header rows added above come first in the table.
			if (isHeaderPage()) table.setHeaderRows(lines + 1);
			
			if (isLineNumber()) {
				PdfPCell c = new PdfPCell(new Phrase("#", hfont));
				c.setBorder(getBorder());
				c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
				c.setBackgroundColor(getHeaderColor());
				table.addCell(c);
			}
			// Captions follow schema position: a visible cell gives its caption, a hidden one a
			// blank, and a null cell the result column at the same index. Schema position i reads
			// column i + 1, so more schema cells than result columns make getColumnName throw.
			if (schemas != null && schemas.size() > 0) {
				int isz = schemas.size();
				for (int i=0;i<isz;i++) {
					TbCell hcell = (TbCell) schemas.elementAt(i);
					String cellname = meta.getColumnName(i + 1);
					if (hcell != null) {
						if (hcell.isVisible()) {
							cellname = hcell.getCaption();
						}
						else {
							cellname = "";
						}
					}
					if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
					StringBuffer buffer = new StringBuffer(cellname);
					String text = buffer.toString();
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(getBorder());
					c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
					c.setBackgroundColor(getHeaderColor());
					table.addCell(c);
				}
			}
			else {
				// headMapper maps a result column name to its caption; unmapped columns show the
				// raw name.
				for (int i=0;i<count;i++) {
					String colname = meta.getColumnName(i + 1);
					String cellname = null;
					if (headMapper != null) {
						cellname = (String)headMapper.get(colname);
					}
					if (cellname == null) cellname = colname;
					if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
					StringBuffer buffer = new StringBuffer(cellname);
					String text = buffer.toString();
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(getBorder());
					c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
					c.setBackgroundColor(getHeaderColor());
					table.addCell(c);
				}
			}
			// The caption row counts as one line.
			lines++;
		}
		
		// startWriter is empty here; subclasses may override it to act once headers are in place
		// and before any data row.
		startWriter(writer, document, table, font);
		
		// create data
		String colvalue;
		String colname;
		int coltype;
		Timestamp astamp; java.sql.Date adate; Time atime;
		double dec;
		// One BeanFormat serves every row of this table.
		BeanFormat formater = new BeanFormat();
		while (rs.next()) {
			// seqno starts at 1 for the first row and also drives the colouring: row 1 odd, row 2
			// even.
			seqno++;
			
			if (isLineNumber()) {
				PdfPCell c = new PdfPCell(new Phrase(seqno + "", font));
				c.setBorder(getBorder());
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				if ((seqno % 2) == 0) {
					c.setBackgroundColor(getEvenColor());
				}
				else {
					c.setBackgroundColor(getOddColor());
				}
				table.addCell(c);
			}
			
			if (schemas != null && schemas.size() > 0) {
				int isz = schemas.size();
				for (int i=0;i<isz;i++) {
					TbCell hcell = (TbCell) schemas.elementAt(i);
					if (hcell != null) {
						// A null or empty field name falls back to the result column at this
						// schema position.
						String fieldname = hcell.getFieldName();
						if (fieldname != null) {
							if (fieldname.equals("")) {
								fieldname = meta.getColumnName(i + 1);
							}
						}
						else {
							fieldname = meta.getColumnName(i + 1);
						}
						colvalue = "";
						// Multi-field cells join their fields with the cell delimiter, which is
						// added only once colvalue is non-empty. Example: 'Alice' and 'Doe' with '
						// ' give 'Alice Doe'; an empty or cancelled first field leaves no leading
						// delimiter.
						if (hcell.getFieldCount() > 0) {
							for (int k=0;k<hcell.getFieldCount();k++) {
								TbField f = hcell.getFieldsAt(k);
								String fname = f.getFieldName();
								int fieldtype = f.getFieldType();
								String picture = f.getFormat();
								// An empty picture selects a per-type default below.
								if (picture == null) picture = "";
								String tstr = "";
								if (!colvalue.equals("")) colvalue += hcell.getDelimiter();
								// A null date leaves datestr null, so the listener sees null, and
								// an uncancelled null adds nothing to the cell.
								if (fieldtype == java.sql.Types.DATE) {
									String datestr = null;
									java.sql.Date date = rs.getDate(fname);
									if (date != null) {
										if (picture.equals("")) {
											picture = "yyyyMMdd";
										}
										datestr = formater.formatDate(date, picture);
									}
									TbData data = new TbData(datestr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, rs);
									firedExport(event);
									// Only the throwable's message is carried into the
									// SQLException.
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (fieldtype == java.sql.Types.TIME) {
									String timestr = null;
									Time time = rs.getTime(fname);
									if (time != null) {
										if (picture.equals("")) {
											picture = "HH:mm:ss";
										}
										timestr = formater.formatTime(time, picture);
									}
									TbData data = new TbData(timestr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, rs);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (fieldtype == java.sql.Types.TIMESTAMP) {
									String timestr = null;
									Timestamp time = rs.getTimestamp(fname);
									if (time != null) {
										if (picture.equals("")) {
											picture = "dd/MM/yyyy HH:mm:ss";
										}
										timestr = formater.formatTime(time, picture);
									}
									TbData data = new TbData(timestr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, rs);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (fieldtype == java.sql.Types.DECIMAL) {
									// getDouble returns 0 for SQL NULL, so a null decimal is
									// formatted from zero.
									dec = rs.getDouble(fname);
									if (picture.equals("")) {
										picture = "######.######";
									}
									String res = formater.formatDecimal(dec, picture);
									TbData data = new TbData(res, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, rs);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else {
									// Any other field type is read as text with getString.
									tstr = rs.getString(fname);
									if (fieldtype == java.sql.Types.DATE) {
										java.sql.Date date = rs.getDate(fname);
										if (date != null) {
											if (picture.equals("")) {
												picture = "yyyyMMdd";
											}
											tstr = formater.formatDate(date, picture);
										}
									}
									else if (fieldtype == java.sql.Types.TIME) {
										Time time = rs.getTime(fname);
										if (time != null) {
											tstr = formater.formatTime(time, "HH:mm:ss");
										}
									}
									else if (fieldtype == java.sql.Types.TIMESTAMP) {
										Timestamp time = rs.getTimestamp(fname);
										if (time != null) {
											if (picture.equals("")) {
												picture = "yyyyMMdd HH:mm:ss";
											}
											tstr = formater.formatTime(time, picture);
										}
									}
									TbData data = new TbData(tstr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, rs);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
							}
						}
						else {
							// Single-field cells read the column by name and format it by the cell
							// type; VARCHAR is the starting field type and is switched to the date
							// or time type when one applies.
							TbField f = new TbField(fieldname,"",Types.VARCHAR);
							colvalue = rs.getString(fieldname);
							if (hcell.getCellType() == java.sql.Types.DATE) {
								f.setFieldType(java.sql.Types.DATE);
								java.sql.Date date = rs.getDate(fieldname);
								if (date != null) {
									colvalue = formater.formatDate(date, "yyyyMMdd");
								}
							}
							else if (hcell.getCellType() == java.sql.Types.TIME) {
								f.setFieldType(java.sql.Types.TIME);
								Time time = rs.getTime(fieldname);
								if (time != null) {
									colvalue = formater.formatTime(time, "HH:mm:ss");
								}
							}
							else if (hcell.getCellType() == java.sql.Types.TIMESTAMP) {
								f.setFieldType(java.sql.Types.TIMESTAMP);
								Timestamp time = rs.getTimestamp(fieldname);
								if (time != null) {
									colvalue = formater.formatTime(time, "yyyyMMdd HH:mm:ss");
								}
							}
							TbData data = new TbData(colvalue, f);
							ExportEvent event = new ExportEvent(this, data, seqno, i, rs);
							firedExport(event);
							if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
							// A cancelled event prints the column as blank, so the cell is still
							// added for it in this row, as in the multi-field branch above.
							colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
						}
						// Unicode conversion runs after the listeners, so it sees the final text.
						if (isToUnicode()) {
							colvalue = BeanUtility.nativeToUnicode(colvalue);
						}
						// Hidden cells still add an empty cell so the row keeps its column count.
						if (!hcell.isVisible()) {
							colvalue = "";
						}
						StringBuffer buffer = new StringBuffer(colvalue);
						String text = buffer.toString();
						PdfPCell c = new PdfPCell(new Phrase(text, font));
						c.setBorder(getBorder());
						c.setHorizontalAlignment(convertAlignment(hcell.getAlignment()));
						// Even sequence numbers get evenColor, odd ones oddColor.
						if ((seqno % 2) == 0) {
							c.setBackgroundColor(getEvenColor());
						}
						else {
							c.setBackgroundColor(getOddColor());
						}
						table.addCell(c);
					}
					else {
						// A null schema cell yields an empty, bordered cell in its column.
						PdfPCell c = new PdfPCell(new Phrase("", font));
						c.setBorder(getBorder());
						if ((seqno % 2) == 0) {
							c.setBackgroundColor(getEvenColor());
						}
						else {
							c.setBackgroundColor(getOddColor());
						}
						table.addCell(c);
					}
				}
			}
			else {
				// Without schema cells, the JDBC type of each column picks the formatting, and
				// every numeric type is read with getDouble and formatted with the same picture.
				for (int col=0;col<count;col++) {
					colname = meta.getColumnName(col + 1);
					coltype = meta.getColumnType(col + 1);
					colvalue = null;
					switch (coltype) {
					case Types.BIGINT:
					case Types.DECIMAL:
					case Types.DOUBLE:
					case Types.FLOAT:
					case Types.INTEGER:
					case Types.NUMERIC:
					case Types.REAL:
					case Types.SMALLINT:
					case Types.TINYINT:
						colvalue = formater.formatDecimal(rs.getDouble(colname), "######.######");
						TbData data = new TbData(colvalue, new TbField(colname,"",Types.DECIMAL));
						ExportEvent event = new ExportEvent(this, data, seqno, col, rs);
						firedExport(event);
						if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
						colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
						break;
					case Types.DATE:
						adate = rs.getDate(colname);
						if (adate != null) {
							// formatDate without a picture uses the BeanFormat default pattern.
							colvalue = formater.formatDate(adate);
						}
						data = new TbData(colvalue, new TbField(colname,"",Types.DATE));
						event = new ExportEvent(this, data, seqno, col, rs);
						firedExport(event);
						if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
						colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
						break;
					case Types.TIME:
						atime = rs.getTime(colname);
						if (atime != null) {
							colvalue = formater.formatTime(atime);
						}
						data = new TbData(colvalue, new TbField(colname,"",Types.TIME));
						event = new ExportEvent(this, data, seqno, col, rs);
						firedExport(event);
						if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
						colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
						break;
					case Types.TIMESTAMP:
						astamp = rs.getTimestamp(colname);
						if (astamp != null) {
							colvalue = formater.formatTime(astamp, "yyyy-MM-dd HH:mm:ss");
						}
						data = new TbData(colvalue, new TbField(colname,"",Types.TIMESTAMP));
						event = new ExportEvent(this, data, seqno, col, rs);
						firedExport(event);
						if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
						colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
						break;
					default:
						// Only text columns go through native-to-Unicode conversion in this
						// branch.
						colvalue = rs.getString(colname);
						data = new TbData(colvalue, new TbField(colname,"",Types.VARCHAR));
						event = new ExportEvent(this, data, seqno, col, rs);
						firedExport(event);
						if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
						colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
						if (isToUnicode()) {
							colvalue = BeanUtility.nativeToUnicode(colvalue);
						}
						break;
					}
					// No alignment is set here, so these cells keep iText's default left
					// alignment.
					StringBuffer buffer = new StringBuffer(colvalue);
					String text = buffer.toString();
					PdfPCell c = new PdfPCell(new Phrase(text, font));
					c.setBorder(getBorder());
					if ((seqno % 2) == 0) {
						c.setBackgroundColor(getEvenColor());
					}
					else {
						c.setBackgroundColor(getOddColor());
					}
					table.addCell(c);
				}
			}
			
			// Paging counts addon rows and captions too. Example with linesPerpage 3 and captions
			// on: the caption makes 1, three data rows take it to 4 > 3, so each page holds three
			// data rows.
			lines++;
			if (getLinesPerpage() > 0) {
				if (lines > getLinesPerpage()) {
					// The full table is added before newPage so its rows land on the current page;
					// a new table with the same widths takes over.
					document.add(table);
					document.newPage();
					lines = 0;
					table = createTable(columnDefinitionSize, width - 72);
					// create header
					if (isPrintHeader()) {
						if (isLineNumber()) {
							PdfPCell c = new PdfPCell(new Phrase("#", hfont));
							c.setBorder(getBorder());
							c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
							c.setBackgroundColor(getHeaderColor());
							table.addCell(c);
						}
						// On continuation tables only the caption row repeats; addon headers are
						// not added again.
						if (isHeaderPage()) table.setHeaderRows(1);
						if (schemas != null && schemas.size() > 0) {
							int isz = schemas.size();
							for (int i=0;i<isz;i++) {
								TbCell hcell = (TbCell) schemas.elementAt(i);
								String cellname = meta.getColumnName(i + 1);
								if (hcell != null) {
									cellname = hcell.getCaption();
								}
								if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
								StringBuffer buffer = new StringBuffer(cellname);
								String text = buffer.toString();
								PdfPCell c = new PdfPCell(new Phrase(text, hfont));
								c.setBorder(getBorder());
								c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
								c.setBackgroundColor(getHeaderColor());
								table.addCell(c);
							}
						}
						else {
							for (int i=0;i<count;i++) {
								String colname1 = meta.getColumnName(i + 1);
								String cellname = null;
								if (headMapper != null) {
									cellname = (String)headMapper.get(colname1);
								}
								if (cellname == null) cellname = colname1;
								if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
								StringBuffer buffer = new StringBuffer(cellname);
								String text = buffer.toString();
								PdfPCell c = new PdfPCell(new Phrase(text, hfont));
								c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
								c.setBackgroundColor(getHeaderColor());
								table.addCell(c);
							}
						}
						lines++;
					}
				}
			}
		}
		
		// WriterRowFooter or Super Footer
		List<TbField[]> frvector = getAddonRowFooters();
		// Footer rows go into the last table after all data. A field with colspan 0 occupies and
		// counts as one column, and the filler spans whatever remains.
		if (frvector != null) {
			for (TbField[] fs : frvector) {
				if (fs != null) {
					boolean bordering = false;
					int cols = 0;
					for (TbField f : fs) {
						String valuestr = f.getValue();
						if (isToUnicode()) valuestr = BeanUtility.nativeToUnicode(valuestr);
						PdfPCell c = new PdfPCell(new Phrase(valuestr, font));
						c.setBorder(Rectangle.NO_BORDER);
						if (f.isBordered()) {
							c.setBorder(getBorder()); bordering = true;
						}
						c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
						if (f.getColspan() > 0) c.setColspan(f.getColspan());
						table.addCell(c);
						cols += (f.getColspan() > 0) ? f.getColspan() : 1;
					}
					if (cols < columnDefinitionSize.length) {
						PdfPCell c = new PdfPCell(new Phrase("", hfont));
						c.setBorder(Rectangle.NO_BORDER);
						if (bordering) c.setBorder(getBorder());
						c.setColspan(columnDefinitionSize.length - cols);
						table.addCell(c);
					}
					lines++;
				}
			}
		}
		
		// WritterFooter
		List<TbField> fvector = getAddonFooters();
		// Addon footers each fill a full-width row and, unlike addon headers, are not filtered by
		// seqno.
		if (fvector != null) {
			for (TbField f : fvector) {
				if (f != null) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					c.setColspan(columnDefinitionSize.length);
					table.addCell(c);
					lines++;
				}
			}
		}
		
		// firedFinish receives the table before it is added, so listeners can still append rows;
		// lines is the count for the current table.
		firedFinish(new WriterEvent(rs, this, document, table, lines));
		
		// Adds the last or only table; the document stays open for the caller to close.
		if (table != null) document.add(table);
		return true;
	}
	
	/**
	 * Same layout as the result-set version, but rows are maps or beans from the iterator and the
	 * column layout comes only from schema cells: without them the table has one full-width
	 * column. Values are formatted by their Java type rather than a declared field type.
	 */
	public boolean execute(String category, Document document, PdfWriter writer, String sheetname, Iterator iterator, Hashtable headMapper) throws Exception {
		if (iterator == null) return false;
		System.out.println("execution document ...");
		int width  = getWidth();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		BaseFont bf = null;
		System.out.println("using font : " + getFontFamily());
		if (getFontFamily() != null && !getFontFamily().trim().equals("")) {
			bf = BaseFont.createFont(getFontFamily(),"Identity-H",true);
		}
		else {
			bf = BaseFont.createFont("Helvetica","Cp1252",false);
		}
		float wf = document.getPageSize().getWidth();
		// Single-column default used when no schema cells are set.
		float[] columnDefinitionSize = {wf};
		PdfPTable table = null;
		Font font = new Font(bf, getFontSize());
		if (isBold()) font.setStyle(Font.BOLD);
		Font hfont = new Font(bf, getFontSize());
		hfont.setStyle(Font.BOLD);
	
		// The category is passed on to initialWriter in this path.
		initialWriter(writer, document, category);
		firedInitial(new InitialWriterEvent(this, document, writer, category, font));
		
		int lines = 0;
		int seqno = 0;
		float lf = 0F;
		int idx = 0;
		if (isLineNumber()) {
			lf = 25F;
			if (getFirstColumnWidth() > 0) lf = getFirstColumnWidth();
			idx = 1;
		}
		if (schemas != null && schemas.size() > 0) {
			int isz = schemas.size();
			columnDefinitionSize = new float[isz];
			if (isLineNumber()) {
				columnDefinitionSize = new float[isz + idx];
				wf -= lf;
				columnDefinitionSize[0] = lf;
			}
			float cf = wf / (float)(isz);
			for (int i=0;i<isz;i++) {
				TbCell hcell = (TbCell) schemas.elementAt(i);
				if (hcell != null) {
					if (hcell.isVisible()) {
						if (hcell.getDisplaySize() > 0) {
							columnDefinitionSize[i + idx] = (float)hcell.getDisplaySize();
						}
						else {
							columnDefinitionSize[i + idx] = cf;
						}
					}
					else {
						columnDefinitionSize[i + idx] = 0F;
					}
				}
				else {
					columnDefinitionSize[i + idx] = cf;
				}
			}
		}
		// Logs the relative widths to standard out.
		for (int i=0;i<columnDefinitionSize.length;i++) {
			System.out.println("columns[" + i + "]=" + columnDefinitionSize[i]);
		}
		
		table = createTable(columnDefinitionSize, width - 72);
		firedStart(new WriterEvent(iterator, this, document, table, 0));
		
		// WritterRowHeader or Super Header
		List<TbField[]> hrvector = getAddonRowHeaders();
		if (hrvector != null) {
			for (TbField[] fs : hrvector) {
				if (fs != null) {
					boolean bordering = false;
					int cols = 0;
					for (TbField f : fs) {
						String valuestr = f.getValue();
						if (isToUnicode()) valuestr = BeanUtility.nativeToUnicode(valuestr);
						PdfPCell c = new PdfPCell(new Phrase(valuestr, font));
						c.setBorder(Rectangle.NO_BORDER);
						if (f.isBordered()) {
							c.setBorder(getBorder()); bordering = true;
						}
						c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
						if (f.getColspan() > 0) c.setColspan(f.getColspan());
						table.addCell(c);
						cols += f.getColspan();
					}
					if (cols < columnDefinitionSize.length) {
						PdfPCell c = new PdfPCell(new Phrase("", hfont));
						c.setBorder(Rectangle.NO_BORDER);
						if (bordering) c.setBorder(getBorder());
						c.setColspan(columnDefinitionSize.length - cols);
						table.addCell(c);
					}
					lines++;
				}
			}
		}
		
		// WritterHeader
		List<TbField> hvector = getAddonHeaders();
		if (hvector != null && hvector.size() > 0) {
			for (TbField f : hvector) {
				if (f != null && f.getSeqno() >= 0 && f.getSeqno() < columnDefinitionSize.length) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					c.setColspan(columnDefinitionSize.length);
					table.addCell(c);
					lines++;
				}
			}
		}
		
		// create header
		if (isPrintHeader()) {
			if (isHeaderPage()) table.setHeaderRows(lines + 1);
			
			if (isLineNumber()) {
				PdfPCell c = new PdfPCell(new Phrase("#", hfont));
				c.setBorder(getBorder());
				c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
				c.setBackgroundColor(getHeaderColor());
				table.addCell(c);
			}
			if (schemas != null && schemas.size() > 0) {
				int isz = schemas.size();
				for (int i=0;i<isz;i++) {
					TbCell hcell = (TbCell) schemas.elementAt(i);
					// Hidden or null schema cells get blank captions.
					String cellname = "";
					if (hcell != null) {
						if (hcell.isVisible()) {
							cellname = hcell.getCaption();
						}
					}
					if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
					StringBuffer buffer = new StringBuffer(cellname);
					String text = buffer.toString();
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(getBorder());
					c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
					c.setBackgroundColor(getHeaderColor());
					table.addCell(c);
				}
			}
			lines++;
		}
		
		startWriter(writer, document, table, font);
		
		// create data
		String colvalue;
		Object object;
		double dec;
		BeanFormat formater = new BeanFormat();
		java.util.Iterator it = iterator;
		// Each element is read as a Map when it is one; otherwise its values come from
		// getValueFromBean.
		while (it.hasNext()) {
			object = it.next();
			java.util.Map hat = null;
			if (object instanceof java.util.Map) {
				hat = (java.util.Map) object;
			}
			seqno++;
			
			if (isLineNumber()) {
				PdfPCell c = new PdfPCell(new Phrase(seqno + "", font));
				c.setBorder(getBorder());
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				if ((seqno % 2) == 0) {
					c.setBackgroundColor(getEvenColor());
				}
				else {
					c.setBackgroundColor(getOddColor());
				}
				table.addCell(c);
			}
			if (schemas != null && schemas.size() > 0) {
				int isz = schemas.size();
				for (int i=0;i<isz;i++) {
					colvalue = null;
					TbCell hcell = (TbCell) schemas.elementAt(i);
					if (hcell != null) {
						String fieldname = hcell.getFieldName();
						colvalue = "";
						if (hcell.getFieldCount() > 0) {
							for (int k=0;k<hcell.getFieldCount();k++) {
								TbField f = hcell.getFieldsAt(k);
								String fname = f.getFieldName();
								String picture = f.getFormat();
								if (picture == null) picture = "";
								if (!colvalue.equals("")) colvalue += hcell.getDelimiter();
								// A missing map key and a null bean property both give null, which
								// falls to the last branch and adds nothing unless a listener
								// supplies a value.
								Object value = null;
								if (hat != null) {
									value = hat.get(fname);
								}
								else {
									value = getValueFromBean(object, fname);
								}
								// Order matters: java.sql.Date, Time and Timestamp all extend
								// java.util.Date, so they are tested before the java.util.Date
								// branch, which would otherwise format them all as plain dates.
								if (value instanceof java.sql.Date) {
									String datestr = null;
									java.sql.Date date = (java.sql.Date)value;
									if (date != null) {
										if (picture.equals("")) {
											picture = "yyyyMMdd";
										}
										datestr = formater.formatDate(date, picture);
									}
									TbData data = new TbData(datestr, f);
									// Listeners get the map itself, or the bean when the row is
									// not a map.
									ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (value instanceof java.sql.Time) {
									String timestr = null;
									Time time = (Time)value;
									if (time != null) {
										if (picture.equals("")) {
											picture = "HH:mm:ss";
										}
										timestr = formater.formatTime(time, picture);
									}
									TbData data = new TbData(timestr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (value instanceof java.sql.Timestamp) {
									String timestr = null;
									Timestamp time = (Timestamp)value;
									if (time != null) {
										if (picture.equals("")) {
											picture = "dd/MM/yyyy HH:mm:ss";
										}
										timestr = formater.formatTime(time, picture);
									}
									TbData data = new TbData(timestr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (value instanceof java.util.Date) {
									String timestr = null;
									java.util.Date time = (java.util.Date)value;
									if (time != null) {
										if (picture.equals("")) {
											picture = "yyyyMMdd";
										}
										timestr = formater.formatDate(time, picture);
									}
									TbData data = new TbData(timestr, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else if (value instanceof Number) {
									dec = ((Number)value).doubleValue();
									if (picture.equals("")) {
										picture = "######.######";
									}
									String res = formater.formatDecimal(dec, picture);
									TbData data = new TbData(res, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
								else {
									// Other values, strings included, reach the listener as the
									// object itself, and toString gives the text.
									TbData data = new TbData(value, f);
									ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
									firedExport(event);
									if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
									if (!event.isCancel()) {
										colvalue += (data.getValue() == null) ? "" : data.getValue().toString();
									}
								}
							}
						}
						else {
							// The single-field path uses the cell's field name as it is, with no
							// fallback to a column index.
							Object value = null;
							if (hat != null) {
								value = hat.get(fieldname);
							}
							else {
								value = getValueFromBean(object, fieldname);
							}
							if (value instanceof java.sql.Date) {
								java.sql.Date date = (java.sql.Date) value;
								TbData data = new TbData(formater.formatDate(date, "yyyyMMdd"), new TbField(fieldname, "", java.sql.Types.DATE));
								ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
								firedExport(event);
								if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
								colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
							}
							else if (value instanceof java.sql.Time) {
								Time time = (Time) value;
								TbData data = new TbData(formater.formatTime(time, "HH:mm:ss"), new TbField(fieldname, "", java.sql.Types.TIME));
								ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
								firedExport(event);
								if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
								colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
							}
							else if (value instanceof java.sql.Timestamp) {
								Timestamp time = (Timestamp) value;
								TbData data = new TbData(formater.formatTime(time, "yyyyMMdd HH:mm:ss"), new TbField(fieldname, "", java.sql.Types.TIMESTAMP));
								ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
								firedExport(event);
								if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
								colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
							}
							else if (value instanceof java.util.Date) {
								java.util.Date time = (java.util.Date) value;
								TbData data = new TbData(formater.formatDate(time, "yyyyMMdd"), new TbField(fieldname, "", java.sql.Types.DATE));
								ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
								firedExport(event);
								if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
								colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
							}
							else if (value instanceof Number) {
								dec = ((Number)value).doubleValue();
								TbData data = new TbData(formater.formatDecimal(dec, "######.######"), new TbField(fieldname, "", java.sql.Types.DECIMAL));
								ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
								firedExport(event);
								if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
								colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
							}
							else {
								TbData data = new TbData(value, new TbField(fieldname, "", java.sql.Types.VARCHAR));
								ExportEvent event = new ExportEvent(this, data, seqno, i, (hat == null) ? object : hat);
								firedExport(event);
								if (event.isThrowable()) throw new SQLException(event.getThrowable().getMessage());
								colvalue = (event.isCancel() || data.getValue() == null) ? "" : data.getValue().toString();
							}
						}
						// Guards the StringBuffer below against a null value.
						if (colvalue == null) {
							colvalue = "";
						}
						if (isToUnicode()) {
							colvalue = BeanUtility.nativeToUnicode(colvalue);
						}
						if (!hcell.isVisible()) {
							colvalue = "";
						}
						StringBuffer buffer = new StringBuffer(colvalue);
						String text = buffer.toString();
						PdfPCell c = new PdfPCell(new Phrase(text, font));
						c.setBorder(getBorder());
						c.setHorizontalAlignment(convertAlignment(hcell.getAlignment()));
						if ((seqno % 2) == 0) {
							c.setBackgroundColor(getEvenColor());
						}
						else {
							c.setBackgroundColor(getOddColor());
						}
						table.addCell(c);
					}
					else {
						PdfPCell c = new PdfPCell(new Phrase("", font));
						c.setBorder(getBorder());
						if ((seqno % 2) == 0) {
							c.setBackgroundColor(getEvenColor());
						}
						else {
							c.setBackgroundColor(getOddColor());
						}
						table.addCell(c);
					}
				}
			}
			
			// Same paging rule as the result-set path: once lines exceeds linesPerpage, the table
			// is added, a new page begun and a table with the same widths started.
			lines++;
			if (getLinesPerpage() > 0) {
				if (lines > getLinesPerpage()) {
					document.add(table);
					document.newPage();
					lines = 0;
					table = createTable(columnDefinitionSize, width - 72);
					// create header
					if (isPrintHeader()) {
						// setHeaderRows only marks how many rows count as header, so it can come
						// before the '#' and caption cells are added.
						if (isHeaderPage()) table.setHeaderRows(1);
						if (isLineNumber()) {
							PdfPCell c = new PdfPCell(new Phrase("#", hfont));
							c.setBorder(getBorder());
							c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
							c.setBackgroundColor(getHeaderColor());
							table.addCell(c);
						}
						if (schemas != null && schemas.size() > 0) {
							int isz = schemas.size();
							for (int i=0;i<isz;i++) {
								TbCell hcell = (TbCell) schemas.elementAt(i);
								String cellname = "";
								if (hcell != null) {
									cellname = hcell.getCaption();
								}
								if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
								StringBuffer buffer = new StringBuffer(cellname);
								String text = buffer.toString();
								PdfPCell c = new PdfPCell(new Phrase(text, hfont));
								c.setBorder(getBorder());
								c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
								c.setBackgroundColor(getHeaderColor());
								table.addCell(c);
							}
						}
						lines++;
					}
				}
			}
		}
		
		// WriterRowFooter or Super Footer
		List<TbField[]> frvector = getAddonRowFooters();
		if (frvector != null) {
			for (TbField[] fs : frvector) {
				if (fs != null) {
					boolean bordering = false;
					int cols = 0;
					for (TbField f : fs) {
						String valuestr = f.getValue();
						if (isToUnicode()) valuestr = BeanUtility.nativeToUnicode(valuestr);
						PdfPCell c = new PdfPCell(new Phrase(valuestr, font));
						c.setBorder(Rectangle.NO_BORDER);
						if (f.isBordered()) {
							c.setBorder(getBorder()); bordering = true;
						}
						c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
						if (f.getColspan() > 0) c.setColspan(f.getColspan());
						table.addCell(c);
						cols += (f.getColspan() > 0) ? f.getColspan() : 1;
					}
					if (cols < columnDefinitionSize.length) {
						PdfPCell c = new PdfPCell(new Phrase("", hfont));
						c.setBorder(Rectangle.NO_BORDER);
						if (bordering) c.setBorder(getBorder());
						c.setColspan(columnDefinitionSize.length - cols);
						table.addCell(c);
					}
					lines++;
				}
			}
		}
		
		// WritterFooter
		List<TbField> fvector = getAddonFooters();
		if (fvector != null) {
			for (TbField f : fvector) {
				if (f != null) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					c.setColspan(columnDefinitionSize.length);
					table.addCell(c);
					lines++;
				}
			}
		}
		
		// Listeners see the final table and its line count before it is added.
		firedFinish(new WriterEvent(iterator, this, document, table, lines));
		
		if (table != null) document.add(table);
		return true;
	}
	
	/**
	 * File-name overloads open the file, delegate to the stream overload and close the file in
	 * finally; a failure leaves whatever was already written on disk.
	 */
	public boolean execute(String filename, String sheetname, ResultSet rs) throws Exception {
		return execute(filename, sheetname, rs, null);
	}
	
	public boolean execute(String filename, String sheetname, ResultSet rs, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute((OutputStream)outfile, sheetname, rs, headMapper);
		}
		finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}
	
	public boolean execute(String filename, String sheetname, java.util.Collection collection) throws Exception {
		return execute(filename, sheetname, collection, null);
	}
	
	/**
	 * A null collection throws SQLException from the stream overload after the file has been
	 * created.
	 */
	public boolean execute(String filename, String sheetname, java.util.Collection collection, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute((OutputStream)outfile, sheetname, collection, headMapper);
		}
		finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}
	
	public boolean execute(String filename, String sheetname, java.util.Enumeration elements) throws Exception {
		return execute(filename, sheetname, elements, null);
	}
	
	public boolean execute(String filename, String sheetname, java.util.Enumeration elements, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute((OutputStream)outfile, sheetname, elements, headMapper);
		}
		finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}
	
	public boolean execute(String filename, String sheetname, java.util.Iterator iterator) throws Exception {
		return execute(filename, sheetname, iterator, null);
	}
	
	public boolean execute(String filename, String sheetname, java.util.Iterator iterator, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute((OutputStream)outfile, sheetname, iterator, headMapper);
		}
		finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}
	
	public boolean execute(String filename, String sheetname, java.util.Map<String, java.util.Collection> datachunks) throws Exception {
		return execute(filename, sheetname, datachunks, null);
	}
	
	/**
	 * Chunks keep the map's key order; the file is closed in finally even if a chunk fails.
	 */
	public boolean execute(String filename, String sheetname, java.util.Map<String, java.util.Collection> datachunks, Hashtable headMapper) throws Exception {
		System.out.println("create file " + filename);
		FileOutputStream outfile = new FileOutputStream(filename);
		boolean result;
		try {
			result = execute((OutputStream)outfile, sheetname, datachunks, headMapper);
		}
		finally {
			outfile.close();
		}
		System.out.println("saving " + filename);
		return result;
	}
	
	/**
	 * Result-set chunks: as with the collection map, each non-null result set becomes its own
	 * table under its key, and closing the result sets is left to the caller.
	 */
	public boolean executes(HttpServletRequest request, HttpServletResponse response, String sheetname, java.util.Map<String, ResultSet> datachunks) throws Exception {
		return executes(request, response, sheetname, datachunks, null);
	}
	
	public boolean executes(HttpServletRequest request, HttpServletResponse response, String sheetname, java.util.Map<String, ResultSet> datachunks, Hashtable headMapper) throws Exception {
		OutputStream out = getOutputStream(response);
		addResponseHeader(response, sheetname);
		return executes(out, sheetname, datachunks, headMapper);
	}
	
	public boolean executes(OutputStream out, String sheetname, java.util.Map<String, ResultSet> datachunks) throws Exception {
		return executes(out, sheetname, datachunks, null);
	}
	
	/**
	 * Same document setup as the other stream overloads; a null map throws SQLException before any
	 * output.
	 */
	public boolean executes(OutputStream out, String sheetname, java.util.Map<String, ResultSet> datachunks, Hashtable headMapper) throws Exception {
		if (datachunks == null) throw new SQLException("Data chunks is undefined");
		if (getFileName() == null || getFileName().trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				setFileName(getTable() + ".pdf");
			}
			else {
				setFileName("book1.pdf");
			}
		}
		if (sheetname == null || sheetname.trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				sheetname = getTable();
			}
			else {
				sheetname = "sheet1";
			}
		}
		System.out.println("execution ...");
		int width  = getWidth();
		int height = getHeight();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		Rectangle pageSize = new Rectangle(width, height);
		pageSize.setBackgroundColor(getBackgroundColor());
		Document document = createDocument(pageSize, 0F, 0F, 0F, 0F);
		PdfWriter writer = PdfWriter.getInstance(document, out);
		if (getUserPassword() != null && getUserPassword().length() > 0)
		{
			writer.setEncryption(getUserPassword().getBytes(), getOwnerPassword().getBytes(), 3868, PdfWriter.ENCRYPTION_AES_128);
		}
		writer.setPageEvent(pageEventHandler);
		document.open();
		boolean firstflag = true;
		java.util.Iterator it = datachunks.keySet().iterator();
		String category;
		ResultSet rs;
		while (it.hasNext()) {
			category = (String)it.next();
			rs = datachunks.get(category);
			if (rs != null) {
				// A page break goes only between non-null chunks, and only when the superclass
				// flag asks for one.
				if (!firstflag && isNewPageWhenCategoryChanged()) document.newPage();
				firstflag = false;
				execute(category, document, writer, sheetname, rs, headMapper);
			}
		}
		document.close();
		return true;
	}
	
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public int getBorder() {
		return border;
	}

	public Color getEvenColor() {
		return evenColor;
	}

	public float getFirstColumnWidth() {
		return firstWidth;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getHeaderAlignment() {
		return headerAlign;
	}

	public Color getHeaderColor() {
		return headerColor;
	}

	public int getHeight() {
		return fHeight;
	}

	public String getInputFile() {
		return inputFile;
	}

	public int getLinesPerpage() {
		return linesPerpage;
	}

	public Margin getMargin() {
		return margin;
	}

	public Color getOddColor() {
		return oddColor;
	}

	public String getOwnerPassword() {
		return ownerPassword;
	}

	public String getPageNumberTitle() {
		return pageNumberTitle;
	}

	public Color getTextColor() {
		return textColor;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public int getWidth() {
		return fWidth;
	}

	/**
	 * Delegates with no category.
	 */
	public void initialWriter(PdfWriter writer, Document document) throws Exception {
		initialWriter(writer, document, null);
	}
	
	/**
	 * Empty in this class; called after the document opens and before the table is built, so an
	 * override can add content above the table.
	 */
	public void initialWriter(PdfWriter writer, Document document, String category) throws Exception {
	}
	
	public boolean isBold() {
		return bold;
	}

	public boolean isHeaderPage() {
		return headerPage;
	}

	public boolean isLineNumber() {
		return lineNumber;
	}

	/**
	 * No Content-Disposition header is added in this path.
	 */
	public boolean process(HttpServletRequest request, HttpServletResponse response, String sheetname, String message) throws Exception {
		OutputStream out = getOutputStream(response);
		return process(out, sheetname, message);
	}
	
	/**
	 * Writes one document holding a single message: optional addon headers, a caption row from
	 * schema cells, the message in one cell, then addon footers. The message spans every schema
	 * column plus the '#' column when line numbers are on; without schema cells the table has one
	 * column and no captions. Encryption follows the user password, and the document is closed
	 * before returning.
	 */
	public boolean process(OutputStream out, String sheetname, String message) throws Exception {
		if (getFileName() == null || getFileName().trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				setFileName(getTable() + ".pdf");
			}
			else {
				setFileName("book1.pdf");
			}
		}
		if (sheetname == null || sheetname.trim().equals("")) {
			if (getTable() != null && !getTable().trim().equals("")) {
				sheetname = getTable();
			}
			else {
				sheetname = "sheet1";
			}
		}
		System.out.println("execution ...");
		int width  = getWidth();
		int height = getHeight();
		System.out.println("page size width=" + getWidth() + " height=" + getHeight());
		Rectangle pageSize = new Rectangle(width, height);
		pageSize.setBackgroundColor(getBackgroundColor());
		Document document = createDocument(pageSize, 0F, 0F, 0F, 0F);
		PdfWriter writer = PdfWriter.getInstance(document, out);
		if (getUserPassword() != null && getUserPassword().length() > 0)
		{
			writer.setEncryption(getUserPassword().getBytes(), getOwnerPassword().getBytes(), 3868, PdfWriter.ENCRYPTION_AES_128);
		}
		writer.setPageEvent(pageEventHandler);
		document.open();
		BaseFont bf = null;
		if (getFontFamily() != null && !getFontFamily().trim().equals("")) {
			bf = BaseFont.createFont(getFontFamily(),"Identity-H",true);
		}
		else {
			bf = BaseFont.createFont("Helvetica","Cp1252",false);
		}
		float wf = document.getPageSize().getWidth();
		float[] columnDefinitionSize = {wf};
		PdfPTable table = null;
		Font font = new Font(bf, getFontSize());
		if (isBold()) font.setStyle(Font.BOLD);
		Font hfont = new Font(bf, getFontSize());
		hfont.setStyle(Font.BOLD);
	
		initialWriter(writer, document);
		firedInitial(new InitialWriterEvent(this, document, writer, sheetname, font));

		int lines = 0;
		float lf = 0F;
		// i is shared by the loops below.
		int idx = 0, i;
		if (isLineNumber()) {
			lf = 25F;
			idx = 1;
			if (getFirstColumnWidth() > 0) lf = getFirstColumnWidth();
		}
		if (schemas != null && schemas.size() > 0) {
			int isz = schemas.size();
			columnDefinitionSize = new float[isz];
			if (isLineNumber()) {
				columnDefinitionSize = new float[isz + idx];
				wf -= lf;
				columnDefinitionSize[0] = lf;
			}
			float cf = wf / (float)(isz);
			for (i=0;i<isz;i++) {
				TbCell hcell = (TbCell) schemas.elementAt(i);
				if (hcell != null) {
					if (hcell.isVisible()) {
						if (hcell.getDisplaySize() > 0) {
							columnDefinitionSize[i + idx] = (float)hcell.getDisplaySize();
						}
						else {
							columnDefinitionSize[i + idx] = cf;
						}
					}
					else {
						columnDefinitionSize[i + idx] = 0F;
					}
				}
				else {
					columnDefinitionSize[i + idx] = cf;
				}
			}
		}
		for (i=0;i<columnDefinitionSize.length;i++) {
			System.out.println("columns[" + i + "]=" + columnDefinitionSize[i]);
		}
		
		table = createTable(columnDefinitionSize, width - 72);
		firedStart(new WriterEvent(sheetname, this, document, table, 0));
		
		// WritterHeader
		List<TbField> hvector = getAddonHeaders();
		if (hvector != null && hvector.size() > 0) {
			for (TbField f : hvector) {
				if (f != null && f.getSeqno() >= 0 && f.getSeqno() < columnDefinitionSize.length) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					c.setColspan(columnDefinitionSize.length);
					table.addCell(c);
					lines++;
				}
			}
		}
				
		// The caption cells are built only when schema cells exist, and the caption row is counted
		// as a line in either case.
		if (isPrintHeader()) {
			if (isHeaderPage()) table.setHeaderRows(lines + 1);
			
			if (schemas != null && schemas.size() > 0) {
				if (isLineNumber()) {
					PdfPCell cb = new PdfPCell(new Phrase("#", hfont));
					cb.setBorder(getBorder());
					cb.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
					cb.setBackgroundColor(getHeaderColor());
					table.addCell(cb);
				}
				int isz = schemas.size();
				for (i=0;i<isz;i++) {
					TbCell hcell = (TbCell) schemas.elementAt(i);
					String cellname = "";
					if (hcell != null) {
						if (hcell.isVisible()) cellname = hcell.getCaption();
					}
					if (isToUnicode()) cellname = BeanUtility.nativeToUnicode(cellname);
					StringBuffer buffer = new StringBuffer(cellname);
					String text = buffer.toString();
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(getBorder());
					c.setHorizontalAlignment(convertAlignment(getHeaderAlignment()));
					c.setBackgroundColor(getHeaderColor());
					table.addCell(c);
				}
			}
			lines++;
		}
		
		startWriter(writer, document, table, font);

		// A null or empty message adds no row.
		if (message != null && message.length() > 0) {
			if (isToUnicode()) message = BeanUtility.nativeToUnicode(message);
			PdfPCell c = new PdfPCell(new Phrase(message, font));
			c.setBorder(getBorder());
			c.setHorizontalAlignment(convertAlignment(Element.ALIGN_LEFT));
			if (schemas != null && schemas.size() > 0) {
				int count = schemas.size();
				if (isLineNumber()) {
					count += 1;
				}
				c.setColspan(count);
			}
			table.addCell(c);
		}
		
		// WritterFooter
		List<TbField> fvector = getAddonFooters();
		if (fvector != null) {
			for (TbField f : fvector) {
				if (f != null) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, hfont));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					c.setColspan(columnDefinitionSize.length);
					table.addCell(c);
					lines++;
				}
			}
		}
		
		firedFinish(new WriterEvent(sheetname, this, document, table, lines));
		
		// This method closes the document itself before returning.
		if (table != null) document.add(table);
		document.close();
		return true;
	}
	
	/**
	 * Streams straight to the response without a Content-Disposition header.
	 */
	public void render(HttpServletRequest request, HttpServletResponse response, InputStream input) throws Exception {
		OutputStream out = getOutputStream(response);
		render(input, out);
	}
	
	/**
	 * WriterOutputStream(writer) decodes the PDF bytes with the platform default charset; if it
	 * cannot be built, out stays null and render returns without output.
	 */
	public void render(HttpServletRequest request, javax.servlet.jsp.JspWriter writer, InputStream input) throws Exception {
		OutputStream out = null;
		try {
			out = new WriterOutputStream(writer);
		}
		catch (Exception ex) { }
		render(input, out);
	}
	
	/**
	 * Renders a text stream as a one-column table with one unbordered cell per line. Lines are
	 * decoded with getEncoding() when it is set, otherwise with the platform charset. The font
	 * keeps its default size rather than fontSize, and no encryption is applied. A null input or
	 * output returns silently, and the input stream is left for the caller to close.
	 */
	public void render(InputStream input, OutputStream output) throws Exception {
		if (output == null) return;
		System.out.println("input = " + input + ", output = " + output);
		if (input == null) return;
		BufferedReader br = null;
		if (getEncoding() != null && !getEncoding().trim().equals("")) {
			br = new BufferedReader(new InputStreamReader(input, getEncoding()));
		}
		else {
			br = new BufferedReader(new InputStreamReader(input));
		}
		int width  = getWidth();
		int height = getHeight();
		System.out.println("Page size width=" + getWidth() + " height=" + getHeight());
		Rectangle pageSize = new Rectangle(width, height);
		pageSize.setBackgroundColor(getBackgroundColor());
		Document document = createDocument(pageSize, 0F, 0F, 0F, 0F);
		PdfWriter writer = PdfWriter.getInstance(document, output);
		writer.setPageEvent(pageEventHandler);
		document.open();
		BaseFont bf = null;
		if (getFontFamily() != null && !getFontFamily().trim().equals("")) {
			bf = BaseFont.createFont(getFontFamily(),"Identity-H",true);
		}
		else {
			bf = BaseFont.createFont("Helvetica","Cp1252",false);
		}
		Font font = new Font(bf);
		if (isBold()) font.setStyle(Font.BOLD);
		
		initialWriter(writer, document);
		firedInitial(new InitialWriterEvent(this, document, writer, null, font));
		
		float wf = document.getPageSize().getWidth();
		float[] columnDefinitionSize = {wf};
		System.out.println("column width : " + wf);
		PdfPTable table = null;
		table = createTable(columnDefinitionSize, width - 72);
		List<TbField> hvector = getAddonHeaders();
		if (hvector != null) {
			for (TbField f : hvector) {
				if (f != null) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					// Addon headers here are ordinary single-column rows in the regular font, with
					// no seqno range check.
					PdfPCell c = new PdfPCell(new Phrase(text, font));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					table.addCell(c);
				}
			}
		}
		
		startWriter(writer, document, table, font);
		
		String line = br.readLine();
		while (line != null) {
			// Every line goes through nativeToUnicode whatever the toUnicode flag says.
			StringBuffer buffer = new StringBuffer(BeanUtility.nativeToUnicode(line));
			String text = buffer.toString();
			table.addCell(new Phrase(text, font));
			line = br.readLine();
		}
		
		List<TbField> fvector = getAddonFooters();
		if (fvector != null) {
			for (TbField f : fvector) {
				if (f != null) {
					String text = f.getValue();
					if (isToUnicode()) text = BeanUtility.nativeToUnicode(text);
					PdfPCell c = new PdfPCell(new Phrase(text, font));
					c.setBorder(Rectangle.NO_BORDER);
					c.setHorizontalAlignment(convertAlignment(f.getAlignment()));
					table.addCell(c);
				}
			}
		}
		
		// The whole text goes in as one table, and iText breaks it across pages.
		document.add(table);
		document.close();
	}
	
	/**
	 * Reads the configured input file and closes it in finally; with no input file nothing is
	 * written.
	 */
	public void render(OutputStream output) throws Exception {
		if (output == null) return;
		if (getInputFile() != null) {
			FileInputStream input = new FileInputStream(getInputFile());
			try {
				render(input, output);
			}
			finally {
				input.close();
			}
		}
	}
	
	/**
	 * Exceptions are printed and rethrown. The file name is recorded only if rendering succeeded.
	 */
	public void saveAs(String filename) throws Exception {
		// A null name does nothing and leaves the stored file name unchanged.
		if (filename == null) return;
		File file = new File(filename);
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			System.out.println("rendering ...");
			render(fout);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			if (fout != null) fout.close();
		}
		// The file name is recorded only after rendering has finished.
		setFileName(filename);
		System.out.println("saving file as : " + filename);
	}
	
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}
	
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	
	public void setBorder(int border) {
		this.border = border;
	}
	
	public void setEvenColor(Color evenColor) {
		this.evenColor = evenColor;
	}
	
	public void setFirstColumnWidth(float width) {
		firstWidth = width;
	}
	
	public void setFontSize(int size) {
		fontSize = size;
	}
	
	public void setHeaderAlignment(int alignment) {
		headerAlign = alignment;
	}
	
	public void setHeaderColor(Color headerColor) {
		this.headerColor = headerColor;
	}
	
	public void setHeaderPage(boolean header) {
		headerPage = header;
	}
	
	public void setHeight(int height) {
		fHeight = height;
	}
	
	public void setInputFile(String fileName) {
		inputFile = fileName;
	}
	
	public void setLineNumber(boolean number) {
		lineNumber = number;
	}
	
	/**
	 * Zero or less turns manual paging off.
	 */
	public void setLinesPerpage(int lines) {
		linesPerpage = lines;
	}
	
	/**
	 * null makes later documents keep the zero margins passed by the execute paths.
	 */
	public void setMargin(Margin margin) {
		this.margin = margin;
	}
	
	public void setMargins(int left, int right, int top, int bottom) {
		setMargin(new Margin(left, top, right, bottom));
	}
	
	public void setOddColor(Color oddColor) {
		this.oddColor = oddColor;
	}
	
	public void setOwnerPassword(String ownerPassword) {
		this.ownerPassword = ownerPassword;
	}
	
	public void setPageNumberTitle(String title) {
		pageNumberTitle = title;
	}
	
	public void setTextColor(Color color) {
		textColor = color;
	}
	
	public void setTheme(String theme) {
		setTheme(Theme.parseTheme(theme));
	}
	
	/**
	 * A null theme leaves every colour unchanged.
	 */
	public void setTheme(Theme theme) {
		if (theme != null) {
			setBackgroundColor(theme.getBackgroundColor());
			setTextColor(theme.getTextColor());
			setHeaderColor(theme.getHeaderColor());
			setOddColor(theme.getOddColor());
			setEvenColor(theme.getEvenColor());
		}
	}
	
	/**
	 * Set before a run to encrypt its output; null or empty turns encryption off.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	public void setWidth(int width) {
		fWidth = width;
	}
	
	/**
	 * Empty in this class; called once the header rows are in the table and before any data row.
	 */
	public void startWriter(PdfWriter writer, Document document, PdfPTable table, Font font) throws Exception {
	}
	
}
