// Stand-in for the Android Image Cropper's CropImageView (not served here): only the guideline
// choice and the crop result that the app uses.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    public enum Guidelines {
        /**
         * Only ON exists in this stub, while the library's Guidelines enum also offers OFF and
         * ON_TOUCH.
         */
        ON
    }

    private CropImageView() {
    }

    public static class CropResult {

        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
