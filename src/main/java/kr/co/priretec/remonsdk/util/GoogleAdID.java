package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdID implements Runnable {

	public static final int GoogleAdID_Track_FAIL = 0;//트래킹이 되지 않는 상태
	public static final int GoogleAdID_Track_SUCCESS = 1;//트래킹이 가능한 상태
	private Context appContext = null;//Context Object
	private Handler resultHandler = null;//Thread Result Callback
	
	public GoogleAdID(Context context, Handler handler)
	{
		this.appContext = context;
		this.resultHandler = handler;
	}

	@Override
	public void run() {
		
		String AID = null;
		boolean LAT = false;
		
		AdvertisingIdClient.Info adInfo = null;
		
		try {
			
			// Blocking call; the Play services client throws IllegalStateException on the main
			// thread, so run this on a worker thread.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.appContext);

			AID = adInfo.getId();
			LAT = adInfo.isLimitAdTrackingEnabled();
		
		} catch (IOException e) {
			LAT = false;
			AID = null;
		} catch (GooglePlayServicesNotAvailableException e) {
			LAT = false;
			AID = null;
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch(IllegalStateException e){
			LAT = false;
			AID = null;
		} finally {
			
			// Sent from finally so the handler still gets a result when the lookup fails.
			if(null != this.resultHandler)
			{
				// what is SUCCESS only when an ID was read and the limit-ad-tracking flag is false;
				// obj is the ID, null after failure.
				Message msg = Message.obtain(this.resultHandler, LAT == false && AID != null ? GoogleAdID_Track_SUCCESS : GoogleAdID_Track_FAIL, AID);
				this.resultHandler.sendMessage(msg);
			}
		}
	}

}
