/*
 * Creates the four managers that Unity calls, then sends Android events to them. Deep-link URIs
 * from the launch intent and from each later intent are saved through DeepLinkUtil. Activity
 * results go to the TakePhoto helper, whose callbacks report to NMgr. The back key goes only to
 * NMgr.
 */
package com.elrenor.khushrummy;

import android.content.Intent;
import android.os.Bundle;

import com.pelnetec.Utils.DeepLinkUtil;
import com.pelnetec.online.FBMgr;
import com.pelnetec.online.FChatMgr;
import com.pelnetec.online.GMgr;
import com.pelnetec.online.NMgr;
import com.unity3d.player.UnityPlayerActivity;

import org.devio.takephoto.app.TakePhoto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher: starts the managers that Unity calls, and hands them deep links, the back key and
 * the photo results.
 */
public class MainActivity extends UnityPlayerActivity {
    // OnTPSuccCall blocks on the upload, so it runs here, off the UI thread.
    static final ExecutorService uploads = Executors.newSingleThreadExecutor();

    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // takePhoto has to exist before InitNMgr, which receives it. A success is queued on the
        // single upload thread, so uploads run one at a time in arrival order. A failure goes
        // straight to NMgr on whatever thread calls takeFail.
        takePhoto = new TakePhoto(this, new TakePhoto.TakeResultListener() {
            @Override
            public void takeSuccess(String path) {
                uploads.execute(() -> NMgr.StaticClass().OnTPSuccCall(path));
            }

            @Override
            public void takeFail(String msg) {
                NMgr.StaticClass().OnTPFailCall(msg);
            }
        });
        NMgr.StaticClass().InitNMgr(this, takePhoto);
        GMgr.StaticClass().InitGMgr(this);
        FBMgr.StaticClass().InitFBMgr(this);
        FChatMgr.StaticClass().InitFChatMgr(this);
        saveDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        saveDeepLink(intent);
    }

    private void saveDeepLink(Intent intent) {
        // A launch or intent without a data URI saves nothing, so parameters saved earlier stay as
        // they were.
        if (intent.getData() != null) DeepLinkUtil.saveDeepLinkParams(this, intent.getDataString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to TakePhoto, whatever its requestCode.
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press never finishes the activity by itself; it only
        // reaches NMgr.
        NMgr.StaticClass().OnBackLastStep();
    }
}
