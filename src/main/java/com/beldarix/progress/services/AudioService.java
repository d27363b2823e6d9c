package com.beldarix.progress.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.beldarix.progress.R;
import com.beldarix.progress.data.AudioPreferences;

public class AudioService extends Service {
    private MediaPlayer mMediaPlayer = null;

    public static final String AUDIO_PATH = "audio_path";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int resourse = intent.getIntExtra(AUDIO_PATH, 0);
        if (resourse != 0) {
            mMediaPlayer = MediaPlayer.create(this, resourse);
            mMediaPlayer.start();
        }
        return 0;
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

    private static void play(Context context, int resourse) {
        AudioPreferences prefs = AudioPreferences.get(context);
        if (prefs.getSoundEnabled()) {
            Intent playSongIntent = new Intent(context, AudioService.class);
            playSongIntent.putExtra(AUDIO_PATH, resourse);
            context.startService(playSongIntent);
        }
    }

    public static void playNewMessage(Context context) {
        play(context, R.raw.message);
    }
}
