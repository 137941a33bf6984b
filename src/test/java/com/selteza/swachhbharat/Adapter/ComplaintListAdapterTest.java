/*
 * Exercises the complaint list adapter through the closed-complaints screen of a registered user,
 * which holds CMP-1004 down to CMP-1001. Rows are reached by scrolling the RecyclerView until a
 * holder exists, and some tests also create and bind extra holders directly to imitate recycling.
 * The tests check which action each row offers, that a feedback choice stays with its own row, and
 * that submitting feedback reloads the list. They also follow the reopen path through the camera
 * to the backend's stored comment, and check how status letters become labels.
 */
package com.selteza.swachhbharat.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.swachhbharat.Activity.ComplaintListActivity;
import com.selteza.swachhbharat.Activity.HomeActivity;
import com.selteza.swachhbharat.Activity.ReopenComplaintActivity;
import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.Bean.ComplaintListBean;
import com.selteza.swachhbharat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ComplaintListAdapterTest extends AppTest {

    /** The closed complaints, as the profile's closed tile opens them: CMP-1004 down to CMP-1001. */
    private ComplaintListActivity closedList() {
        // This user's complaints are the ones the backend returns for the list.
        loggedInAs(REGISTERED);
        ComplaintListActivity screen = open(ComplaintListActivity.class,
                new Intent(app, ComplaintListActivity.class).putExtra("listType", "showClosedList"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        // The list fills asynchronously, so the test waits until all four closed complaints are in
        // the adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return screen;
    }

    /**
     * A view holder exists only for laid-out positions, so the list scrolls first and then waits
     * until the position is bound.
     */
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
        // The list runs newest first, so position 3 is CMP-1001.
        View row = row(screen, 3);
        assertEquals("CMP-1001", text(row, R.id.complaintNumber));
        // On a row with a feedback action, tapping the action reveals the feedback panel inside
        // the row instead of starting a screen.
        row.findViewById(R.id.action).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.feedbackContainer).getVisibility());
        row.findViewById(R.id.disSatisfied).performClick();
        // The same complaint in a recycled view, switched to Satisfied and closed unsent, then
        // another row bound as scrolling does: neither changes what this row sends.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        ComplaintListAdapter adapter = (ComplaintListAdapter) list.getAdapter();
        ComplaintListAdapter.TextViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 3);
        View other = holder.itemView;
        other.findViewById(R.id.action).performClick();
        other.findViewById(R.id.disSatisfied).performClick();
        other.findViewById(R.id.satisfied).performClick();
        other.findViewById(R.id.action).performClick();
        // Binding position 1 (CMP-1003) into a fresh holder imitates a row bound while scrolling.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(list, 0), 1);
        row.findViewById(R.id.cardSubmit).performClick();

        // Index 7 of a backend complaint is its feedback, which the submit sets to the choice made
        // on the original row.
        waitFor(() -> "Dissatisfied".equals(backend.complaint("CMP-1001")[7]));
        // CMP-1003 still reads Satisfied, so binding its row sent nothing that changed it.
        assertEquals("Satisfied", backend.complaint("CMP-1003")[7]);
        assertEquals(app.getString(R.string.details_uploaded_successfully), dialogMessage());
        // The reload happens by finishing this screen and starting a new complaint list screen.
        assertTrue(screen.isFinishing());
        assertEquals(ComplaintListActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void reopenSendsTheCommentAndConfirms() throws Exception {
        ComplaintListActivity screen = closedList();
        // Position 2 (CMP-1002) offers reopen, and its action starts a screen with the complaint
        // number as the complainNumber extra.
        View row = row(screen, 2);
        assertEquals("CMP-1002", text(row, R.id.complaintNumber));
        row.findViewById(R.id.action).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("CMP-1002", intent.getStringExtra("complainNumber"));

        // With both permissions already granted, the capture tap goes straight to the camera
        // intent instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReopenComplaintActivity reopen = open(ReopenComplaintActivity.class, intent);
        reopen.findViewById(R.id.captureImage).performClick();
        Intent camera = shadowOf(reopen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo goes to a content URI under the app's provider authority. The test writes a 24
        // by 16 PNG there, as a camera app would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.selteza.swachhbharat.provider", photo.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // Sending RESULT_OK makes the screen load the written file, and the 24 pixel width checked
        // below shows it came from that file.
        shadowOf(reopen).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView shown = (ImageView) reopen.findViewById(R.id.captureImage);
        assertEquals(24, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        ((TextView) reopen.findViewById(R.id.edit_comment)).setText("Still no drinking water");
        reopen.findViewById(R.id.submit).performClick();

        waitFor(reopen::isFinishing);
        assertEquals(app.getString(R.string.details_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        String[] complaint = backend.complaint("CMP-1002");
        // After the reopen, index 6 of the complaint is "Y", index 5 is back to "P", and index 8
        // holds the comment prefixed with "Reopened: ".
        assertEquals("Y", complaint[6]);
        assertEquals("P", complaint[5]);
        assertEquals("Reopened: Still no drinking water", complaint[8]);
    }

    @Test
    public void rowsOfferTheActionTheirStateAllows() {
        ComplaintListActivity screen = closedList();
        assertEquals("Closed", text(row(screen, 0), R.id.status_txt));
        // Positions 0 and 1 hide the action card entirely, while positions 2 and 3 offer reopen
        // and feedback respectively.
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.cardview_action).getVisibility());
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.cardview_action).getVisibility());
        assertEquals(app.getString(R.string.reopen), text(row(screen, 2), R.id.action));
        assertEquals(app.getString(R.string.feedback_action), text(row(screen, 3), R.id.action));
        // A complaint with no feedback yet shows "NA".
        assertEquals("NA", text(row(screen, 3), R.id.tv_feedback));
        // The timestamp is split into a dd/MM/yyyy date that keeps a trailing ", " and a 12-hour
        // time with AM/PM.
        assertEquals("05/01/2024, ", text(row(screen, 3), R.id.date));
        assertEquals("09:15 AM", text(row(screen, 3), R.id.time));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        ComplaintListAdapter adapter = (ComplaintListAdapter) list.getAdapter();
        // A holder that opened the feedback panel for position 3 is then rebound to position 0, so
        // binding must hide the panel again.
        ComplaintListAdapter.TextViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(recycled, 3);
        recycled.itemView.findViewById(R.id.action).performClick();
        adapter.onBindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.feedbackContainer).getVisibility());
    }

    @Test
    public void statusLettersBecomeLabelsAndAnEmptyStatusReadsPending() {
        // Any started activity serves as the context here, and home is used.
        HomeActivity context = open(HomeActivity.class);
        String[] statuses = {"P", "A", "U", "D", "", "X"};
        List<ComplaintListBean> beans = new ArrayList<>();
        for (String status : statuses) {
            // Only the status, the fourth argument, varies between these beans.
            beans.add(new ComplaintListBean("CMP-" + status, "2024-01-05T09:15:00", "Pump", status, "N", "", "hp"));
        }
        ComplaintListAdapter adapter = new ComplaintListAdapter(context, new ArrayList<>(beans), new RecyclerView(context));
        // P, A, U and D map to labels, an empty status reads Pending, and an unknown letter such
        // as X is shown as it is.
        String[] labels = {"Pending", "Acknowledged", "Under Process", "Discarded", "Pending", "X"};
        for (int i = 0; i < statuses.length; i++) {
            ComplaintListAdapter.TextViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(labels[i], text(holder.itemView, R.id.status_txt));
            // None of these statuses offers an action.
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.cardview_action).getVisibility());
        }
    }
}
