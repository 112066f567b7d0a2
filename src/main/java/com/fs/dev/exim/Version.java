/*
 * Produces two text reports about this library: fetchDefinition returns a change list and
 * fetchVersion returns a one-line revision marker. Both methods call the inherited implementation
 * first and append their own text after it, so a chain of subclasses yields the parent's text
 * followed by each child's block. fetchDefinition fills a local buffer with one literal per append
 * call and turns it into a String once, at the end. Neither method keeps state between calls, so
 * they may be called in any order and each call builds its result anew.
 */
package com.fs.dev.exim;

import com.fs.dev.version.VersionAdapter;

public class Version extends VersionAdapter {

	/**
	 * Fetch the definition of version.
	 * @return - version definition.
	 */
	@Override
	public String fetchDefinition() {
		// A new buffer is created on every call and lives only inside it, so repeated calls return
		// equal strings and nothing carries over from one call to the next.
		StringBuffer buf = new StringBuffer();
		// Appending the Class object writes its toString form, "class com.fs.dev.exim.Version", so
		// this class's block opens with a header line naming the class before any entry.
		buf.append(Version.class).append("\n");
		// Each entry is one append call: an FS- identifier, a space, a colon, a space and a short
		// description, ending in a newline escape so that every entry becomes exactly one output
		// line.
		buf.append("FS-20111007-174747 : com.fs.dev.exim.prog.ExcelReaderHandler using new date parser utility.\n");
		// The newline here is the Java escape, not the platform line separator, so the text uses a
		// single line feed on every platform, Windows included.
		buf.append("FS-20111011-103747 : com.fs.dev.exim.ExcelReader using new date parser utility.\n");
		buf.append("FS-20111117-175050 : new class XMLImporter in order to import xml to table.\n");
		buf.append("FS-20111130-132939 : Can import Excel 2007 file.\n");
		// Lines that begin with whitespace and a dash are continuation notes; nothing ties them to
		// the entry above except the order of the append calls, so they must stay directly after
		// it.
		buf.append("	- Can specified import file name with filter. ex ExcelImport*.xls.\n");
		buf.append("	- Can specified sheet name in stread of sheet no.\n");
		buf.append("	- Can customize default value in case of none value definition on specified cell.\n");
		buf.append("	- Log file with new appender, do not clear log content but using appended.\n");
		buf.append("	- Can defined reference item in order to upload at once.\n");
		buf.append("	- Upload files with none zero size.\n");
		buf.append("FS-20111202-161010 : Using system new line seperator.\n");
		buf.append("FS-20111218-165656 : Modified Configuration class to support group array.\n");
		// Entries appear in ascending order of their identifiers, so the newest one is the last
		// append before the return; a new entry belongs just above the return line to keep that
		// order.
		buf.append("FS-20120123-131313 : Error cancel can customized by global variable with tag ERROR_CANCELATION_CODE.\n");
		buf.append("FS-20120125-155050 : Can customize individual post away by pass exception message from RDBMS on post statement.\n");
		buf.append("FS-20120204-094050 : Defined import/export type.\n");
		buf.append("FS-20120219-133040 : Fix scratch string in header line and support parsing date & decimal with specified format.\n");
		buf.append("FS-20120222-105555 : Delivery parameters on export manager.\n");
		buf.append("FS-20120222-121212 : Modified Import/Export observerable in order to support execute external command shell.\n");
		buf.append("FS-20120319-164646 : Can remove special characters from data values.\n");
		buf.append("FS-20120320-154555 : Fixed bug recursive in FileFinder class.\n");
		buf.append("FS-20120402-143949 : Check duplicate file name when export in ExportManager class.\n");
		buf.append("FS-20120403-141414 : Check xml configuration file is existed.\n");
		buf.append("FS-20120404-174555 : Provide schema tool generator utility.\n");
		buf.append("FS-20120406-113646 : Verify cancel error code with configuration ERROR_CANCELATION_CODE.\n");
		buf.append("FS-20120515-175555 : Fixed bug on reset.\n");
		buf.append("FS-20120520-153545 : Fixed bug default value in case of blank.\n");
		// Parentheses, ampersands and commas are ordinary characters in a Java string and need no
		// escaping; only a double quote or a backslash inside a description would need one.
		buf.append("FS-20120521-121212 : Support excel 2007 export (over column limit 256 columns in older version).\n");
		buf.append("FS-20120521-161616 : Can customize to use new feature & libray in order to auto flush data row (fixed bug out of memory error).\n");
		buf.append("FS-20120522-092939 : Fixed bug default value on repeated transaction plugin.\n");
		buf.append("FS-20120531-123040 : Extract method in StatementElement.\n");
		buf.append("FS-20120607-102525 : PDFWriter can defined password protection.\n");
		buf.append("FS-20120611-194959 : Redirect standard error to standard out in main method on ImportManager & ExportManager.\n");
		buf.append("FS-20120615-175959 : Verify parameters with blank value.\n");
		buf.append("FS-20120706-103545 : Check XML node is null when reading configuration file.\n");
		buf.append("FS-20120903-105555 : Provide config to customize selected check box in case of multiple items.\n");
		buf.append("FS-20121108-110101 : ExcelWriter & PDFWriter using request & response.\n");
		buf.append("FS-20121108-122030 : Provide Excel & PDF Servlet to export content.\n");
		buf.append("FS-20121108-202020 : Modified ImportTextHelper & ImportExcelHelper to support data group.\n");
		buf.append("FS-20121109-170000 : Modified ImportTextHelper & ImportExcelHelper to support data row by line number.\n");
		buf.append("FS-20121120-104040 : ColumnElement verify content with string ignore case\n");
		buf.append("FS-20121129-175050 : ImportManager support source file & user+password to access data base from parameter passing.\n");
		buf.append("FS-20121204-135050 : ImportManager support reading user/password from file with option -up ? .\n");
		buf.append("FS-20121212-155555 : Remove message delete user/password file & new class ImportAllocation to specific message handler.\n");
		buf.append("FS-20130114-113545 : Add import plugin (ImportTextHelper) to validate key field within other data set or data source (table).\n");
		buf.append("FS-20130116-091929 : Throw BeanException in order to customize message from error_config.xml.\n");
		buf.append("FS-20130301-101010 : FormManager support pre-print form handler.\n");
		// This continuation belongs to the entry above; the indentation inside the literal is
		// copied to the output exactly as written, with no trimming.
		buf.append("	- Change using itext-2.1.0.jar as minimum version.\n");
		buf.append("FS-20130311-161616 : Change default xml config file to preprint_config.xml for FormManager.\n");
		buf.append("FS-20130322-171929 : Modified plug ImportExcelHelper & TextImportHelper to support import condition.\n");
		// The if, then and else here, and the question marks on the next line, are plain text;
		// nothing in this method evaluates them or fills them in.
		buf.append("	- ex. if column1 = A then column1 = column2 else column1 = column3\n");
		buf.append("	- CONDITION_COLUMNS, CONDITION_DATASET_COLUMN_?, VALID_CONDITION_COLUMN_?, INVALID_CONDITION_COLUMN_?.\n");
		buf.append("FS-20130424-151015 : Fixed bug error row number in ImportFactory by set skip.\n");
		buf.append("	- support plugin property AUTORUNNING_COLUMN on ImportExcelHelper & ImportTextHelper running by repeated round.\n");
		buf.append("FS-20130502-123242 : Fixed bug when repeat transaction by cloning data value.\n");
		buf.append("FS-20130503-103545 : Provide user data as default value when notify import.\n");
		buf.append("FS-20130507-110101 : Fixed repeated transaction persistence.\n");
		buf.append("FS-20130521-174151 : Modified StatementElement support obtain array variables.\n");
		buf.append("FS-20130523-142434 : ImportManager support download zip file and auto unzip file.\n");
		buf.append("FS-20130604-130505 : Modified ExcelImport.\n");
		buf.append("FS-20130613-113040 : Set default locale when get new connection.\n");
		buf.append("FS-20130705-164040 : Modified ExcelReader to truncate double value with long decimal.\n");
		buf.append("FS-20130729-172535 : Modified FormManager to provide output dilimiter.\n");
		buf.append("FS-20131021-111111 : ExcelWriter & ExcelWriterHelper cache cell style in order to fix bug exceed maximum number of style in POI framework.\n");
		buf.append("FS-20131024-215555 : ExcelWriter support addon header & footer.\n");
		buf.append("FS-20131027-114555 : ExcelWriter print header & addon header/footer support unicode.\n");
		// The backslash-quote escapes put real double-quote characters into the output, so the
		// quoted example prints with its doubled quotes intact.
		buf.append("FS-20131127-212020 : Fix ImportTextHelper remove special character & Tokenizer remove 2 double qoute pattern ex. \"ABC(\"\"DISP\"\") Co.,ltd.\".\n");
		buf.append("FS-20131209-135555 : Modified ExportUtility to support data set on collection, iterator and enumeration.\n");
		buf.append("FS-20131217-134555 : StatementElement support force using statement from new feature on KnSQL.\n");
		buf.append("FS-20140123-103545 : XLibrary added, ParamElement provide default value.\n");
		buf.append("FS-20140207-115555 : ExportUtility & PDFWriter extend WriterHandler to support writer plugin.\n");
		buf.append("FS-20140321-111111 : ExcelWriter cancel using POIFSFileSystem.\n");
		buf.append("FS-20140322-202939 : ExcelWriter fix bug in xlsx with append mode.\n");
		buf.append("FS-20140325-102030 : ExportUtility change system new line to java new line.\n");
		buf.append("FS-20140328-151515 : Support docx report with DocxWriter handler class.\n");
		buf.append("FS-20140331-122535 : Support typing within ItemElement.\n");
		buf.append("FS-20140410-120505 : ExportUtility can export fix length.\n");
		buf.append("FS-20140410-213030 : Support MX & JX report with docx (JXDocWriter & MXDocWriter).\n");
		buf.append("FS-20140411-093030 : Refactor class DocxWriter to be the hierarchy of MX & JX docx class.\n");
		buf.append("FS-20140417-200000 : ImportUtility & ExcelImporter support fix length import.\n");
		buf.append("FS-20140527-175555 : ItemElement support timing, currenting & randomize to generate naming.\n");
		buf.append("FS-20140528-172535 : ItemElement support separator to generate naming.\n");
		// A continuation note can follow any entry, and it ends with its own newline, so the list
		// keeps one note per output line.
		buf.append("FS-20140707-155000 : RowReaderEvent, RowReaderListener provided to support ExcelReader & ExcelImporter in order to import excel row by row.\n");
		buf.append("	- ExcelReader cache decimal formater.\n");
		// Angle-bracket tag names inside entries are written as they are; the buffer does no XML
		// escaping, so the result is plain text, not markup.
		buf.append("FS-20140714-142434 : JReportWriter provided class to handle reportable configuration via export_config.xml with tag <reportable>.\n");
		buf.append("FS-20140717-144000 : Not to be read schema file in case of null defined.\n");
		buf.append("	- Verify connection closed before commit.\n");
		buf.append("FS-20140721-190000 : StatementElement read attribute unicode=true & native=true in order to set converter.\n");
		buf.append("FS-20140722-085000 : ExportManager & ImportManager dispatch parameters passing by properties setting.\n");
		buf.append("FS-20140805-174000 : ExportQuery support query data baen export.\n");
		buf.append("FS-20140806-173000 : ExportManager support get export concrete class.\n");
		buf.append("FS-20140807-103535 : TbCell support parse active layout & schema with qoute.\n");
		buf.append("	- ExcelWriter using length declaration to set cell witdh.\n");
		buf.append("FS-20140819-201100 : ExportUtility modify padding string by remove new line from source in order to fixed length export.\n");
		buf.append("FS-20140904-142000 : ExcelWriter use font style from first cell on current sheet.\n");
		buf.append("FS-20140911-145600 : PDFWriter render support input stream and http request & response.\n");
		// Continuation lines may be longer than the entry they extend; no wrapping or length limit
		// is applied, so each literal becomes one line however long it is.
		buf.append("	- usage commons-io to change java.io.Writer to java.io.OutputStream in order to fixed error IllegalStateException when get output stream from response.\n");
		buf.append("FS-20140918-172535 : Fixed bug PDFWriter render method.\n");
		// This note has no space after the dash; the method reproduces spacing exactly, so any
		// change in layout has to be made in the literal itself.
		buf.append("	-PDFWriter support included template pages.\n");
		buf.append("FS-20140924-174000 : PDFWriter support addon header & footer.\n");
		buf.append("FS-20141113-124700 : ImportUtility fixed get line number from headers instead of line @field stanza.\n");
		buf.append("	-ImportExpress scratchString support headers & schemas list to scratch.\n");
		buf.append("FS-20150108-151617 : Fixed ImportUtility bug on track field elements.\n");
		buf.append("FS-20150121-151515 : TbField support unicode convert by setToUnicode.\n");
		buf.append("FS-20150122-144242 : PDFWriter & ExcelWriter support create blank document with specified individual information.\n");
		buf.append("FS-20150202-163344 : ExcelWriter change defuult file name extension to .xlsx in order to fixed over style sheet fail.\n");
		buf.append("FS-20150213-164455 : ExcelWriter default file name extension with .xlsx in case of null or blank.\n");
		buf.append("FS-20150220-124050 : ExcelWriter & PDFWriter verify data render from header cell visibility.\n");
		// The text mentions a UUID call, but it is only characters in a string; no UUID is
		// generated when this method runs.
		buf.append("FS-20150513-211000 : TbField can parse default value with reserve word #uuid,#guid = java.util.UUID.randomUUID().\n");
		// This continuation begins with whitespace but no dash, a second layout used for notes; it
		// prints exactly as written, like the dashed ones.
		buf.append("	#newid = get auto naming by BeanUtility.getNaming.\n");
		buf.append("FS-20150529-165656 : XMLExporter support export data to xml file.\n");
		buf.append("FS-20150821-171500 : ExcelWriter support get/set auto resize columns, then verify this flag when resize sheet.\n");
		buf.append("FS-20150827-121212 : PDFWriter support dynamic overrided methods to initial document & writer.\n");
		// Option names such as -log are only text in the description; this class reads no
		// command-line arguments.
		buf.append("FS-20151118-121000 : ImportManager & ExportManager support -log option in order to redirect output console to log file.\n");
		buf.append("FS-20151124-094000 : ExcelReader try to read string within formula cell type in order to extract into date,time & timestamp field.\n");
		buf.append("FS-20151127-140000 : ExportConcrete support log path & directory setting.\n");
		buf.append("	ItemElement can customize tag <logpath> then ExportManager using it as parameter passing to export handler.\n");
		buf.append("FS-20151202-124000 : ImportExportHandler support getOuputBuffer, getSummaryBuffer in order to manage in observerable.\n");
		buf.append("FS-20151209-153500 : ImportExportHandler & ImportExportExpress support getter/setter font family.\n");
		buf.append("FS-20160204-122500 : PDFWriter render with customize theme.\n");
		buf.append("FS-20160211-141000 : ImportExpress.scratchString fixed bug on substring index out of bound.\n");
		buf.append("FS-20160223-160606 : ImportExportHandler support get/set transaction isolation.\n");
		// The itemno=? part is printed literally; the question mark is not a placeholder that this
		// method fills.
		buf.append("FS-20160603-171717 : ImportManager support default item no (as sheet number) configure via import_config.xml <config> tag with attribute itemno=?.\n");
		buf.append("FS-20160630-141414 : ExcelWriterHelper plugin support parse rows & columns.\n");
		buf.append("FS-20160713-171000 : Import support interface get error lines number.\n");
		buf.append("FS-20160805-175000 : ItemElement support picture setting for format datetime.\n");
		buf.append("	- ExportManager refactor method getNaming in order to extender can override.\n");
		buf.append("FS-20160823-111000 : ImportExportElement support retain method to reassign parameter from request to Parameter class with exactly value type.\n");
		buf.append("FS-20160824-181500 : ExcelWriterHelper parse column and row with format date,time,timestamp.\n");
		buf.append("	- StatementElement using clone param element when call method getParameters.\n");
		buf.append("	- ParamElement support method clear in order clear content on StatementElement.\n");
		buf.append("FS-20160921-141414 : ExcelWriter can customize write double value.\n");
		// The global config tag named here is part of the string and is printed as is; this method
		// reads no configuration.
		buf.append("	- default add header disposition with file name setting and can disable via global config tag <EXCEL_WRITER_DISPOSITION>.\n");
		buf.append("FS-20160922-104500 : ExcelWriter default header disposition on process method.\n");
		buf.append("FS-20160923-174500 : ExcelWriter remove print out sheet class name & TestExcelWriter provide option counter in order to duplicat data list.\n");
		buf.append("	- ExportManager generateSchema execute precedent statment.\n");
		buf.append("	- ExportExpress can compose cell width with tag <displaysize>.\n");
		buf.append("	- ExcelWriter verify cell name on method writeCell with rich text string.\n");
		buf.append("	- ExportManager support item no as parameter passing in order to generate schema file.\n");
		buf.append("FS-20161012-120500 : ExcelWriter can cancel & clone cell style.\n");
		buf.append("	- ItemElement support method get/set cancel & clone style for ExcelWriter and using in ExportFactory.\n");
		buf.append("FS-20161020-154000 : Can import PDF file via PDFImporter class.\n");
		// The ${var} pattern is not interpolated, since a Java string literal does no
		// substitution, so it reaches the output exactly as shown.
		buf.append("FS-20161121-181800 : StatementElement translate variable from transientVars with ScriptParser (in pattern ${var}).\n");
		buf.append("FS-20170113-094000 : ImportUtility detect parameter length>0 before set as default value.\n");
		buf.append("FS-20170220-094000 : Configuration support import & export as list and using data list to createElement into xml document.\n");
		buf.append("FS-20170221-170500 : ImportExportExpress provide method toXMLSchema & writeXmlSchema.\n");
		buf.append("	- StatementElement provide method getSQL return KnSQL instance and using new line append when reading from configuration file.\n");
		buf.append("FS-20170222-135800 : ItemElement createElement with before, after, pre & post statement.\n");
		buf.append("FS-20170223-140400 : ImportExportElement method addItemElement verify duplicate item element when add into list.\n");
		buf.append("	- Configuration save document with transformer utility.\n");
		buf.append("FS-20170227-101010 : ItemElement create document with observer, excepion plugins.\n");
		buf.append("FS-20170228-194000 : ImportExportExpress support getSchemas & getHeaders with not null vector.\n");
		buf.append("	- ImportConcrete support generateSchema with java.io.Writer parameter passing.\n");
		buf.append("	- ImportExportExpress can read schema from xml string.\n");
		buf.append("	- ItemElement can generate properties elements.\n");
		buf.append("FS-20170301-145500 : ItemElement fixed bug on create properties elements.\n");
		buf.append("	- TbField toXML with startIndex>=0.\n");
		buf.append("FS-20170303-112500 : TbField to xml with default when isBlank.\n");
		buf.append("	- ImportManager formatNaming can customize with currenting, timing, randomize with seperator and delimiter.\n");
		buf.append("FS-20170306-153000 : TextWriterHelper class support add on header & footer.\n");
		buf.append("FS-20170307-104000 : FiltersElement.filters() and FilterElement.columns() return not null and support title.\n");
		buf.append("FS-20170310-162000 : TbField support get/set xpath.\n");
		buf.append("	- XMLImporter can customize field reading from xpath defined in xml schema file.\n");
		buf.append("	- XMLImporter default blank if parameter=blank and xml schema field defined blank=true.\n");
		buf.append("FS-20170315-171000 : ImportExportElement create xml document with group & groupname.\n");
		buf.append("FS-20170321-165000 : ImportTextHelper can parse date,time,timestamp with field format defined.\n");
		buf.append("	- ExportExpress, ExportConcrete support read/write schema xml file.\n");
		buf.append("	- Refactor class ExportUtility & ExportConcrete.\n");
		buf.append("FS-20170322-172500 : TbCell provide method fields().\n");
		buf.append("	- TbField fixed bug on parseAlignment with ignore case.\n");
		buf.append("	- ExportExpress override method readSchema(java.io.File).\n");
		buf.append("FS-20170323-131000 : ExportExpress fixed bug on method readSchema(Document) have to remove old schemas.\n");
		buf.append("	- ImportManager & ExportManager getNaming verify picture blank too.\n");
		buf.append("FS-20170401-092900 : StatementElement support scrollable in order to move cursor on result set.\n");
		// Class names inside descriptions are only text; no class is loaded or referenced by these
		// literals, so renaming a class elsewhere leaves this output unchanged until the string is
		// edited.
		buf.append("FS-20170504-150000 : ScriptExecutor class added in order to support script process by JEXL engine.\n");
		buf.append("	- ImportManager & ExportManager can execute script via tag <start-scripts> & <end-scripts> declaration.\n");
		buf.append("FS-20170514-112000 : ExcelImporter provide verification of sheet name not found exception.\n");
		buf.append("FS-20170516-090909 : ExportUtility support quotable in order to print out data with qoute sign.\n");
		buf.append("FS-20170522-172000 : ImportUtility fixed parameter not null in case of seqno is over in order to use default value.\n");
		buf.append("FS-20170608-203500 : ItemElement support attribute format file name setting.\n");
		buf.append("	- ExportManager customize getNaming of affix file name within format xxx+filename+extension.\n");
		buf.append("FS-20170703-115500 : ImportUtility, ExcelImporter & PDFImporter can verify data truncate error.\n");
		buf.append("FS-20170707-164500 : ImportUtility throw exception when parse data error with field name.\n");
		buf.append("FS-20170727-161000 : ExcelWriter using common-io to getOuputStream from writer.\n");
		// The @ marker and the note in parentheses belong to the description text; nothing here
		// parses entries, so they affect nothing but what is printed.
		buf.append("FS-20170817-175000 : ImportUtility can parse timestamp with format or picture (using new beancore as @20170817).\n");
		buf.append("FS-20170824-112000 : ExcelImporter, ImportUtility, XMLImporter support converting on mismatch configuration of real data type from table.\n");
		// This indented line extends the entry above with an example; like every continuation it
		// ends in a newline, so the next entry starts on a fresh line.
		buf.append("	ex. xml file config as DATETIME but in db table is VARCHAR.\n");
		buf.append("FS-20170909-130300 : ExcelWriter support addonRowHeader & addonRowFooter.\n");
		buf.append("FS-20170919-103500 : PDFWriter support addonRowHeader & addonRowFooter.\n");
		buf.append("FS-20170926-121212 : Fixed bug on import text or csv file with null delimiter on class Tokenizer.\n");
		buf.append("FS-20171117-104000 : ImportManager support exception scripts <exception-scripts>.\n");
		buf.append("FS-20171123-144500 : PDFWriter support render data chunks via map(string,list).\n");
		buf.append("FS-20180223-131000 : Add plugin class FTPExportObserverable and FTPImportObserverable in order to support ftp file when import/export.\n");
		// The ? between the suffix tags is printed as a question mark, not replaced by a value.
		buf.append("	- support suffix file name that config item by tag <suffix>?</suffix>.\n");
		buf.append("FS-20180314-105000 : FTPExportObserverable & FTPImportObserverable can customize ftp user & password from properties.\n");
		buf.append("	- ScriptExecutor.executeScripts with global as context of GlobalVariable class.\n");
		// This last entry's identifier is the same token that fetchVersion reports in its revision
		// marker, so adding an entry and updating that marker together keeps the two outputs in
		// agreement.
		buf.append("FS-20180315-145000 : ExportManager & ImportManager can use section from export/import element.\n");
		// The parent's definition comes first and this class's block follows it; concatenation
		// with + would turn a null from the parent into the text "null" rather than throw.
		return super.fetchDefinition() + buf.toString();
	}//end method.

	/**
	 * Get version of current library.
	 * @return - version of library in use.
	 */
	@Override
	public String fetchVersion() {
		// Builds the result as the parent's version text, then "class com.fs.dev.exim.Version",
		// then "=$Revision: ", the identifier of the newest change entry and " $" with a closing
		// newline, so each class in the chain adds one line.
		return super.fetchVersion() + Version.class + "=$Revision: FS-20180315-145000 $\n";
	}//end method.
	
}//end class.
