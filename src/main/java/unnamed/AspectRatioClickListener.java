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
        switch (item) {
            case 0:
                ImageCropActivity.getCropImageView(cropActivity).setFixedAspectRatio(false);
                ImageCropActivity.getCropImageView(cropActivity).clearAspectRatio();
                break;
            case 1:
                ImageCropActivity.getCropImageView(cropActivity).setAspectRatio(
                        ImageCropActivity.getAspectRatioX(cropActivity), ImageCropActivity.getAspectRatioY(cropActivity));
                break;
            case 2:
                ImageCropActivity.getCropImageView(cropActivity).setAspectRatio(1, 1);
                ImageCropActivity.onFixedAspectRatioSet(cropActivity);
                break;
            case 3:
                ImageCropActivity.getCropImageView(cropActivity).setAspectRatio(16, 9);
                ImageCropActivity.onFixedAspectRatioSet(cropActivity);
                break;
            case 4:
                ImageCropActivity.getCropImageView(cropActivity).setAspectRatio(4, 3);
                ImageCropActivity.onFixedAspectRatioSet(cropActivity);
                break;
            case 5:
                ImageCropActivity.getCropImageView(cropActivity).setAspectRatio(3, 2);
                ImageCropActivity.onFixedAspectRatioSet(cropActivity);
                break;
        }
    }
}
