package id.co.raltatec.android.sdk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Posts a notification for each GCM message that has a non-empty title and body. Any other message
 * is only logged.
 */
public class MgGcmListenerService extends GcmListenerService {

	private final static String KTag = "MgGcmListenerService";
	
	// Keys to get data from 'data' parameter in GCM message
	private String mTitleKey = "title";
	private String mBodyKey = "body";
	
	// Icons names
	private String mSmallIconName = "ic_notif";  // small notification icon (resource name)
	private String mBigIconName = "ic_launcher"; // big notification icon (resource name)
	private String mIconFolderName = "drawable"; // folder name containing icons
	
	// Notification sound name
	private String mNotificationToneName = "tone";  // sound file name
	
	// Variables
	private int mStatusDrawableResID; // status bar drawable resource ID
	private int mLauncherDrawableResID; // big drawable resource ID
	
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(KTag, "onMessageReceived() from " + from);
        
        // Variables
        Context context = getApplicationContext();
        // The app's launch intent is reused with ACTION_VIEW, and the whole message bundle goes in
        // the "push" extra so the opened activity can read the payload.
        PackageManager pm = this.getPackageManager();

        // Get activity to start
        Intent launcherAction = pm.getLaunchIntentForPackage(context.getPackageName()).
        		              setAction(Intent.ACTION_VIEW).putExtra("push", data);
        
        for (String key : data.keySet()) {
        	Log.d(KTag, "key=" + key + ", value="+data.get(key));
        }
        
        String title = data.getString(mTitleKey);
        String message = data.getString(mBodyKey);
        
        // Show notification only if title and message are present
        if ((title != null && title.isEmpty() == false) && (message != null && message.isEmpty() == false)) {
			
			// Load resources from application installed on the phone
			String packName = this.getPackageName();
			Resources mResources;
			try {
				mResources = pm.getResourcesForApplication(packName);
			}
			catch (Exception e) {
				// If the app's resources cannot be loaded, no notification is posted.
				return; // something is wrong, do nothing
			}

			if (mResources != null) {
				// Icons are resolved by name at runtime. getIdentifier yields 0 when no drawable
				// of that name exists.
				mStatusDrawableResID = mResources.getIdentifier(mSmallIconName, mIconFolderName, packName);
				mLauncherDrawableResID = mResources.getIdentifier(mBigIconName, mIconFolderName, packName);
			}

		// Auto-cancel removes the notification on tap. With request code 0 and
		// FLAG_UPDATE_CURRENT, every message reuses one PendingIntent and overwrites its extras
		// with the latest payload.
		NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(context)
	        	.setSmallIcon(mStatusDrawableResID)
	        	.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), mLauncherDrawableResID))
	        	.setContentTitle(title)
	        	.setContentText(message)
	        	.setAutoCancel(true)
	        	.setContentIntent(PendingIntent.getActivity(context, 0, launcherAction,
	        			PendingIntent.FLAG_UPDATE_CURRENT));
		
		// Set notification sound only for android API >= 11
		// NB The sound file should be present in the res/raw folder
		Uri toneURI = getNotificationTone(mNotificationToneName);
		if (toneURI != null) {
			mBuilder.setSound(toneURI);
		}

        NotificationManager mNotificationManager =
    	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 123 makes each new message replace the previous notification instead of
        // adding another.
        mNotificationManager.notify(123, mBuilder.build());
        }
    }

	// Get notification sound from the application
	// NB The returned Uri is null for android API < 11 or when an error occurs
	private Uri getNotificationTone(String notificationToneName) {
		Uri result = null;
		
        int sdk_int = android.os.Build.VERSION.SDK_INT;

    	try {
        	if (sdk_int >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		Uri toneUri = null;
        		
        		// Set notification tone (NB it is required to be in res/raw folder)
        		boolean setCustomSound = true; // set to true to play resource/raw tone
        		if (setCustomSound) {
        			toneUri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + notificationToneName);
        		}
        		else {
        			toneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        		}

        		Log.d(KTag, "toneUri=" + toneUri);
        		if (setCustomSound && toneUri != null) {
        			result = toneUri;
        		}
        	}
        }
        catch(Exception e) {
        	Log.e(KTag, "Tone not found");
        }

		return result;
	}

}
