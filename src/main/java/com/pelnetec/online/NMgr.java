/*
 * Bridges calls from a Unity layer to Android features: clipboard, screen orientation, vibration,
 * app exit, device ID, deep-link lookup, sharing, and a photo pick, crop, compress and upload
 * flow. One shared instance holds the Activity and TakePhoto passed to InitNMgr, so InitNMgr must
 * run before any method that uses them. EditImg stores the upload URL and starts TakePhoto.
 * OnTPSuccCall then uploads the processed file with the token set by UpdateServeToken. Results go
 * back to Unity as named messages through PublicUtils.toUnityMessage.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.pelnetec.Utils.DeepLinkUtil;
import com.pelnetec.Utils.PublicUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONObject;

/**
 * @Desc 与Unity交互信息的管理类
 */
public class NMgr {

    /**
     * Holder idiom: the JVM creates Instance once, when StaticClass first touches this class, with
     * no explicit locking.
     */
    private static class SingletonHolder {
        private static final NMgr Instance = new NMgr();
    }

    public static NMgr StaticClass() {
        return SingletonHolder.Instance;
    }

    private final String TAG = NMgr.class.getName();
    /*原生支付请求码*/
    private final int PAYMENT_REQUEST_CODE=201;

    /**
     * Null until InitNMgr runs. Most methods below use it, so calling them earlier fails.
     */
    private Activity mActivity;
    private TakePhoto takePhoto;

    //接口权限凭证
    private String accessToken;

    //图片上传地址
    private String uploadFileUrl;

    //保存Activity与TakePhoto实例
    public void InitNMgr(Activity activity, TakePhoto photo) {
        this.mActivity = activity;
        this.takePhoto = photo;
    }

    //获取当前渠道号
    public String GetChannel() {
        Log.i(TAG, "当前渠道号: khush");
        return "khush";
    }

    //设置剪切板内容
    public void GetClipContent(String str) {
        // The clipboard write is posted to the UI thread, so the log line below can run before the
        // clipboard actually changes.
        mActivity.runOnUiThread(() -> {
            ClipboardManager cmb = (ClipboardManager) (mActivity.getSystemService(Context.CLIPBOARD_SERVICE));
            cmb.setPrimaryClip(ClipData.newPlainText("text", str));
        });
        Log.i(TAG, "设置剪切板数据: " + str);
    }

    //更新本地缓存用户的Token
    public void UpdateServeToken(String token) {
        accessToken = token;
        Log.i(TAG, "更新Token");
    }

    //设置屏幕方向，-666表示不改变
    public void SetShowDirection(int show_direction) {
        // -666 leaves the orientation as it is. Any other value goes straight to
        // setRequestedOrientation as an orientation constant.
        if (show_direction != -666)
            mActivity.setRequestedOrientation(show_direction);
    }

    //启动震动功能
    public void StartVibration(int duration) {
        Vibrator vibrator = (Vibrator) mActivity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(duration);
    }

    //响应返回键事件
    public void OnBackLastStep() {
        PublicUtils.toUnityMessage("back_btn_pressed", "", mActivity);
    }

    //退出App
    public void QuitApp(int val) {
        Log.i(TAG, "exitApp: " + val);

        // Ends the process at once with val as the exit status, so nothing after this call runs.
        System.exit(val);
    }

    //编辑图片（获取 -> 裁剪 -> 压缩）
    public void EditImg(int type, int aspectx, int aspecty, int maxw, int maxh, int maxsize, String url) {
        Log.i(TAG, "editPhoto: 获取并裁剪压缩图片");
        //保存图片上传地址
        uploadFileUrl = url;

        Context context = mActivity.getApplicationContext();
        // The millisecond timestamp gives each capture its own file under image/temp. mkdirs
        // creates the temp folder on first use.
        File file = new File(context.getExternalFilesDir("image"), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);

        //使用Luban进行图片压缩
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder().setMaxHeight(maxh).setMaxWidth(maxw).setMaxSize(maxsize).create());
        //设置是否保留原始图片
        config.enableReserveRaw(false);
        // Compression is configured before the pick starts, so the image that comes back is
        // limited to maxw by maxh pixels and maxsize.
        takePhoto.onEnableCompress(config, true);
        //设置TakePhoto参数
        TakePhotoOptions.Builder takePhotoBuilder = new TakePhotoOptions.Builder();
        //Android 13以下使用自带图库
        takePhotoBuilder.setWithOwnGallery(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU);
        takePhotoBuilder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(takePhotoBuilder.create());
        //设置CropOptions参数
        CropOptions.Builder cropOptionBuilder = new CropOptions.Builder();
        cropOptionBuilder.setAspectX(aspectx).setAspectY(aspecty);//设置裁剪框的比例
        cropOptionBuilder.setWithOwnCrop(false); //设置是否使用TakePhoto自带的裁剪工具
        // type 0 opens the camera and any other value opens the document picker. Both paths crop
        // to the aspectx:aspecty ratio and write to imageUri.
        if (type == 0) takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptionBuilder.create());//拍照
        else takePhoto.onPickFromDocumentsWithCrop(imageUri, cropOptionBuilder.create());//文件选择
    }

    /**
     * Uploads to the URL saved by the most recent EditImg. The reply must be JSON with succ,
     * data.img and msg. A false succ is rethrown with msg, so it lands in the same take_photo_fail
     * message as network and parse errors.
     */
    public void OnTPSuccCall(String path) {
        try {
            String res = UploadImgResource(uploadFileUrl, path, "img");

            JSONObject jsObj = new JSONObject(res);
            if (jsObj.getBoolean("succ")) {
                //上传图片成功
                PublicUtils.toUnityMessage("take_photo_success", jsObj.getJSONObject("data").getString("img"), mActivity);
            } else {
                throw new Exception(jsObj.getString("msg"));
            }
        } catch (Exception e) {
            PublicUtils.toUnityMessage("take_photo_fail", e.getMessage(), mActivity);
        }
        Log.i(TAG, "图片处理成功: " + path);
    }

    public void OnTPFailCall(String e) {
        PublicUtils.toUnityMessage("take_photo_fail", e, mActivity);
    }

    //实现上传图片
    public String UploadImgResource(String uploadUrl, String filePath, String FileName) throws Exception {

        // Uses execute(), which blocks. Android forbids network calls on the main thread, so this
        // must run on a worker thread.
        OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(
                        "file",
                        FileName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath))).build();

        //创建一个Request对象
        Request request = new Request.Builder()
                .header("x-access-token", accessToken)
                .url(uploadUrl)
                .post(requestBody)
                .build();
        //发送请求，获取服务器上的响应
        Response response = client.newCall(request).execute();
        // Any 2xx code returns the raw body text. Any other code closes the response and throws,
        // which OnTPSuccCall turns into take_photo_fail.
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

    //获得手机唯一标识
    public String GetApplicationID() {
        Context context = mActivity.getApplicationContext();
        // Stays an empty string if the ANDROID_ID lookup throws, so callers get "" rather than an
        // exception.
        String device = "";
        try {
            device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e(TAG, "设备ID: "+device);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        return device;
    }

    //获取DeepLink信息
    public String GetDeepLinkStr(String k) {
        return DeepLinkUtil.getDeepLinkParam(mActivity.getApplicationContext(), k);
    }

    //分享原生App链接
    public void ShareApplicationLink(String Id, String Txt) {
        // Id is shared as the plain-text body and Txt becomes the chooser title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, Id);
        mActivity.startActivity(Intent.createChooser(intent, Txt));
    }
}
