/*
 * Press-and-hold voice recorder screen. Pressing the record view starts a MediaRecorder that
 * writes AAC in an MPEG-4 container to one fixed file. On Android M and later it first checks
 * runtime permissions and only requests them when missing. One Handler drives two
 * self-rescheduling loops: a once-a-second counter shown in recordTime and a three-frame pulsing
 * background. Releasing stops the recorder and animation. If more than two seconds were counted it
 * opens RecordFinishActivity with the "time" extra and finishes. onDestroy stops any active
 * recorder and clears all pending messages.
 */
package com.evralix.qianghongbao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.PermissionsCheckerUtil;

import java.io.IOException;

public class RecordActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private ImageView record, recordBg, close;
    private MediaRecorder myMediaRecorder;
    /**
     * Every recording writes to the same path, so a new recording replaces the previous file.
     */
    private String saveFile = null;
    private long startTime = 0;
    private long endTime = 0;
    private TextView recordTime;
    private final int TIMESTART = 10089;
    private int time = 0;
    private int recordSeconds = 0;
    /**
     * Ends the seconds loop; set false when recording starts, true by stop() or when start()
     * fails.
     */
    private boolean isEnd = false;
    /**
     * A RUNCHANGE message carrying obj 0 marks the end of a frame cycle. It hides the background
     * for 300 ms, then sends a RUNCHANGE without obj that goes back to changeBg. TIMESTART adds
     * one second and reschedules itself every 1000 ms until isEnd is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RUNCHANGE) {
                if (msg.obj != null&&((int) msg.obj ==0)) {
                    recordBg.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(RUNCHANGE,300);
                }else {
                    changeBg();
                }
            } else if (msg.what == TIMESTART) {
                Log.e("recycle", isEnd + "");
                if (!isEnd) {
                    Log.e("recycle", recordSeconds + "");
                    // The first tick runs right after start() without delay, so the count runs one
                    // ahead of elapsed time. Releasing after 2.5 s gives ticks at 0, 1 and 2 s, so
                    // recordSeconds is 3.
                    recordSeconds++;
                    recordTime.setText(recordSeconds + "秒");
                    handler.sendEmptyMessageDelayed(TIMESTART, 1000);
                }
            }
        }
    };

    private final String[] PERMISSIONS = {//权限组
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  //存储空间
            Manifest.permission.RECORD_AUDIO,   //录音
            Manifest.permission.MODIFY_AUDIO_SETTINGS //修改音频设置
    };
    private static final int REQUEST_CODE = 0; // 请求码
    private boolean runChange = true;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, RecordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_record);
        record = (ImageView) findViewById(R.id.iv_record);
        recordBg = (ImageView) findViewById(R.id.iv_record_bg);
        recordTime = (TextView) findViewById(R.id.tv_record_time);
        close = (ImageView) findViewById(R.id.iv_close);
        close.setOnClickListener(this);
        saveFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/niurecording.mpeg";
        record.setOnTouchListener(this);
    }

    /**
     * The MediaRecorder setters follow the order its state machine requires: source, format,
     * encoder, output file, prepare, then start.
     */
    private void start() {
        try {
            myMediaRecorder = new MediaRecorder();
            myMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            myMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myMediaRecorder.setOutputFile(saveFile);
            myMediaRecorder.prepare();
            startTime = System.currentTimeMillis();
            recordSeconds = 0;
            Log.e("recycle", "coming1");
            Message msg = Message.obtain();
            msg.what = TIMESTART;
            // Removing queued ticks first keeps a second press from running two counters at once.
            handler.removeMessages(TIMESTART);
            handler.sendMessage(msg);
            Log.e("recycle", "coming2");
            isEnd = false;
            myMediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The tick already queued is handled after this method returns and sees isEnd true, so
            // the counter does not advance for a failed start.
            isEnd = true;
        } catch (IOException e) {
            e.printStackTrace();
            isEnd = true;
        }
        Toast.makeText(RecordActivity.this, isEnd ? "录音失败" : "录音开始", Toast.LENGTH_SHORT).show();
    }
    private void stop() {
        if (myMediaRecorder != null) {
            try {
                myMediaRecorder.setOnErrorListener(null);
                myMediaRecorder.setOnInfoListener(null);
                myMediaRecorder.setPreviewDisplay(null);
                endTime = System.currentTimeMillis();
                // Set before stop() so the seconds loop halts even when stop() throws.
                isEnd = true;
                myMediaRecorder.stop();
            } catch (IllegalStateException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (RuntimeException e) {
                Toast.makeText(RecordActivity.this, "录音时间过短未保存", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }
            // Released and nulled in every case, so a later onDestroy does not stop the same
            // recorder again.
            myMediaRecorder.release();
            myMediaRecorder = null;
        }
        Toast.makeText(RecordActivity.this, "录音停止", Toast.LENGTH_SHORT).show();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If permissions are missing, this press only requests them and records
                    // nothing; recording starts on a later press once they are granted.
                    if (PermissionsCheckerUtil.lacksPermissions(PERMISSIONS, this)) {
                        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                    } else {
                        start();
                    }
                } else {
                    start();
                }
                record.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_record_big_pressed));
                runChange = true;
                // Dropping queued frames keeps only one animation chain running from this press.
                handler.removeMessages(RUNCHANGE);
                changeBg();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                record.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_record_big));
                runChange = false;
                Log.e("time", recordSeconds + "");
                // Two counted seconds or fewer, which is under about two seconds of holding, is
                // treated as too short and the screen stays open.
                if (recordSeconds <= 2) {
                    Toast.makeText(RecordActivity.this, "录音时间过短请重新录制", Toast.LENGTH_SHORT).show();
                } else {
                    Intent toFinish = new Intent(RecordActivity.this, RecordFinishActivity.class);
                    toFinish.putExtra("time", recordSeconds);
                    startActivity(toFinish);
                    finish();
                }
                break;
        }
        // Consuming the event keeps the following ACTION_UP and ACTION_CANCEL events coming to
        // this listener.
        return true;
    }
    private final int RUNCHANGE = 10086;
    /**
     * Never reset, so the frame cycle resumes where it left off on the next press.
     */
    private int changeNum = 1;

    /**
     * Frames follow changeNum % 3: 1 shows bg1, 2 shows bg2 and 0 shows bg3, each 300 ms apart.
     * The bg3 message carries obj 0 so the handler adds a 300 ms hidden gap, giving a 1.2 s cycle.
     */
    private void changeBg() {
        if (runChange) {
            recordBg.setVisibility(View.VISIBLE);
            if (changeNum % 3 == 1) {
                recordBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_recorder_bg1));
                Message msg = Message.obtain();
                msg.what = RUNCHANGE;
                handler.sendMessageDelayed(msg,300);
            } else if (changeNum % 3 == 2) {
                recordBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_recorder_bg2));
                Message msg = Message.obtain();
                msg.what = RUNCHANGE;
                handler.sendMessageDelayed(msg,300);
            } else if (changeNum % 3 == 0) {
                recordBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_recorder_bg3));
                Message msg = Message.obtain();
                msg.what = RUNCHANGE;
                msg.obj = 0;
                handler.sendMessageDelayed(msg,300);
            }
            changeNum++;
        } else {
            // Once runChange is false the next pending frame lands here, hides the background and
            // queues nothing, which ends the chain.
            recordBg.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myMediaRecorder != null) {
            stop();
        }
        // Drops pending tick and frame messages so the handler does not touch views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
