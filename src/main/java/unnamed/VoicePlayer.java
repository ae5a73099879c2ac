/*
 * Plays one chat voice message at a time through a single MediaPlayer. play works as a toggle:
 * playing the current message again stops it, and another message stops the current one and starts
 * the new one. startPlayback checks the music volume, takes transient audio focus, and plays a
 * copy in the internal temp directory through a FileProvider URI. Meanwhile a one-second timer
 * counts elapsed seconds into the message's sendFlag. Completion, the toggle and zero volume end
 * through stopAndDeleteFile, which reports a discard and deletes the copy. Focus loss and errors
 * end through releasePlayback, which reports a finish and keeps the copy.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoicePlayer {
    public AudioManager audioManager;
    public Context context;
    public CRMessage currentMessage;
    public PlaybackListener callback;
    public ScheduledFuture<?> progressTimer;
    /**
     * A single thread drives the progress ticks, so onProgressTick is called off the thread that
     * started playback.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public MediaPlayer player = new MediaPlayer();
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // 1 is a focus gain; any loss, transient or not, ends playback.
            if (focusChange != 1) {
                VoicePlayer.this.releasePlayback();
            }
        }
    };
    public File voiceFile;

    public interface PlaybackListener {
        void onProgressTick();

        void onVoiceDiscarded(CRMessage message);

        void onVoiceFinished(CRMessage message);

        void onVoiceStarted(CRMessage message, String filePath);
    }

    public VoicePlayer(Context context, PlaybackListener cb) {
        this.context = context;
        this.callback = cb;
    }

    public CRMessage getCurrentMessage() {
        return this.currentMessage;
    }

    /**
     * Equal mid values mean the same message, so playing it again acts as a stop.
     */
    public void play(CRMessage target, String filePath) {
        if (this.currentMessage == null) {
            startPlayback(target, filePath);
        } else if (this.currentMessage.mid.equals(target.mid)) {
            stopAndDeleteFile();
        } else {
            stopAndDeleteFile();
            startPlayback(target, filePath);
        }
    }

    public final void showVolumeToast() {
        Toast.makeText(this.context, App.getInstance().getResourceString(R.string.crinner_voice_toast_turn_on_volume), 0).show();
    }

    public final void startProgressTimer() {
        // Starts at -1 because the first tick fires at once and raises it to 0. After 3 more
        // seconds it reads 3.
        this.currentMessage.sendFlag = -1;
        this.progressTimer = this.scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                VoicePlayer.this.currentMessage.sendFlag = VoicePlayer.this.currentMessage.sendFlag + 1;
                VoicePlayer.this.callback.onProgressTick();
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public final void startPlayback(CRMessage target, String filePath) {
        // Set before the volume check so that stopAndDeleteFile can report this message as
        // discarded.
        this.currentMessage = target;
        // Stream 3 is the music stream
        if (((AudioManager) this.context.getSystemService("audio")).getStreamVolume(3) == 0) {
            showVolumeToast();
            stopAndDeleteFile();
            return;
        }
        this.audioManager = (AudioManager) this.context.getSystemService("audio");

        // 2 asks for transient focus on the music stream, and 1 means granted. When focus is
        // refused, nothing plays.
        if (this.audioManager.requestAudioFocus(this.focusListener, 3, 2) == 1) {
            try {
                File oldFile = new File(filePath);
                this.voiceFile = null;

                // Copy the voice file into a temporary file and play that copy
                try (FileInputStream fis = new FileInputStream(oldFile)) {
                    this.voiceFile = FileUtils.getAvailableFileOrReplace(FileUtils.getInternalTempDir(this.context), target.attachmentStoreName, true);

                    FileOutputStream fos = new FileOutputStream(this.voiceFile);
                    StreamUtils.copy(fis, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy leaves voiceFile null, so the block below is skipped and
                    // nothing plays.
                    this.voiceFile = null;
                }
                if (this.voiceFile != null) {
                    Uri uri = FileProvider.getUriForFile(this.context, this.context.getApplicationContext().getPackageName() + StringDecoder.decode(new byte[]{}), this.voiceFile);

                    // reset returns the shared player to idle so that a new data source can be set
                    // after earlier playback.
                    this.player.reset();
                    this.player.setDataSource(this.context, uri);

                    this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            VoicePlayer.this.stopAndDeleteFile();
                        }
                    });

                    this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            VoicePlayer.this.releasePlayback();
                            return true;
                        }
                    });

                    // prepare blocks until the file is ready. A failure here lands in the outer
                    // catch and releases playback.
                    this.player.prepare();
                    this.player.start();

                    startProgressTimer();

                    // Reports the original path, not the temp copy.
                    this.callback.onVoiceStarted(this.currentMessage, filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                releasePlayback();
            }
        }
    }

    public final void cancelProgressTimer() {
        // Marks the message as fully played by setting its counter to the voice length. This needs
        // currentMessage to be set.
        this.currentMessage.sendFlag = this.currentMessage.voiceLength;

        if (this.progressTimer != null) {
            // true also interrupts a tick that is in progress.
            this.progressTimer.cancel(true);
        }
    }

    /**
     * Leaves currentMessage null afterwards, so the next play call starts fresh.
     */
    public final void stopAndDeleteFile() {
        this.player.reset();
        cancelProgressTimer();

        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }

        this.callback.onVoiceDiscarded(this.currentMessage);
        if (this.voiceFile != null) {
            this.voiceFile.delete();
        }
        this.currentMessage = null;
    }

    /**
     * Unlike stopAndDeleteFile, this reports onVoiceFinished and leaves the temp copy on disk.
     */
    public final void releasePlayback() {
        this.player.reset();
        cancelProgressTimer();

        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }

        this.callback.onVoiceFinished(this.currentMessage);
        this.currentMessage = null;
    }
}
