/*
 * Shows the length of a voice recording and plays the file back on request. onCreate reads the
 * length from the "time" extra, shows it and stores it in the "RecordTime" preferences. The play
 * button creates a MediaPlayer for the recording file, and a non-null myMediaPlayer marks that
 * playback is running.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

import java.io.IOException;

/**
 * 录音完成: shows the length of the voice intro RecordActivity just saved, plays it back and
 * keeps the length for UserDetailActivity ("RecordTime" / "time").
 */
public class RecordFinishActivity extends Activity implements View.OnClickListener {
    private TextView recordTime;
    private Button play;
    private MediaPlayer myMediaPlayer;
    private String saveFile = null;
    private int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_record_finish);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("录音完成");
        findViewById(R.id.btn_page_back).setOnClickListener(this);
        recordTime = (TextView) findViewById(R.id.tv_record_time);
        play = (Button) findViewById(R.id.btn_record_play);
        play.setOnClickListener(this);

        // A missing extra gives 0, which is then shown as 0秒 and stored as well.
        time = getIntent().getIntExtra("time", 0);
        recordTime.setText(time + "秒");
        saveFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/niurecording.mpeg";

        // commit writes before it returns, so the length is stored even if the screen is left
        // right away.
        QianghongbaoApp.getInstance().getSharedPreferences("RecordTime", 0).edit().putInt("time", time).commit();
    }

    private void playRecord() {
        try {
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setDataSource(saveFile);
            myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion and setting the field back to null lets the next
                    // press of the play button start a new player.
                    mp.release();
                    myMediaPlayer = null;
                }
            });
            myMediaPlayer.prepare();
            myMediaPlayer.start();
            Toast.makeText(RecordFinishActivity.this, "播放录音", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("Exception", e.toString());
            // When loading fails, the player is released and cleared just as after playback, so
            // the button can be tried again.
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                finish();
                break;
            case R.id.btn_record_play:
                // Presses while a recording is playing are ignored.
                if (myMediaPlayer == null) {
                    playRecord();
                }
                break;
        }
    }
}
