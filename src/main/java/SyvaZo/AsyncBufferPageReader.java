/*
 * Streams query results page by page from a PageProvider that fills a PageQueue in the background,
 * and logs each page and the final row total. The constructor builds the provider and takes its
 * queue. The first nextPage call records the start time and starts the provider; each call then
 * waits on the queue. getCurrentPage returns what the last nextPage stored, and finish logs
 * completion and then closes the queue and the provider.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.List;

class AsyncBufferPageReader implements PageSource {

	public AsyncBufferPageReader(PageStrategy strategy, ApiConnection connection, RecordBag queryTableBuffer, Hashtable visibleColumnsOnly, ResultMetadata columnsToReturn, ParsedQuery parsedQuery, Object mapTableLock, int processorThreads) 
		throws ProcessingException {
		_connection = connection;
		_pageProvider = new PageProvider(strategy, connection, queryTableBuffer, visibleColumnsOnly, columnsToReturn, parsedQuery, mapTableLock, processorThreads);
		_pageQueue = _pageProvider.getPageQueue();
		_parsedQuery = parsedQuery;
		// The Timeout property is multiplied by 1000, so "30" gives 30000; a zero or negative
		// product, including one from the -1 fallback passed to toInt, becomes -1 on the next
		// line.
		_timeout = StringHelper.toInt(connection.getProperty("Timeout"), -1) * 1000;
		_timeout = _timeout <= 0 ? -1 : _timeout;
	}

	private int _timeout;
	private PageQueue _pageQueue;
	private Page _page;
	private PageProvider _pageProvider;
	private long _totalRows;
	private long _startTime;
	private ParsedQuery _parsedQuery;
	private ApiConnection _connection;

	@Override
	public void finish() throws Exception {
		TableSpecs.logCompletion(_connection, _parsedQuery.getQueryText(), 0, _totalRows, _startTime);
		_pageQueue.close();
		_pageProvider.close();
	}

	@Override
	public Page getCurrentPage() throws ProcessingException {
		return _page;
	}

	@Override
	public boolean nextPage() throws Exception {
		long startTime = System.currentTimeMillis();

		// A zero start time marks the first call, so the provider is started only once and the
		// completion log measures from the first fetch.
		if(_startTime == 0) {
			_startTime = startTime;
			_pageProvider.start();
		}

		_page = _pageQueue.poll(_timeout);
		if(_page != null) {
			String statement = _pageProvider.getStatement();
			// The page size is added to the row total, and the same size is passed to logPage as
			// its rowCount argument.
			_totalRows += _page.getSize();
			logPage(statement, _page.getSize(), startTime);
		} else {
			// A null page with no recorded failure ends the paging with false; a recorded failure
			// is rethrown wrapped in a ProcessingException.
			Exception ex = _pageProvider.getFailure();

			if(ex != null)
				throw new ProcessingException("AsyncBufferPageProvider", StringHelper.describe(ex), ex);
		}
		return _page != null;
	}

	@Override
	public String getStatement() throws Exception {
		return _pageProvider.getStatement();
	}

	@Override
	public List<QueryRow> getAllPages() throws Exception {
		throw new ProcessingException("", ProviderRegistry.instance.translate(MessageFactory.defaultComponent, "Feature is not supported."));
	}

	@Override
	public List<QueryRow> getPages() throws Exception {
		return _pageProvider.getPages();
	}

	@Override
	public ResultMetadata getMetaData() throws Exception {
		return _pageProvider.getMetaData();
	}

	@Override
	public Exception getFailure() {
		return _pageProvider.getFailure();
	}

	private void logPage(String query, int rowCount, long startTime) {
		TableSpecs.logPage(_connection, query, rowCount, startTime);
	}
}
