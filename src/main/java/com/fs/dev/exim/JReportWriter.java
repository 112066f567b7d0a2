/*
 * Wraps a JReport so it can be driven as a DocxWriter. The constructor creates the report, and
 * assignVariables copies the writer's file name, type, template, section, connection and parameter
 * onto it. Each execute calls assignVariables before running the report. main instead runs a
 * standalone report from command-line arguments with pooling turned off, or prints usage when no
 * arguments are given.
 */
package com.fs.dev.exim;

import com.fs.dev.report.JReport;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JReportWriter extends DocxWriter {
	
	private JReport report = null;

	public JReportWriter() {
		super();
		init();
	}
	
	public static void main(String[] args) {
        try {
            if (args.length > 0) {
            	JReport report = new JReport();
            	report.setConnectionPool(false);
                report.runApplication(args);
            } else
              usage();
        } catch(Throwable ex) {
            ex.printStackTrace(System.err);
            // SQL failures also print the vendor error code, which the stack trace alone does not
            // show.
            if (ex instanceof SQLException)
               System.err.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
        }
    }
    
    public static void usage() {
         JReport.usage(JReportWriter.class);
    }
    
    private void init() {
    	report = new JReport();
    }
    
    protected void assignVariables() throws Exception {
    	// Blank or whitespace-only file names and types are skipped, so the report keeps whatever
    	// it already had.
    	if (getFileName() != null && getFileName().trim().length() > 0)
    	    report.setDocFile(getFileName());
    	if (getTyping() != null && getTyping().trim().length() > 0)
    		report.setType(getTyping());
        report.setReportable(getReportable());
        report.setLayoutFile(getTemplate());
        report.setSection(getSection());
        report.setConnection(getConnection());
        report.obtain(getParameter());
        // This runs after obtain, so a date it filled in is kept. When either the date or the
        // dateable value is missing, the date falls back to the parameter's date, or to the
        // current time if there is no parameter or it has no date.
        if ((report.getDate() == null) || (report.getDateable() == null)) {
        	if (getParameter() == null || getParameter().getDate() == null)
                report.setDate(new Date(System.currentTimeMillis()));
        	else
        		report.setDate(getParameter().getDate());
        }
        // The do-date gets the same fallback on its own, so it is set even when the date above was
        // already present.
        if (report.getDoDate() == null) {
        	if (getParameter() == null || getParameter().getDate() == null)
                report.setDoDate(new Date(System.currentTimeMillis()));
        	else
                report.setDoDate(getParameter().getDate());
        }
    }
    
    public void execute() throws Exception {
    	assignVariables();
		report.runApplication();
    }
   
    public boolean execute(String filename, String title, ResultSet rs) throws Exception {
    	assignVariables();
        // This is set after assignVariables, so this file name replaces the one taken from
        // getFileName.
        report.setDocFile(filename);
   		report.runApplication();
    	return true;
    }
    
   	
}
