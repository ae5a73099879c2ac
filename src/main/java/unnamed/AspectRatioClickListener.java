/*
 * Turns the index of the row picked in a dialog list into an aspect-ratio setting on the crop
 * activity's crop view.
 */
package unnamed;

import android.content.DialogInterface;

import com.rentavel.dragonce.ui.view.activity.ImageCropActivity;

public class AspectRatioClickListener implements DialogInterface.OnClickListener {
    public final ImageCropActivity cropActivity;

    public AspectRatioClickListener(ImageCropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Index 0 frees the crop ratio and index 1 locks it to the image's own width and height.
        // Indexes 2 to 5 lock fixed ratios and also call enableResetButton, which 0 and 1 do not.
        // Any other index changes nothing.
        switch (item) {
            case 0:
                cropActivity.cropView.setFixedAspectRatio(false);
                cropActivity.cropView.clearAspectRatio();
                break;
            case 1:
                cropActivity.cropView.setAspectRatio(
                        cropActivity.imageWidth, cropActivity.imageHeight);
                break;
            case 2:
                cropActivity.cropView.setAspectRatio(1, 1);
                cropActivity.enableResetButton();
                break;
            case 3:
                cropActivity.cropView.setAspectRatio(16, 9);
                cropActivity.enableResetButton();
                break;
            case 4:
                cropActivity.cropView.setAspectRatio(4, 3);
                cropActivity.enableResetButton();
                break;
            case 5:
                cropActivity.cropView.setAspectRatio(3, 2);
                cropActivity.enableResetButton();
                break;
        }
    }
}
