/*
 * Replaces the maker's interface com.fs.bean.gener.BeanSchemaInterface (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.gener;

/**
 * Replaces the maker's interface com.fs.bean.gener.BeanSchemaInterface, written from its callers
 * (com.fs.test.TestExcelWriter). It is the element type of a BeanSchema; it extends
 * BeanFieldConvertable so that the writers can read a row by column name.
 */
public interface BeanSchemaInterface extends BeanFieldConvertable {
}
