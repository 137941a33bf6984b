/*
 * Plays a splash video, prepares the local database and then routes to the next screen. After
 * starting the video, onCreate deletes the old CSV data, loads the database assets and exports the
 * database, all synchronously on the main thread. The video is picked by screen width in dp. jump,
 * called when playback ends or when setup throws, opens language selection on first run, and
 * otherwise opens login or home depending on the logged-in flag.
 */
package com.selteza.swachhbharat.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.VideoView;

import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.Database.DbWapper;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

public class SplashScreen extends Activity {

    public String TAG = SplashScreen.class.getSimpleName();
    private VideoView videoView;
    private Uri video;
    private SQLiteDatabase database;
    /**
     * Screen width in dp, set by printScreenWidth and read by setupVideoView, so printScreenWidth
     * must run first.
     */
    private float dpWidth;

    /*This is for fullscreen videoview*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int UI_OPTIONS;
        // Hides the status and navigation bars on the decor view so the video fills the screen.
        UI_OPTIONS = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        printScreenWidth();
        setupVideoView();
        ComplainListDataBase databaseWrapper = new ComplainListDataBase(this);
        database = databaseWrapper.getWritableDatabase();
        // A failed delete is only logged, so loading the assets still runs.
        try {
            DbWapper.deleteCsvData(database);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DbWapper.addDatabaseAssets(this, database);

        databaseWrapper.exportDatabase();
        databaseWrapper.close();


    }

    /*Use for getting width of idevice*/
    private void printScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        // dp equals pixels divided by density; for example, 720 px at density 2.0 gives 360 dp.
        dpWidth = outMetrics.widthPixels / density;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*this will use for initialise a videoview and set it*/
    private void setupVideoView() {
        videoView = (VideoView) findViewById(R.id.splashVideoView);
        Log.e(TAG, "setupVideoView: dpwidth" + dpWidth);
        try {
            // At 320 dp or less the other video is used; for example, 480 px at density 1.5 is
            // exactly 320 and takes this branch.
            if (dpWidth <= 320) {
                video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.a320p_2minutes);

            } else {
                video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.admin_video);
            }


            videoView.setVideoURI(video);

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    jump();
                }
            });

            videoView.setZOrderOnTop(true);
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        } catch (Exception ex) {
            // Any setup failure skips the video and navigates at once.
            ex.printStackTrace();
            jump();

        }
    }

    /**
     * for moving on to the next screen after the video
     */
    private void jump() {

        // Returns early when the activity is already finishing, so navigation does not happen
        // twice.
        if (isFinishing())
            return;
        videoView.stopPlayback();
        videoView.stopPlayback();

        boolean isLogIn = Prefrence.getIsLoggedIn(this);
        Intent intent;
        // First run takes precedence over the logged-in flag.
        if (Prefrence.getIsFirstTime(this)) {
            intent = new Intent(SplashScreen.this, LanguageSelectionActivity.class);
        } else {
            if (!isLogIn) {
                intent = new Intent(SplashScreen.this, LoginActivity.class);
            } else {
                intent = new Intent(SplashScreen.this, HomeActivity.class);
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the splash screen, so back does not return to it.
        finish();
    }

}
