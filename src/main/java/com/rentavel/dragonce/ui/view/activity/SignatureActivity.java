/*
 * Lets the user draw a signature and hands it back to the caller as a saved image. After the first
 * layout, the canvas and preview are given the same centered 4:3 size over a white background
 * bitmap, and every canvas change refreshes the Clear button and the Done item. Done composes the
 * strokes onto that background, resizes the result, saves it through CacheFiles into an
 * UploadRequest, and returns it with RESULT_OK, or RESULT_CANCELED if any step threw. Back and
 * close also cancel, and back first asks for confirmation when the canvas reports canRedo().
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.component.ImageCanvasView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BitmapBlurHelper;
import unnamed.ConfirmDialog;
import unnamed.BaseRequest;
import unnamed.UploadRequest;
import unnamed.StringDecoder;
import unnamed.CacheFiles;

/**
 * Activity for drawing a signature and returning it as an image.
 */
public class SignatureActivity extends BaseActivity implements ImageCanvasView.OnCanvasChangeListener, View.OnClickListener {

   
	/**
	 * Drawing surface; its canRedo() state drives Clear, Done and the back confirmation.
	 */
	public ImageCanvasView canvasView;
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu is created.
	 */
	public MenuItem doneMenuItem;

    ///////////////////////////////////////////////////////////////////////
    // WIDGETS

    /**
     * Clear button
     */

	public ImageButton clearButton;

    ///////////////////////////////////////////////////////////////////////
    // VIEWS

    /**
     * Preview image on canvas
     */
    public ImageView previewImage;

    ///////////////////////////////////////////////////////////////////////
    // DATA OBJECTS
    public Bitmap signatureBitmap;
    
    ///////////////////////////////////////////////////////////////////////
    // LIFE CYCLE

