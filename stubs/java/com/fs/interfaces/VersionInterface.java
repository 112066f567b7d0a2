/*
 * Replaces the maker's com.fs.interfaces.VersionInterface. Written from its implementers in
 * com.fs.dev.exim only.
 */
package com.fs.interfaces;

/**
 * Implemented by classes that report their revision, one "<class>=$Revision: ... $" line each.
 */
public interface VersionInterface {

	String fetchVersion();

}
