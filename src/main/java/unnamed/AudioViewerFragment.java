/*
 * Plays one audio Uri inside a fragment with a play/pause icon, a seek bar and labels for elapsed
 * and total time. onCreateView binds the views and installs the seek, click and audio-focus
 * handlers, then calls prepareMediaPlayer, which reads the duration and prepares the player
 * asynchronously. The shared prepared flag gates every playback action until onPrepared sets it.
 * startPlayback, pausePlayback and stopPlayback swap the icon, request or abandon focus, and start
 * or cancel a 200 ms progress task. That task runs on a one-thread scheduler and posts positions
 * back to the UI thread, and onDestroy shuts the scheduler down and releases the player.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AudioViewerFragment extends BaseFragment2 implements Toolbar.OnMenuItemClickListener {
  public Context context;
  public Uri audioUri;
  public DismissCallback callback;
  public View rootView;
  public Toolbar toolbar;
  /**
   * Set only by the OnPreparedListener; pause, stop, seeking and the play icon leave the player
   * alone until it is true.
   */
  public boolean prepared;
  public MediaPlayer mediaPlayer = new MediaPlayer();
  public SeekBar seekBar;
  /**
   * Total length in milliseconds from the file's metadata; it is also the seek bar maximum, so
   * seek bar progress is in milliseconds too.
   */
  public long durationMs;
  public TextView durationText;
  public TextView currentDurationText;
  public ImageView playIcon;
  /**
   * Handle of the repeating position poll; pause, stop and reset cancel it but never clear it, so
   * repeated cancels are harmless no-ops.
   */
  public ScheduledFuture<?> progressTask;
  /**
   * One worker thread for the position poll; onDestroy shuts it down.
   */
  public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  /**
   * Written on the scheduler thread and read by the UI-thread runnable that updates the seek bar
   * and elapsed label.
   */
  public int currentPositionMs;
  public AudioManager audioManager;
  public AudioManager.OnAudioFocusChangeListener focusListener;

  /**
   * Stores the arguments only in fields, so the instance must come from this method before its
   * view is built.
   */
  public static AudioViewerFragment newInstance(
      Context context, Uri audioUri, DismissCallback callback) {
    AudioViewerFragment fragment = new AudioViewerFragment();
    fragment.context = context;
    fragment.audioUri = audioUri;
    fragment.callback = callback;
    return fragment;
  }

  /**
   * Uses a separate MediaMetadataRetriever so the seek bar range and total label are set before
   * the player finishes preparing; finally releases the retriever even when reading throws, and
   * that exception then reaches the catch in prepareMediaPlayer.
   */
  public final void loadDuration() {
     MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
     try {
       metaRetriever.setDataSource(context,audioUri);
       String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
       // The duration metadata is milliseconds as text, for example "185000".
       durationMs = Long.valueOf(durationStr);
       metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
     } finally {
       try {
         metaRetriever.release();
       } catch (Exception releaseEx) {
         releaseEx.printStackTrace();
       }
     }
     seekBar.setMax(Long.valueOf(durationMs).intValue());
     // 185000 / 1000 = 185 seconds, which formatElapsedTime shows as 03:05.
     durationText.setText(DateUtils.formatElapsedTime(durationMs/1000));
  }

  /**
   * Releases any existing player before building a fresh one. A failure while reading metadata or
   * setting the data source shows a format-not-supported dialog whose OK button calls onClose;
   * with a null audioUri nothing is set up and prepared stays false.
   */
  public final void prepareMediaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    try {
      if (audioUri != null) {
        loadDuration();
      mediaPlayer = new MediaPlayer();
      mediaPlayer.reset();
      // prepareAsync returns at once; this callback later marks the player ready and rewinds it to
      // the start.
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                prepared = true;
                                if (mediaPlayer != null) {
                                  mediaPlayer.seekTo(0);
                                }
                            }
                        });
              // Completion and errors both go through stopPlayback, which rewinds and restores the
              // play icon.
              mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                stopPlayback();
                            }
                        });
              mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer player, int what, int extra) {
                                stopPlayback();
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call the completion listener.
                                return true;
                            }
                        });  
      mediaPlayer.setDataSource(context, audioUri);
      mediaPlayer.prepareAsync();
      }
    } catch (Exception ex) {
      AppDialog.Builder builder = new AppDialog.Builder(context);
           builder.setTitle(R.string.internal_open_file_format_not_supported_title);
           builder.setMessage(R.string.internal_open_file_format_not_supported_message);
           builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onClose();
            }
        });
      builder.show();
      ex.printStackTrace();
     }
  }

  public final void cancelProgressUpdates() {
    if (progressTask != null) {
      // Passing true may interrupt a poll that is already running on the scheduler thread.
      progressTask.cancel(true);
    }
  }

  /**
   * Acts only once prepared; unlike stopPlayback it keeps the current position, and it gives up
   * audio focus.
   */
  public final void pausePlayback() {
    if (prepared) {
      mediaPlayer.pause();
      Resources resources = App.getInstance().getResources();
      Drawable playIconDrawable = resources.getDrawable(R.drawable.ic_media_play);
      playIcon.setImageDrawable(playIconDrawable);
      cancelProgressUpdates();
      if (audioManager != null) {
        audioManager.abandonAudioFocus(focusListener);
      }
    }
  }

  public final void showVolumeWarning() {
    App app = App.getInstance();
    String warningMessage = app.getResourceString(R.string.crinner_voice_toast_turn_on_volume);
    Toast.makeText(context, warningMessage, Toast.LENGTH_SHORT).show();
  }

  /**
   * Reads the player position immediately and then every 200 ms on the scheduler thread; widgets
   * are touched only inside runOnUiThread.
   */
  public final void startProgressUpdates() {
    Runnable updateTask = new Runnable() {
      @Override
      public void run() {
        currentPositionMs = mediaPlayer.getCurrentPosition();
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            seekBar.setProgress(currentPositionMs);
            currentDurationText.setText(DateUtils.formatElapsedTime(currentPositionMs/1000));
          }
        });
      }
    };
    progressTask = scheduler.scheduleAtFixedRate(updateTask, 0, 200, TimeUnit.MILLISECONDS);
  }

