/*
 * Fetches pages in the background. start creates the worker pool and a daemon feeder thread, which
 * submits fetches for consecutive page indexes and waits for them oldest first. The feeder appends
 * each page's rows to a list guarded by the shared lock, then queues the page. A null page, a
 * fetch error or an interrupt ends feeding; in every case the pool is shut down and the queue
 * closed. Readers take pages from getPageQueue and can check getFailure once the queue ends.
 */
package SyvaZo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fetches the pages of a query's result through a PageStrategy on up to processorThreads worker
 * threads, and hands them on in order through its PageQueue. The first error of a fetch ends the
 * fetching and is kept for the reader.
 */
class PageProvider {

	public PageProvider(PageStrategy strategy, ApiConnection connection, RecordBag queryTableBuffer, Hashtable visibleColumnsOnly, ResultMetadata columnsToReturn, ParsedQuery parsedQuery, Object mapTableLock, int processorThreads) {
		_strategy = strategy;
		_metaData = columnsToReturn;
		_parsedQuery = parsedQuery;
		_lock = mapTableLock;
		// Uses at least one worker, so a zero or negative count still fetches.
		_threads = Math.max(1, processorThreads);
	}

	private final PageStrategy _strategy;
	private final ResultMetadata _metaData;
	private final ParsedQuery _parsedQuery;
	/**
	 * The caller's lock object; it guards _rows.
	 */
	private final Object _lock;
	private final int _threads;
	private final PageQueue _queue = new PageQueue();
	private final List<QueryRow> _rows = new ArrayList<QueryRow>();
	/**
	 * volatile, so a reader thread sees the error that the feeder thread stored.
	 */
	private volatile Exception _failure;
	private ExecutorService _workers;
	private Thread _feeder;

	public PageQueue getPageQueue() {
		return _queue;
	}

	public void start() {
		// start is what begins fetching; until it runs, the queue only ever receives what close
		// adds.
		_workers = Executors.newFixedThreadPool(_threads);
		_feeder = new Thread(this::feed, "PageProvider");
		_feeder.setDaemon(true);
		_feeder.start();
	}

	// Keeps one fetch per thread running ahead and queues the pages in index order until the
	// strategy has no more.
	private void feed() {
		ArrayDeque<Future<Page>> fetches = new ArrayDeque<Future<Page>>();
		int next = 0;
		try {
			while(true) {
				// Keeps _threads fetches in flight. For example, with 3 threads indexes 0, 1 and 2
				// are submitted first, and 3 is submitted after page 0 is taken.
				while(fetches.size() < _threads) {
					final int index = next++;
					fetches.add(_workers.submit(() -> _strategy.fetchPage(index)));
				}
				// Waits on the oldest fetch, so pages are queued in index order even when later
				// ones finish first.
				Page page = fetches.poll().get();
				// Fetches already submitted past the last page are cancelled when the pool shuts
				// down.
				if(page == null)
					break;
				synchronized(_lock) {
					_rows.addAll(page.rows);
				}
				_queue.put(page);
			}
		} catch(ExecutionException ex) {
			// Keeps the strategy's own exception. When the cause is not an Exception, the
			// ExecutionException itself is kept.
			_failure = ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		} catch(InterruptedException ex) {
			// closed
		} finally {
			// Runs on every exit, so readers waiting on the queue always reach its end.
			_workers.shutdownNow();
			_queue.close();
		}
	}

	/**
	 * The text of the query the pages are fetched for.
	 */
	public String getStatement() {
		return _parsedQuery.getQueryText();
	}

	/**
	 * The rows of the pages fetched so far.
	 */
	public List<QueryRow> getPages() {
		synchronized(_lock) {
			// Returns a copy, so the caller's list stays fixed while more pages arrive.
			return new ArrayList<QueryRow>(_rows);
		}
	}

	public ResultMetadata getMetaData() {
		return _metaData;
	}

	public Exception getFailure() {
		return _failure;
	}

	public void close() {
		if(_feeder != null)
			_feeder.interrupt();
		// Closing the queue here too ends the readers' waits even if the feeder never started. The
		// queue may then hold two end markers, and poll treats each the same way.
		_queue.close();
	}
}
