/*
 * Replaces the maker's com.fs.dev.version.VersionAdapter. Written from its subclass
 * com.fs.dev.exim.Version only.
 */
package com.fs.dev.version;

import com.fs.interfaces.VersionInterface;

/**
 * Base of a library's Version class. Subclasses append their own change log and revision to what
 * these methods return; both return the empty text here, so a subclass's output starts with its
 * own lines.
 */
public class VersionAdapter implements VersionInterface {

	public VersionAdapter() {
	}

	/**
	 * @return the change log text of the libraries below this one; empty here.
	 */
	public String fetchDefinition() {
		return "";
	}

	/**
	 * @return the revision lines of the libraries below this one; empty here.
	 */
	public String fetchVersion() {
		return "";
	}

}
