// Stand-in for the image cropper's CropImageView (see CropImage.java): only its Guidelines, which the app
// passes to the builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
