/*
 * Runs one import job from the command line. main reads flag/value pairs into a Parameter, a
 * property map and connection settings. It loads the XML configuration named by -f, or the default
 * one, and can take the database user and password from a two-line file. It then looks up the
 * import element for -p and opens a connection for the -ms section. Finally it configures a new
 * ImportAllocation with all these values, executes it, and prints its output or the error.
 */
package com.fs.dev.exim.aps;

import com.fs.dev.exim.util.Configuration;
import com.fs.dev.exim.util.ImportElement;
import com.fs.dev.exim.util.Parameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImportAllocation extends ImportManager {
	public static void main(String argv[]) {
		File pwdfile = null;
		try {
			System.out.println("default locale "+Locale.getDefault());
			String filename = null;
			String pid = null;
			String section = null;
			String sourcefile = null;
			String passwordfile = null;
			String user = null;
			String password = null;
			// With no arguments at all, only the usage text is printed and nothing runs.
			if (argv.length > 0) {
				Map prop = new HashMap();
				Parameter param = new Parameter();
				// Each flag reads argv[i+1], but i is not advanced past it, so every value is also
				// tested as a flag; a flag that is the last argument is ignored, and a repeated
				// flag keeps its last value.
				for (int i=0,isz=argv.length;i<isz;i++) {
					String para = argv[i];
					if (para.equalsIgnoreCase("-f")) { //config file
						if (argv.length > (i+1)) {
							filename = argv[i+1];
						}
					} else if (para.equalsIgnoreCase("-p")) { //process id (pid)
						if (argv.length > (i+1)) {
							pid = argv[i+1];
						}
					} else if (para.equalsIgnoreCase("-u")) { //user
						if (argv.length > (i+1)) {
							param.setUser(argv[i+1]);
						}
					} else if (para.equalsIgnoreCase("-b")) { //branch
						if (argv.length > (i+1)) {
							param.setBranch(argv[i+1]);
						}
					} else if (para.equalsIgnoreCase("-d")) { //date
						if (argv.length > (i+1)) {
							try {
								// Date.valueOf accepts only the yyyy-[m]m-[d]d form; a bad value
								// prints its stack trace and leaves the date unset without
								// stopping the run.
								param.setDate(Date.valueOf(argv[i+1]));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (para.equalsIgnoreCase("-pr")) { //parameter name=value
						if (argv.length > (i+1)) {
							String paramName = argv[i+1];
							// Splits at the first '=', so "a=b=c" gives name a and value b=c; an
							// entry with no '=' or with no name, such as "=x", is dropped because
							// idx must be above zero.
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx+1);
								param.setParameter(name, value);
							}
						}
					} else if (para.equalsIgnoreCase("-pp")) { //property name=value
						if (argv.length > (i+1)) {
							String paramName = argv[i+1];
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx+1);
								prop.put(name, value);
							}
						}
					} else if (para.equalsIgnoreCase("-ms")) { // main data base section
						if (argv.length > (i+1)) {
							section = argv[i+1];
						}
					} else if (para.equalsIgnoreCase("-file")) { // input-file(source file) 
						if (argv.length > (i+1)) {
							sourcefile = argv[i+1];
						}
					} else if (para.equalsIgnoreCase("-user")) { // database user
						if (argv.length > (i+1)) {
							user = argv[i+1];
						}
					} else if (para.equalsIgnoreCase("-password")) { // password
						if (argv.length > (i+1)) {
							password = argv[i+1];
						}
					} else if (para.equalsIgnoreCase("-up")) { // user/password file
						if (argv.length > (i+1)) {
							passwordfile = argv[i+1];
						}
					}
				}
				// From here on, stack traces printed to System.err appear on standard output,
				// mixed in with the rest of the log.
				System.setErr(System.out);
				Configuration config = null;
				if (filename != null) {
					config = new Configuration();
					config.load(filename);
				} else {
					config = getConfiguration();
				}
				// The file's first trimmed line replaces the user and its second the password,
				// overriding -user and -password; a missing file or missing lines leave the
				// earlier values in place.
				if (passwordfile != null) {
					pwdfile = new File(passwordfile);
					if (pwdfile.exists()) {
						FileInputStream fis = new FileInputStream(pwdfile);
						BufferedReader br = new BufferedReader(new InputStreamReader(fis));
						String line = br.readLine();
						if (line != null) {
							user = line.trim();
							line = br.readLine();
							if (line != null) {
								password = line.trim();
							}
						}
						br.close();
					}
				}
				if (config != null) {
					// Only a process id found in the configuration gets a connection and a run;
					// otherwise a not-found line is printed.
					ImportElement ime = config.getImportElement(pid);
					if (ime != null) {
						try {
							// The connection is opened before the manager is configured, so a
							// connection failure skips the run and is reported by the catch blocks
							// below.
							Connection connection = getNewConnection(section,user,password);
							ImportAllocation man = new ImportAllocation();
							man.setSourcefile(sourcefile);
							man.setProperties(prop);
							man.setImportElement(ime);
							man.setPath(config.getPath());
							man.setOutpath(config.getOutpath());
							man.setParameter(param);
							// All setters run before execute, so the job sees the source file,
							// properties, import element, paths and parameters given on the
							// command line.
							man.execute(connection);
							System.out.println("----------------------------------------");
							System.out.println(man.getOutput());
						} catch (SQLException ex) {
							System.out.println("----------------------------------------");
							ex.printStackTrace(System.err);
							// SQL failures also print the driver's vendor error code.
							System.out.println("ERROR CODE : "+ex.getErrorCode());
						} catch (Exception ex) {
							System.out.println("----------------------------------------");
							ex.printStackTrace(System.err);
						}
					} else {
						System.out.println("----------------------------------------");
						System.out.println("Not found "+pid+" in "+filename);
					} 
				} 
			} else {
				usage();
			}
		} catch (Exception ex) {
			System.out.println("----------------------------------------");
			ex.printStackTrace(System.err);
		} finally {
			try {
				// Once a name was given with -up, the file is deleted after every run, whether the
				// job succeeded or not; failures while deleting or during the 1.5-second pause are
				// ignored.
				if (pwdfile != null) {
					pwdfile.delete();
					Thread.sleep(1500);
				}
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Prints the accepted flags; main calls it when started with no arguments.
	 */
	public static void usage() {
		System.out.println("USAGE : "+ImportAllocation.class);
		System.out.println("\t-f xml config file");
		System.out.println("\t-p process id (program id or name)");
		System.out.println("\t-u user");
		System.out.println("\t-b branch");
		System.out.println("\t-d date format yyyy-MM-dd");
		System.out.println("\t-pr parameter format (name=value)");
		System.out.println("\t-pp property format (key=value)");
		System.out.println("\t-ms main data base section");
		System.out.println("\t-file input-file(source file)");
		System.out.println("\t-user user to access database.\n");
		System.out.println("\t-password user's password to access database.\n");
		System.out.println("\t-up  user/password file (line#1=user,line#2=password).\n");
	}
}
