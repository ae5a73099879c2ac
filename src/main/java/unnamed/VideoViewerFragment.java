/*
 * Plays one video from a Uri inside a TextureView, with a tap-to-toggle surface, a play button, a
 * seek bar and elapsed and total time labels. newInstance stores the context, uri and dismiss
 * callback. onCreateView finds the views and wires their listeners, then onViewCreated calls
 * preparePlayer. preparePlayer reads rotation, size and duration and prepares a MediaPlayer
 * asynchronously. The first layout pass sizes the TextureView to the video's aspect ratio, and the
 * surface is handed to the player once it becomes available. While playing, a 200 ms task on a
 * single background thread reads the position and posts seek bar and label updates to the UI
 * thread; pausing, completion and destruction stop it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoViewerFragment extends BaseFragment2 implements TextureView.SurfaceTextureListener, Toolbar.OnMenuItemClickListener {

  public Context context;
  public Uri uri;
  public View rootView;
  public TextureView textureView;
  public ImageView playButton;
  /**
   * Single-thread pool created per instance and shut down in onDestroy, so progress updates cannot
   * be restarted after destruction.
   */
  public final ScheduledExecutorService scheduler;
  public ScheduledFuture<?> progressTask;
  public SeekBar seekBar;
  public MediaPlayer mediaPlayer;
  public TextView durationText;
  public TextView currentDurationText;
  public FrameLayout previewLayout;
  public DismissCallback listener;

  public int rotation = 0;
  public int videoWidth = 0;
  public int videoHeight = 0;
  public long duration = 0;
  /**
   * Written on the scheduler thread and read inside the runnable posted to the UI thread.
   */
  public int position;
  /**
   * Set only by the onPrepared callback; seeking and tap-to-play check it so that nothing drives
   * the player before async preparation finishes.
   */
  public boolean prepared;

  public Toolbar toolbar;

  public VideoViewerFragment() {
    StringDecoder.decode(new byte[]{19, -102, 109, 94, 6, -22, -38, 61, -5, -102, -21, 71, -21, -83, 99, -50});
    scheduler = Executors.newScheduledThreadPool(1);
  }

  /**
   * Fields are assigned directly on the new instance: context and uri must be set before
   * onViewCreated runs preparePlayer, and listener before onClose.
   */
  public static VideoViewerFragment newInstance(Context context, Uri uri, DismissCallback listener) {
    final VideoViewerFragment fragment = new VideoViewerFragment();
    fragment.context = context;
    fragment.uri = uri;
    fragment.listener = listener;
    return fragment;
  }

  /**
   * Must run after onCreateView because it writes to seekBar and durationText. A missing duration
   * makes Long.parseLong throw, and that exception reaches preparePlayer's catch; the retriever is
   * released in the finally block either way.
   */
  public final void loadMetadata() {
    final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    try {
      mediaMetadataRetriever.setDataSource(context, uri);

      // A missing rotation tag counts as 0, so adjustVideoSize keeps the width and height as
      // stored.
      rotation = (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) == null ? 0 : Integer.parseInt((mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
      // Throws for media without a bitrate; the caller shows the unsupported-format dialog
      Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
      duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
      videoHeight = (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) == null ? 0 : Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      videoWidth = (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) == null ? 0 : Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      // The seek bar works in milliseconds, so a 95000 ms clip gets max 95000; intValue keeps only
      // the low 32 bits of durations above Integer.MAX_VALUE.
      seekBar.setMax(Long.valueOf(duration).intValue());
      // formatElapsedTime takes seconds: 95000 / 1000 = 95 gives "01:35".
      durationText.setText(DateUtils.formatElapsedTime(duration / 1000));
    } finally {
      try {
        mediaMetadataRetriever.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fits the video into the available box while keeping its aspect ratio. Example: a 1920x1080
   * clip rotated 90 becomes 1080x1920 with aspect 0.5625. In a 1080x1800 box, 1080/1080 = 1.0 is
   * greater than 1800/1920 = 0.9375, so height limits the fit: 1012x1800.
   */
  public final void adjustVideoSize() {
    // Without both dimensions there is no aspect ratio, so the view keeps its layout size.
    if (videoHeight == 0 || videoWidth == 0)
      return;
    int maxWidth = Clipboard.getScreenSize(context).x;
    int maxHeight = Clipboard.getScreenSize(context).y - Clipboard.getStatusBarHeight(context);
    // Once the preview layout has been measured, its height replaces the screen-minus-status-bar
    // estimate.
    if (previewLayout.getHeight() > 0) {
      maxHeight = previewLayout.getHeight();
    }

    // Swap the source dimensions for rotated videos
    int srcWidth = videoWidth;
    int srcHeight = videoHeight;
    if (rotation == 90 || rotation == 270) {
      srcWidth = videoHeight;
      srcHeight = videoWidth;
    }

    int dstWidth;
    int dstHeight;
    float aspect = (float) srcWidth / srcHeight;
    // The smaller of the two scale factors decides which side touches the box edge.
    if ((float) maxWidth / srcWidth > (float) maxHeight / srcHeight) {
      dstWidth = (int) ((float) maxHeight * aspect);
      dstHeight = maxHeight;
    } else {
      dstWidth = maxWidth;
      dstHeight = (int) ((float) maxWidth / aspect);
    }
    if (textureView != null) {
      // The cast requires the TextureView's parent to be a FrameLayout.
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
      layoutParams.width = dstWidth;
      layoutParams.height = dstHeight;
      layoutParams.leftMargin = 0;
      layoutParams.topMargin = 0;
      textureView.setLayoutParams(layoutParams);
    }
  }

  /**
   * Any previous player is stopped and released before a new one is built. Any exception from the
   * metadata read, setDataSource or prepareAsync shows the unsupported-format dialog, and its OK
   * button ends in onClose.
   */
  public final void preparePlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    try {
      if (uri != null)
        loadMetadata();

      mediaPlayer = new MediaPlayer();
      mediaPlayer.setScreenOnWhilePlaying(true);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          // start followed by pause moves the player from Prepared into Paused at position 0, so
          // later taps, seeks and start calls act on a paused player.
          prepared = true;
          if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mediaPlayer.pause();
          }
        }
      });
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // Finishing playback returns to a paused state at the start, ready to replay.
          resetToStart();
        }
      });
      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          AppDialog.Builder builder = new AppDialog.Builder(context);
          builder.setTitle(R.string.internal_open_file_format_not_supported_title);
          builder.setMessage(R.string.internal_open_file_format_not_supported_message);
          builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              onClose();
            }
          });
          builder.show();

          // Returning true marks the error as handled, so MediaPlayer does not also call the
          // completion listener.
          return true;
        }
      });
      mediaPlayer.setDataSource(context, uri);
      // Returns at once; prepared stays false until onPrepared fires.
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      AppDialog.Builder builder = new AppDialog.Builder(context);
      builder.setTitle(R.string.internal_open_file_format_not_supported_title);
      builder.setMessage(R.string.internal_open_file_format_not_supported_message);
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          onClose();
        }
      });
      builder.show();
      e.printStackTrace();
    }
  }

  @Override
  public void onClose() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
    }
    listener.onDismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_attachment_video_viewer, container, false);
    toolbar = setupToolbar(rootView, R.id.toolbar, R.color.custom_toolbar_overlay);
    // The menu and its click handler are registered only when sharing is allowed.
    if (!App.getInstance().isSharingDisabled()) {
      toolbar.inflateMenu(R.menu.menu_attachment_viewer);
      toolbar.setOnMenuItemClickListener(this);
    }

    previewLayout = rootView.findViewById(R.id.video_preview_layout);
    // The empty listener makes the layout clickable, so taps on it are consumed and do not reach
    // views behind it.
    previewLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

    durationText = rootView.findViewById(R.id.media_duration_text);
    seekBar = rootView.findViewById(R.id.media_seek_bar);
    currentDurationText = rootView.findViewById(R.id.current_duration_text);
    seekBar.setProgress(0);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires both for user drags and for the updater's setProgress calls, so the label follows
        // either source.
        this.progress = progress;
        currentDurationText.setText(DateUtils.formatElapsedTime(this.progress / 1000));
      }

      boolean wasPlaying;
      int progress = 0;

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Remembering the playing state lets the end of a drag resume only if playback was running
        // before.
        wasPlaying = mediaPlayer.isPlaying();
        if (mediaPlayer.isPlaying()) {
          pauseVideo();
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (prepared) {
          // SEEK_CLOSEST on API 26 and above lands on the exact frame; the older seekTo(int) may
          // land on a nearby sync frame instead.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
          } else {
            mediaPlayer.seekTo(progress);
          }
          if (wasPlaying)
            playVideo();
        } else {
          // Before preparation a drag has nothing to seek, so the thumb snaps back to 0.
          seekBar.setProgress(0);
        }
      }
    });
    playButton = rootView.findViewById(R.id.play_button);
    textureView = rootView.findViewById(R.id.video_preview_area);
    textureView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (prepared) {
          if (mediaPlayer.isPlaying()) {
            pauseVideo();
          } else {
            playVideo();
          }
        }
      }
    });
    // One-shot listener: after the first layout, metadata from onViewCreated is known. The
    // listener removes itself so later layouts do not resize again.
    textureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        adjustVideoSize();
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });

    textureView.setSurfaceTextureListener(this);

    return rootView;
  }

  public final void pauseVideo() {
    mediaPlayer.pause();
    // Pausing shows the play button and toolbar again.
    playButton.setVisibility(View.VISIBLE);
    toolbar.setVisibility(View.VISIBLE);
    cancelProgressUpdates();
  }

  public final void playVideo() {
    mediaPlayer.start();
    // Clearing the background lets the video frames show through.
    textureView.setBackground(null);
    playButton.setVisibility(View.INVISIBLE);
    toolbar.setVisibility(View.GONE);
    startProgressUpdates();
  }

  /**
   * The first run has zero delay and then repeats every 200 ms, so the label refreshes about five
   * times a second; a position of 61400 ms shows "01:01". The player is read on the scheduler
   * thread, and only the view updates are posted to the UI thread.
   */
  public final void startProgressUpdates() {
    Runnable progressUpdates = new Runnable() {
      @Override
      public void run() {
        position = mediaPlayer.getCurrentPosition();
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            seekBar.setProgress(position);
            currentDurationText.setText(DateUtils.formatElapsedTime(position / 1000));
          }
        });
      }
    };

    progressTask = scheduler.scheduleAtFixedRate(progressUpdates, 0, 200, TimeUnit.MILLISECONDS);
  }

  /**
   * Resets the position to 0 (label "00:00") and cancels the running progress task.
   */
  public final void resetPosition() {
    position = 0;
    seekBar.setProgress(0);
    currentDurationText.setText(DateUtils.formatElapsedTime(position));
    if (progressTask != null)
      progressTask.cancel(true);
  }

  public final void resetToStart() {
    // Uses the same seek, start and pause sequence as onPrepared, then restores the paused-state
    // controls.
    mediaPlayer.seekTo(0);
    mediaPlayer.start();
    mediaPlayer.pause();
    playButton.setVisibility(View.VISIBLE);
    toolbar.setVisibility(View.VISIBLE);
    resetPosition();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    preparePlayer();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The scheduler is shut down before the player is released, so no new position reads are
    // scheduled against the released player.
    scheduler.shutdownNow();
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    rootView = null;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      // The MIME type is looked up for the Uri and passed to the chooser; a false result shows the
      // unsupported-format dialog. Either way the click is reported as handled.
      case R.id.action_open_in_other_app: {
        final String mimeType = FileUtils.getMimeType(context, uri);
        if (!FileUtils.openWithChooser(context, uri, mimeType)) {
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
    }
    // Other menu items are left to other handlers.
    return false;
  }

  public final void cancelProgressUpdates() {
    if (progressTask != null)
      progressTask.cancel(true);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    attachSurface();
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning true lets the TextureView release the SurfaceTexture itself, because the player no
    // longer draws to it.
    if (mediaPlayer == null)
      return true;
    mediaPlayer.setDisplay(null);
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

  }

  /**
   * Does nothing unless the view exists, its texture is available and a player exists. Any
   * exception from creating or setting the surface is logged and playback stays without a display.
   */
  public final void attachSurface() {
    if (textureView != null && textureView.isAvailable() && mediaPlayer != null) {
      try {
        Surface s = new Surface(textureView.getSurfaceTexture());
        mediaPlayer.setSurface(s);
        // The player holds its own reference to the surface, so the local one can go.
        s.release();
        // Before preparation the seek is skipped; onPrepared performs it instead.
        if (prepared)
          mediaPlayer.seekTo(0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
