package com.fs.dev.exim;

import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for data exportation.
 */
public class ExportExpress extends ImportExportExpress implements Serializable {

	/**
	 * Created lazily on the first added listener. Null means nobody has registered yet, and firing
	 * an event then does nothing.
	 */
	protected	Vector			listeners	= null;

	/**
	 * Backs isToUnicode and setToUnicode, and is on by default.
	 */
	private		boolean			msflag		= true;
	private		String			encoding	= null;
	/**
	 * Comma by default. getDelimeter turns the literal "TAB" into a tab character and turns null
	 * into an empty string.
	 */
	private		String			delimeter	= ",";
	private		boolean			printHeader	= true;

	/** used by file mode process */
	private		String			fileName	= null;

	/**
	 * Holds the integer form produced by TbField.parseAlignment. A sequence length of 0 means no
	 * sequenceLength attribute is written to the schema XML.
	 */
	private		int				sequenceAlignment	= 0;
	private		int				sequenceLength		= 0;


	/**
	 * execute from the command line
	 * @param args[] arguments
	 */
	public static void main(String args[])
	{
		try
		{
			// Without a schema file argument nothing happens. A second argument names the file the
			// schema is written back to.
			if (args.length > 0) {
				String	schemaFile	= args[0];
				String	filename	= null;

				if (args.length > 1) filename = args[1];

				ExportExpress	express		= new ExportExpress();

				/* test sequence attributes */
				express.setSequence(true);

				express.readSchema(schemaFile);


				System.out.println ("schemas > " + express.getSchemas());
				System.out.println ("headers > " + express.getHeaders());

				System.out.println ("saving as : " + filename);
				// When only the schema file is given, the schema is printed but not saved.
				if (filename != null) {
					FileOutputStream	fos	= new FileOutputStream(filename);
					express.writeXMLSchema(fos);
					fos.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * more over being inherited
	 * compose a cell element
	 */
	protected TbCell composeCell(Element elt)
	{
		// Length, alignment and quotable elements are collected here and applied after the loop.
		// They override anything copied from field elements, whatever the element order.
		String	len			= null;
		String	align		= null;
		String	quote		= null;

		TbCell	result		= new TbCell();
		NodeList	children	= elt.getChildNodes();

		for (int i = 0; i < children.getLength(); i ++) {
			Node	child	= children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("field")) {
					TbField	f	= composeField((Element) child);
					result.addField(f);

					// Each field copies its alignment and length onto the cell. With several
					// fields, the last one wins unless explicit elements override it.
					result.setAlignment(f.getAlignment());
					result.setLength(f.getLength());

					// Quotable is only switched on here. One quotable field makes the cell
					// quotable, and a later field cannot clear it.
					if (f.isQuotable()) {
						result.setQuotable (f.isQuotable());
					}
				}
				else if (child.getNodeName().equals("caption")) {
					if (child.getFirstChild() != null) {
						result.setCaption(child.getFirstChild().getNodeValue());
					}
				}
				else if (child.getNodeName().equals("delimiter")) {
					if (child.getFirstChild() != null) {
						result.setDelimiter(child.getFirstChild().getNodeValue());
					}
				}
				else if (child.getNodeName().equals("displaysize")) {
					if (child.getFirstChild() != null) {
						// Non-numeric text here throws NumberFormatException out of composeCell,
						// whereas an unparsable length is ignored.
						result.setDisplaySize(Integer.parseInt(child.getFirstChild().getNodeValue()));
					}
				}
				else if (child.getNodeName().equals("length")) {
					if (child.getFirstChild() != null) {
						len	= child.getFirstChild().getNodeValue();
					}
				}
				else if (child.getNodeName().equals("alignment")) {
					if (child.getFirstChild() != null) {
						align	= child.getFirstChild().getNodeValue();
					}
				}
				else if (child.getNodeName().equals("quotable")) {
					if (child.getFirstChild() != null) {
						quote	= child.getFirstChild().getNodeValue();
					}
				}
			}
		}

		if (len != null && len.length() > 0) {
			// A length that is not a number is ignored, so the length taken from the field stays.
			try {
				result.setLength(Integer.parseInt(len));
			}
			catch (Exception ex) {
			}
		}

		if (align != null && align.length() > 0) {
			result.setAlignment(align);
		}

		if (quote != null && quote.length() > 0) {
			// Boolean.valueOf gives true only for "true" in any case. Any other text sets quotable
			// to false, which can clear a value set by a field.
			result.setQuotable(Boolean.valueOf(quote));
		}

		return result;
	}

	/* compose a field */
	protected TbField composeField(Element elt)
	{
		return composeField(elt, null);
	}

	/* compose a field */
	protected TbField composeField(Element elt, StringBuffer caption)
	{
		// createField is the factory step, so an overriding class can supply its own TbField type.
		TbField	result	= createField();
		result.obtain(elt);

		// The label is appended only when the caller passed a buffer to collect it.
		if (caption != null && result.getLabel() != null) {
			caption.append (result.getLabel());
		}
		return result;
	}

	/**
	 * fire handlers of ExportEvent
	 * @param event the export event
	 */
	protected void firedExport(ExportEvent event)
	{
		if (listeners == null) {
			return;
		}

		Vector	aList;

		synchronized (listeners) {
			// Listeners are copied under the lock and notified outside it. A listener may add or
			// remove listeners without affecting the current pass.
			aList	= (Vector) listeners.clone();
		}

		int isz	= aList.size();
		for (int i = 0; i < isz; i ++) {
			// A listener that cancels the event stops delivery to every listener registered after
			// it.
			if (event.isCancel() == true) {
				break;
			}
			((ExportListener) aList.elementAt(i)).notifyExport(event);
		}
	}


	/**
	 * add listener for this ExportExpress
	 * @param listener handler for ExportEvent
	 */
	public void addExportListener(ExportListener listener)
	{
		if (listener == null) {
			return;
		}

		if (listeners == null) {
			listeners	= new Vector();
		}
		synchronized (listeners) {
			// Duplicates are ignored, so a listener is notified once per event.
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	/**
	 * add a TbField to the end of the export table schema
	 * @param field table field to be added
	 */
	@Override
	public void addField(TbField field)
	{
		if (field == null) {
			return;
		}

		addSchema(new TbCell(field));
	}

	/**
	 * add a class to the export handler that have to be an implementatiion of ExportListener
	 * @param className the class name
	 */
	public void addHandler(String className)
	{
		if (className == null)	return;
		if (className.trim().equals("")) return;

		try {
			// Built through the no-argument constructor. A class that is not an ExportListener is
			// dropped silently, and load failures are printed rather than thrown.
			Object	object	= Class.forName(className).newInstance();

			if (object instanceof ExportListener) {
				addExportListener((ExportListener) object);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * add a header using specified caption and field name
	 * @param 	field		column field name
	 * @param 	caption		column caption label
	 * @return a TbCell
	 */
	public TbCell addHeader(String field, String caption)
	{
		if (field == null) {
			return null;
		}

		if (caption == null) {
			caption	= field;
		}

		TbCell	cell	= new TbCell(field, caption);
		// Headers built from names start with display size 0.
		cell.setDisplaySize(0);

		return addHeader(cell);
	}


	/**
	 * add a header using specified caption, fieldname and data type
	 * @param 	field		column field name
	 * @param 	caption		column caption label
	 * @param 	type		data type
	 * @return a TbCell
	 */
	public TbCell addHeader(String field, String caption, int type)
	{
		if (field == null) {
			return null;
		}

		if (caption == null) {
			caption	= field;
		}

		TbCell	cell	= new TbCell(field, caption);
		cell.setDisplaySize(0);

		cell.getField().setFieldType(type);

		return addHeader(cell);
	}

	/**
	 * add a header to this export express
	 * @param 	cell		a specified TbCell
	 * @return a TbCell
	 */
	public TbCell addHeader(TbCell cell)
	{
		return addSchema(cell);
	}

	/**
	 * add a schema to this export express
	 * @param schema specified header cell
	 * @return TbCell the added cell
	 */
	public TbCell addSchema(TbCell schema)
	{
		// A null cell is not stored, and null is returned.
		if (schema == null) {
			return schema;
		}

		// The order of addition is the column order.
		if (schemas == null) {
			schemas	= new Vector();
		}

		schemas.addElement(schema);

		return schema;
	}

	/**
	 * overrided fetch version string of this class
	 * @return version string info
	 */
	@Override
	public String fetchVersion()
	{
		// Appends this class's revision line to the inherited version text, one line per class.
		return super.fetchVersion() + ExportExpress.class + "=$Revision: FS-20140807-111111 $" + "\n";
	}

	/**
	 * get delimeter
	 * @return delimter string
	 */
	public String getDelimeter() {
		if (delimeter == null) {
			return "";
		}

		if ("TAB".equals(delimeter)) {
			return "\t";
		}
		return delimeter;
	}

	/**
	 * get encoding name
	 * @return encoding string
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * get filename
	 * @return filename (if any)
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * get a specific header cell
	 * @param index header index
	 * @return a TbCell that describes a column
	 */
	public TbCell getHeaderAt(int index)
	{
		if (schemas == null) {
			return null;
		}
		// An index out of range throws from Vector. Only a missing list gives null.
		return (TbCell) schemas.elementAt(index);
	}

	/**
	 * get sequenceAlignment
	 * @return sequence Alignment
	 */
	public int getSequenceAlignment()
	{
		return sequenceAlignment;
	}

	/**
	 * get sequence length
	 * @return sequence Length
	 */
	public int getSequenceLength()
	{
		return sequenceLength;
	}

	/**
	 * is header already being generated
	 * @return if header is printed out
	 */
	public boolean isPrintHeader()
	{
		return printHeader;
	}

	/**
	 * is to convert to unicode system
	 * @return if this is unicode system
	 */
	public boolean isToUnicode()
	{
		return msflag;
	}

	/**
	 * load schemas from a DOM document
	 * @param doc Document to be parsed
	 * @exception Exception problems that may occur during parsing XML document
	 */
	public void readSchema(Document doc) throws Exception
	{
		// Existing columns are cleared first, so reading a schema replaces it rather than
		// appending to it.
		removeHeaders();
		removeSchemas();

		Element	root		= doc.getDocumentElement();

		/* sequence processing */
		String	str			= root.getAttribute("sequence");
		// DOM getAttribute returns an empty string for a missing attribute. The length check is
		// therefore what detects absence, and the flag changes only when the attribute is present.
		if (str != null && str.length() > 0) {
			setSequence(Boolean.valueOf(str));
		}

		/* sequence alignment */
		str					= root.getAttribute("sequenceAlignment");
		if (str != null && str.length() > 0) {
			setSequenceAlignment(str);
		}

		/* sequence length */
		str					= root.getAttribute("sequenceLength");
		if (str != null && str.length() > 0) {
			try {
				// A non-numeric sequenceLength is ignored, keeping the previous value.
				setSequenceLength(Integer.parseInt(str));
			}
			catch (Exception ex) {
			}
		}

		NodeList	children	= root.getChildNodes();

		for (int i = 0; i < children.getLength(); i ++) {
			Node	child	= children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Both cell and field elements become columns in document order. Other elements
				// are skipped.
				if (child.getNodeName().equals("cell")) {
					addHeader (composeCell((Element) child));
				}
				else if (child.getNodeName().equals("field")) {
					StringBuffer	caption	= new StringBuffer();
					TbField	f	= composeField((Element) child, caption);
					TbCell	c	= new TbCell(f);
					// A bare field element takes its cell length from the field. The caption is
					// replaced only when the field label is non-empty.
					c.setLength(f.getLength());
					if (caption.toString().length() > 0) {
						c.setCaption(caption.toString());
					}

					/* check if quotable */
					if (f.isQuotable()) {
						c.setQuotable(f.isQuotable());
					}

					addHeader (c);
				}
			}
		}
	}


	/**
	 * load schemas from a file
	 * @param schemaFile schema file name to be loaded
	 * @exception Exception problems that may occur during parsing XML document
	 */
	@Override
	public void readSchema(File schemaFile) throws Exception
	{
		if (schemaFile == null) {
			return;
		}

		// A missing file is an error, while a null file is a silent no-op.
		if (!schemaFile.exists()) {
			throw new FileNotFoundException (schemaFile.getAbsolutePath());
		}

		FileInputStream	file	= new FileInputStream(schemaFile);
		DOMReader		dom		= new DOMReader();
		Document		doc;
		try {
			doc		= dom.parseXML(file);
		}
		finally {
			file.close();
		}

		readSchema(doc);

	}

	/**
	 * load schemas from a file
	 * @param schemaFile file path
	 * @exception Exception problems that may occur during parsing XML document
	 */
	@Override
	public void readSchema(String schemaFile) throws Exception
	{
		// A null or empty path leaves the current schema untouched.
		if (schemaFile == null || schemaFile.equals("")) {
			return;
		}

		readSchema(new File (schemaFile));
	}

	/**
	 * load XML table schema from specified vector of hashtable objects
	 * @param Vector schemaList list of schema to be parsed
	 */
	@Override
	public void readSchema(Vector schemaList) {
		// Each entry is a Hashtable describing one column.
		if (schemaList == null) {
			return;
		}

		removeSchemas();
		System.out.println ("reading schemas ...");

		int isz	= schemaList.size();
		for (int i = 0; i < isz; i ++) {
			Hashtable	hat	= (Hashtable) schemaList.elementAt(i);
			System.out.println (i + "." + hat);

			// Null entries are skipped but still use up a position in the default numbering.
			if (hat == null) {
				continue;
			}

			String		seqno	= (String)  hat.get("seqno");
			String		caption	= (String)  hat.get("caption");

			TbField		f		= createField();

			f.obtain(hat);

			// The default seqno is the 1-based position, so the third entry gets 3. An explicit
			// seqno replaces it, and an unparsable one falls back to the position.
			int			index	= i + 1;
			try {
				if (seqno != null) {
					index	= Integer.parseInt(seqno);
				}
			}
			catch (Exception ex) {
			}

			f.setSeqno (index);

			TbCell		c		= new TbCell(f);

			// Display size follows the field length here, whereas the name-based addHeader sets it
			// to 0.
			c.setDisplaySize(f.getLength());

			/* check specified caption */
			if (caption != null && !caption.trim().equals("")) {
				c.setCaption(caption);
			}

			addHeader (c);
		}
	}


	/**
	 * load schemas from a string data
	 * @param stream    contents to be parsed
	 */
	@Override
	public void readSchemaFrom(String stream) throws Exception {
		if (stream == null) {
			return;
		}

		DOMReader		dom		= new DOMReader();
		Document		doc		= dom.parseXML(stream);

		readSchema(doc);

	}

	/**
	 * remove export event listener from here
	 * @param listener specified export listener
	 */
	public void removeExportListener(ExportListener listener)
	{
		if (listener == null) {
			return;
		}

		if (listeners == null) {
			return;
		}

		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.removeElement(listener);
			}
		}
	}

	/**
	 * remove all export event listeners of this objects
	 */
	public void removeExportListeners()
	{
		if (listeners == null) {
			return;
		}

		synchronized (listeners) {
			listeners.removeAllElements();
		}
	}

	/**
	 * removeHeaderAt from the specified header list
	 * @param index header index
	 */
	public void removeHeaderAt(int index)
	{
		if (schemas == null) {
			return;
		}

		// Indexes past the end are ignored.
		if (schemas.size() > index) {
			schemas.removeElementAt(index);
		}
	}

	/**
	 * remove all headers
	 */
	@Override
	public void removeHeaders()
	{
		if (schemas == null) {
			return;
		}
		schemas.removeAllElements();
	}

	/**
	 * set the delimeter string
	 * @param delimeter string delimter
	 */
	public void setDelimeter(String delimeter)
	{
		this.delimeter = delimeter;
	}

	/**
	 * set the encoding name
	 * @param encoding specified encoding name
	 */
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * set the file name (if any)
	 * @param fileName specified fileName
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * set the status of header printout
	 * @param flag if header is already printed
	 */
	public void setPrintHeader(boolean flag)
	{
		printHeader	= flag;
	}

	/**
	 * set sequence Alignment (align left or align right)
	 * @param sequenceAlignment specified sequenceAlignment
	 */
	public void setSequenceAlignment(int sequenceAlignment)
	{
		this.sequenceAlignment = sequenceAlignment;
	}

	/**
	 * set sequence Alignment (align left or align right) using a formated string
	 * @param sequenceAlignment specified sequenceAlignment
	 */
	public void setSequenceAlignment(String sequenceAlignment)
	{
		this.sequenceAlignment = TbField.parseAlignment(sequenceAlignment);
	}

	/**
	 * set sequence length
	 * @param sequenceLength specified sequenceLength
	 */
	public void setSequenceLength(int sequenceLength)
	{
		this.sequenceLength = sequenceLength;
	}

	/**
	 * set to unicode system
	 * @param unicodeflag if to be unicode system
	 */
	public void setToUnicode (boolean unicodeflag) {
		msflag	= unicodeflag;
	}

	/**
	 * build the XML schema of this export express
	 * @return String XML formatted string
	 */
	@Override
	public String toXMLSchema()
	{
		StringBuilder buf	= new StringBuilder();

		buf.append("<schema");
		// Sequence attributes are written only when sequencing is on. The length is written only
		// when positive, matching the reader's default of 0.
		if (isSequence()) {
			buf.append (" sequence=\"" + isSequence() + "\"");

			/* set the alignment */
			buf.append (" sequenceAlignment=\"" + TbField.toAlignment(getSequenceAlignment()) + "\"");

			/* set the sequence length */
			if (getSequenceLength() > 0) {
				buf.append (" sequenceLength=\"" + getSequenceLength() + "\"");
			}
		}
		buf.append(">\n");

		if (schemas != null) {
			for (int i = 0, isz = schemas.size(); i < isz; i ++) {
				TbCell c	= (TbCell) schemas.get(i);
				// Null cells are skipped rather than written.
				if (c != null) {
					buf.append(c.toXML());
				}
			}
		}
		buf.append("</schema>\n");

		return buf.toString();
	}

	/**
	 * write the XML schema to the specified output stream
	 * @param output the output stream
	 * @param encoding the encoding string
	 */
	@Override
	public void writeXMLSchema(OutputStream output, String encoding) throws Exception
	{
		// Closing this PrintStream also closes the caller's output stream.
		PrintStream		ps	= (encoding == null) ? new PrintStream (output) : new PrintStream (output, false, encoding);
		ps.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		ps.print(toXMLSchema());
		ps.close();
	}
}
