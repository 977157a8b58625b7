package SyvaZo;

/**
 * How the pages of a result are fetched: a PageProvider asks for them by index, from 0, on its
 * worker threads.
 */
interface PageStrategy {

	/**
	 * The page at index, or null past the last page.
	 */
	Page fetchPage(int index) throws Exception;
}
