package com.unity3d.player;

import android.app.Activity;

/** Stand-in for Unity's activity: a plain activity, the game's view is not part of this project. */
public class UnityPlayerActivity extends Activity {
}
