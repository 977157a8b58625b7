/*
 * Declares page-by-page reading of a query's result, along with its statement text, metadata, row
 * lists and any stored failure.
 */
package SyvaZo;

import java.util.List;

/**
 * The pages of a query's result, read one after the other.
 */
interface PageSource {

	void finish() throws Exception;

	Page getCurrentPage() throws ProcessingException;

	/**
	 * Moves to the next page; false when there is none.
	 */
	boolean nextPage() throws Exception;

	String getStatement() throws Exception;

	List<QueryRow> getAllPages() throws Exception;

	List<QueryRow> getPages() throws Exception;

	ResultMetadata getMetaData() throws Exception;

	Exception getFailure();
}
