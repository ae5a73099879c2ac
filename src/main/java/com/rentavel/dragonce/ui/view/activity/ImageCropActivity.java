/*
 * Lets the user crop and rotate one image passed in by intent, then saves the crop as a new upload
 * request and returns it to the caller. onCreate loads the image into the CropImageView and wires
 * the buttons. OK starts an asynchronous crop; its result arrives in onCropImageComplete, which
 * builds the upload item off the main thread through createCroppedImage and hands it to
 * finishWithResult. A rotation enables the reset button and a reset disables it again. When the
 * fixed-ratio extra is set, the ratio button is hidden and the crop is locked to 1:1.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppDialog;
import unnamed.AspectRatioClickListener;
import unnamed.BaseRequest;
import unnamed.BitmapBlurHelper;
import unnamed.UploadRequest;
import unnamed.CacheFiles;
import unnamed.ImageRequest;
import unnamed.StringDecoder;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnCropImageCompleteListener {

	public static final String EXTRA_INPUT_ITEM =
			StringDecoder.decode(new byte[]{});
	public static final String EXTRA_RESULT_ITEM =
			StringDecoder.decode(new byte[]{});
	public static final String EXTRA_FIXED_ASPECT_RATIO =
			StringDecoder.decode(new byte[]{});

	/**
	 * Filled from BitmapBlurHelper.getImageSize only when the input is an ImageRequest; otherwise
	 * both stay 0.
	 */
	public int imageWidth;
	public int imageHeight;
	public CropImageView cropView;
	public ImageButton cancelButton;
	public ImageButton okButton;
	public ImageButton rotateButton;
	public ImageButton resetButton;
	public ImageButton aspectRatioButton;
	/**
	 * Returned unchanged in the result intent under EXTRA_INPUT_ITEM, so the caller gets back its
	 * own request together with the cropped result.
	 */
	public BaseRequest inputItem;
	public boolean fixedAspectRatio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);

		// The default of false leaves the aspect ratio free and the ratio button available.
		fixedAspectRatio = getIntent().getExtras().getBoolean(EXTRA_FIXED_ASPECT_RATIO, false);

		cropView = findViewById(R.id.crop_image_view);
		inputItem = (BaseRequest) getIntent().getSerializableExtra(EXTRA_INPUT_ITEM);
		// Only ImageRequest inputs load an image; any other request leaves the crop view empty.
		if (inputItem instanceof ImageRequest) {
			Uri imageUri = Uri.parse(((ImageRequest) inputItem).getUrl());

			// Index 0 is the width and index 1 the height; the size is read before the
			// asynchronous load starts.
			int[] size = BitmapBlurHelper.getImageSize(this, imageUri);
			imageWidth = size[0];
			imageHeight = size[1];
			cropView.setImageUriAsync(imageUri);
		}

		cropView.setGuidelines(CropImageView.Guidelines.ON);
		cropView.setMultiTouchEnabled(true);
		cropView.setOnCropImageCompleteListener(this);

		cancelButton = findViewById(R.id.image_crop_cancel);
		okButton = findViewById(R.id.image_crop_ok);
		rotateButton = findViewById(R.id.image_crop_rotate);
		resetButton = findViewById(R.id.image_crop_reset);
		aspectRatioButton = findViewById(R.id.image_crop_aspect_ratio);

		disableResetButton();

		cancelButton.setOnClickListener(view -> {
			setResult(Activity.RESULT_CANCELED);
			finish();
		});
		// The crop is delivered later to onCropImageComplete, because this activity is registered
		// as the completion listener above.
		okButton.setOnClickListener(view -> {
			startOrDefer();
			cropView.getCroppedImageAsync();
		});
		rotateButton.setOnClickListener(view -> {
			cropView.rotateImage(90);
			enableResetButton();
		});
		resetButton.setOnClickListener(view -> {
			// Rotation, ratio lock and crop rectangle are all restored, with the ratio lock set
			// back to the value read from the intent.
			cropView.setRotatedDegrees(0);
			cropView.setFixedAspectRatio(fixedAspectRatio);
			cropView.resetCropRect();
			disableResetButton();
		});

		aspectRatioButton.setOnClickListener(view -> {
			String[] aspectRatios = App.getInstance().getResourceStringArray(R.array.image_cropper_aspect_ratio);
			// With no configured ratios there is nothing to choose from, so no dialog is shown.
			if (aspectRatios.length == 0) {
				return;
			}

			cropView.getImageResource();

			AppDialog.Builder builder = new AppDialog.Builder(this);
			builder.setItems(aspectRatios, new AspectRatioClickListener(this));
			builder.show();
		});

		// This runs after the listener above has been set, so it removes that listener, hides the
		// button and forces a square crop.
		if (fixedAspectRatio) {
			aspectRatioButton.setOnClickListener(null);
			aspectRatioButton.setEnabled(false);
			aspectRatioButton.setVisibility(View.GONE);
			cropView.setAspectRatio(1, 1);
		}
	}

	public final void disableResetButton() {
		resetButton.setEnabled(false);
		resetButton.setAlpha(0.5f);
	}

	public final void enableResetButton(){
		resetButton.setEnabled(true);
		resetButton.setAlpha(1f);
	}

	@Override
	public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
		// On success, the bitmap is saved on a background thread and onPostExecute finishes the
		// activity back on the main thread; on error, the screen state is reset and the activity
		// stays open, with the error logged and its message shown in a toast.
		if (result.getError() == null) {
			new AsyncTask<Void, Void, BaseRequest>() {
				@Override
				public BaseRequest doInBackground(Void... voids) {
					return createCroppedImage(result);
				}

				@Override
				public void onPostExecute(BaseRequest item) {
					finishWithResult(item);
				}
			}.execute();
		} else {
			resetState();

			Log.e(
					StringDecoder.decode(new byte[]{}),
					StringDecoder.decode(new byte[]{}),
					result.getError());
			Toast.makeText(
					this,
					StringDecoder.decode(new byte[]{}) + result.getError().getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The file name is the current date formatted with the device locale, and the bitmap is saved
	 * into the cache under the new UploadRequest; any exception yields null, which
	 * finishWithResult reports as RESULT_CANCELED.
	 */
	public final BaseRequest createCroppedImage(CropImageView.CropResult result) {
		try {
			Bitmap bitmap = result.getBitmap();
			String filename = new SimpleDateFormat(
					StringDecoder.decode(new byte[]{}),
					Locale.getDefault())
					.format(new Date());

			BaseRequest item = new UploadRequest(App.getInstance().loadCredential(), filename);
			CacheFiles.saveBitmap(item, bitmap);

			return item;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public final void finishWithResult(BaseRequest result) {
		resetState();

		Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_INPUT_ITEM, inputItem);
		resultIntent.putExtra(EXTRA_RESULT_ITEM, result);

		// Both extras are always attached, so even a failed crop returns the original input item
		// to the caller.
		setResult(result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, resultIntent);
		finish();
	}
}
