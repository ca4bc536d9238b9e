package com.zalvarel.util;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an AAC (.m4a) file under the app's Music folder, for voice
 * messages.
 */
public class RecordHelper {

    private MediaRecorder mediaRecorder;
    private File file;

    /**
     * Starts a new recording. Without the microphone permission the recorder fails to start and
     * stopRecord then returns null.
     */
    public void startRecord(Activity activity) {
        release();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        mediaRecorder = new MediaRecorder();
        try {
            file.createNewFile();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            file = null;
        }
    }

    /**
     * Stops the recording and returns its file, or null when nothing was recorded (not started,
     * or stopped before any audio was captured).
     */
    public File stopRecord() {
        if (mediaRecorder == null) {
            return null;
        }
        File recorded = file;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorded = null;
        }
        release();
        file = null;
        return recorded;
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
