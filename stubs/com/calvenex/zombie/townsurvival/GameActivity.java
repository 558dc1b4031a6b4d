/*
 * Stand-in for the game's launcher activity, which belongs to the game engine and is not rebuilt
 * here: a plain activity that the manifest names as MAIN/LAUNCHER.
 */
package com.calvenex.zombie.townsurvival;

import android.app.Activity;

public class GameActivity extends Activity {
}
