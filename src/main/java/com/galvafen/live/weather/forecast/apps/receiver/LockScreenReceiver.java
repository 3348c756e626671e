/*
 * Decides on each screen or unlock broadcast whether to start the lock screen service. onReceive
 * stores the AudioManager and calls requestAudioFocus, which replaces the shared listener. A
 * granted request or a later focus change leads to startLockScreenService. A transient loss waits
 * 100 ms, then lets checkAudioMode disable the lock screen while the phone rings or is in a call.
 * audioManager has to be set before requestAudioFocus, startLockScreenService or checkAudioMode
 * runs.
 */
package com.galvafen.live.weather.forecast.apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Screen and user-present broadcasts lead to an audio focus request. A granted request, or a focus
 * change that follows, decides whether the lock screen service starts or the lock screen is disabled.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Set in each onReceive; requestAudioFocus, startLockScreenService and checkAudioMode all read
     * it, so it must be set before any of them runs.
     */
    private AudioManager audioManager;
    /**
     * Holds the listener of the latest request, so startLockScreenService abandons that same
     * request; each new broadcast replaces it.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // With the preference off, the lock screen is disabled and no focus request is made.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.disableLockScreen(context);
            return;
        }
        String action = intent.getAction();
        DebugLog.logd("action: " + action);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        requestAudioFocus(context.getApplicationContext(), action);
    }

    /**
     * Returns at once on a null context. Focus is abandoned before the address check, so it is
     * released even when no saved address exists and the service is not started. Android O and
     * later need startForegroundService for a start that may come from the background.
     */
    private void startLockScreenService(Context context, String action) {
        if (context == null) {
            return;
        }
        // Decided: the focus asked for in requestAudioFocus goes back to the other audio apps.
        audioManager.abandonAudioFocus(afChangeListener);
        try {
            Intent intent = new Intent(context, ServiceLockScreen.class);
            // With no saved address the service is not started.
            if (ApplicationModules.getAddressList(context).isEmpty()) {
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            } else {
                context.startForegroundService(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Asks for lasting focus on the voice call stream. If the request is granted at once, the
     * service starts right away. If not, only a later callback to the listener can start the
     * service or disable the lock screen.
     */
    public void requestAudioFocus(final Context context, final String action) {
        afChangeListener = focusChange -> onAudioFocusChange(context, action, focusChange);
        // Request audio focus
        if (audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            startLockScreenService(context, action);

    }


    private void onAudioFocusChange(Context context, String action, int focusChange) {

        // Permanent loss, duckable loss and gain all start the service; only a transient loss goes
        // through the deferred mode check.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            // Each transient loss gets its own single-thread executor. Its delayed task still runs
            // after shutdown, because shutdown keeps already scheduled delayed tasks by default.
            ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
            service.schedule(() -> {
                // wait 100ms, then check the current audio mode
                checkAudioMode(context, action);
            }, 100, TimeUnit.MILLISECONDS);
            // The thread ends once the check has run.
            service.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // start service
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }


    /**
     * Reads the audio mode at the moment of the deferred check. Ringtone or in-call mode disables
     * the lock screen, and any other mode starts the service.
     */
    private void checkAudioMode(Context context, String action) {

        final int mode = audioManager.getMode();

        DebugLog.loge("onAudioFocusChange defer mode = " + mode);
        switch (mode) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                // ringing or in a call
                WeatherUtils.disableLockScreen(context);
                break;
            default:
                startLockScreenService(context, action);
        }
    }
}