    /**
     * Entry point of the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // construct toolbar

        setupToolbar(R.id.toolbar, 0).setNavigationIcon(R.drawable.ic_close);

        // bind views
        previewImage = (ImageView)findViewById(R.id.image);
        clearButton = (ImageButton)findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        

        // construct image canvas
        canvasView = (ImageCanvasView)findViewById(R.id.image_canvas);
        canvasView.setListener(this);
        canvasView.setPaintStrokeSize(10);
        canvasView.setPaintColor(getResources().getColor(android.R.color.black));
        // The canvas size is known only after layout, so sizing runs on the first global layout
        // and the listener then removes itself so later layouts do not rebuild the bitmap.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

            	applyCanvasSize();
            	canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Configure the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_canvas, menu);
        
        doneMenuItem = menu.findItem(R.id.menu_item_done);
        
        // Applies the current canvas state as soon as the Done item exists.
        updateMenuState();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handler the action event
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            
            case android.R.id.home:
                // The close arrow sets a cancelled result, then falls through to BaseActivity.
                setResult(RESULT_CANCELED);
                break;

            // export signature
            case R.id.menu_item_done:
                // exportSignature sets the result and finishes the activity itself.
                exportSignature();
            	break;
            	
        }

        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////
    // IMPLEMENTED METHODS

    @Override
    public void onBackPressed() {
    	// Asks before leaving only when canRedo() is true; confirming finishes with
    	// RESULT_CANCELED. Otherwise back cancels at once.
    	if(canvasView.canRedo()) {
    		ConfirmDialog.showConfirmDialog(SignatureActivity.this,
	    			App.getInstance().getResourceString(R.string.crinner_drawing_leave_alert_title),
	    			App.getInstance().getResourceString(R.string.crinner_drawing_leave_alert_message),
	    			new ConfirmDialog.ConfirmCallback() {
	    				@Override
	    				public void onConfirm() {
	    					setResult(RESULT_CANCELED);
	    					SignatureActivity.this.finish();
	    				}
	    			});
    	} else {
    		setResult(RESULT_CANCELED);
    		super.onBackPressed();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.clear) {
    		// Clear also asks for confirmation first and wipes the canvas only when the user
    		// confirms.
    		ConfirmDialog.showConfirmDialog(SignatureActivity.this,
    				App.getInstance().getResourceString(R.string.crinner_drawing_reset_alert_title),
    				App.getInstance().getResourceString(R.string.crinner_drawing_reset_alert_message),
    				new ConfirmDialog.ConfirmCallback() {
						@Override
						public void onConfirm() {
							canvasView.clearCanvas();
						}
					});
    	}
    }
    
    public final void applyCanvasSize() {
    	String aMessage = StringDecoder.decode(new byte[]{
    	});
    	aMessage += StringDecoder.decode(new byte[]{
    	});
    	aMessage += canvasView.getWidth();
    	aMessage += StringDecoder.decode(new byte[]{
    	});
    	aMessage += canvasView.getHeight();
    	
    	// 4:3 viewport based on the canvas width
    	int viewportWidth = canvasView.getWidth();
    	// Integer math divides before it multiplies: a width of 1081 gives 1081 / 4 = 270, then
    	// 810, so the height is a multiple of 3 and can fall slightly short of three quarters of
    	// the width.
    	int viewportHeight = canvasView.getWidth() / 4 * 3;
    	
    	// Bitmap.createBitmap throws if either size is zero, which happens for a canvas narrower
    	// than 4 pixels, since the height then works out to 0.
    	signatureBitmap = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(signatureBitmap);
    	canvas.drawColor(Color.WHITE);
    	previewImage.setImageBitmap(signatureBitmap);
    	
    	// Preview and canvas get the same centered size so strokes line up with the background,
    	// and the canvas is also given that size as its image size.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewportWidth, viewportHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewImage.setLayoutParams(params);
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(viewportWidth, viewportHeight);
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasView.setLayoutParams(canvasParams);
        canvasView.setOriginalImageSize(viewportWidth, viewportHeight);
    }
   
    
    public final void updateMenuState() {
    	// Both controls start disabled and dimmed (alpha 0.5 for the button, 127 of 255 for the
    	// icon) and are brought back only when canRedo() is true.
    	clearButton.setEnabled(false);
    	clearButton.setAlpha(0.5F);
    	
        doneMenuItem.setEnabled(false);
        doneMenuItem.getIcon().setAlpha(127);
    	
    	if(canvasView.canRedo()) {
        	clearButton.setEnabled(true);
        	clearButton.setAlpha(1.0F);
        	
            doneMenuItem.setEnabled(true);
            doneMenuItem.getIcon().setAlpha(255);
        }
    }
    
    @Override
    public void onCanvasChanged() {
        updateMenuState();
    }
    
    /**
     * A null from createSignatureFile becomes RESULT_CANCELED in returnResult.
     */
    public final void exportSignature() {
    	BaseRequest source = createSignatureFile();
		returnResult(source);
    }
    
    public final BaseRequest createSignatureFile() {
    	BaseRequest file = null;
    	try {
    		
    		Bitmap imageBitmap = canvasView.composeBitmap(signatureBitmap);
    		// The composed bitmap is passed to BitmapBlurHelper.resize with 800 before it is
    		// saved.
    		imageBitmap = BitmapBlurHelper.resize(imageBitmap, 800);
    		
    		SimpleDateFormat dateFormat = new SimpleDateFormat(
    				StringDecoder.decode(new byte[]{
    				}),
    				Locale.getDefault());
    		String nowDate = dateFormat.format(new Date());
    		// The upload request is named from the current time, formatted in the default locale.
    		file = new UploadRequest(App.getInstance().loadCredential(), nowDate);
    		
    		CacheFiles.saveBitmap(file, imageBitmap, 
    				StringDecoder.decode(new byte[]{
    				}));
			
    	} catch(Exception e) {
    		e.printStackTrace();
    		file = null;
    	}
    	return file;
    }
    
	
	/**
	 * Returns RESULT_OK only with a non-null request. The extra is put even when the request is
	 * null, and the activity always finishes.
	 */
	public final void returnResult(BaseRequest resultFile) {
		Intent intent = new Intent();
		intent.putExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE, resultFile);
		setResult(resultFile == null ? RESULT_CANCELED : RESULT_OK, intent);
		finish();
	}

}
