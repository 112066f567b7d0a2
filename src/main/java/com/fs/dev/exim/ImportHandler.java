/*
 * Command-line entry point that loads a spreadsheet file into a database table through
 * ExcelImporter, using connection settings and a schema XML file given as arguments. The class is
 * also an ImportListener that edits or cancels individual import events. main registers a new
 * ImportHandler before execute(), so notifyImport runs for each event the importer fires. Nothing
 * runs without arguments, and an import needs both -f and -s.
 */
package com.fs.dev.exim;

public class ImportHandler implements ImportListener
{
    public ImportHandler()
    {
    }

    /**
     * Each option reads the argument after it. -? prints usage and exits at once, before any later
     * option is read. A non-numeric -h value throws NumberFormatException, which the outer catch
     * prints, ending the run.
     */
    public static void main(String args[])
    {
        try
        {
            if (args.length > 0)
            {
                String filename = null;
                int headers = 0;
                String user = null;
                String password = null;
                String URL = null;
                String driver = null;
                String directory = "";
                String table = null;
                String schemaFile = null;
                boolean verify = false;

                int sz = args.length;
                for (int i=0; i<sz; i++)
                {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-f"))
                    {
                        if (args.length > (i+1)) { filename = args[i+1]; }
                    } else if (para.equalsIgnoreCase("-h")) {
                        if (args.length > (i+1)) { headers = Integer.parseInt(args[i+1]); }
                    } else if (para.equalsIgnoreCase("-url")) {
                        if (args.length > (i+1)) { URL = args[i+1]; }
                    } else if (para.equalsIgnoreCase("-u")) {
                        if (args.length > (i+1)) { user = args[i+1]; }
                    } else if (para.equalsIgnoreCase("-p")) {
                        if (args.length > (i+1)) { password = args[i+1]; }
                    } else if (para.equalsIgnoreCase("-d")) {
                        if (args.length > (i+1)) { driver = args[i+1]; }
                    } else if (para.equalsIgnoreCase("-t")) {
                        if (args.length > (i+1)) { table = args[i+1]; }
                    } else if (para.equalsIgnoreCase("-s")) {
                        if (args.length > (i+1)) { schemaFile = (args[i+1]); }
                    } else if (para.equalsIgnoreCase("-dir")) {
                        if (args.length > (i+1)) {
                            directory = args[i+1];
                        }
                    } else if (para.equalsIgnoreCase("-v")) {
                        // -v as the last argument means true; otherwise the next argument decides.
                        // -v 1 or -v true enables it, and anything else, including a following
                        // option such as -t, disables it.
                        verify = true;
                        if (args.length > (i+1)) { verify = (args[i+1].equalsIgnoreCase("true") || "1".equals(args[i+1])); }
                    } else if (para.equalsIgnoreCase("-?")) {
                        usage();
                        System.exit(0);
                    }
                }

                if (filename != null)
                {
                    ExcelImporter excelImporter = new ExcelImporter();
                    excelImporter.setTable(table);
                    excelImporter.setUser(user);
                    excelImporter.setPassword(password);
                    excelImporter.setURL(URL);
                    excelImporter.setDriver(driver);
                    excelImporter.setFileName(filename);
                    excelImporter.setDirectory(directory);
                    excelImporter.setVerifyError(verify);
                    excelImporter.setHeaderRows(headers);
                    excelImporter.addImportListener(new ImportHandler());
                    // The schema must be read before execute(); without -s nothing is imported.
                    if (schemaFile != null)
                    {
                        excelImporter.readSchema(schemaFile);
                        excelImporter.execute();
                    } else {
                        System.out.println("Undefined schema file");
                    }
                } else {
                    System.out.println("Input file is not specified");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The event source is the cell's TbData. A fixed code in column 1 cancels the event, which
     * also keeps later import listeners from seeing it. A value of 999 in column 4 is rewritten in
     * place to AAA.
     */
    public void notifyImport(ImportEvent event)
    {
       TbData data = (TbData) event.getSource();
       if (event.getColumn() == 1 && data.getValue().equals("01-000014"))
       {
           event.setCancel(true);
       }

       if (event.getColumn() == 4 && data.getValue().equals("999"))
       {
           data.setValue("AAA");
       }
    }

    /**
     * Printed for -?; the -v text describes the flag that main passes to setVerifyError.
     */
    public static void usage()
    {
        System.out.println("USAGE : " + ImportHandler.class);
        System.out.println("\t-f excel-file-name");
        System.out.println("\t-h number of header rows");
        System.out.println("\t-url URL");
        System.out.println("\t-u user");
        System.out.println("\t-p password");
        System.out.println("\t-d driver");
        System.out.println("\t-t table name");
        System.out.println("\t-s schema XML file");
        System.out.println("\t-dir output directory");
        System.out.println("\t-v [true/false] rollback work on any error");
    }
}