/**
 * A music-stream volume of 0 shows a toast and resets instead of playing. Otherwise it stores the
 * AudioManager and asks for transient focus; playback starts only when focus is granted and the
 * player is prepared, and then the icon switches to pause and the poll starts.
 */
public final void startPlayback() {
  AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
    showVolumeWarning();
    stopPlayback();
  } else if ((this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
      .requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
    if (prepared) {
      mediaPlayer.start();
      Resources resources = App.getInstance().getResources();
      Drawable pauseIconDrawable = resources.getDrawable(R.drawable.ic_media_pause);
      playIcon.setImageDrawable(pauseIconDrawable);
      startProgressUpdates();
    }
  }
}


  /**
   * Zeroes the position, seek bar and elapsed label (formatElapsedTime(0) gives 00:00) and cancels
   * the poll.
   */
  public final void resetProgress() {
    currentPositionMs = 0;
    seekBar.setProgress(0);
    currentDurationText.setText(DateUtils.formatElapsedTime(currentPositionMs));
    if (progressTask != null) {
      progressTask.cancel(true);
    }
  }

  /**
   * Rewinds to 0 before pausing so the next start plays from the beginning; completion, errors and
   * the zero-volume case all end here.
   */
  public final void stopPlayback() {
    if (prepared) {
      mediaPlayer.seekTo(0);
      mediaPlayer.pause();
      Resources resources = App.getInstance().getResources();
      Drawable playIconDrawable = resources.getDrawable(R.drawable.ic_media_play);
      playIcon.setImageDrawable(playIconDrawable);
      resetProgress();
      if (audioManager != null) {
        audioManager.abandonAudioFocus(focusListener);
      }
    }
  }

  @Override
  public void onClose() {
    // Tells the callback given to newInstance that the viewer should be dismissed.
    callback.onDismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_attachment_audio_viewer, container, false);
    toolbar = setupToolbar(rootView, R.id.toolbar, R.color.custom_toolbar_overlay);
    // The open-in-other-app menu and its click handling are added only when sharing is not
    // disabled.
    if (!App.getInstance().isSharingDisabled()) {
      toolbar.inflateMenu(R.menu.menu_attachment_viewer);
      toolbar.setOnMenuItemClickListener(this);
    }
    TextView audioFileName =
        (TextView) rootView.findViewById(R.id.audio_file_name);
    if (audioUri != null) {
      audioFileName.setText(FileUtils.getDisplayName(context, audioUri));
    }
    durationText = (TextView) rootView.findViewById(R.id.media_duration_text);
    seekBar = (SeekBar) rootView.findViewById(R.id.media_seek_bar);
    currentDurationText =
        (TextView) rootView.findViewById(R.id.current_duration_text);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Keep the last progress value and whether audio was playing when a drag began, for use in
      // onStopTrackingTouch.
      private int progress = 0;
      private boolean wasPlaying;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
              // Updates the elapsed label live while dragging; progress set by the poll also
              // arrives here.
              progress = progressValue;
              currentDurationText.setText(DateUtils.formatElapsedTime(progress/1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
              // Pause while dragging and remember whether playback should resume afterwards.
              if (prepared) {
              wasPlaying = mediaPlayer.isPlaying();
                if (mediaPlayer.isPlaying()) {
                  pausePlayback();
                }
              }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Seeks to the dragged position and resumes only if audio was playing at drag start;
              // before preparation the bar snaps back to 0.
              if (prepared) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                  // On API 26 and later, mode 3 (MediaPlayer.SEEK_CLOSEST) seeks to the exact
                  // position rather than a nearby sync frame.
                  mediaPlayer.seekTo(progress, 3);
                } else {
                  mediaPlayer.seekTo(progress);
                }
                if (wasPlaying) {
                  startPlayback();
                }
              } else {
                seekBar.setProgress(0);
              }
            }
          });
    playIcon = rootView.findViewById(R.id.audio_play_icon);
    playIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps before preparation are ignored.
        if (prepared) {
            if (mediaPlayer.isPlaying()) {
              pausePlayback();
            } else {
              startPlayback();
            }
          }
      }
    });
    // Any focus change other than a full gain, including transient losses, pauses playback;
    // regaining focus does not resume it.
    focusListener = (focusChange) -> {
      if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {} else {
        pausePlayback();
      }
    };
    // Called last because loadDuration and the error dialog rely on the views and context bound
    // above.
    prepareMediaPlayer();
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // shutdownNow stops the position poll before the player it reads is released and set to null.
    scheduler.shutdownNow();
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
      // Focus is abandoned only when a player existed and startPlayback had stored an
      // AudioManager.
      if (focusListener != null && audioManager != null) {
        audioManager.abandonAudioFocus(focusListener);
      }
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Opens the file through a chooser using its MIME type, and shows an unsupported-format dialog
    // if that fails. Returns true for this item and false for any other so other handlers can
    // process it.
    if (item.getItemId() == R.id.action_open_in_other_app) {
      String mimeType = FileUtils.getMimeType(context, audioUri);
      if (!FileUtils.openWithChooser(context, audioUri, mimeType)) {
        new AlertDialog.Builder(context)
            .setTitle(R.string.internal_open_file_format_not_supported_title)
            .setMessage(R.string.internal_open_file_format_not_supported_message)
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
              }
            })
            .create()
            .show();
      }
      return true;
    }
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
