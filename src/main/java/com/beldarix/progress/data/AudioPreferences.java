/*
 * Reads and writes the sound on/off switch in a private shared-preferences file; each get call
 * builds a fresh wrapper over the same file.
 */
package com.beldarix.progress.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AudioPreferences {

    private static final String SOUND_ENABLED_KEY = "sound_enabled";

    private SharedPreferences mPreferences;

    public static AudioPreferences get(Context context) {
        return new AudioPreferences(context.getApplicationContext(), "prefs_audio");
    }

    public boolean getSoundEnabled() {
        // Sound counts as enabled until a value has been saved.
        return mPreferences.getBoolean(SOUND_ENABLED_KEY, true);
    }

    public void saveSoundEnabled(boolean enabled) {
        // commit writes synchronously before returning.
        mPreferences.edit().putBoolean(SOUND_ENABLED_KEY, enabled).commit();
    }

    private AudioPreferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
