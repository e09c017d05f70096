package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the TakePhoto library; the camera and the gallery are the device's apps. It asks for
 * ACTION_IMAGE_CAPTURE into the given Uri, or ACTION_GET_CONTENT for image/*. On the result it crops
 * the picture around its centre to aspectX:aspectY, scales it to fit maxWidth x maxHeight, writes
 * it to the given Uri as a JPEG of at most maxSize bytes and tells its listener the file's path.
 */
public class TakePhoto {
    public interface TakeResultListener {
        void takeSuccess(String path);

        void takeFail(String msg);
    }

    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PICK = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outUri;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The showCompressDialog flag is ignored in this stub, so no dialog appears while the picture
     * is compressed, unlike the library, where true shows a progress dialog during compression.
     */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    /**
     * The options are dropped here, unlike the library, which keeps them and applies them to later
     * picks.
     */
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri), REQUEST_CAPTURE, outPutUri, options);
    }

    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK, outPutUri, options);
    }

    private void pick(Intent intent, int requestCode, Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail("cancelled");
            return;
        }
        try {
            Uri source = requestCode == REQUEST_CAPTURE ? outUri : data.getData();
            Bitmap picture;
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) throw new IOException("not a picture: " + source);
            writeJpeg(scale(crop(picture)));
            listener.takeSuccess(outUri.getPath());
        } catch (Exception e) {
            listener.takeFail(e.getMessage());
        }
    }

    private Bitmap crop(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int ax = cropOptions.getAspectX(), ay = cropOptions.getAspectY();
        int cw = Math.min(w, h * ax / ay), ch = Math.min(h, w * ay / ax);
        return Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private Bitmap scale(Bitmap picture) {
        LubanOptions limits = compressConfig.getLubanOptions();
        float s = Math.min(1f, Math.min((float) limits.getMaxWidth() / picture.getWidth(), (float) limits.getMaxHeight() / picture.getHeight()));
        if (s == 1f) return picture;
        return Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * s)), Math.max(1, Math.round(picture.getHeight() * s)), true);
    }

    private void writeJpeg(Bitmap picture) throws IOException {
        int maxSize = compressConfig.getLubanOptions().getMaxSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        for (int quality = 90; ; quality -= 10) {
            jpeg.reset();
            picture.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            if (jpeg.size() <= maxSize) break;
            if (quality <= 10) throw new IOException("picture stays over " + maxSize + " bytes");
        }
        try (OutputStream out = new FileOutputStream(outUri.getPath())) {
            jpeg.writeTo(out);
        }
    }
}
