/*
 * Plays a GIF as an AnimationDrawable. The constructor reads the whole stream into memory, has the
 * decoder parse it and adds the first frame at once. frameLoader then appends the remaining
 * frames, either on the calling thread or on a new thread. Size and first-frame accessors come
 * from that first frame. When loading ends, the decoder is released, loadingDone is set and any
 * OnLoadListener is told. With background loading, the later frames and that notification come
 * from the loader thread.
 */
package com.rentavel.dragonce.helper.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.GifDecoder;
import unnamed.StreamUtils;
import unnamed.StringDecoder;

public class GifAnimationDrawable extends AnimationDrawable {
    public Bitmap currentFrame;
    public GifDecoder decoder;
    public Bitmap firstFrame;
    public int height;
    public int width;
    public int byteSize;
    /**
     * Set true by frameLoader only after the last frame has been added; callers on other threads
     * can check it through isLoadingDone.
     */
    public boolean loadingDone;
    /**
     * Read once, at the end of frameLoader; a listener set after loading has finished never gets
     * onLoad.
     */
    public OnLoadListener listener = null;
    // decodes the remaining frames after the first one
    public Runnable frameLoader = new Runnable() {
        @Override
        public void run() {
            int nFrame = GifAnimationDrawable.this.decoder.getFrameCount();
            // Starts at 1 because the constructor already advanced to frame 0 and added it. For a
            // 3-frame GIF this loop advances and adds frames 1 and 2.
            for (int n = 1; n < nFrame; n++) {
                GifAnimationDrawable.this.decoder.advance();
                GifAnimationDrawable.this.currentFrame = Bitmap.createBitmap(GifAnimationDrawable.this.decoder.getNextFrame());
                GifAnimationDrawable.this.addFrame(new BitmapDrawable(GifAnimationDrawable.this.currentFrame), GifAnimationDrawable.this.decoder.getDelay(n));
            }
            GifAnimationDrawable.this.loadingDone = true;
            // The decoder is nulled once every frame belongs to the drawable, so frameLoader can
            // run only once per instance.
            GifAnimationDrawable.this.currentFrame = null;
            GifAnimationDrawable.this.decoder = null;
            if (GifAnimationDrawable.this.listener != null) {
                GifAnimationDrawable.this.listener.onLoad();
            }
        }
    };

    public class NotAGifException extends Exception {
        public NotAGifException(String str) {
            super(str);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getMinimumHeight() {
        return this.height;
    }

    @Override
    public int getMinimumWidth() {
        return this.width;
    }

    public Bitmap getFirstFrame() {
        return this.firstFrame;
    }

    public int getByteSize() {
        return this.byteSize;
    }

    public boolean isLoadingDone() {
        return this.loadingDone;
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public void setListener(OnLoadListener onLoadListener) {
        this.listener = onLoadListener;
    }

    public GifAnimationDrawable(InputStream in, boolean loadAll) throws NotAGifException, IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        StreamUtils.copy(in, data);
        this.loadingDone = false;
        this.decoder = new GifDecoder();
        // Records the size of the encoded input bytes, not of the decoded bitmaps.
        this.byteSize = data.size();
        this.decoder.read(data.toByteArray());
        // Input that yields no frames is rejected, so a constructed drawable always has a first
        // frame and a known width and height.
        if (this.decoder.getFrameCount() > 0) {
            this.decoder.advance();
            this.firstFrame = Bitmap.createBitmap(this.decoder.getNextFrame());
            this.height = this.firstFrame.getHeight();
            this.width = this.firstFrame.getWidth();
            addFrame(new BitmapDrawable(this.firstFrame), this.decoder.getDelay(0));
            // Only a loop count of 0 makes the animation repeat; any other value makes it play
            // through once.
            setOneShot(this.decoder.getLoopCount() != 0);
            setVisible(true, true);
            // With loadAll the constructor returns only after every frame is added; otherwise it
            // returns with one frame, and the rest arrive from a new thread.
            if (loadAll) {
                this.frameLoader.run();
            } else {
                new Thread(this.frameLoader).start();
            }
        } else {
            throw new NotAGifException(StringDecoder.decode(new byte[0]));
        }
    }

    public GifAnimationDrawable(File f) throws NotAGifException, IOException {
        // Defaults to loading the frames after the first one in the background.
        this(f, false);
    }

    public GifAnimationDrawable(File f, boolean loadAll) throws NotAGifException, IOException {
        // Wraps the file stream in a buffer of 32768 bytes before the whole content is copied into
        // memory.
        this(new BufferedInputStream(new FileInputStream(f), 32768), loadAll);
    }
}
