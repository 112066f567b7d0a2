/*
 * Drives an MXReport as a DocxWriter. init defaults the type to docx and creates the report.
 * assignVariables copies writer settings, Parameter values, ItemElement statement parameters and
 * schema field formats onto it, and both execute variants call it before runApplication.
 * getOutputFiles exposes the report's output list afterwards. main runs a standalone report from
 * arguments without pooling, or prints four usage texts when there are none.
 */
package com.fs.dev.exim;

import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.exim.util.ParamElement;
import com.fs.dev.exim.util.Parameter;
import com.fs.dev.exim.util.StatementElement;
import com.fs.dev.report.MXReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class MXDocWriter extends DocxWriter {
	
	private MXReport report = null;

	public MXDocWriter() {
		super();
		init();
	}
	
	public static void main(String[] args) {
        try {
            if (args.length > 0) {
            	MXReport report = new MXReport();
            	report.setConnectionPool(false);
                report.runApplication(args);
            } else {
                MXReport.usage(MXDocWriter.class);
                MXReport.usageXInfo();
                MXReport.usageJInfo();
                // Adds the doc info usage to the three usage texts that JXDocWriter prints.
                MXReport.usageDocInfo();
            }
        } catch(Throwable ex) {
            ex.printStackTrace(System.err);
            if (ex instanceof SQLException)
               System.err.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
        }
    }
    
    private void init() {
        // This sets the writer's own type; a non-blank getTyping value is still passed to the
        // report in assignVariables.
        setType("docx");
    	report = new MXReport();
    }
    
    @SuppressWarnings("unchecked")
	protected void assignVariables() throws Exception {
    	if (getFileName() != null && getFileName().trim().length() > 0)
    	    report.setDocFile(getFileName());
    	if (getTyping() != null && getTyping().trim().length() > 0)
    		report.setType(getTyping());
        report.setReportable(getReportable());
        report.setLayoutFile(getTemplate());
        report.setProviderClassName(getProvider());
        report.setDelimiter(getDelimeter());
        report.setKeys(getKeying());
        report.setUsingKeys(isUsagekey());
        report.setSection(getSection());
        report.setConnection(getConnection());
        report.setAction(getAction());
        // Unlike JXDocWriter, the Parameter is not handed to obtain. Only user, branch, do-date
        // and non-null named values, as toString text, reach the report.
        Parameter parm = getParameter();
        if (parm != null) {
        	if (parm.getUser() != null)
        	    report.setUserid(parm.getUser());
        	if (parm.getBranch() != null)
        	    report.setUserBranch(parm.getBranch());
        	if (parm.getDate() != null)
        	    report.setDoDate(parm.getDate());
        	String[] parmns = parm.getParameterNames();
        	if (parmns != null) {
        		for (String parmn: parmns) {
        			Object parmp = parm.getParamByName(parmn);
        			if (parmp != null)
        				report.addParameter(parmn, parmp.toString());
        		}
        	}
        }
        // ItemElement statement parameters are added after the Parameter's values, skipping
        // entries that are null or have a null value.
        ItemElement itemElm = (ItemElement)getProperties().get("ItemElement");
        if (itemElm != null) {
            StatementElement stmElm = itemElm.statement;
            if (stmElm != null) {
                Vector<ParamElement> parms = stmElm.getParameters();
                if (parms != null) {
                    for (ParamElement item: parms) {
                    	if (item != null && item.getValue() != null)
                    	    report.addParameter(item.getName(), item.getValue().toString());
                    }
                }
            }
        }
        
        // With no schemas this stops before any formats are added; the parameter steps above have
        // already run.
        if (schemas == null || schemas.size() <= 0) return; 
		int isz = schemas.size();
		for (int i = 0; i < isz; i++) {
			TbCell hcell = (TbCell)schemas.elementAt(i);
			if (hcell == null) continue;
			String fieldname = hcell.getFieldName();
			String picture = hcell.getFormat();
			// When a cell has fields, each field's own name and non-blank format is registered and
			// the cell's pair is ignored. For example, a cell with three fields, one of which has
			// an empty format, adds two pictures. A cell without fields uses its own name and
			// format.
			if (hcell.getFieldCount() > 0) {
				for (int k = 0; k < hcell.getFieldCount(); k++) {
				    TbField f = (TbField)hcell.getFieldsAt(k);
					fieldname = (String)f.getFieldName();
					picture = (String)f.getFormat();
					if (fieldname != null && picture != null && picture.trim().length() > 0)
					    report.addPicture(fieldname, picture);
			    }
			} else {
				if (fieldname != null && picture != null && picture.trim().length() > 0)
			        report.addPicture(fieldname, picture);
			}
		}
    }
    
    public void execute() throws Exception {
    	assignVariables();
    	// Logs this writer and the provider class to standard output before running.
    	System.out.println(this + " >>>>> execute : " + report.getProviderClassName());
		report.runApplication();
    }
   
    public boolean execute(String filename, String title, ResultSet rs) throws Exception {
    	assignVariables();
        // The file name and result set are set after assignVariables, so they override earlier
        // values for this run. The method returns true whenever runApplication does not throw.
        report.setDocFile(filename);
        report.setResultSet(rs);
   		report.runApplication();
    	return true;
    }
    
    /**
     * Reads the report's output file list at call time. This class never fills the list, so its
     * contents come from the report's own runs.
     */
    public List<String> getOutputFiles() {
    	return report.getOutputFiles();
    }
   	
}
