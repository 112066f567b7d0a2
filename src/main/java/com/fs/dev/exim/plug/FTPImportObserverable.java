/*
 * Before an import runs, downloads the item's source file from a remote host through FileSftp into
 * a local directory, then points the item at the downloaded file's name. Settings are looked up
 * first in the handler's property map, then in the properties of an ItemElement stored there under
 * "ItemElement". The user and password are read from GlobalVariable under configurable names. All
 * the work is in startImport, and finishImport does nothing. If host, path, user or password is
 * blank, the download is skipped silently.
 */
package com.fs.dev.exim.plug;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exec.FileSftp;
import com.fs.dev.exim.aps.ImportHandler;
import com.fs.dev.exim.aps.ImportObserverableInterface;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

/**
 * 
 * 
 * Uses FTP to fetch files before they are imported
 * 
 */
public class FTPImportObserverable implements ImportObserverableInterface {

    /**
     * A null value in the map falls back to the item's properties, but an empty string is returned
     * as it is. A null map gives null.
     */
    private String getProperty(Map map, String key) {

        String value = null;
        if (map != null) {
            value = (String)map.get(key);
            if (value == null) {
                ItemElement item = (ItemElement) map.get("ItemElement");
                if (item!= null) {
                    Map itemMap = item.getProperties();
                    if (itemMap != null) {
                        value = (String)itemMap.get(key);
                    }
                }
            }

        }

        return value;
    }

    @Override
    public void startImport(Connection connection,
                            ImportElement element,
                            ItemElement item,
                            ImportHandler handler) {

        System.out.println(this + " start import transactions, " + handler);
        Map map = handler.getProperties();

        // A tag of "SITE_B_USER" reads the user from the GlobalVariable entry "SITE_B_USER". A
        // blank or absent tag uses "IMPORT_FTP_USER" or "IMPORT_FTP_PASSWORD".
        String varUserTag = this.getProperty(map, "IMPORT_FTP_USER_TAG");
        String varPwdTag = this.getProperty(map, "IMPORT_FTP_PASSWORD_TAG");

        if (varUserTag == null || varUserTag.trim().length() <= 0)
            varUserTag = "IMPORT_FTP_USER";
        if (varPwdTag == null || varPwdTag.trim().length() <= 0)
            varPwdTag = "IMPORT_FTP_PASSWORD";

        String user = (String)GlobalVariable.getVariable(varUserTag);
        String pwd = (String)GlobalVariable.getVariable(varPwdTag);

        String path = this.getProperty(map, "IMPORT_FTP_PATH");
        String host = this.getProperty(map, "IMPORT_FTP_HOST");
        String file = this.getProperty(map, "IMPORT_FTP_FILE");

        // Returns before the try block, so nothing is printed or downloaded.
        if (host == null || host.trim().length() <= 0 ||
            path == null || path.trim().length() <= 0 ||
            user == null || user.trim().length() <= 0 ||
            pwd  == null || pwd.trim().length() <= 0) return;

        // With no IMPORT_FTP_FILE set, the remote name is the item's source: a source of
        // "data.csv" fetches path/data.csv.
        if (file == null || file.trim().length() <= 0)
            file = item.getSource();

        try {

            System.out.println("import ftp " + file + " from " + path);

            // The local directory is the first non-blank path among item, element and handler. A
            // separator is added when it is missing, so "/in" becomes "/in/". With none set it is
            // "", and the source then resolves against the working directory.
            String p = item.getPath();
            if (p  == null || p.trim().equals(""))
                p = element.getPath();
            if (p == null || p.trim().equals(""))
                p = handler.getPath();
            if (p == null || p.trim().equals(""))
                p = "";
            else
                if (p.charAt(p.length()-1) != File.separatorChar)
                    p += File.separatorChar;

            String source = item.getSource();

            File f = new File(source);
            // The source is tried as given first, then under p. If neither exists, f stays
            // p + source and the download goes there.
            if (!f.exists()) {
                f = new File(p + source);
            }

            // Any value of ftp.import skips the download and keeps the local copy.
            if (System.getProperty("ftp.import") == null) {
                // remove any existing local copy before downloading
                if (f.exists()) {
                    // The result of delete is not checked.
                    f.delete();
                    Trace.info(f + " deleted.");
                }
                // Only "true", in any letter case, turns binary mode on.
                String binary = this.getProperty(map, "IMPORT_FTP_BINARY");
                FileSftp tool = new FileSftp(host);
                tool.setBinary("true".equalsIgnoreCase(binary));
                // The remote path always uses "/": path "/out" with file "a.csv" and path "/out/"
                // both give "/out/a.csv".
                tool.ftpFile(path.endsWith("/") ? path + file : path + "/" + file, user, pwd, f.getAbsolutePath());
                // The source keeps only the bare file name, so "/tmp/x/a.csv" becomes "a.csv".
                item.setSource(f.getName());
            }

        }
        catch (Exception e) {
            // Failures are printed and not rethrown, so startImport returns normally and the
            // item's source stays unchanged.
            e.printStackTrace();
        }

    }

    @Override
    public void finishImport(Connection conn,
                            ImportElement element,
                            ItemElement item,
                            ImportHandler handler) {
        // nothing to do
    }

}
