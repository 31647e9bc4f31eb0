/*
 * Shares one programme to Facebook on click. It builds a text from the channel and schedule set
 * beforehand, starts authorization if no valid session exists, and opens the feed dialog. Results
 * and errors are reported in a modal alert. The parent activity is used both as the Context and as
 * the Activity for authorization. setChannel and setSchedule must be called before a click.
 */
package net.jaldalia.prov.bbtv.epg.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import net.jaldalia.prov.bbtv.epg.HkbnEpg;
import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.facebook.BaseDialogListener;
import net.jaldalia.prov.bbtv.epg.extend.facebook.FBUtility;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.Channel;
import net.jaldalia.prov.bbtv.epg.extend.xml.Schedule;

public class ShareButtonOnClickListener implements View.OnClickListener {

	private String channelName;
	private String channelNo;
	private Schedule schedule;
	private Channel channel;
	private Context mContext;
	private HkbnEpg parent;
	private static final String TAG = "epg";


	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * The parent must be an Activity, since onClick casts mContext to Activity for authorize.
	 */
	public ShareButtonOnClickListener(HkbnEpg myParent) {
		this.parent = myParent;
		mContext = myParent;
	}

	@Override
	public void onClick(View v) {
		String channelNameStr;
		Log.d(TAG, "icon url = " + channel.getIcon());
		Log.d(TAG, "schedule name = " + schedule.getName());
		Log.d(TAG, "no = " + channel.getNo());
		// cName is used when CommTools.isZhUserSelect is true, otherwise eName.
		if (!CommTools.isZhUserSelect(mContext)) {
			Log.d(TAG, "channel name = " + channel.geteName());
			channelNameStr = channel.geteName();
		} else {
			Log.d(TAG, "channel name = " + channel.getcName());
			channelNameStr = channel.getcName();
		}
		Log.d(TAG, "date time = " + schedule.getDateTime().substring(0, 10) + " " + schedule.getShortDate());

		String scheduleNameStr = schedule.getName().trim();
		// E.g. number 101, name News, programme Show and short date 20:30 give 101 News[Show --
		// yyyy-MM-dd 20:30], the date part being the first 10 characters of the schedule's
		// DateTime.
		String messageStr = channel.getNo() + " " + channelNameStr.trim() + "[" + scheduleNameStr + " -- " + schedule.getDateTime().substring(0, 10) + " " + schedule.getShortDate() + "]";
		String iconStr = channel.getIcon();
		Log.d(TAG, "messageStr = " + messageStr);

		Facebook facebook = FBUtility.getFacebook();

		// request token
		if (!FBUtility.isSessionValid(mContext)) {
			// authorize returns at once and reports later through this listener, so the feed
			// dialog below opens on the same click without waiting for it.
			facebook.authorize((Activity) mContext, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {

					// The access token and its expiry are saved to the private HkbnEpgPrefs
					// preferences.
					SharedPreferences settings = mContext.getSharedPreferences("HkbnEpgPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("facebook_access_token", FBUtility.getFacebook().getAccessToken());
					editor.putLong("facebook_access_expires", FBUtility.getFacebook().getAccessExpires());
					editor.commit();
				}

				@Override
				public void onFacebookError(FacebookError error) {
					String result = mContext.getResources().getString(R.string.fb_error);
					result = result + error.getMessage();
					showFacebookResultDailog(result);
				}

				@Override
				public void onError(DialogError e) {
					String result = mContext.getResources().getString(R.string.fb_error);
					result = result + e.getMessage();
					showFacebookResultDailog(result);
				}

				// A cancelled login shows nothing.
				@Override
				public void onCancel() {
				}
			});
		}

		// submit post
		Bundle params = new Bundle();
		params.putString("caption", " ");
		params.putString("description", messageStr.trim());
		params.putString("picture", iconStr.trim());
		params.putString("name", scheduleNameStr.trim());
		// description carries the built message, picture the channel icon URL and name the
		// programme title; the caption is a single space.
		params.putString("link", "http://www.provider.example/");

		facebook.dialog(mContext, "feed", params, new UpdateStatusListener());
	}

	/**
	 * Handles the feed dialog's outcome; the success alert appears only when the response holds a
	 * post_id, otherwise nothing is shown.
	 */
	public class UpdateStatusListener extends BaseDialogListener {
		@Override
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				String result = mContext.getResources().getString(R.string.fb_yes_wall_post);
				showFacebookResultDailog(result);
			}
		}

		@Override
		public void onFacebookError(FacebookError error) {
			String result = mContext.getResources().getString(R.string.fb_error);
			result = result + error.getMessage();
			showFacebookResultDailog(result);
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * The alert cannot be cancelled, so the user must press the confirm button, which only
	 * dismisses it.
	 */
	public void showFacebookResultDailog(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle(mContext.getResources().getString(R.string.fb_title));
		builder.setMessage(result);
		builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

}
