package org.devio.takephoto.model;

/**
 * Stand-in for the TakePhoto library's pick options. The gallery and the picture's orientation are
 * the device's here, so both settings are taken and change nothing.
 */
public class TakePhotoOptions {
    public static class Builder {
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
