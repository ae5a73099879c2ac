/*
 * Receives broadcast notification events, turns the pending messages of one stored account into
 * Android notifications, and removes them again. onReceive looks up the credential named by the
 * extras, skips echoes of this app's own sends, and dispatches by message id to one of three
 * handlers. Each handler builds an inbox or big-text style and a launch intent, then hands them to
 * showNotification with a property bundle. Notification ids are integers formed by appending a tag
 * suffix to the credential id, plus a per-account index for DT items, so the cancel methods must
 * rebuild the same ids to remove what the handlers posted. After most events, publish recounts
 * pending items in three stores into a shared count that some cancel methods reset to zero.
 */
package com.rentavel.dragonce.notification;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.NotificationDTMessage;
import com.rentavel.dragonce.data.model.NotificationMessage;
import com.rentavel.dragonce.data.model.NotificationRBSystemMessage;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.DTDetailActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.RBSystemMessageListActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

import unnamed.AppPreferences;
import unnamed.ChatNotificationStore;
import unnamed.CredentialDatabase;
import unnamed.DtNotificationStore;
import unnamed.PrefsStore;
import unnamed.RbNotificationStore;
import unnamed.StringDecoder;

/**
 * Runs as a BroadcastReceiver, so onReceive runs on the main thread and the store lookups and
 * notification building below happen synchronously there.
 */
public class NotificationPublisher extends BroadcastReceiver {
	
	/**
	 * Each tag suffix is appended as text to a credential id and the result is parsed as an int
	 * notification id; a posting path and its cancel path must use the same suffix, as
	 * handleRbSystemMessage and cancelMainNotificationsFor do with rbTagSuffixAlt.
	 */
	public static final String rbTagSuffix = StringDecoder.decode(new byte[]{});
	public static final String rbTagSuffixAlt = StringDecoder.decode(new byte[]{});
	public static final String chatTagSuffix = StringDecoder.decode(new byte[]{});
	public static final String dtTagSuffix = StringDecoder.decode(new byte[]{});
	
	/**
	 * createNotificationChannels deletes the channel named by legacyChannelId if present and
	 * creates the other two, which the apply methods attach to builders.
	 */
	public static final String legacyChannelId = StringDecoder.decode(new byte[]{});
	public static final String highPriorityChannelId = StringDecoder.decode(new byte[]{});
	public static final String lowPriorityChannelId = StringDecoder.decode(new byte[]{});

	public static void cancelMainNotifications(Context context) {
		CredentialDatabase ds;
		Credential c;
		
		try {
			ds = CredentialDatabase.getInstance(context);
			
			// Without an active credential there is nothing to cancel, so the method returns
			// silently; a SQLException from the lookup is only printed.
			if((c = ds.findActive()) == null) {
				return;
			}
			
			cancelMainNotificationsFor(context, c);
 		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} // catch
	}

	public static void cancelMainNotificationsFor(Context context, Credential c) {
		RbNotificationStore ds;
		
		try {
			ds = RbNotificationStore.getInstance(context);
			// The RB store takes sub before uid, the reverse of the chat and DT stores.
			ds.clearAll(c.sub, c.uid);
	
			// Cancels the notification handleRbSystemMessage posts for message id 400, the
			// credential id followed by rbTagSuffixAlt; if the joined text does not parse as an
			// int, Integer.valueOf throws NumberFormatException, which this catch does not handle.
			NotificationManagerCompat.from(context).cancel(Integer.valueOf(String.valueOf(c.id) + rbTagSuffixAlt));			
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} // catch
	}

