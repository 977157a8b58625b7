/*
 * An unbounded queue of pages with one shared end marker. close appends the marker; a poll that
 * takes it puts it back and returns null, so every later poll also sees the end.
 */
package SyvaZo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The pages a PageProvider has fetched, in order, until it closes the queue.
 */
class PageQueue {

	/**
	 * Compared by identity, so no fetched page can be taken for it.
	 */
	private static final Page END = new Page(null);
	private final LinkedBlockingQueue<Page> pages = new LinkedBlockingQueue<Page>();

	void put(Page page) {
		pages.add(page);
	}

	/**
	 * The next page, waiting up to ms milliseconds (-1 waits until there is one); null after the
	 * wait, or once the queue is closed and its pages are read.
	 */
	public Page poll(int ms) throws InterruptedException {
		// A timed poll also returns null on timeout, so a null result alone does not tell the end
		// apart from a timeout.
		Page page = ms < 0 ? pages.take() : pages.poll(ms, TimeUnit.MILLISECONDS);
		if(page == END) {
			// left in place for the polls that follow
			pages.add(END);
			return null;
		}
		return page;
	}

	public void close() {
		pages.add(END);
	}
}
