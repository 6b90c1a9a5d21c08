// Stand-in for Unity's player, the host that loads this plug-in: only the activity Unity sets before the game's C# calls in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
