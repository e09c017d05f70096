package com.elrenor.khushrummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The host's part, to try the app by hand: starts MainActivity under Robolectric and plays Unity
 * from a file of calls, one JSON array a line. Not a test: surefire runs it only when named,
 * `mvn -q test -Dtest=UnityHost -Dcalls=example/calls.txt`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric's device has no id of its own: the host gives it one, as a phone has.
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) continue;
            System.out.println(">> " + line);
            JSONArray call = new JSONArray(line);
            String name = call.getString(0);
            if (name.equals("link")) controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(call.getString(1))));
            else if (name.equals("back")) controller.get().onBackPressed();
            else if (name.equals("photo")) answerPhoto(controller.get(), call.isNull(1) ? null : call.getString(1));
            else System.out.println("<< " + invoke(name, call));
            settle();
        }
    }

    // Lets the upload thread, then the main looper, finish what they were given.
    static void settle() throws Exception {
        MainActivity.uploads.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Calls Class.StaticClass().Method(args) of com.pelnetec.online, as Unity does.
    static Object invoke(String name, JSONArray call) throws Exception {
        Class<?> manager = Class.forName("com.pelnetec.online." + name.substring(0, name.indexOf('.')));
        for (Method method : manager.getMethods()) {
            if (!method.getName().equals(name.substring(name.indexOf('.') + 1)) || method.getParameterCount() != call.length() - 1) continue;
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Object value = call.get(i + 1);
                Class<?> type = method.getParameterTypes()[i];
                if (value == JSONObject.NULL) args[i] = null;
                else if (type == int.class) args[i] = ((Number) value).intValue();
                else if (type == double.class) args[i] = ((Number) value).doubleValue();
                else args[i] = value;
            }
            return method.invoke(manager.getMethod("StaticClass").invoke(null), args);
        }
        throw new NoSuchMethodException(name);
    }

    // The device's camera or gallery answers the app's request with the picture at path, or cancels.
    static void answerPhoto(Activity activity, String path) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        if (path == null) {
            shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(Paths.get(path), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
            shadow.receiveResult(request, Activity.RESULT_OK, null);
        } else {
            shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        }
    }
}