	public static void cancelDtNotifications(Context context) {
		CredentialDatabase ds;
		Credential c;
		
		try {
			ds = CredentialDatabase.getInstance(context);
			
			if((c = ds.findActive()) == null) {
				return;
			}
			
			cancelDtNotificationsFor(context, c);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public static void cancelDtNotificationsFor(Context context, Credential c) {
		ChatNotificationStore ds;
		NotificationManagerCompat nc;
		int id;
		
		try {
			ds = ChatNotificationStore.getInstance(context);
			// Clears every chat-store entry of the account before cancelling, so a later publish
			// no longer counts them.
			ds.clearAll(c.uid, c.sub);

			nc = NotificationManagerCompat.from(context);
			
			// PrefsStore keeps, per account uid, the indexes that getOrAddIndex gave to DT ids;
			// each one rebuilds an id in handleDtMessage's form, e.g. credential id 12 and index 3
			// give the digits 12, then the suffix, then 3.
			for( String cid : PrefsStore.getKeyIds(context, c.uid) ) {
				id = Integer.valueOf(String.valueOf(c.id) + dtTagSuffix + cid);
				
				nc.cancel(id);
			} // for 
			
			// The key is dropped only after the loop so the index list can still be read while ids
			// are cancelled; later DT notifications then get fresh indexes.
			PrefsStore.removeKey(context, c.uid);
			
			/** reset the stored total notification count */
			AppPreferences.saveKeyboardHeight(context, 0);

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public static void cancelDtNotifications(Context context, String dtId) {
		// DT ids are cancelled through the group path because handleDtMessage indexes its
		// notifications by DT id in the same PrefsStore list.
		cancelGroupNotifications(context, dtId);
	}

	public static void cancelGroupNotifications(Context context, String gid) {
		CredentialDatabase ds;
		Credential c;
		
		try {
			ds = CredentialDatabase.getInstance(context);
			
			if((c = ds.findActive()) == null) {
				return;
			}
			
			cancelGroupNotificationsFor(context, gid, c);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public static void cancelGroupNotificationsFor(Context context, String gid, Credential c) {
		ChatNotificationStore ds;
		int id;
		
		try {
			ds = ChatNotificationStore.getInstance(context);
			// Only the entries for this one group are cleared; other groups of the account keep
			// their notifications.
			ds.clearFor(c.uid, c.sub, gid);

			// getOrAddIndex runs before removeByValue so the index that produced the posted id is
			// still found; if the gid had no index, one is added here and removed again just
			// after, and the cancelled id matches no notification.
			id = Integer.valueOf(c.id + dtTagSuffix + PrefsStore.getOrAddIndex(context, c.uid, gid));
			
			NotificationManagerCompat.from(context).cancel(id);
			PrefsStore.removeByValue(context, c.uid, gid);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public static void cancelRbNotifications(Context context) {
		CredentialDatabase ds;
		Credential c;
		
		try {
			ds = CredentialDatabase.getInstance(context);
			
			if((c = ds.findActive()) == null) {
				return;
			}
			
			cancelRbNotificationsFor(context, c);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public static void cancelRbNotificationsFor(Context context, Credential c) {
		DtNotificationStore ds;
		int id;
		
		try {
			ds = DtNotificationStore.getInstance(context);
			// The store cleared here is DtNotificationStore, and the id cancelled uses
			// chatTagSuffix, the single per-account id that handleChatMessage posts.
			ds.clearAll(c.uid, c.sub);
	
			id = Integer.valueOf(String.valueOf(c.id) + chatTagSuffix);
			
			NotificationManagerCompat.from(context).cancel(id);
			// Resets the shared pending count that publish writes, so it reads zero until the next
			// publish.
			AppPreferences.saveKeyboardHeight(context, 0);

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	} 
	
	public static void cancelSystemNotifications(Context context) {
		CredentialDatabase cd;
		Credential c;
		
		try {
			cd = CredentialDatabase.getInstance(context);
			
			if((c = cd.findActive()) == null) {
				return;
			}
			
			cancelSystemNotificationsFor(context, c);
 		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} // catch
	}

	public static void cancelSystemNotificationsFor(Context context, Credential c) {
		RbNotificationStore ds;
		int id;
		
		try {
			ds = RbNotificationStore.getInstance(context);
			// Clears the same RB store as cancelMainNotificationsFor; the two differ only in the
			// id cancelled, here the one posted for message ids 300 and 301 with rbTagSuffix.
			ds.clearAll(c.sub, c.uid);
			
			id = Integer.valueOf(String.valueOf(c.id) + rbTagSuffix);
			
			NotificationManagerCompat.from(context).cancel(id);
 		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} // catch
	}

	public static void createNotificationChannels(Context context) {		
		NotificationManager nm;
		NotificationChannel nc;
		
		// Channels exist only from Android O on; below it the builder's priority and defaults
		// decide how a notification behaves.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Deleting the old channel removes it from the system settings list, leaving only the two
		// current channels.
		if(nm.getNotificationChannel(legacyChannelId) != null) {
			nm.deleteNotificationChannel(legacyChannelId);
		}
		
		// An existing channel is never recreated and Android keeps the user's settings for it, so
		// changes to the values below reach only devices where the channel does not exist yet.
		if(nm.getNotificationChannel(highPriorityChannelId) == null) {
			nc = new NotificationChannel(
					highPriorityChannelId,
					StringDecoder.decode(new byte[]{}),
					NotificationManager.IMPORTANCE_HIGH);
			
			nc.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			nc.enableLights(true);
			nc.setLightColor(Color.BLUE);
			nc.enableVibration(true);			
			// The pattern starts with a delay and then alternates on and off durations in
			// milliseconds, so 500, 500 waits half a second and vibrates half a second.
			nc.setVibrationPattern(new long[]{500, 500});
			nm.createNotificationChannel(nc);
		}
		
		if(nm.getNotificationChannel(lowPriorityChannelId) == null) {
			nc = new NotificationChannel(
					lowPriorityChannelId,
					StringDecoder.decode(new byte[]{}),
					NotificationManager.IMPORTANCE_LOW);
			
			nc.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			nc.enableLights(true);
			nc.setLightColor(Color.BLUE);

			// The low channel keeps lights but never vibrates; builders attached through
			// applyLowPriorityChannel inherit this on Android O and later.
			nc.enableVibration(false);
			nm.createNotificationChannel(nc);
		}
	}

	public static void showNotification(Context context, Intent intent, Bundle propBundle, NotificationCompat.Style style) {
		NotificationManager nm;
		PendingIntent pi;
		NotificationCompat.Builder nb;
		int priority;
		
		// All four properties must be present; otherwise nothing is shown and no error is raised.
		if(propBundle.containsKey(StringDecoder.decode(new byte[]{})) == false ||
				propBundle.containsKey(StringDecoder.decode(new byte[]{})) == false ||
				propBundle.containsKey(StringDecoder.decode(new byte[]{})) == false ||
				propBundle.containsKey(StringDecoder.decode(new byte[]{})) == false) {
			return;
		} // if
		
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification uses request code 100, but each handler gives its intent an action
		// ending in Math.random(); because PendingIntent matching compares the action, each call
		// gets its own PendingIntent instead of updating an earlier one with other extras.
		pi = PendingIntent.getActivity(
				context, 
				100, /** requestCode */
				intent, 
				PendingIntent.FLAG_IMMUTABLE); /** flags */

		nb = new NotificationCompat.Builder(context);		
		
		// Priority -1 is PRIORITY_LOW, which only matters below Android O, where there are no
		// channels.
		nb.setPriority(-1);
		nb.setWhen(propBundle.getLong(StringDecoder.decode(new byte[]{})));
		
		nb.setContentTitle(propBundle.getString(StringDecoder.decode(new byte[]{})));		
		nb.setContentText(propBundle.getString(StringDecoder.decode(new byte[]{})));
		
		nb.setContentIntent(pi); 
		
		if(style != null) {
			nb.setStyle(style);
		}
		
		// When the flag is absent the builder default applies, and the notification stays after
		// being tapped.
		if(propBundle.containsKey(StringDecoder.decode(new byte[]{}))) {
			nb.setAutoCancel(propBundle.getBoolean(StringDecoder.decode(new byte[]{})));
		} // if
		
		if(propBundle.containsKey("largeIcon") == false) {
			nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
		}
		
		if(propBundle.containsKey("smallIcon") == false) {
			nb.setSmallIcon(R.drawable.ic_noti_center);			
			nb.setColor(ContextCompat.getColor(context, R.color.default_theme_color));
		}
		
		if(propBundle.containsKey("ticker")) {			
			nb.setTicker(App.getInstance().getFormattedString(R.string.gcm_intent_ticker, propBundle.getString(StringDecoder.decode(new byte[]{}))));
		} // if

		// setDefaults takes the flags DEFAULT_SOUND 1, DEFAULT_VIBRATE 2 and DEFAULT_LIGHTS 4, so
		// 6 asks for vibration and lights and 4 for lights only, with a zero vibration as well;
		// sound is never taken from defaults but is set explicitly below.
		if(AppPreferences.isBackupEnabled(context)) {			
			priority = 6;
		} else {			
			priority = 4;
			
			/** vibration is suppressed in this mode */
			nb.setVibrate(new long[]{0,0});
		} // else
		
		if(AppPreferences.isSyncEnabled(context)) {			
			nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		} // if
		
		// These defaults, vibration and sound take effect only below Android O; on newer versions
		// the channel attached next decides them.
		nb.setDefaults(priority);
		
		// If the high channel is not registered yet, the builder keeps no channel id.
		applyHighPriorityChannel(context, nb);
		
		// Posting with an id already in use replaces the earlier notification, which is how each
		// account keeps one notification per kind; with the alerts setting off, all the building
		// above is discarded.
		if(AppPreferences.isAlertsEnabled(context)) {			
			nm.notify(propBundle.getInt(StringDecoder.decode(new byte[]{})), nb.build());
		} // if
	}

	public static NotificationCompat.Builder applyLowPriorityChannel(Context context, NotificationCompat.Builder nb) {
		NotificationManager nm;
		
		// The channel is set only when it is already registered, so createNotificationChannels
		// must have run first; the same builder is returned for chaining.
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(nm.getNotificationChannel(lowPriorityChannelId) != null) {
				nb.setChannelId(lowPriorityChannelId);
			} // if
		} // if
				
		return nb;
	}
	
	public static NotificationCompat.Builder applyHighPriorityChannel(Context context, NotificationCompat.Builder nb) {
		NotificationManager nm;
		
		// Works like applyLowPriorityChannel for the high channel; showNotification calls it for
		// every notification it builds.
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(nm.getNotificationChannel(highPriorityChannelId) != null){			
				nb.setChannelId(highPriorityChannelId);
			} // if
		} // if
		
		return nb;
	}
	
	private void handleDtMessage(Context context, int messageId, String hashAccount, String uid) {
		NotificationDTMessage.Presenter msg;
		NotificationDTMessage message;
		Set<String> cids;
		Set<String> dtIds;
		DTDetailActivity activity;
		String currentCid;
		String text;
		int updated;
		int size;
		int id;
		Bundle propBundle;
		Class<?> clazz;
		Intent intent;
		NotificationCompat.Style style;
		NotificationCompat.InboxStyle is;
		NotificationCompat.BigTextStyle bts;
		int numbers;
		
		// The presenter loads the account's pending DT messages; the two sets drawn from it drive
		// the loops below after being reduced for the screen on top.
		msg = new NotificationDTMessage.Presenter(context, hashAccount, uid);
		cids = msg.collectCids();
		dtIds = msg.collectDtIds();
		
		// Nothing is shown when the selected cloud URL lacks the required entry, although the sets
		// are already collected.
		if(App.getInstance().getSelectedCloudUrl().indexOf(StringDecoder.decode(new byte[]{})) < 0) {
			return;
		} // if
		
		/** the DT screen currently shown takes its messages directly */
		if(App.getInstance().activityStack.getTopActivity() instanceof DTDetailActivity) {
			StringDecoder.decode(new byte[]{});
			StringDecoder.decode(new byte[]{});
			
			activity = (DTDetailActivity) App.getInstance().activityStack.getTopActivity();
			// If the open DT screen matched at least one new message, its DT id is dropped so no
			// notification is posted for it; its chat room id is dropped from cids whatever the
			// count.
			updated = activity.countMatchingMessages(msg.getMessages());
			currentCid = activity.getChatroomId();
			
			if(updated > 0) {
				dtIds.remove(activity.getDtId());
			} // if
		} else {
			currentCid = null;
		} // else
		
		if(currentCid != null) {
			cids.remove(currentCid);
		} // if
		
		// Each remaining chat room id is added to a stored set in PrefsStore.
		for(String cid : cids) {
			StringDecoder.decode(new byte[]{});
			text = StringDecoder.decode(new byte[]{}) + cid;
			
			PrefsStore.addToSet(context, cid);
		} // for
		
		for(String dtId : dtIds) {
			
			// DT ids without pending messages are skipped.
			if(msg.countForDt(dtId) <= 0) continue;
			
			/** several messages use the inbox style, a single one the big text style */
			if(msg.countForDt(dtId) > 1) {					
				is = new NotificationCompat.InboxStyle();
				is.setBigContentTitle(msg.getDtName(dtId));
				
				// The inbox shows at most six lines: with nine messages numbers is 6 and size is
				// 1, so six summaries plus one closing line appear; with four messages there are
				// four lines and no extra one.
				numbers = msg.countForDt(dtId) > 6 ? 6 : msg.countForDt(dtId);
				
				size = msg.countForDt(dtId) > 6? 1 : 0;
				
				for(int i=0; i < numbers; i++) {
					is.addLine(msg.getSummaryForDt(dtId, i));
				} // for 
				
				if(size > 0) {						
					is.addLine(StringDecoder.decode(new byte[]{}));
				} // if
				
				is.setSummaryText(msg.getAccountLabel());

				style = is;
			} else {										
				
				bts = new NotificationCompat.BigTextStyle();
				bts.setBigContentTitle(msg.getDtName(dtId));						
				bts.bigText(msg.getSummaryForDt(dtId, 0));
				bts.setSummaryText(msg.getAccountLabel());
				
				style = bts;
			} // else
			
			// The id joins the credential id, dtTagSuffix and the index PrefsStore gives this DT
			// id for the account, allocated on first use; cancelGroupNotificationsFor rebuilds the
			// same id to cancel it.
			id = Integer.valueOf(String.valueOf(msg.credentialId) + dtTagSuffix + PrefsStore.getOrAddIndex(context, uid, dtId));
			propBundle = new Bundle();

			clazz = DTDetailActivity.class;
			// The extras of the launched screen come from the one message findMessage returns for
			// this DT.
			message = msg.findMessage(dtId); /** for choosing DT_MODE from any selected message */

			// NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
			// with it replaces the existing task so the opened screen starts fresh.
			intent = new Intent(context, clazz)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.setAction(StringDecoder.decode(new byte[]{}) + Math.random())
				.putExtra(StringDecoder.decode(new byte[]{}), 100)
				.putExtra(StringDecoder.decode(new byte[]{}), message.sub)
				.putExtra(StringDecoder.decode(new byte[]{}), message.uid)
				.putExtra(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
				.putExtra(StringDecoder.decode(new byte[]{}), message.cid)
				.putExtra(StringDecoder.decode(new byte[]{}), message.dtId)
				.putExtra(StringDecoder.decode(new byte[]{}), message.dtMode)
				.putExtra(StringDecoder.decode(new byte[]{}), message.admin);
			
			propBundle.putString(StringDecoder.decode(new byte[]{}), msg.getDtName(dtId));
			propBundle.putInt(StringDecoder.decode(new byte[]{}), id);
			propBundle.putLong(StringDecoder.decode(new byte[]{}), msg.getLatestTimestamp(dtId));
			propBundle.putString(StringDecoder.decode(new byte[]{}), msg.getDtName(dtId));
			propBundle.putString(StringDecoder.decode(new byte[]{}), msg.buildNotificationText(dtId));
											
			showNotification(context, intent, propBundle, style);
		} // for dt
	}
	
	private void handleChatMessage(Context context, int messageId, String hashAccount, String uid, String cid) {
		NotificationMessage.Presenter cmp;
		NotificationCompat.InboxStyle is;
		NotificationCompat.Style style;
		NotificationCompat.BigTextStyle bts;		
		Bundle propBundle;
		Class<?> clazz;
		Intent intent;
		int s, msgCounter, cloudIndex;
		
		cmp = new NotificationMessage.Presenter(context, hashAccount, uid);
						
		// A message for the chat id passed in the broadcast is dropped while the cloud is not
		// configured.
		if(cmp.groupCid != null && cmp.groupCid.equals(cid) && !App.getInstance().cloudConfigured) {			
			return;
		} // if
		
		cloudIndex = App.getInstance().getSelectedCloudUrl().indexOf(StringDecoder.decode(new byte[]{}));
		
		if(cloudIndex < 0) {
			return;
		} // if
		
		// With no pending messages nothing is posted, and any earlier notification of the account
		// stays.
		if(cmp.getMessageCount() <= 0) return;
				
		/** several messages use the inbox style, a single one the big text style */
		if(cmp.getMessageCount() > 1) {
			is = new NotificationCompat.InboxStyle();
			is.setBigContentTitle(cmp.label);
			// The same six-line cap applies: seven messages give six lines and one closing line.
			msgCounter = cmp.getMessageCount() > 6 ? 6 : cmp.getMessageCount();
			s = cmp.getMessageCount() > 6? 1 : 0;
			
			for(int i=0; i < msgCounter; i++) {
				is.addLine(cmp.buildText(i));
			} // for 
			
			if(s > 0) {						
				is.addLine(StringDecoder.decode(new byte[]{}));
			} // if
			
			is.setSummaryText(cmp.getSenderLabel());
			style = is;
		} else {
			bts = new NotificationCompat.BigTextStyle();
			bts.setBigContentTitle(cmp.label);
			bts.bigText(cmp.buildText(0));
			bts.setSummaryText(cmp.getSenderLabel());
			
			style = bts;
		} // else	
		
		propBundle = new Bundle();
		
		// Mode 3 opens the main screen with the index of the entry within the selected cloud URL;
		// other modes open the chat room and pass whether the mode is 2 as a boolean.
		if(cmp.mode == 3) {
			clazz = MainActivity.class;
			intent = new Intent(context, clazz)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.setAction(StringDecoder.decode(new byte[]{}) + Math.random())
				.putExtra(StringDecoder.decode(new byte[]{}), 100)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.sub)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.uid)
				.putExtra(StringDecoder.decode(new byte[]{}), cloudIndex); 
		
			propBundle.putString(StringDecoder.decode(new byte[]{}), cmp.summary);						
		} else {
			clazz = ChatroomInnerActivity.class;
			intent = new Intent(context, clazz)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.setAction(StringDecoder.decode(new byte[]{}) + Math.random())
				.putExtra(StringDecoder.decode(new byte[]{}), 100)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.sub)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.uid)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.groupCid)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.senderName)
				.putExtra(StringDecoder.decode(new byte[]{}), cmp.mode == 2);
	
			propBundle.putString(StringDecoder.decode(new byte[]{}), cmp.label);
		}
		// All chat messages of an account share one id, the credential id followed by
		// chatTagSuffix, so each new message replaces the previous notification;
		// cancelRbNotificationsFor removes it.
		propBundle.putInt(StringDecoder.decode(new byte[]{}), Integer.valueOf(String.valueOf(cmp.credentialId) + chatTagSuffix));
		propBundle.putLong(StringDecoder.decode(new byte[]{}), cmp.lastTimestamp);
		propBundle.putString(StringDecoder.decode(new byte[]{}), cmp.label);
		propBundle.putString(StringDecoder.decode(new byte[]{}), cmp.summary);		
				
		showNotification(context, intent, propBundle, style);
	}
	
	private void handleRbSystemMessage(Context context, int messageId, String hashAccount, String uid) {
		NotificationRBSystemMessage.Presenter msg;
		String type;
		String selectedCloudUrls;
		NotificationCompat.InboxStyle is;
		NotificationCompat.BigTextStyle bts;
		NotificationCompat.Style style;
		Intent intent;
		Class<?> clazz;
		int s, msgCounter, id;
		
		// The message id picks the presenter type; if it loads nothing, no notification is posted.
		type = NotificationRBSystemMessage.Presenter.typeForCode(messageId);
		msg = new NotificationRBSystemMessage.Presenter(context, hashAccount, uid, type);
		
		if(!msg.isLoaded()) return;
		
		selectedCloudUrls = App.getInstance().getSelectedCloudUrl();
		
		/** skip unless the required entry is among the selected cloud URLs */
		if(messageId == 300 || messageId == 301) {
		
			// Ids 300 and 301 share this check and 400 has its own.
			if(selectedCloudUrls.indexOf(StringDecoder.decode(new byte[]{})) < 0) {
				return;
			} // if
		} else if(messageId == 400) {
		
			if(selectedCloudUrls.indexOf(StringDecoder.decode(new byte[]{})) < 0) {
				return;
			} // if
		} // else if

		if(msg.getMessageCount() <= 0) return;		
		
		// One message uses big text; more use the inbox, capped at six lines plus a closing line
		// above six, as in the other handlers.
		if(msg.getMessageCount() == 1) {
			bts = new NotificationCompat.BigTextStyle();			
			bts.setBigContentTitle(msg.title);
			bts.bigText(msg.getMessageText(0));
			bts.setSummaryText(msg.getUserDisplayName());
			
			style = bts;
		} else {
			is = new NotificationCompat.InboxStyle();
			is.setBigContentTitle(msg.title);
			msgCounter = msg.getMessageCount() > 6 ? 6 : msg.getMessageCount();
			s = msg.getMessageCount() > 6? 1 : 0;
			
			for(int i=0; i < msgCounter; i++) {
				is.addLine(msg.getMessageText(i));
			} // for 
			
			if(s > 0) {						
				is.addLine(StringDecoder.decode(new byte[]{}));
			} // if
			
			is.setSummaryText(msg.getUserDisplayName());
			style = is;
		} // else

		clazz = RBSystemMessageListActivity.class;
				
		intent = new Intent(context, clazz)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
			.setAction(StringDecoder.decode(new byte[]{}) + Math.random())
			.putExtra(StringDecoder.decode(new byte[]{}), 100)
			.putExtra(StringDecoder.decode(new byte[]{}), msg.sub)
			.putExtra(StringDecoder.decode(new byte[]{}), msg.uid);		

		// Only message 400 adds this extra to the list screen intent.
		if(messageId == 400) {		
			intent.putExtra(StringDecoder.decode(new byte[]{}), "1");
		} // if
				
		Bundle bundle = new Bundle();
		
		String j;
		
		// The default is rbTagSuffix and only 400 switches to rbTagSuffixAlt; the branch for 300
		// and 301 leaves the value as it is.
		j = rbTagSuffix;
		
		if (messageId == 400) j = rbTagSuffixAlt;
		else if (messageId == 300 || messageId == 301) {
			j = rbTagSuffix;
		} 		
		
		// Integer.parseInt throws NumberFormatException if the joined text is not a number, as
		// Integer.valueOf does in the other paths.
		id = Integer.parseInt(String.valueOf(msg.credentialId) + j);
		
		bundle.putInt(StringDecoder.decode(new byte[]{}), id);
		bundle.putLong(StringDecoder.decode(new byte[]{}), msg.timestamp);
		bundle.putString(StringDecoder.decode(new byte[]{}), msg.title);	
		bundle.putString(StringDecoder.decode(new byte[]{}), msg.newMessagesText);
		bundle.putString(StringDecoder.decode(new byte[]{}), msg.newMessagesText);
		
		showNotification(context, intent, bundle, style);
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		Bundle bundle;
		Credential c;
		CredentialDatabase cd;
		int messageId;
		String name, uid, chatId, tos, user, ack;
		String[] tokenList;
		
		// A null intent is ignored.
		if(intent == null) return;
		
		bundle = intent.getExtras();
		
		messageId = bundle.getInt(StringDecoder.decode(new byte[]{}));
		
		name = bundle.getString(StringDecoder.decode(new byte[]{}));
		uid = bundle.getString(StringDecoder.decode(new byte[]{}));
		tos = bundle.getString(StringDecoder.decode(new byte[]{}));
		user = bundle.getString(StringDecoder.decode(new byte[]{}));
		ack = bundle.getString(StringDecoder.decode(new byte[]{}));
		chatId = bundle.getString(StringDecoder.decode(new byte[]{}));
		
		try {
			cd = CredentialDatabase.getInstance(context);
			
			// The credential is looked up by uid with name as the sub; a missing credential is
			// turned into an exception so it shares the one catch that prints and returns.
			if((c = cd.findByUidAndSub(uid, name)) == null) {
				throw new Exception(StringDecoder.decode(new byte[]{}));
			} // if
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} // catch		
		
		// Without the recipient string nothing is shown or counted.
		if(tos == null) return;
		
		/** a notification from this application addressed back to the same account is not shown */
		tokenList = tos.split(StringDecoder.decode(new byte[]{}));
		
		// The event is skipped when the first recipient token is this app's package name and the
		// user and ack extras equal name and uid.
		if(tokenList[0].equals(context.getPackageName())
				&& user != null && ack != null
				&& name != null && name.equals(user)
				&& uid != null && ack.equals(uid)) {
			return;
		} // if
				
		// Ids 300, 301 and 400 go to the RB system handler, 7 and 8 to chat, and 500 to DT; other
		// ids reach only publish.
		switch(messageId) {
		case 300:
		case 301:
		case 400:
			handleRbSystemMessage(context, messageId, name, uid);
			break;
		case 7:
		case 8:
			handleChatMessage(context, messageId, name, uid, chatId);
			break;
		case 500:
			handleDtMessage(context, messageId, name, uid);			
			break;
		} // switch 		
		
		// Message 8 is handled like 7 but does not refresh the stored count; every other id,
		// unknown ones included, does.
		if(messageId != 8) {
			publish(context);
		} // if
	}

	/** stores the total number of waiting notifications of all accounts (the app icon's badge) */
	public static void publish(Context context) {
		// A SQLException partway through leaves counter at what was summed so far, and that
		// partial total is still saved.
		int counter = 0;
		
		try { 
			for(Credential c2 : CredentialDatabase.getInstance(context).listAll()) {
				counter += DtNotificationStore.getInstance(context).listFor(c2.uid, c2.sub).size();
				counter += ChatNotificationStore.getInstance(context).findMessages(c2.uid, c2.sub).size();
				counter += RbNotificationStore.getInstance(context).listFor(c2.sub, c2.uid).size();
			
			} // for
		} catch (SQLException sqle) {
			sqle.printStackTrace(); 
		} // catch
		
		AppPreferences.saveKeyboardHeight(context, counter);
	}

	/** the current account's inbox notifications (RB and circular) are seen */
	public static void reset(Context context) {
		// Both calls clear the same RB store for the active account, so the second clear finds
		// nothing left and only the notification id it cancels matters.
		cancelSystemNotifications(context);
		cancelMainNotifications(context);
	} 
} // class
