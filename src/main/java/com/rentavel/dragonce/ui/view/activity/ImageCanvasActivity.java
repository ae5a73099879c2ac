/*
 * Runs an image annotation screen. The BaseRequest passed under EXTRA_ORIGINAL_IMAGE is shown in
 * imageView, and ImageCanvasView is given the same centred size. The canvas receives strokes from
 * one of three PaintTool instances (pencil, highlighter, eraser), each of which remembers a color
 * and a stroke size. onCreate wires the views and tools, a one-shot layout listener calls
 * layoutCanvasView, and onStart loads the image, whose success callback may call layoutCanvasView
 * again. The bitmap field, currentTool, toolMode and highlighterStyle are shared by the tool,
 * palette and layout code. Done composes the strokes onto bitmap in the background, saves the
 * result through CacheFiles and returns both requests.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.helper.bitmap.GifAnimationDrawable;
import com.rentavel.dragonce.ui.view.component.ImageCanvasView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BaseRequest;
import unnamed.Clipboard;
import unnamed.ConfirmDialog;
import unnamed.CacheFiles;
import unnamed.ImageLoader;
import unnamed.UploadRequest;
import unnamed.StringDecoder;

public class ImageCanvasActivity extends BaseActivity implements ImageCanvasView.OnCanvasChangeListener, View.OnClickListener {
    /**
     * Intent extra key under which callers pass the source BaseRequest and under which
     * setResultAndFinish returns it; EXTRA_RESULT_IMAGE keys the exported drawing in the same
     * result Intent.
     */
    public static final String EXTRA_ORIGINAL_IMAGE = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_RESULT_IMAGE = StringDecoder.decode(new byte[]{});

    private ImageCanvasView canvasView;

    private ScrollView colorPickerView;
    private FrameLayout colorPickerOuterView;

    private FrameLayout pencilPickerOuterView;
    private FrameLayout pencilPickerPencilView;
    private FrameLayout pencilPickerHighlighterView;
    private ImageView pencilPickerPencilIcon;
    private ImageView pencilPickerHighlighterIcon;

    private View pencilStrokeColorView;
    private View highlighterStrokeColorView;

    private View strokeSmallPicker;
    private View strokeMediumPicker;
    private View strokeLargePicker;

    private ImageView penIcon;
    private ImageView eraserIcon;
    private ImageView colorPickerIcon;

    private ImageView strokeSmallIcon;
    private ImageView strokeMediumIcon;
    private ImageView strokeLargeIcon;

    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton clearButton;

    private ImageView imageView;

    /**
     * Each PaintTool keeps its own color and stroke size, so switching tools restores that tool's
     * last choices; after onCreate, currentTool always points at one of the three, and it is what
     * the palette and stroke buttons change.
     */
    private PaintTool pencilTool;
    private PaintTool highlighterTool;
    private PaintTool eraserTool;
    private PaintTool currentTool;

    /**
     * Horizontal offset between adjacent stroke-size indicators, computed once when the class
     * loads from 32 through Clipboard.dpToPx; updateStrokeIndicators uses it in multiples of one
     * and two.
     */
    private static final int PICKER_SLIDE_DISTANCE = Clipboard.dpToPx(32.0F);

    /**
     * 0 while the pencil is selected, 1 for the highlighter, 2 for the eraser; onClick checks for
     * 2 to decide whether the pen button returns from the eraser or opens the pencil picker.
     */
    private int toolMode = 0;
    /**
     * Last pen style, 0 for pencil or 1 for highlighter; selectEraserMode leaves it untouched, so
     * the pen icon and the pen button can go back to the same style after erasing.
     */
    private int highlighterStyle = 0;

    /**
     * Source image; null when the intent carried none, in which case layoutCanvasView replaces it
     * with a saved white placeholder, or with null again if saving fails.
     */
    private BaseRequest originalImage;

    /**
     * The image being drawn on: the loaded picture (its first frame for a GIF) or a white bitmap
     * the size of the canvas; its dimensions drive layoutCanvasView, and it is the base passed to
     * composeBitmap on export.
     */
    private Bitmap bitmap;

    /**
     * Set to true when submitDrawing starts; while it is true, back presses and further
     * submissions do nothing.
     */
    private boolean busy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_canvas);

        setupToolbar(R.id.toolbar, 0).setNavigationIcon(R.drawable.ic_close);

        final Intent intent = getIntent();
        originalImage = (BaseRequest) intent.getSerializableExtra(EXTRA_ORIGINAL_IMAGE);

        imageView = (ImageView) findViewById(R.id.image);
        // Sizing needs the view's measured width and height, which exist only after the first
        // layout pass, so the listener runs layoutCanvasView once and then removes itself instead
        // of running on every later layout.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutCanvasView();
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        penIcon = (ImageView) findViewById(R.id.pen);
        eraserIcon = (ImageView) findViewById(R.id.eraser);
        colorPickerIcon = (ImageView) findViewById(R.id.color_picker);

        strokeSmallIcon = (ImageView) findViewById(R.id.paint_stroke_small);
        strokeMediumIcon = (ImageView) findViewById(R.id.paint_stroke_medium);
        strokeLargeIcon = (ImageView) findViewById(R.id.paint_stroke_large);

        undoButton = (ImageButton) findViewById(R.id.undo);
        redoButton = (ImageButton) findViewById(R.id.redo);
        clearButton = (ImageButton) findViewById(R.id.clear);

        penIcon.setOnClickListener(this);
        eraserIcon.setOnClickListener(this);
        colorPickerIcon.setOnClickListener(this);
        strokeSmallIcon.setOnClickListener(this);
        strokeMediumIcon.setOnClickListener(this);
        strokeLargeIcon.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        canvasView = (ImageCanvasView) findViewById(R.id.image_canvas);
        canvasView.setListener(this);

        colorPickerOuterView = (FrameLayout) findViewById(R.id.color_picker_outer_view);
        // Both pickers start hidden, and their outer frames act as tap-outside areas that dismiss
        // them.
        colorPickerOuterView.setVisibility(View.INVISIBLE);
        colorPickerOuterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateColorPickerOut();
            }
        });
        colorPickerView = (ScrollView) findViewById(R.id.color_picker_view);
        // Fills the picker with one swatch per palette color; hiding it as INVISIBLE rather than
        // GONE keeps it measured, so showColorPicker can use its measured height as the slide-in
        // start offset.
        buildColorPalette();
        colorPickerView.setVisibility(View.INVISIBLE);

        pencilPickerOuterView = (FrameLayout) findViewById(R.id.image_canvas_pencil_picker_outer_view);
        pencilPickerOuterView.setVisibility(View.INVISIBLE);
        pencilPickerOuterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePencilPickerView();
            }
        });
        pencilPickerPencilView = (FrameLayout) findViewById(R.id.pencil_picker_pencil_view);
        pencilPickerPencilView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPencilTool();
                hidePencilPickerView();
            }
        });
        pencilPickerHighlighterView = (FrameLayout) findViewById(R.id.pencil_picker_highlighter_view);
        pencilPickerHighlighterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHighlighterTool();
                hidePencilPickerView();
            }
        });
        pencilPickerPencilIcon = (ImageView) findViewById(R.id.pencil_picker_pencil_icon);
        pencilPickerHighlighterIcon = (ImageView) findViewById(R.id.pencil_picker_highlighter_icon);

        pencilStrokeColorView = findViewById(R.id.pencil_picker_pencil_stroke_color_view);
        highlighterStrokeColorView = findViewById(R.id.pencil_picker_highlighter_stroke_color_view);

        strokeSmallPicker = findViewById(R.id.canvas_paint_stroke_picker_small);
        strokeSmallPicker.setBackground(
                new ColorDrawable(getResources().getColor(R.color.image_canvas_paint_color_1))
        );
        // These initial offsets put the medium indicator at 0, with small one step right and large
        // one step left. That is the arrangement updateStrokeIndicators(4) produces, matching the
        // pencil's starting size of 4.
        strokeSmallPicker.setTranslationX(PICKER_SLIDE_DISTANCE);

        strokeMediumPicker = findViewById(R.id.canvas_paint_stroke_picker_medium);
        strokeMediumPicker.setBackground(
                new ColorDrawable(getResources().getColor(R.color.image_canvas_paint_color_1))
        );
        strokeMediumPicker.setTranslationX(0);

        strokeLargePicker = findViewById(R.id.canvas_paint_stroke_picker_large);
        strokeLargePicker.setBackground(
                new ColorDrawable(getResources().getColor(R.color.image_canvas_paint_color_1))
        );
        strokeLargePicker.setTranslationX(-1 * PICKER_SLIDE_DISTANCE);

        // stroke sizes: 1 = small, 4 = medium, 7 = large
        canvasView.setPaintStrokeSize(4);

        // Starting tools: the pencil at size 4 in paint color 1, and the highlighter and eraser
        // both at size 7, in colors 6 and 2; the pencil is current, matching the stroke size
        // already set on the canvas.
        pencilTool = new PaintTool(
                4,
                getResources().getColor(R.color.image_canvas_paint_color_1)
        );
        highlighterTool = new PaintTool(7, getResources().getColor(R.color.image_canvas_paint_color_6));
        eraserTool = new PaintTool(7, getResources().getColor(R.color.image_canvas_paint_color_2));
        currentTool = pencilTool;

        busy = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity reloads the image into imageView.
        loadOriginalImage();
    }

    @Override
    public void onBackPressed() {
        // Ignored while an export is running. When canvasView.canRedo() is false the activity
        // cancels and leaves at once; otherwise the user must confirm, and only the confirm
        // callback cancels and finishes.
        if (busy) return;
        if (!canvasView.canRedo()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            return;
        }
        ConfirmDialog.showConfirmDialog(
                this,
                App.getInstance().getResourceString(R.string.crinner_drawing_leave_alert_title),
                App.getInstance().getResourceString(R.string.crinner_drawing_leave_alert_message),
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
        );
    }

    @Override
    public void onCanvasChanged() {
        updateUndoRedoState();
    }

    private void loadOriginalImage() {
        if (originalImage == null){
            imageView.setImageBitmap(null);
        }else {

            // The success callback runs after ImageLoader has put a drawable into imageView, and
            // turns that drawable into the bitmap the canvas is sized against; onError leaves
            // bitmap as it was.
            ImageLoader.getInstance(this).displayResource(originalImage, imageView, R.drawable.empty, new ImageLoader.Callback() {
                @Override
                public void onSuccess() {
                    // Keeps the bitmap layoutCanvasView already used, so a size change can be
                    // detected below; when it is null, the pending first layout will size from the
                    // bitmap set here.
                    Bitmap laidOut = bitmap;
                    if(imageView.getDrawable() instanceof GifAnimationDrawable){
                        bitmap = ((GifAnimationDrawable) imageView.getDrawable()).getFirstFrame();
                        // setImageBitmap wraps the first frame in a BitmapDrawable, so the cast on
                        // the next line also holds for GIFs, and that line reassigns bitmap from
                        // the wrapping drawable.
                        imageView.setImageBitmap(bitmap);
                    }
                    bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                    // the first layout may have sized the canvas from a blank image while this one loaded
                    if (laidOut != null && (laidOut.getWidth() != bitmap.getWidth() || laidOut.getHeight() != bitmap.getHeight())) layoutCanvasView();
                }

                @Override
                public void onError() {

                }
            },false);
        }
    }

    /**
     * Makes the pencil current and records pencil as the pen style; setStrokeSize reapplies the
     * pencil's own saved size to the canvas, and refreshToolUi then redraws the icons, swatch
     * colors and indicators.
     */
    private void selectPencilTool() {
        toolMode = 0;
        highlighterStyle = 0;
        currentTool = pencilTool;
        canvasView.setPaintMode();
        penIcon.setImageResource(R.drawable.ic_draw_pencil_on);
        eraserIcon.setImageResource(R.drawable.ic_draw_eraser);
        setStrokeSize(currentTool.getStrokeSize());
        refreshToolUi();
    }

    /**
     * Same sequence as selectPencilTool, using the highlighter tool, mode 1 and the canvas
     * highlighter mode.
     */
    private void selectHighlighterTool() {
        toolMode = 1;
        highlighterStyle = 1;
        currentTool = highlighterTool;
        canvasView.setHighlighterMode();
        penIcon.setImageResource(R.drawable.ic_draw_highlighter_on);
        eraserIcon.setImageResource(R.drawable.ic_draw_eraser);
        setStrokeSize(currentTool.getStrokeSize());
        refreshToolUi();
    }

    /**
     * Switches to the eraser's saved size while keeping highlighterStyle, so the pen icon shows
     * the inactive form of whichever pen style was used last.
     */
    private void selectEraserMode() {
        toolMode = 2;
        currentTool = eraserTool;
        canvasView.setEraserMode();
        if (highlighterStyle == 0) {
            penIcon.setImageResource(R.drawable.ic_draw_pencil);
        } else {
            penIcon.setImageResource(R.drawable.ic_draw_highlighter);
        }
        eraserIcon.setImageResource(R.drawable.ic_draw_eraser_on);
        setStrokeSize(currentTool.getStrokeSize());
        refreshToolUi();
    }

    /**
     * Builds one tappable swatch per color in image_canvas_paint_colors inside the ScrollView's
     * first child, which must be a LinearLayout. The array needs at least 15 entries, because
     * indices 1 and 14 are read on every pass. Any color equal to either of those gets the border
     * overlay, so duplicates of those values are bordered too.
     */
    private void buildColorPalette() {
        final int[] palette = getResources().getIntArray(R.array.image_canvas_paint_colors);
        for (int color : palette) {
            final boolean requiresBorder = (color == palette[1] || color == palette[14]);
            // Each item is a 46 by 30 frame holding a centred 30 by 30 swatch, so the frame adds
            // tap area on both sides.
            FrameLayout item = new FrameLayout(this);
            item.setLayoutParams(
                    new FrameLayout.LayoutParams(Clipboard.dpToPx(46.0F), Clipboard.dpToPx(30.0F))
            );
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap recolors only the current tool and the canvas paint; the other tools
                    // keep their colors.
                    currentTool.setColor(color);
                    canvasView.setPaintColor(color);
                    refreshToolUi();
                    animateColorPickerOut();
                }
            });
            ImageView pickerColorIcon = new ImageView(this);
            pickerColorIcon.setBackgroundColor(color);
            if (requiresBorder) {
                pickerColorIcon.setImageResource(R.drawable.image_canvas_color_picker_border);
            } else {
                pickerColorIcon.setImageDrawable(null);
            }
            pickerColorIcon.setLayoutParams(
                    new FrameLayout.LayoutParams(Clipboard.dpToPx(30.0F), Clipboard.dpToPx(30.0F), Gravity.CENTER)
            );
            item.addView(pickerColorIcon);
            ((LinearLayout) colorPickerView.getChildAt(0)).addView(item);
        }
        // The color button first shows palette[0]; refreshToolUi replaces this with the current
        // tool's color once a tool or color is chosen.
        colorPickerIcon.setBackgroundColor(palette[0]);
    }

    /**
     * The pencil picker appears and disappears without animation; both directions refresh the
     * pencil and highlighter icons from currentTool.
     */
    private void showPencilPicker() {
        pencilPickerOuterView.setVisibility(View.VISIBLE);
        updatePencilIcons();
    }

    private void hidePencilPickerView() {
        pencilPickerOuterView.setVisibility(View.INVISIBLE);
        updatePencilIcons();
    }

    private void showColorPicker() {
        colorPickerOuterView.setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.VISIBLE);
        // First sets translationY to one full measured height, then animates the property named by
        // the decoded string to 0 over 280 ms with deceleration.
        colorPickerView.setTranslationY(colorPickerView.getMeasuredHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        colorPickerView,
                        StringDecoder.decode(new byte[]{}),
                        0
                )
        );
        animatorSet.setDuration(280);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Animates the picker's property named by the decoded string to its measured height plus 10
     * through Clipboard.dpToPx, accelerating over 280 ms. Both picker views become invisible only
     * when the animation ends, so the outer frame keeps catching taps until then.
     */
    private void animateColorPickerOut() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        colorPickerView,
                        StringDecoder.decode(new byte[]{}),
                        colorPickerView.getMeasuredHeight() + Clipboard.dpToPx(10.0F)
                )
        );
        animatorSet.setDuration(280);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                colorPickerView.setVisibility(View.INVISIBLE);
                colorPickerOuterView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void updateStrokeIndicators(int strokeSize) {
        // Slides the three indicators so the chosen size sits at offset 0 and the others stay one
        // step apart. For 7, small goes to 2 steps, medium to 1 and large to 0. Sizes other than
        // 1, 4 and 7 match no case and leave the indicators where they are.
        switch (strokeSize) {
            case 7:
                animateSlideX(strokeSmallPicker, PICKER_SLIDE_DISTANCE * 2);
                animateSlideX(strokeMediumPicker, PICKER_SLIDE_DISTANCE);
                animateSlideX(strokeLargePicker, 0);
                break;
            case 4:
                animateSlideX(strokeSmallPicker, PICKER_SLIDE_DISTANCE);
                animateSlideX(strokeMediumPicker, 0);
                animateSlideX(strokeLargePicker, -1 * PICKER_SLIDE_DISTANCE);
                break;
            case 1:
                animateSlideX(strokeSmallPicker, 0);
                animateSlideX(strokeMediumPicker, -1 * PICKER_SLIDE_DISTANCE);
                animateSlideX(strokeLargePicker, -1 * PICKER_SLIDE_DISTANCE * 2);
                break;
        }
    }

    /**
     * Each call builds and starts its own 200 ms decelerating animation toward destination for the
     * property named by the decoded string.
     */
    private void animateSlideX(View view, int destination) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        view,
                        StringDecoder.decode(new byte[]{}),
                        destination
                )
        );
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Disables all three buttons and dims them to half opacity, then re-enables them from the
     * canvas state. The undo button comes back when canvasView.canRedo() is true, the redo button
     * when canvasView.canUndo() is true, and clear when either is.
     */
    private void updateUndoRedoState() {
        undoButton.setEnabled(false);
        undoButton.setAlpha(0.5f);
        clearButton.setEnabled(false);
        clearButton.setAlpha(0.5f);
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.5f);
        if (canvasView.canRedo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1);
            clearButton.setEnabled(true);
            clearButton.setAlpha(1);
        }
        if (canvasView.canUndo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1);
            clearButton.setEnabled(true);
            clearButton.setAlpha(1);
        }
    }

    private void refreshToolUi() {
        updateStrokeIcons();
        updatePencilIcons();
        updateStrokePickerColors();

        // Colors equal to palette[1] or palette[14] get the border image on the color button,
        // matching the bordered swatches in the palette.
        if (isWhiteColor(currentTool.getColor2())) {
            colorPickerIcon.setImageResource(R.drawable.image_canvas_color_picker_border);
        } else {
            colorPickerIcon.setImageDrawable(null);
        }
        colorPickerIcon.setBackgroundColor(currentTool.getColor2());
        // In this method, both pen swatches in the pencil picker show their own tool's color,
        // whichever tool is current.
        pencilStrokeColorView.setBackgroundColor(pencilTool.getColor2());
        highlighterStrokeColorView.setBackgroundColor(highlighterTool.getColor2());
        updateStrokeIndicators(currentTool.getStrokeSize());
    }

    private void updatePencilIcons() {
        // Any tool other than the pencil, the eraser included, marks the highlighter as active in
        // the pencil picker.
        if (currentTool == pencilTool) {
            pencilPickerPencilIcon.setImageResource(R.drawable.ic_draw_pencil_on);
            pencilPickerHighlighterIcon.setImageResource(R.drawable.ic_draw_highlighter);
        } else {
            pencilPickerPencilIcon.setImageResource(R.drawable.ic_draw_pencil);
            pencilPickerHighlighterIcon.setImageResource(R.drawable.ic_draw_highlighter_on);
        }
    }

    private void updateStrokePickerColors() {
        // Indicators take the current tool's color, or chatroom_black while erasing.
        if (currentTool != eraserTool) {
            strokeSmallPicker.setBackgroundColor(currentTool.getColor2());
            strokeMediumPicker.setBackgroundColor(currentTool.getColor2());
            strokeLargePicker.setBackgroundColor(currentTool.getColor2());
        } else {
            strokeSmallPicker.setBackgroundColor(getResources().getColor(R.color.chatroom_black));
            strokeMediumPicker.setBackgroundColor(getResources().getColor(R.color.chatroom_black));
            strokeLargePicker.setBackgroundColor(getResources().getColor(R.color.chatroom_black));
        }
    }

    private void updateStrokeIcons() {
        if (currentTool == eraserTool) {
            strokeSmallIcon.setImageResource(R.drawable.ic_draw_stroke_eara01);
            strokeMediumIcon.setImageResource(R.drawable.ic_draw_stroke_eara02);
            strokeLargeIcon.setImageResource(R.drawable.ic_draw_stroke_eara03);
        } else {
            strokeSmallIcon.setImageResource(R.drawable.ic_draw_stroke_pen01);
            strokeMediumIcon.setImageResource(R.drawable.ic_draw_stroke_pen02);
            strokeLargeIcon.setImageResource(R.drawable.ic_draw_stroke_pen03);
        }
    }

    /**
     * Saves the white placeholder bitmap as a new UploadRequest built from the stored credential
     * and a timestamp formatted in the default locale. Any exception is printed and null is
     * returned, which leaves originalImage null.
     */
    private BaseRequest createBlankImageResult() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());

            UploadRequest px = new UploadRequest(App.getInstance().loadCredential(),currentDateandTime);
            CacheFiles.saveBitmap(px, bitmap);
            return px;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the AsyncTask's background thread. It composes the strokes onto bitmap through
     * canvasView.composeBitmap and saves the composed bitmap the same way as the placeholder. Any
     * exception yields null, which setResultAndFinish reports as RESULT_CANCELED.
     */
    private BaseRequest exportResultImage() {
        try {
            Bitmap result = canvasView.composeBitmap(bitmap);
            SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());

            UploadRequest px = new UploadRequest(App.getInstance().loadCredential(),currentDateandTime);
            CacheFiles.saveBitmap(px, result);
            return px;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fits imageView and canvasView to the bitmap's aspect ratio inside imageView's current size.
     * With no bitmap yet, it creates a white one and schedules itself for the next layout.
     */
    private void layoutCanvasView() {
        if (bitmap != null) {
            // size messages are built but never emitted
            StringDecoder.decode(new byte[]{});
            String viewSize = StringDecoder.decode(new byte[]{}) + imageView.getWidth() + StringDecoder.decode(new byte[]{}) + imageView.getHeight();
            StringDecoder.decode(new byte[]{});
            String bitmapSize = StringDecoder.decode(new byte[]{}) + bitmap.getWidth() + StringDecoder.decode(new byte[]{}) + bitmap.getHeight();
            float bitmapRatio = (float)bitmap.getWidth() / bitmap.getHeight();
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            StringDecoder.decode(new byte[]{});
            String scale = StringDecoder.decode(new byte[]{}) + bitmap.getWidth() / (float)width + StringDecoder.decode(new byte[]{}) + bitmap.getHeight() / (float) height;
            // The larger scale ratio decides which side limits. View 1080 by 1500 with bitmap 2000
            // by 1000 gives 1.85 against 0.67, so width stays 1080 and height is round(1080 / 2) =
            // 540. A 1000 by 2000 bitmap gives 0.93 against 1.33, so height stays 1500 and width
            // is round(1500 * 0.5) = 750.
            if(bitmap.getWidth() / (float)width > bitmap.getHeight() / (float) height){
                width = imageView.getWidth();
                height = Math.round(width / bitmapRatio);
            }else {
                height = imageView.getHeight();
                width = Math.round(height * bitmapRatio);
            }

            RelativeLayout.LayoutParams llParams;
            // Both views get identical centred params, so strokes line up with the image pixels
            // under them.
            llParams = new RelativeLayout.LayoutParams(width, height);
            llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(llParams);

            llParams = new RelativeLayout.LayoutParams(width, height);
            llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            canvasView.setLayoutParams(llParams);
            // Passes the bitmap's real pixel size to the canvas, alongside the on-screen size set
            // above.
            canvasView.setOriginalImageSize(bitmap.getWidth(), bitmap.getHeight());
        } else {
            StringDecoder.decode(new byte[]{});
            String canvasSize = StringDecoder.decode(new byte[]{}) + canvasView.getWidth() + StringDecoder.decode(new byte[]{}) + canvasView.getHeight();
            // The placeholder takes canvasView's current size, so the canvas must already be laid
            // out with a non-zero size; Bitmap.createBitmap throws for a width or height of 0.
            bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.WHITE);
            // Only a missing source is replaced with a saved copy of the white placeholder, so the
            // result Intent can still carry an original.
            if (originalImage == null){
                originalImage=createBlankImageResult();
            }
            imageView.setImageBitmap(bitmap);
            // Setting the new bitmap triggers another layout; this one-shot listener reruns the
            // method once, and it then takes the bitmap branch.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            layoutCanvasView();
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );
        }
    }

    /**
     * Same test as the border check in buildColorPalette; the array is reloaded on each call.
     */
    private boolean isWhiteColor(int color) {
        final int[] palette = getResources().getIntArray(R.array.image_canvas_paint_colors);
        return color == palette[1] || color == palette[14];
    }

    private void setResultAndFinish(BaseRequest originalImage, BaseRequest resultImage) {
        Intent data = new Intent();
        data.putExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE, originalImage);
        data.putExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE, resultImage);
        // RESULT_OK only when an exported image exists; the original is returned either way.
        setResult(resultImage == null ? RESULT_CANCELED : Activity.RESULT_OK, data);
        finish();
    }

    private void submitDrawing() {
        // busy stops a second tap on done from starting another export. startOrDefer and
        // resetState surround the background work, and the result is delivered on the main thread
        // in onPostExecute.
        if (busy) return;
        busy = true;
        startOrDefer();
        new AsyncTask<Void, Void, Void>() {
            BaseRequest result;

            @Override
            protected Void doInBackground(Void... params) {
                result = exportResultImage();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                resetState();
                setResultAndFinish(originalImage, result);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_canvas, menu);
        menu.findItem(R.id.menu_item_done);
        // Sets the starting enabled state of undo, redo and clear once the menu exists.
        updateUndoRedoState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigation marks the result cancelled and leaves further handling to the
                // superclass.
                setResult(RESULT_CANCELED);
                break;
            case R.id.menu_item_done:
                submitDrawing();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores size on the current tool, so it comes back when that tool is reselected, applies it
     * to the canvas and moves the indicators. Values other than 1, 4 or 7 reach the tool and
     * canvas but leave the indicators unchanged.
     */
    public void setStrokeSize(int size) {
        currentTool.setStrokeSize(size);
        canvasView.setPaintStrokeSize(size);
        updateStrokeIndicators(size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pen:
                // While erasing, the pen button returns straight to the last pen style; otherwise
                // it opens the pencil picker to choose between pencil and highlighter.
                if (toolMode == 2) {
                    if (highlighterStyle == 0) {
                        selectPencilTool();
                    } else {
                        selectHighlighterTool();
                    }
                } else {
                    showPencilPicker();
                }
                break;
            case R.id.eraser:
                selectEraserMode();
                break;
            case R.id.color_picker:
                // The color picker does not open while the eraser is current.
                if (currentTool != eraserTool) {
                    showColorPicker();
                }
                break;
            case R.id.paint_stroke_small:
                // The stroke buttons map to sizes 1, 4 and 7, the only sizes
                // updateStrokeIndicators handles.
                setStrokeSize(1);
                break;
            case R.id.paint_stroke_medium:
                setStrokeSize(4);
                break;
            case R.id.paint_stroke_large:
                setStrokeSize(7);
                break;
            case R.id.undo:
                canvasView.redo();
                break;
            case R.id.redo:
                canvasView.undo();
                break;
            case R.id.clear:
                // Clearing asks for confirmation first; clearCanvas runs only from the confirm
                // callback.
                ConfirmDialog.showConfirmDialog(
                        this,
                        App.getInstance().getResourceString(R.string.crinner_drawing_reset_alert_title),
                        App.getInstance().getResourceString(R.string.crinner_drawing_reset_alert_message),
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                canvasView.clearCanvas();
                            }
                        }
                );
                break;
        }
    }

    /**
     * Mutable pair of stroke size and color for one drawing tool, read back through getStrokeSize
     * and getColor2. As a non-static inner class, each instance holds a reference to the activity.
     */
    public class PaintTool {
        private int strokeSize;
        private int color;

        public PaintTool(int strokeSize, int color) {
            this.strokeSize = strokeSize;
            this.color = color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;
        }

        public int getColor2() {
            return color;
        }

        public int getStrokeSize() {
            return strokeSize;
        }
    }
}
