/*
 * Runs a query through the bean framework and exports the result to an .xlsx file with
 * ExcelWriter. Defaults are section REFDB, program tso001, user tso, action collect and SQL
 * "select * from sample" with parameter status=1. The flags -ms, -action, -sql, -out, -count,
 * -flush, -cancel and -clone override these. TheTransportor.transport fills fsExecuteBean, then
 * the headers and writer options are set. The writer then takes one of three paths: repeated rows,
 * the rows as they are, or a single message.
 */
package com.fs.test;

import com.fs.bean.ExecuteBean;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.exim.ExcelWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * EXCEL Testing 
 * java -Xmx1024M com.fs.test.TestExcelWriter -ms DATA 
 * -sql "select * from usertable where status < :status" -out fstrx.xlsx -count 0 -cancel true -clone true
 */
public class TestExcelWriter {

	/**
	 * testing
	 */
	public static void main(String[] args) {
		try {
			String outfile = "testwriter.xlsx";
			// counter is the number of extra copies of the result rows; 0 means the rows are
			// written once, straight from the iterator.
			int status = 1;
			int counter = 0;
			int flush = 500;
			boolean cancelstyle = true;
			boolean clonestyle = true;
			// define general bean and execute bean
			GlobalBean fsGlobal = new GlobalBean();
			fsGlobal.setFsSection("REFDB");
			fsGlobal.setFsProg("tso001");
			fsGlobal.setFsVar("fsUser", "tso");
			fsGlobal.setFsAction("collect");
			ExecuteBean fsExecuteBean = new ExecuteBean();
			KnSQL sql = fsExecuteBean.getKnSQL();
			sql.clear();
			sql.append("select * from sample");
			sql.setParameter("status", status);
			// get parameter
			String para;
			int argCount = args.length;
			for (int i = 0; i < argCount; i++) {
				para = args[i];
				if (para.equalsIgnoreCase("-ms")) {
					if (args.length > i + 1) {
						fsGlobal.setFsSection(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-action")) {
					if (args.length > i + 1) {
						fsGlobal.setFsAction(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-sql")) {
					if (args.length > i + 1) {
						sql.setSQL(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-out")) {
					if (args.length > i + 1) {
						outfile = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-count")) {
					if (args.length > i + 1) {
						counter = Integer.parseInt(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-flush")) {
					if (args.length > i + 1) {
						flush = Integer.parseInt(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-cancel")) {
					if (args.length > i + 1) {
						cancelstyle = Boolean.valueOf(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-clone")) {
					if (args.length > i + 1) {
						clonestyle = Boolean.valueOf(args[i + 1]);
					}
				}
			}
			// define output stream
			FileOutputStream fos = new FileOutputStream(outfile);
			// saved becomes true only after the writer finishes. If any earlier step throws, the
			// finally block closes the stream and then deletes the partial file.
			boolean saved = false;
			try {
			// transport data
			TheTransportor.transport(fsGlobal, fsExecuteBean);
			// define excel writer
			ExcelWriter fs_writer = new ExcelWriter();
			fs_writer.addHeader("fieldchar", "String");
			fs_writer.addHeader("fielddecimal", "Decimal", 3);
			fs_writer.addHeader("fielddate", "Date");
			fs_writer.addHeader("fieldtime", "Time");
			fs_writer.addHeader("fieldinteger", "Integer", 3);
			fs_writer.addHeader("fieldvarchar", "Char");
			fs_writer.addHeader("fieldtext", "Text", -1).
				setDisplaySize(8000);
			// These options must be set before execute or process runs, since the writer applies
			// them while writing.
			fs_writer.setAutoFlush(flush);
			fs_writer.setAutoResizeColumns(false);
			fs_writer.setCancelCellStyle(cancelstyle);
			fs_writer.setCloneCellStyle(clonestyle);
			if (fsExecuteBean.size() > 0) {
				if (counter > 0) {
					System.out.println("free memory : " + Runtime.getRuntime().freeMemory());
					ArrayList<BeanSchemaInterface> list = 
						new ArrayList<BeanSchemaInterface>();
					// Because the loop runs while i <= counter, the rows are added counter + 1
					// times. For example, 10 result rows with -count 2 give 30 rows in the list.
					// The free-memory lines before and after show what holding the copies costs.
					for (int i = 0; i <= counter; i++) {
						for (BeanSchemaInterface bean : fsExecuteBean.elementLists()) { // pake arraylist
							list.add(bean);
						}
					}
					System.out.println("free memory : " + Runtime.getRuntime().freeMemory());
					fs_writer.execute(fos, "testwriter", list);
				} else {
					fs_writer.execute(fos, "testwriter", fsExecuteBean.iteratorElements());
				}
			} else {
				// An empty result still produces a file, holding the text "Records not found" in
				// place of data rows.
				fs_writer.process(fos, "testwriter", "Records not found");
			}
			saved = true;
			} finally {
				fos.close();
				if (!saved) {
					new File(outfile).delete();
				}
			}
			System.out.println("save as : " + outfile);
		} catch (Exception ex) {
			ex.printStackTrace();
			// For SQL failures the vendor error code is printed as well as the stack trace.
			if (ex instanceof SQLException) {
				System.out.println("ERROR CODE : " + ((SQLException) ex).getErrorCode());
			}
		}
	}
}
