/*
 * A command-line program that writes a test .xlsx file of generated data through POI's streaming
 * workbook. The flags -out, -rows (default 1000), -cols (default 20) and -sheet (default "Sheet1")
 * each take the next argument. Nothing is written unless -out is given.
 */
package com.fs.test;

import java.io.FileOutputStream;
import java.util.Random;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * EXCEL Testing 
 * 
 * cara menjalankan
 * 
 * java -Xmx800M com.fs.test.TestExcel -out abcdefgh.xlsx
 * 
 */
public class TestExcel {

	/**
	 * utama
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				int rows = 1000;
				int cols = 20;
				String outfile = null;
				String sheetname = "Sheet1";
				// get parameter
				String para;
				int argCount = args.length;
				// A flag given as the last argument has no value and is ignored. A non-numeric
				// -rows or -cols value throws NumberFormatException, which the outer catch prints
				// before any file is opened.
				for (int i = 0; i < argCount; i++) {
					para = args[i];
					if (para.equalsIgnoreCase("-out")) {
						if (args.length > i + 1) {
							outfile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-rows")) {
						if (args.length > i + 1) {
							rows = Integer.parseInt(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-cols")) {
						if (args.length > i + 1) {
							cols = Integer.parseInt(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-sheet")) {
						if (args.length > i + 1) {
							sheetname = args[i + 1];
						}
					}
				}
				if (outfile != null) {
					System.out.println("saving as : " + outfile);
					Random random = new Random(System.currentTimeMillis());
					FileOutputStream out = new FileOutputStream(outfile);
					// The streaming workbook keeps a window of 1000 rows in memory and flushes
					// older rows to temporary files. That is why dispose() must run after writing,
					// to delete those files.
					Workbook workbook = new SXSSFWorkbook(1000);
					try {
						Sheet sheet;
						Row row;
						Cell cell;
						sheet = workbook.createSheet(sheetname);
						for (int i = 0; i < rows; i++) {
							row = sheet.createRow(i);
							for (int j = 0; j < cols; j++) {
								cell = row.createCell((short) j);
								// Column 0 holds the 1-based row number as text, so row index 0
								// shows "1". Every other cell holds the hex text of a random long.
								if (j == 0) {
									cell.setCellValue(Integer.toString(i + 1));
								} else {
									long randomValue = Math.abs(random.nextLong());
									cell.setCellValue(Long.toHexString(randomValue));
								}
							}
						}
						workbook.write(out);
					} finally {
						try {
							out.close();
						} finally {
							((SXSSFWorkbook) workbook).dispose();
						}
					}
					System.out.println("process success ...");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
