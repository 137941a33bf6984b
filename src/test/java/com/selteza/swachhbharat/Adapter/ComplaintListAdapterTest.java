package com.selteza.swachhbharat.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selteza.swachhbharat.Activity.ComplaintListActivity;
import com.selteza.swachhbharat.Activity.HomeActivity;
import com.selteza.swachhbharat.Activity.ReopenComplaintActivity;
import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.Bean.ComplaintListBean;
import com.selteza.swachhbharat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ComplaintListAdapterTest extends AppTest {

    /** The closed complaints, as the profile's closed tile opens them: CMP-1004 down to CMP-1001. */
    private ComplaintListActivity closedList() {
        loggedInAs(REGISTERED);
        ComplaintListActivity screen = open(ComplaintListActivity.class,
                new Intent(app, ComplaintListActivity.class).putExtra("listType", "showClosedList"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return screen;
    }

    private static View row(ComplaintListActivity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackOnAClosedComplaintIsSentAndTheListReloads() {
        ComplaintListActivity screen = closedList();
        View row = row(screen, 3);
        assertEquals("CMP-1001", text(row, R.id.complaintNumber));
        row.findViewById(R.id.action).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.feedbackContainer).getVisibility());
        row.findViewById(R.id.disSatisfied).performClick();
        row.findViewById(R.id.cardSubmit).performClick();

        waitFor(() -> "Dissatisfied".equals(backend.complaint("CMP-1001")[7]));
        assertEquals(app.getString(R.string.details_uploaded_successfully), dialogMessage());
        assertTrue(screen.isFinishing());
        assertEquals(ComplaintListActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void reopenSendsTheCommentAndConfirms() {
        ComplaintListActivity screen = closedList();
        View row = row(screen, 2);
        assertEquals("CMP-1002", text(row, R.id.complaintNumber));
        row.findViewById(R.id.action).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("CMP-1002", intent.getStringExtra("complainNumber"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReopenComplaintActivity reopen = open(ReopenComplaintActivity.class, intent);
        reopen.findViewById(R.id.captureImage).performClick();
        Intent camera = shadowOf(reopen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.selteza.swachhbharat.provider",
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        ((TextView) reopen.findViewById(R.id.edit_comment)).setText("Still no drinking water");
        reopen.findViewById(R.id.submit).performClick();

        waitFor(reopen::isFinishing);
        assertEquals(app.getString(R.string.details_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        String[] complaint = backend.complaint("CMP-1002");
        assertEquals("Y", complaint[6]);
        assertEquals("P", complaint[5]);
        assertEquals("Reopened: Still no drinking water", complaint[8]);
    }

    @Test
    public void rowsOfferTheActionTheirStateAllows() {
        ComplaintListActivity screen = closedList();
        assertEquals("Closed", text(row(screen, 0), R.id.status_txt));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.cardview_action).getVisibility());
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.cardview_action).getVisibility());
        assertEquals(app.getString(R.string.reopen), text(row(screen, 2), R.id.action));
        assertEquals(app.getString(R.string.feedback_action), text(row(screen, 3), R.id.action));
        assertEquals("NA", text(row(screen, 3), R.id.tv_feedback));
        assertEquals("05/01/2024, ", text(row(screen, 3), R.id.date));
        assertEquals("09:15 AM", text(row(screen, 3), R.id.time));
    }

    @Test
    public void statusLettersBecomeLabelsAndAnEmptyStatusReadsPending() {
        HomeActivity context = open(HomeActivity.class);
        String[] statuses = {"P", "A", "U", "D", "", "X"};
        List<ComplaintListBean> beans = new ArrayList<>();
        for (String status : statuses) {
            beans.add(new ComplaintListBean("CMP-" + status, "2024-01-05T09:15:00", "Pump", status, "N", "", "hp"));
        }
        ComplaintListAdapter adapter = new ComplaintListAdapter(context, new ArrayList<>(beans), new RecyclerView(context));
        String[] labels = {"Pending", "Acknowledged", "Under Process", "Discarded", "Pending", "X"};
        for (int i = 0; i < statuses.length; i++) {
            ComplaintListAdapter.TextViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(labels[i], text(holder.itemView, R.id.status_txt));
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.cardview_action).getVisibility());
        }
    }
}
