/*
 * Imports a PDF into a database table, one row per text line. Pages are read with iText, and a
 * custom extraction strategy passes lines to a listener. The listener sends each line through the
 * per-line execute method, which splits it into fields and runs a prepared INSERT built from the
 * schema. A Handle object carries the run's state between the page loop and the listener: an
 * error-stop flag, a line index and the header lines still to skip. Counters for total, successful
 * and skipped rows become a summary in the serializer, which can be saved as a log. main builds an
 * importer from command-line flags.
 */
package com.fs.dev.exim;

import com.fs.bean.misc.Trace;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class PDFImporter extends ImportUtility {
	/**
	 * Mutable per-run state. It is an object so the anonymous listener can update it, since a
	 * captured local variable cannot be reassigned.
	 */
	public class Handle {
		public boolean exception = false;
		/**
		 * Zero-based position of the current line. Blank and data lines advance it, but header
		 * lines do not. It goes to assignParameter and is recorded for failed lines.
		 */
		public int index = 0;
		/**
		 * Header lines still to consume. It starts at getSkip() and counts down to zero.
		 */
		public int skipLine = 0;
	}

	public PDFImporter() {
		super();
		setType("pdf");
		// main later calls setDelimeter with its -delim value, which also defaults to a pipe.
		setDelimeter("|"); // - we force to use pipe delimiter.
	}

	// processes one line of extracted text
	protected void execute(final Handle handle, final Vector hlist, final Tokenizer token,
			final PreparedStatement pSQL, final String line, List<TbField> dbfields) throws Exception {
		// Once a verify error sets the flag, later lines are ignored and the index stops
		// advancing.
		if (handle.exception || line == null)
			return;

		// Whitespace-only lines count toward neither total nor errors, but they still advance the
		// index at the end.
		if (line.trim().length() > 0) {
			if (handle.skipLine > 0) {
				handle.skipLine--;
				// When scratchString returns null, the tokenizer splits the line instead.
				String[] fields = scratchString(line, true, this.headers);
				if (fields == null)
					fields = token.token(line);
				// hlist keeps every header row for the whole run and is passed to assignParameter
				// for each data row.
				hlist.addElement(fields); // add before execution
				return;
			}

			// Counted once per line, even when listeners ask for extra insert rounds.
			total++;

			String[] field = scratchString(line);
			if (field == null)
				field = token.token(line);

			// Valid when there are at least as many fields as schema entries. With 3 schema
			// fields, 3 or 4 tokens pass and 2 fail.
			boolean valid = field.length - 1 >= schemas.size() || field.length >= schemas.size();
			if (isChecking() == false)
				valid = true;

			if (valid) {
				try {
					// Round number, starting at 1. assignParameter and RepeatEvent receive it so
					// listeners can tell rounds apart.
					int j = 0; // execution incremental

					do {
						j++;

						// A false result means no insert for this round, and the row is counted as
						// skipped.
						if (assignParameter(pSQL, field, hlist, handle.index, isNullable(), counter, j, dbfields)) {
							firedExecute(new ExecuteEvent(pSQL, (Object) this, field, ExecuteEvent.BEFORE));
							pSQL.executeUpdate();
							// Incremented only after executeUpdate returns; a thrown exception
							// goes straight to the catch block.
							counter++;
							firedExecute(new ExecuteEvent(pSQL, (Object) this, field, ExecuteEvent.AFTER));
						} else {
							skipit++;
						}

						// repeat while a listener requests another round
					} while (firedRepeat(
							new RepeatEvent(this, field, pSQL, hlist, null, handle.index, counter, j)));

				} catch (Exception ex) {
					// A failed line stops the run only when verify-error mode is on. Otherwise the
					// next lines still load.
					setThrowable(ex); // save latest exception for acknowledgment

					if (isVerifyError())
						handle.exception = true;

					ex.printStackTrace();
					System.out.println(line);

					// buffer and lines collect the text and index of every rejected line for the
					// caller.
					this.buffer.append(line + LF);
					this.lines.add(handle.index);
					firedException(new ExceptionEvent(line, (Object) this, field, pSQL, handle.index, ex)); // we add exception
				}

			} else {
				if (isVerifyError())
					handle.exception = true;

				// For example, 2 tokens against 3 schema fields gives "field length(2) not match
				// to schemas size(3)".
				String emsg = "field length(" + field.length + ") not match to schemas size(" + schemas.size()
						+ ")";
				System.out.println(emsg);

				this.buffer.append(line + LF);
				this.lines.add(handle.index);
				firedException(new ExceptionEvent(line, (Object) this, field, pSQL, handle.index, new Exception(emsg)));

			}
		}

		// Reached by blank and data lines only, because header lines return earlier.
		handle.index++;
	}

	@Override
	@SuppressWarnings({ "resource", "deprecation" })
	public void execute() throws Exception {
		this.setImportFileName(this.getExactlyFileName());

		System.out.println("execution : import " + this.getImportFileName());

		System.out.println("skip " + this.getSkip() + " lines.");

		String SQL = null;
		int errecords = 0;
		long st1 = System.currentTimeMillis();

		this.setThrowable(null);
		// Validation runs before any SQL is built or any file is opened.
		this.validate();

		// Columns are listed in schema order with one placeholder each, defined and calculated
		// fields left out. For example, fields A and B give "insert into T (A,B) values (?,?)".
		StringBuffer SQL1 = new StringBuffer(); // SQL for plain text
		StringBuffer SQL2 = new StringBuffer(); // for parameterized

		for (int i = 0, isz = schemas.size(); i < isz; i++) {
			TbField f = (TbField) schemas.elementAt(i);
			if (f.isDefined() || f.isCalcField()) continue;
			if (SQL1.length() > 0) {
				SQL1.append(",");
				SQL2.append(",");
			}

			SQL1.append(f.getFieldName());
			SQL2.append("?");
		}

		// The stream is opened before the connection, so it is closed by hand if getConnection
		// fails and otherwise in the finally block.
		FileInputStream fin = new FileInputStream(this.getImportFileName());
		PdfReader reader = null;

		SQL = "insert into " + this.getTable() + " (";

		SQL += SQL1.toString();

		SQL += ") values (";

		SQL += SQL2.toString();

		SQL += ")";

		Date curdate = null;
		// Clears results from any earlier run so one instance can import again.
		lines.clear();
		this.buffer = new StringBuffer();
		this.getSerializer().clear();
		this.total = this.counter = this.skipit = 0;

		Handle handle = new Handle();
		handle.exception = false;
		handle.index = 0;
		handle.skipLine = this.getSkip();

		Connection connection;
		try {
			connection = this.getConnection();
		} catch (Exception ex) {
			closeQuietly(fin);
			throw ex;
		}
		PreparedStatement statement = null;

		try {
			// The list from query(connection) is handed unchanged to every assignParameter call.
			List<TbField> dbfields = query(connection);

			// In isolated mode the whole file is one transaction, committed only if no verify
			// error stopped the run.
			if (this.isIsolated())
				connection.setAutoCommit(false); // start isolated transaction

			Vector hlist = new Vector();

			final PreparedStatement pSQL = connection.prepareStatement(SQL.toString());
			statement = pSQL;

			final Tokenizer token = new Tokenizer(this.isQuotable());
			token.setDelimiter(this.getDelimeter()); // from super type
			token.setToUnicode(this.isToUnicode());
			token.setDecoder(this.getDecoder());

			// PdfReader takes the input stream directly; reader and stream are closed separately
			// in finally.
			reader = new PdfReader(fin);
			final PdfReaderContentParser parser = new PdfReaderContentParser(reader);
			TextExtractionStrategy strategy;

			// iText numbers pages from 1. Page processing stops after the page on which the verify
			// flag is set.
			for (int i = 1; !handle.exception && i <= reader.getNumberOfPages(); i++) {
				strategy = (TextExtractionStrategy) parser.processContent(i, new CustomTextExtractionStrategy(this.getDelimeter(),
						new TextExtractListener() {

							@Override
							public void renderText(String line) {
								// An exception thrown out of the per-line method is recorded here
								// and does not stop extraction.
								try {
									PDFImporter.this.execute(handle, hlist, token, pSQL, line, dbfields);
								} catch (Exception ex) {
									setThrowable(ex);
									Trace.error(this, ex);
								}
							};
						}));

				// After each page, the strategy's resultant text goes through the same per-line
				// path as one extra input.
				execute(handle, hlist, token, pSQL, strategy.getResultantText(), dbfields);

			}

			if (handle.exception == false) {
				if (this.isIsolated()) {
					connection.commit();
					System.out.println("commit work");
				}

			} else {
				if (this.isIsolated()) {
					connection.rollback();
					System.out.println("rollback work");
				}
			}
		} catch (Exception ex) {
			setThrowable(ex);
			Trace.error(this, ex);
			if (this.isIsolated()) {
				try {
					connection.rollback();
					System.out.println("rollback work");
				} catch (Exception e) {
				}
			}
		} finally {
			closeQuietly(statement);

			try {
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
			}

			try {
				fin.close();
			} catch (Exception ex) {
			}

			// The connection is closed unless it is the instance's own connection field.
			if (connection != this.connection)
				closeQuietly(connection);
		}

		// For example, total 10, counter 7 and skipit 1 gives 2 errors. Repeat rounds can make
		// counter exceed total, so the result may be negative and is shown as 0 below.
		errecords = this.total - (this.counter + this.skipit);
		curdate = new Date();

		if (this.getGroup() != null)
			this.getSerializer().add("Group", this.getGroup());

		if (this.getTitle() != null)
			this.getSerializer().add("Title", this.getTitle());

		this.getSerializer().add("File", this.getImportFileName());
		this.getSerializer().add("Start", this.format.formatDate(new Date(st1), "dd/MM/yyyy HH:mm:ss"));
		this.getSerializer().add("Finish", this.format.formatDate(curdate, "dd/MM/yyyy HH:mm:ss"));
		this.getSerializer().add("TotalRecord", total + "");
		this.getSerializer().add("Success", counter + "");
		this.getSerializer().add("Incomplete", skipit + "");
		this.getSerializer().add("Error", ((errecords < 0) ? 0 : errecords) + "");
		System.out.println(this.getSerializer());

		try {
			// The log name is the log directory, class name, "_", the finish date as yyyyMMdd,
			// then ".log". A save failure is only printed.
			if (this.isAutoSave() == true) // for default
				this.save(this.getLogDirectory() + this.getClassName() + "_" + this.format.formatDate(curdate, "yyyyMMdd") + ".log");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return;
	}

	/**
	 * A flag that takes a value reads the next argument. That value is still visited by the loop,
	 * but it matches no flag unless it looks like one.
	 */
	public static void main(String[] argc) {
		if (argc.length > 0) {
			try {
				String filename = null;
				String user = null;
				String password = null;
				String URL = null;
				String driver = null;
				String directory = "";
				String logpath = null;
				String table = null;
				String schemaFile = null;
				String delim = "|";
				boolean verify = false;
				String genschemaFile = null;
				String encoding = null;
				String decoder = null;
				String locale = null;
				int skip = 0; // no skipping by default
				boolean unicode = false;
				boolean checking = true; // checking is on default
				boolean sequence = false;
				boolean triming = true;

				String handler = null;
				String executer = null;

				int isz = argc.length;

				for (int i = 0; i < isz; i++) {
					String para = argc[i];
					if (para.equalsIgnoreCase("-url")) {
						if (argc.length > i + 1)
							URL = argc[i + 1];
					} else if (para.equalsIgnoreCase("-u")) {
						if (argc.length > i + 1)
							user = argc[i + 1];
					} else if (para.equalsIgnoreCase("-p")) {
						if (argc.length > i + 1)
							password = argc[i + 1];
					} else if (para.equalsIgnoreCase("-d")) {
						if (argc.length > i + 1)
							driver = argc[i + 1];
					} else if (para.equalsIgnoreCase("-t")) {
						if (argc.length > i + 1)
							table = argc[i + 1];
					} else if (para.equalsIgnoreCase("-f")) {
						if (argc.length > i + 1)
							filename = argc[i + 1];
					} else if (para.equalsIgnoreCase("-s")) {
						if (argc.length > i + 1)
							schemaFile = argc[i + 1];
					} else if (para.equalsIgnoreCase("-dir")) {
						if (argc.length > i + 1)
							directory = argc[i + 1];
					} else if (para.equalsIgnoreCase("-log")) {
						if (argc.length > i + 1)
							logpath = argc[i + 1];
					} else if (para.equalsIgnoreCase("-delim")) {
						if (argc.length > i + 1)
							delim = argc[i + 1];
					} else if (para.equalsIgnoreCase("-v")) {
						verify = true;
						// A bare -v means true. For -v, "1" or "true" mean true, while -unicode,
						// -check and -trim use Boolean.valueOf, so "1" gives false there.
						if (argc.length > i + 1 && argc[i + 1].charAt(0) != '-')
							verify = (argc[i + 1].equalsIgnoreCase("true")) || argc[i + 1].equals("1");
					} else if (para.equalsIgnoreCase("-g")) {
						if (argc.length > i + 1)
							genschemaFile = argc[i + 1];
					} else if (para.equalsIgnoreCase("-en")) {
						if (argc.length > i + 1)
							encoding = argc[i + 1];
					} else if (para.equalsIgnoreCase("-de")) {
						if (argc.length > i + 1)
							decoder = argc[i + 1];
					} else if (para.equalsIgnoreCase("-locale")) {
						if (argc.length > i + 1)
							locale = argc[i + 1];
					} else if (para.equalsIgnoreCase("-skip")) {
						if (argc.length > i + 1) {
							try {
								// A non-numeric -skip value prints a trace and leaves skip at 0.
								skip = Integer.parseInt(argc[i + 1]);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (para.equalsIgnoreCase("-unicode")) {
						unicode = true;
						if (argc.length > i + 1 && argc[i + 1].charAt(0) != '-')
							unicode = Boolean.valueOf(argc[i + 1]).booleanValue();
					} else if (para.equalsIgnoreCase("-check")) {
						checking = true;
						if (argc.length > i + 1 && argc[i + 1].charAt(0) != '-')
							checking = Boolean.valueOf(argc[i + 1]).booleanValue();
					} else if (para.equalsIgnoreCase("-#")) {
						sequence = true;
					} else if (para.equalsIgnoreCase("-class")) {
						if (argc.length > i + 1)
							handler = argc[i + 1];
					} else if (para.equalsIgnoreCase("-exec")) {
						if (argc.length > i + 1)
							executer = argc[i + 1];
					} else if (para.equalsIgnoreCase("-trim")) { // trim data before insert
						triming = true;
						if (argc.length > i + 1 && argc[i + 1].charAt(0) != '-')
							triming = Boolean.valueOf(argc[i + 1]).booleanValue();
					} else if ((para.equals("-?") || para.equalsIgnoreCase("-h"))) {
						// Help prints usage and ends the process before any import.
						PDFImporter.usage(PDFImporter.class);
						System.exit(0);
					}
				}

				// Connection settings not given on the command line come from GlobalVariable.
				if (user == null)
					user = (String) com.fs.bean.util.GlobalVariable.getVariable("USER");

				if (password == null)
					password = (String) com.fs.bean.util.GlobalVariable.getVariable("PASSWORD");

				if (URL == null)
					URL = (String) com.fs.bean.util.GlobalVariable.getVariable("URL");

				if (driver == null)
					driver = (String) com.fs.bean.util.GlobalVariable.getVariable("DRIVER");

				// "TAB" in any letter case stands for a tab character.
				if (delim.equalsIgnoreCase("TAB"))
					delim = "\t";

				PDFImporter imp = new PDFImporter();

				imp.setTable(table);
				imp.setUser(user);
				imp.setPassword(password);
				imp.setURL(URL);
				imp.setDriver(driver);
				imp.setFileName(filename);
				imp.setDirectory(directory);
				imp.setLogPath(logpath);
				imp.setDelimeter(delim);
				imp.setVerifyError(verify);
				imp.setEncoding(encoding);
				imp.setDecoder(decoder);
				imp.setDBLocale(locale);
				imp.setSkip(skip);
				imp.setToUnicode(unicode);
				imp.setChecking(checking);
				imp.setSequence(sequence);
				imp.addHandler(handler);
				imp.addExecuter(executer);
				imp.setTrim(triming);

				// actual Loading
				if (genschemaFile == null || genschemaFile.trim().equals("") == true) {
					imp.readSchema(schemaFile);
					imp.execute();
				} else {
					imp.generateSchema(genschemaFile); // generate schema file
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// With no arguments, only usage is printed.
			PDFImporter.usage(PDFImporter.class);
		}

	}
}
