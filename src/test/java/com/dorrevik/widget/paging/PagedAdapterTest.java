/*
 * Subclasses PagedAdapter with one TextView per item showing its name, page URIs of the form
 * page=<n>, and an onLoadError recorder. It then drives paging through the footer button. errors
 * receives CallbackListener errors and loadErrors receives code:message from onLoadError, so a
 * refused page can be told apart from a failed request.
 */
package com.dorrevik.widget.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.obsalia.bighero.MainActivity;
import com.obsalia.bighero.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A caller's paged list of the account service. */
@RunWith(RobolectricTestRunner.class)
public class PagedAdapterTest {
	private final List<String> errors = new ArrayList<String>();
	private final List<String> loadErrors = new ArrayList<String>();
	private Activity activity;

	private PagedAdapter adapter() throws Exception {
		activity = Host.start(MainActivity.class);
		return new PagedAdapter(activity, new CallbackListener() {
			public void onError(Error error) {
				errors.add(error.getMessage());
			}
		}) {
			public View createItemView(ResTO item) {
				TextView view = new TextView(context);
				view.setText(item.data.optString("name"));
				return view;
			}

			public Uri buildPageUri(int pageIndex) {
				return Uri.parse("http://account.dorrevik.example/list?page=" + pageIndex);
			}

			protected void onLoadError(int errorCode, String errorMessage) {
				loadErrors.add(errorCode + ":" + errorMessage);
			}
		};
	}

	private Button footer(PagedAdapter adapter) {
		// The footer's only child is its button.
		return (Button) adapter.footer.getChildAt(0);
	}

	private void click(PagedAdapter adapter, int expectedText) throws Exception {
		// Checks that the footer is in the expected state before clicking, so a click in the wrong
		// state fails here.
		assertEquals(activity.getString(expectedText), footer(adapter).getText().toString());
		footer(adapter).performClick();
		Host.settle();
	}

	@Test
	public void loadsPagesThroughFooterUntilShortPage() throws Exception {
		PagedAdapter adapter = adapter();
		adapter.loadNextPage();
		Host.settle();
		// One full page is ten items plus the footer row: 11 rows, with the footer at position 10.
		assertEquals(11, adapter.getCount());
		assertTrue(adapter.getView(10, null, null) == adapter.footer);
		click(adapter, R.string.dcn_load_more);
		// Pages of 10, 10 and 5 make 25 items. The short third page ends paging and the footer row
		// is no longer counted, so item 25 sits at position 24.
		click(adapter, R.string.dcn_load_more);
		assertTrue(adapter.isEndReached());
		assertEquals(25, adapter.getCount());
		assertEquals("item 25", ((TextView) adapter.getView(24, null, null)).getText().toString());
		assertEquals("item 1", ((TextView) adapter.getView(0, null, null)).getText().toString());
		// One request per page loaded.
		assertEquals(3, Host.requests("account.dorrevik.example/list").size());
	}

	@Test
	public void noNetworkShowsRetry() throws Exception {
		PagedAdapter adapter = adapter();
		// With no active network, loadNextPage switches to retry at once, without settling and
		// without sending any request.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		adapter.loadNextPage();
		assertEquals(activity.getString(R.string.dcn_retry), footer(adapter).getText().toString());
		assertTrue(Host.requests("dorrevik").isEmpty());
	}

	@Test
	public void refusedPageShowsRetryAndRetryLoadsIt() throws Exception {
		PagedAdapter adapter = adapter();
		// retcode 3 reaches onLoadError as 3:busy and leaves the retry state. Retry asks for page
		// 1 again, giving two page-1 requests.
		Host.server().script("account.dorrevik.example/list", "{\"retcode\":3,\"retmsg\":\"busy\"}");
		adapter.loadNextPage();
		Host.settle();
		assertEquals("[3:busy]", loadErrors.toString());
		click(adapter, R.string.dcn_retry);
		assertEquals(11, adapter.getCount());
		assertTrue(Host.requests("list?page=1").size() == 2);
	}

	@Test
	public void failedRequestReachesListenerAsError() throws Exception {
		PagedAdapter adapter = adapter();
		// A reply that is not JSON goes to the CallbackListener instead and leaves paging open.
		// Retry then loads the first page.
		Host.server().script("account.dorrevik.example/list", "not json");
		adapter.loadNextPage();
		Host.settle();
		assertEquals(1, errors.size());
		assertFalse(adapter.isEndReached());
		click(adapter, R.string.dcn_retry);
		assertEquals(11, adapter.getCount());
	}
}
