/*
 * Broadcast receiver that logs each push intent's action, and its uid and alert extras when both
 * are present. It then passes the intent to IOTC_GCM_IntentService and sets the broadcast result
 * to OK.
 */
package general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tutk.smarthome.IOTC_GCM_IntentService;

public class GCMReceiver extends BroadcastReceiver{
	@Override
	public final void onReceive(Context context, Intent intent){
		Log.d("gcmlog", "action: "+intent.getAction());
		if(intent.getStringExtra("uid")!=null && intent.getStringExtra("alert")!=null)
			Log.d("gcmlog", "uid: "+intent.getStringExtra("uid")+", alertMsg: "+intent.getStringExtra("alert"));
		IOTC_GCM_IntentService.runIntentInService(context,intent);
		setResult(Activity.RESULT_OK,null,null);
	}
}
