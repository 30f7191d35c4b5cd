package com.fentalix.ldlorencia;

import android.app.Activity;

/**
 * Stand-in for the UnityPlayerActivity that a Unity export generates (Unity is not rebuilt here):
 * a plain activity that MainActivity extends; it shows no game.
 */
public class UnityPlayerActivity extends Activity {
}
