/*
 * Before an import reads its file, deletes the existing copy of that file and, when DOWNLOAD_URL
 * is set, downloads a new one to the same place. The directory comes from the first non-blank path
 * among the item, the import element and the handler. Nothing happens when the import finishes.
 */
package com.fs.dev.exim.prog;

import com.fs.bean.misc.Trace;
import com.fs.dev.exim.aps.ImportHandler;
import com.fs.dev.exim.aps.ImportObserverableInterface;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.ItemElement;
import com.fs.dev.misc.URLReader;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

public class ContentGrabberObserverable implements ImportObserverableInterface {

    public void finishImport(Connection conn, ImportElement ime, ItemElement ie, ImportHandler handler) {
    }

    public void startImport(Connection conn, ImportElement ime, ItemElement ie, ImportHandler handler) {
        Trace.info("start import contents : " + ie);
        try {
            // The lookup stops at the first non-blank path. If all are blank the file name is used
            // as given; otherwise a separator is added when missing, so "/data" becomes "/data/"
            // where the separator is '/'.
            String path = ie.getPath();
            if (path == null || path.trim().equals(""))
                path = ime.getPath();
            if (path == null || path.trim().equals(""))
                path = handler.getPath();
            if (path == null || path.trim().equals(""))
                path = "";
            else {
                if (path.charAt(path.length() - 1) != File.separatorChar)
                    path += File.separator;
            }

            String outfile = ie.getSource();

            // remove any previous copy of the output file
            File f = new File(outfile);
            // The source name is tried as given first, and only if no such file exists is it tried
            // under the resolved directory. The download goes to whichever file f ends up naming.
            if (!f.exists()) {
                f = new File(path + outfile);
                if (f.exists()) {
                    f.delete();
                    Trace.info(f + " deleted.");
                }
            } else {
                f.delete();
                Trace.info(f + " deleted.");
            }

            Map prop = ie.getProperties();
            String downloadURL = (String) prop.get("DOWNLOAD_URL");
            if (downloadURL != null) {
                URLReader reader = new URLReader();
                reader.setFileName(f.getAbsolutePath());

                String proxyHost = (String) prop.get("PROXY_HOST");
                String proxyPort = (String) prop.get("PROXY_PORT");
                String proxyUser = (String) prop.get("PROXY_USER");
                String proxyPassword = (String) prop.get("PROXY_PASSWORD");

                // Host and port are set only when non-blank, and a port that is not a number
                // throws and comes back out as a RuntimeException. User and password are passed
                // even when they are empty.
                if (proxyHost != null && proxyHost.trim().length() > 0)
                    reader.setProxyHost(proxyHost);
                if (proxyPort != null && proxyPort.trim().length() > 0)
                    reader.setProxyPort(Integer.parseInt(proxyPort.trim()));
                if (proxyUser != null)
                    reader.setProxyUser(proxyUser);
                if (proxyPassword != null)
                    reader.setProxyPassword(proxyPassword);

                reader.download(downloadURL);
            }
        } catch (Exception ex) {
            // Errors are passed on to the caller as unchecked exceptions.
            throw new RuntimeException(ex);
        }
    }
}
