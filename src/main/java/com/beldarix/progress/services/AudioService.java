/*
 * Plays short sound resources in a started service: callers use playNewMessage, which checks the
 * sound preference and passes the resource id in an intent, and onStartCommand builds one
 * MediaPlayer at a time, with the service stopping after playback ends.
 */
package com.beldarix.progress.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.beldarix.progress.R;
import com.beldarix.progress.data.AudioPreferences;

public class AudioService extends Service {
    /**
     * At most one player exists; it is released before a new one is made and when the service is
     * destroyed.
     */
    private MediaPlayer mMediaPlayer = null;

    public static final String AUDIO_PATH = "audio_path";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Zero, the default when the extra is missing, means nothing is played.
        int resource = intent.getIntExtra(AUDIO_PATH, 0);
        if (resource != 0) {
            // a new sound takes the place of one still playing
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = MediaPlayer.create(this, resource);
            // the service ends once the last sound started has played
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Passing startId stops the service only if this was the latest start request;
                    // a newer start keeps it running.
                    stopSelf(startId);
                }
            });
            mMediaPlayer.start();
        }
        // a sound is not played again after the process is killed, so no restart with a null intent
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    private static void play(Context context, int resource) {
        AudioPreferences prefs = AudioPreferences.get(context);
        // With sound off, no intent is sent and the service is never started.
        if (prefs.getSoundEnabled()) {
            Intent playSongIntent = new Intent(context, AudioService.class);
            playSongIntent.putExtra(AUDIO_PATH, resource);
            context.startService(playSongIntent);
        }
    }

    public static void playNewMessage(Context context) {
        play(context, R.raw.message);
    }
}
