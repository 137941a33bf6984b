/*
 * Robolectric tests for the paged complaint list, checked against the requests the local backend
 * records. They cover first load, loading page 2 on scroll, pull to refresh, and the status
 * filter. They also cover an empty result, a stopped server, and an offline open served from what
 * an earlier online load left behind. Private helpers open the list, count adapter rows, and count
 * requests per page.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class ComplaintListTest extends AppTest {

    /**
     * Waits for both a recorded request and at least one row, so tests start from a loaded first
     * page.
     */
    private ComplaintListActivity list(Intent intent) {
        ComplaintListActivity screen = open(ComplaintListActivity.class, intent);
        waitFor(() -> !backend.requests().isEmpty() && rows(screen) > 0);
        return screen;
    }

    /**
     * A list with no adapter yet counts as 0 rows, so polling before the first load doesn't throw.
     */
    private static int rows(ComplaintListActivity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recycler_view2)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Matches "page=N&" with the trailing "&" so page 1 doesn't also count "page=12&"; a request
     * ending in "page=N" with nothing after it is not counted.
     */
    private int requestsFor(String page) {
        int count = 0;
        for (String request : backend.requests()) {
            count += request.contains("page=" + page + "&") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void listShowsPagesOfTenLoadsMoreAndRefreshes() throws Exception {
        loggedInAs(REGISTERED);
        ComplaintListActivity screen = list(new Intent(app, ComplaintListActivity.class));
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        // The first page holds 10 rows while the header shows the full total of 12.
        assertEquals(10, rows(screen));
        assertEquals("12", text(screen, R.id.total_complaint));
        assertTrue(text(screen, R.id.tv_synTime).startsWith("Last sync: "));

        waitFor(() -> recycler.getChildCount() > 0);
        // A 10000 px scroll reaches the end and loads page 2. That brings the rows to 12 with
        // exactly one page-2 request, and the list is not reset to the top.
        recycler.scrollBy(0, 10000);
        waitFor(() -> rows(screen) == 12);
        assertEquals(1, requestsFor("2"));
        waitFor(() -> !recycler.isLayoutRequested());
        assertTrue(((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        // With all 12 rows loaded, scrolling to the end again must not ask for page 3; waitFor(()
        // -> true) lets pending work run before the count is checked.
        recycler.scrollBy(0, -10000);
        recycler.scrollBy(0, 10000);
        waitFor(() -> true);
        assertEquals(0, requestsFor("3"));

        recycler.scrollBy(0, -10000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.refresh);
        // After the gesture, the listener is called by hand. Page 1 should then be requested a
        // second time and the list cut back to 10 rows.
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        spinnerAnimationEnds(refresh);
        waitFor(() -> requestsFor("1") == 2 && rows(screen) == 10);
    }

    @Test
    public void statusFilterSendsTheFirstLetter() {
        loggedInAs(REGISTERED);
        ComplaintListActivity screen = list(new Intent(app, ComplaintListActivity.class));
        screen.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Position 5 of the status spinner yields "status=C". Request index 1 is the filtered one,
        // index 0 being the initial load.
        select((Spinner) filter.findViewById(R.id.statusSpiner), 5);
        filter.findViewById(R.id.ok).performClick();

        waitFor(() -> "4".equals(text(screen, R.id.total_complaint)) && rows(screen) == 4);
        assertTrue(backend.requests().get(1).endsWith("?page=1&status=C"));
    }

    @Test
    public void emptyFirstPageShowsTheNotFoundView() {
        // This number has no complaints, so the not-found view replaces the recycler.
        loggedInAs("9000000001");
        ComplaintListActivity screen = open(ComplaintListActivity.class);
        waitFor(() -> screen.findViewById(R.id.not_found_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_view2).getVisibility());
    }

    @Test
    public void unreachableServerAlertsAndReturnsHome() throws Exception {
        loggedInAs(REGISTERED);
        backend.stop();
        ComplaintListActivity screen = open(ComplaintListActivity.class);
        assertEquals(app.getString(R.string.connection_error), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
        // Puts a running server on the default port with default data back into backend after the
        // stop above.
        backend = server.BackendServer.start(server.BackendServer.DEFAULT_PORT, server.BackendServer.DEFAULT_DATA);
    }

    @Test
    public void offlineTheFirstPageComesFromTheCache() {
        // The first online open fills the cache. Opening again with no active network then shows
        // its single row and total, and the backend still holds only the first request.
        loggedInAs("9123456780");
        list(new Intent(app, ComplaintListActivity.class)).finish();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ComplaintListActivity offline = open(ComplaintListActivity.class);
        assertEquals(1, rows(offline));
        assertEquals("1", text(offline, R.id.total_complaint));
        assertEquals(1, backend.requests().size());
    }

    /** Robolectric draws nothing, so the spinner's animation, which then notifies, is ended here. */
    private static void spinnerAnimationEnds(SwipeRefreshLayout refresh) throws Exception {
        // Reads the private "mListener" field by reflection; NoSuchFieldException is thrown if the
        // support library lacks a field of that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * Down at (100,100), then 28 moves from y=150 to y=1500 in 50 px steps stamped now+15 to
     * now+150 ms, then up at y=1500 at now+200 ms.
     */
    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1500; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 1500, 0));
    }
}
