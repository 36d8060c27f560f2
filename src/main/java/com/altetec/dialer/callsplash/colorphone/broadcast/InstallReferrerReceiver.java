/*
 * Handles the Play Store install-referrer broadcast. It decodes the referrer query string,
 * classifies it into a channel and sub-channel, and stores these with the decoded referrer through
 * PreferenceHelper. It then passes InstallInfo's channel values to AdPriorityManager. Two tasks
 * are then handed to TaskScheduler.run: one reapplies that channel config. The other posts signed
 * install data to a stats server, at most once and only after splash_count is above zero, guarded
 * by the is_posted_channel flag.
 */
package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.fentedex.ads.priority.AdPriorityManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdvertisingHelper;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Receives the install referrer and stores the channel taken from it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	/**
	 * Example: "channel=fb&sub_ch=x" gives {channel=fb, sub_ch=x}. A piece without exactly one '='
	 * is skipped, so "a=b=c", "flag" and "a=" are all ignored, and a repeated key keeps its last
	 * value.
	 */
	private Map<String, String> parseReferrer(String referrer) {
		Map<String, String> map = new HashMap<>();
		final String[] parts = referrer.split("&");
		for (String pairString : parts) {
			final String[] pair = pairString.split("=");
			if (pair.length == 2) {
				map.put(pair[0], pair[1]);
			}
		}
		return map;
	}

	private void applyChannelConfig() {
		// The catch keeps any failure in the ad manager inside the scheduled task.
		try {
			AdPriorityManager.getInstance(ApplicationEx.getInstance()).setChannel(InstallInfo.getChannel());
			AdPriorityManager.getInstance(ApplicationEx.getInstance()).setSubChannel(InstallInfo.getSubChannel());
		} catch (Exception e) {

		}
	}

	/**
	 * Posts the install info (android id, channel, referrer, advertising id,
	 * app version and device info) with an MD5 signature.
	 */
	private void postInstallReferrer(Context context) {
		JSONObject object = new JSONObject();
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			object.put("aid",aid);
			SharedPreferences sharedPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
			object.put("ch",InstallInfo.getChannel());
			object.put("sub_ch",InstallInfo.getSubChannel());
			// The referrer goes into the payload only when the global setting preference holds a
			// non-empty value for it.
			String referrer = sharedPreferences.getString("referrer", "");
			if(!"".equals(referrer)){
				object.put("referrer",referrer);
			}
			
			// google advertising id;
			try {
				AdvertisingHelper.AdvertisingIdInfo adInfo = AdvertisingHelper.getAdvertisingIdInfo(context);
				boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
				
				// When ad tracking is limited, gaid is sent empty and ad_tracking false; the catch
				// below sends the same pair when the id lookup throws.
				String adTrackingID = isLimitAdTrackingEnabled ? "" : adInfo.getId();
				object.put("gaid", adTrackingID);
				object.put("ad_tracking", isLimitAdTrackingEnabled ? false : true);
				
			} catch (Exception e) {
				object.put("gaid", "");
				object.put("ad_tracking", false);
			}
			
			object.put("type","aid_sig_ch");
			object.put("client",39);
			try {
				// If the package lookup fails, the payload simply has no ver field.
				int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				object.put("ver",versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			object.put("model", ScreenUtils.getDeviceModel());
			object.put("osver", ScreenUtils.getOSVersion());
			HttpPost httpPost = new HttpPost(ServerRequests.serverUrl("https://stats.example/api.php"));
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("data",object.toString()));
			// The signature is the MD5 of the same JSON text sent as data, wrapped in a fixed
			// prefix and suffix string.
			String sig = "SIGN_KEY_PREFIX_PLACEHOLDER" + object.toString() + "SIGN_KEY_SUFFIX_PLACEHOLDER";
			sig = StringUtils.MD5Encode(sig);
			params.add(new BasicNameValuePair("sig",sig));
			try {
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);
				HttpResponse response = new DefaultHttpClient().execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity());
					if(result.equals("0")){

					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
     @Override
     public void onReceive(final Context context, Intent intent) {
    	 
    	 try {
    		 String action = intent.getAction();
    		 // A null action throws here, and the outer catch absorbs it, so such a broadcast is
    		 // ignored.
    		 if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
    			 return;
    		 }
    		 if(intent.hasExtra("referrer")){
    			 String referrer = intent.getStringExtra("referrer");
    			 // Decoding happens before splitting, so an encoded & or = inside a value becomes
    			 // a separator.
    			 referrer = URLDecoder.decode(referrer,"UTF-8");
    			 Map<String, String> referrerMap = parseReferrer(referrer);
    			 // Classification order: an explicit channel key wins, then any ad-campaign key
    			 // gives brand_adw, then utm_source with utm_medium. Anything else stays other_ads
    			 // with an empty sub-channel. Example: "utm_source=google-play&utm_medium=organic"
    			 // gives gp_new, while "utm_source=fb&utm_medium=cpc" gives facebook with
    			 // sub-channel cpc.
    			 String channel = "other_ads";
    			 String subChannel = "";
    			 if(referrerMap.containsKey("channel")){
    				 channel = referrerMap.get("channel");
    				 if(referrerMap.containsKey("sub_ch")){
    					 subChannel = referrerMap.get("sub_ch");
    				 }
    			 } else if (referrerMap.containsKey("campaignid") || referrerMap.containsKey("loc_physical_ms")|| referrerMap.containsKey("network") || referrerMap.containsKey("conv") || referrerMap.containsKey("pcampaignid") ) {
    				 // The sub-channel prefers campaignid, then pcampaignid; when only network,
    				 // conv or loc_physical_ms matched, it becomes "unknown".
    				 channel = "brand_adw";
                     if (referrerMap.containsKey("campaignid")) {
                         subChannel = referrerMap.get("campaignid");
                     } else if (referrerMap.containsKey("pcampaignid")) {
                         subChannel = referrerMap.get("pcampaignid");
                     } else {
                         subChannel = "unknown";
                     }
    			 } else if (referrerMap.containsKey("utm_source") && referrerMap.containsKey("utm_medium")) {//all facebook channel is regarded as facebook
                     if (referrerMap.get("utm_source").equalsIgnoreCase("google-play") && referrerMap.get("utm_medium").equalsIgnoreCase("organic")) {
                         channel = "gp_new";
                         subChannel = "";
                     } else {
                         channel = "facebook";
                         subChannel = referrerMap.get("utm_medium");
                     }
    			 }

    			 subChannel = subChannel.replaceAll(" ","_");//replace space with _
    			 PreferenceHelper.setString("channel", channel);
    			 PreferenceHelper.setString("sub_ch", subChannel);
    			 // "from" is set to the same value as channel.
    			 PreferenceHelper.setString("from", channel);
    			 AdPriorityManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).setChannel(InstallInfo.getChannel());
    			 AdPriorityManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).setSubChannel(InstallInfo.getSubChannel());

    		     context.getApplicationContext();
    			 // The referrer stored here is the decoded string, not the raw extra.
    			 PreferenceHelper.setString("referrer", referrer);

    		     TaskScheduler.run(new Runnable() {
						@Override
						public void run() {
							applyChannelConfig();
						}
					});
    			 
    			// 当且仅当 splash_count 大于0 才回传；
    			 TaskScheduler.run(new Runnable() {
					@Override
					public void run() {
	    				 // Posting happens at most once, and only once a splash has been shown: the
	    				 // flag is committed when the post goes out.
	    				 boolean isPostedReferrer = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("is_posted_channel", false);
	    				 if(!isPostedReferrer){
	    					// While splash_count is still 0, nothing is posted and the flag stays
	    					// false, so a later referrer broadcast can still trigger the post.
	    					int splashCount = PreferenceHelper.getInt("splash_count", 0);
	    					if (splashCount > 0) {
	    					 //set isPostedReferrer as true
	    					 ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("is_posted_channel", true).commit();
	    					 
	    						// The flag is already committed at this point, so if this request
	    						// fails, no later broadcast posts again.
	    						postInstallReferrer(context);
	    					}
	    				 }
					}
				});
    		 }
		} catch (Exception e) {
		}
     }
}
