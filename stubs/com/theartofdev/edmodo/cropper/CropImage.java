// Stand-in for the Android Image Cropper's CropImage (not served here): no cropping; the request
// carries the picked image's uri and the result hands that same uri back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Action of the crop request; nothing in this app answers it, the result comes back as given. */
    public static final String CROP_IMAGE_ACTION = "com.theartofdev.edmodo.cropper.CROP_IMAGE";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of a crop request: its uri is the image the request was made for. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        // Wraps the result intent's data uri; the library reads its parcelled result extra
        // instead.
        return data == null ? null : new CropImageView.CropResult(data.getData());
    }

    public static final class ActivityBuilder {

        private final Intent intent = new Intent(CROP_IMAGE_ACTION);

        private ActivityBuilder(Uri uri) {
            intent.setData(uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            intent.putExtra("outputCompressQuality", quality);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra("outputCompressFormat", format.name());
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra("aspectRatioX", aspectRatioX);
            intent.putExtra("aspectRatioY", aspectRatioY);
            return this;
        }

        public void start(Activity activity) {
            // Starts whatever answers this action; the library starts its own CropImageActivity
            // with the options in a bundle.
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
