/*
 * Lets a user add a comment and a camera photo to reopen a complaint whose number arrives in the
 * "complainNumber" Intent extra. Tapping the image checks the camera and storage permissions and
 * requests any that are missing. Once they are granted, it launches the camera with an output file
 * in external storage, then decodes the result from that file's Uri and shows it in the image
 * view. Submit, when online, runs ReopenAsync with the API url, the comment text and the complaint
 * number.
 */
package com.selteza.swachhbharat.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selteza.swachhbharat.Async.ReopenAsync;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.ImageUtil;
import com.selteza.swachhbharat.Utility.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReopenComplaintActivity extends AppCompatActivity {

    /**
     * Request code for the camera activity; permission requests use 7, so the two results cannot
     * be confused.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 8;
    ImageView captureImage;
    TextView submit;
    EditText edit_comment;
    ImageUtil imageUtil;
    private Toolbar toolbar;
    private File mediaStorageDir;
    private Uri imageCaptureUri = null;
    private String TAG = "ReopenComplaint";
    public ConnectionDetector detector;
    private Bitmap bitmap;
    String complainNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reopen_complaint);
        initViews();
        // Created after initViews and before any click handler can need it.
        detector = new ConnectionDetector(ReopenComplaintActivity.this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.reopen_complaint_details);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        complainNumber = getIntent().getStringExtra("complainNumber");
        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permissions are missing, the request dialog is shown instead, and the
                // camera opens from onRequestPermissionsResult once they are granted.
                if (checkCameraPermission()) {
                    captureImageFromCamera();
                }

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detector.isConnectingToInternet()) {
                    // The comment is sent exactly as typed, without trimming.
                    new ReopenAsync(ReopenComplaintActivity.this).execute(getString(R.string.REOPEN_ISSSUE_API), edit_comment.getText().toString(),
                            complainNumber);

                } else {
                    Util.showAlert(ReopenComplaintActivity.this, getResources().getString(R.string.please_check_internet));
                }
            }
        });

    }

    /*Save data in instance*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * initialize all views
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        submit = (TextView) findViewById(R.id.submit);
        captureImage = (ImageView) findViewById(R.id.captureImage);
        edit_comment = (EditText) findViewById(R.id.edit_comment);


    }

    /**
     * for capturing an image through camera
     */
    private void captureImageFromCamera() {
            // The folder is created on first use under the DCIM directory of external storage.
            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "SwachhPetrolPump");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {

                }
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The timestamp pattern yyyyMMdd_HHmmss names each photo by the second it was taken.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile;
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "SwachhPetrolPump" + timeStamp + ".jpg");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                imageCaptureUri = FileProvider.getUriForFile(getApplicationContext(), "com.selteza.swachhbharat.provider", mediaFile);
            } else {
                imageCaptureUri = Uri.fromFile(mediaFile);
            }
            // With EXTRA_OUTPUT set, the camera writes the full image to this Uri, and
            // onActivityResult reads it from there rather than from the returned Intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);

    }

    /**
     * for getting permissions of camera
     *
     * @return - permission status
     */
    public boolean checkCameraPermission() {
        // Returns true only if both permissions are already held. Otherwise it asks for just the
        // missing ones under request code 7 and returns false.
        boolean permissionFlag = true;
        List<String> permissionsNeeded = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 7);
            permissionFlag = false;
        }

        return permissionFlag;
    }

    /**
     * Shows the picture that the camera wrote to imageCaptureUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a result other than RESULT_OK and leaves the current image
        // unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // openInputStream handles both the content Uri and the file Uri chosen in
            // captureImageFromCamera, and try-with-resources closes the stream.
            try (InputStream picture = getContentResolver().openInputStream(imageCaptureUri)) {
                bitmap = BitmapFactory.decodeStream(picture);
                captureImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 7:
                // Only the first result is checked: it is CAMERA when that was requested,
                // otherwise WRITE_EXTERNAL_STORAGE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImageFromCamera();
                } else {
                    Toast.makeText(this, R.string.camera_permission_is_required_to_click_a_picture, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

}
