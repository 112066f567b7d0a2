/*
 * After an export finishes, uploads the writer's output file to a remote host through FileSftp.
 * Settings come from the handler's property map, or from the properties of an ItemElement stored
 * in that map under "ItemElement". The user and password come from GlobalVariable, under names
 * that can themselves be set. startExport does nothing, so all the work happens in finishExport.
 */
package com.fs.dev.exim.plug;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.exec.FileSftp;
import com.fs.dev.exim.ExportConcrete;
import com.fs.dev.exim.aps.ExportHandler;
import com.fs.dev.exim.aps.ExportObserverableInterface;
import com.fs.dev.exim.util.ExportElement;
import com.fs.dev.exim.util.ItemElement;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

/**
 * 
 * Uses FTP to export files to the destination
 * 
 */
public class FTPExportObserverable implements ExportObserverableInterface {

    /**
     * Returns the map's value when it is non-null, so an empty string there is kept. Only a null
     * value falls back to the item's properties. A null map gives null, and a non-String value
     * throws ClassCastException.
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
    public void startExport(Connection conn,
                            ExportElement element,
                            ItemElement item,
                            ExportHandler handler) {

    }

    @Override
    public void finishExport(Connection conn,
                            ExportElement element,
                            ItemElement item,
                            ExportHandler handler) {

        System.out.println(this + " finish export transaction, " + handler);
        Map map = handler.getProperties();

        // The tags name GlobalVariable entries: a tag of "SITE_A_USER" reads the user from
        // "SITE_A_USER".
        String varUserTag = this.getProperty(map, "EXPORT_FTP_USER_TAG");
        String varPwdTag = this.getProperty(map, "EXPORT_FTP_PASSWORD_TAG");

        // A blank or absent tag falls back to the fixed names.
        if (varUserTag == null || varUserTag.trim().length() <= 0)
            varUserTag = "EXPORT_FTP_USER";
        if (varPwdTag == null || varPwdTag.trim().length() <= 0)
            varPwdTag = "EXPORT_FTP_PASSWORD";

        String user = (String)GlobalVariable.getVariable(varUserTag);
        String pwd = (String)GlobalVariable.getVariable(varPwdTag);

        String path = this.getProperty(map, "EXPORT_FTP_PATH");
        String host = this.getProperty(map, "EXPORT_FTP_HOST");

        // All four values must be non-blank after trimming. Otherwise the method returns with no
        // upload and no message.
        if (host == null || host.trim().length() <= 0 ||
            path == null || path.trim().length() <= 0 ||
            user == null || user.trim().length() <= 0 ||
            pwd  == null || pwd.trim().length() <= 0) return;

        try {

            // Only "true", in any letter case, turns binary mode on.
            String binary = this.getProperty(map, "EXPORT_FTP_BINARY");

            // The handler must still hold the current writer here. Its file name is the local
            // path, and only the last part of that name is used as the remote file name under
            // path.
            ExportConcrete writer = handler.getCurrentWriter();
            String fileName = writer.getFileName();

            System.out.println("export ftp " + fileName + " to " + host);

            // Any value of the ftp.export system property, even an empty one, skips the upload,
            // though the "export ftp" line still prints.
            if (System.getProperty("ftp.export") == null) {
                File target = new File(fileName);
                FileSftp tool = new FileSftp(host);
                tool.setBinary("true".equalsIgnoreCase(binary));
                tool.doPut(fileName, user, pwd, path, target.getName());
            }

        }
        catch (Exception e) {
            // Failures are printed and not rethrown, so finishExport always returns normally.
            e.printStackTrace();
        }

    }

}
