/*
 * Saves an optional code from a link and then hands control to the Unity activity. On a VIEW
 * intent it reads the URI's "code" query parameter and stores it in the app's private shared
 * preferences under "URLScheme". After a short delay it starts the activity named by class string
 * and finishes itself. The static activity field links onCreate and the static handler: onCreate
 * sets it before posting the message, and the handler clears it after finishing.
 */
package elmeza.co.jp.bcf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BCF_Activity extends Activity
{
    private static Activity mThisActivity;
	
	//------------------------------------------------------------------------------------------------------------------------------
    private static Handler mMoveActivityHandler = new Handler() 
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
	    	// Once a message has been handled this is null, so a later message does nothing until
	    	// onCreate sets it again.
	    	if( mThisActivity != null)
	    	{
		    	Intent intent = new Intent();
				// The target is named by a string within this application, so no compile-time
				// reference to that class is needed.
				intent.setClassName( mThisActivity.getApplication(),"com.prime31.UnityPlayerNativeActivity");
				mThisActivity.startActivity(intent);
		    	mThisActivity.finish();
		    	mThisActivity = null;
	    	}
    	}
    };

    //------------------------------------------------------------------------------------------------------------------------------
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		Log.d("Unity", "\t*********************************************************************************\t" + "onCreate(1)" );

		{
			Intent intent = getIntent();
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) 
			{
			    Log.d("Unity", "\t****\t"+ "action()" );
			    
			    Uri data = intent.getData();
			    if ( data != null) 
			    {
			        // getQueryParameter returns null when the URI has no "code" parameter, and
			        // that null is what gets passed to putString.
			        String code = data.getQueryParameter("code");
			        
			        Log.d("Unity", "\t****\t"+ code );
			        
			        //SharedPreferencesに値を保存する
			        Context context = this.getApplicationContext();
			        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			        SharedPreferences.Editor e = spf.edit();
			        e.putString("URLScheme", code);
			        // commit writes synchronously, so the value is saved before the handoff is
			        // posted.
			        e.commit();
			    }
			}
		}
		
        // UnityPlayerNativeActivityへ遷移する
    	// 少し遅らせてから起動する
        mThisActivity = this;
    	// The 10 ms delay means the switch runs from the message queue after onCreate has
    	// returned, not inside it.
    	mMoveActivityHandler.sendEmptyMessageDelayed( 0 , 10);

    }
    
}
