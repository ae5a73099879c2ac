/*
 * Shows one staff member's profile, fetched from the server by uid, and in edit mode lets the user
 * change the direct line, mobile and notification email, upload a cropped profile picture, log out
 * or change password. onCreate reads the intent extras and sets read or edit visibility before
 * wiring listeners, then calls loadProfile, whose success callback builds a Staff, fills the views
 * and only then reveals the root view. Text edits flow through FieldTextWatcher and onFieldEdited
 * into editChanged, which controls the Done menu item; Done validates the fields and calls
 * updateProfile, which reloads the profile on success. Picture changes run from the picker through
 * ImageCropActivity and onActivityResult into uploadProfilePic, and resultCode is what
 * onBackPressed hands back to the caller.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Staff;
import com.rentavel.dragonce.network.exception.InvalidMimeTypeException;
import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.network.exception.SubscriptionLimitReachException;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.AttachmentPicker;
import unnamed.BaseRequest;
import unnamed.CacheFiles;
import unnamed.FileUtils;
import unnamed.HttpRequests;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.LoadingDialogs;
import unnamed.NetworkUtil;
import unnamed.NoticeDialogs;
import unnamed.PermissionDialogs;
import unnamed.PhotoViewerFragment;
import unnamed.ProfileImageRequest;
import unnamed.ProfilePhotoRequest;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ApiCallbacks.ResultCallback2;
import unnamed.StaffProfileDialogListener;
import unnamed.StringDecoder;
import unnamed.TextUtils2;
import unnamed.ViewAnimations;

/**
 * Profile screen activity; staff, credential and the flags below are shared between the network
 * callbacks, the click handlers and the menu, and all of them run on the main looper.
 */
public class StaffProfileActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate and read later by callbacks for toasts, dialogs and file
	 * lookups; mediaPicker's callback reads it only when it fires, after onCreate.
	 */
	public Context context;

	/**
	 * Kept GONE from onCreate until a profile load succeeds, so the user never sees the unfilled
	 * layout.
	 */
	public View rootView;

	/**
	 * editMode comes from the intent and decides both the layout (updateViewMode) and which
	 * listeners setupListeners attaches; editChanged is true when the last edited field differs
	 * from the stored staff value and gates the Done menu item.
	 */
	public boolean editMode = false;
	public boolean hideActions = false;
	public boolean editChanged = false;
	/**
	 * isGuest is copied from the loaded staff, while isAdmin is taken from credential.isGuest() in
	 * onCreate; isAdmin decides whether the staff id is shown and whether another user's contact
	 * rows are hidden.
	 */
	public boolean isGuest = false;
	public boolean isAdmin = false;

	/**
	 * Uid of the profile on screen, read from the intent; reused for every reload and compared
	 * with credential.uid to detect the user's own profile.
	 */
	public String staffUid;
	/**
	 * Null until the first successful load; each later load replaces it with a new Staff built
	 * from the response.
	 */
	public Staff staff;
	public Credential credential;
	public Handler handler;
	/**
	 * Both requests are built during a load only when the staff has a photo; profileRequest is
	 * otherwise built lazily when the picture is tapped, and both go to the photo viewer.
	 */
	public BaseRequest profileRequest;
	public BaseRequest picRequest;
	/**
	 * The photo viewer fragment on screen, or null after removeFragment.
	 */
	public PhotoViewerFragment fragment;

	public RoundedImageView profilePic;
	public ImageView changePicButton;

	public Toolbar toolbar;

	/**
	 * Refreshed from staff on each successful load.
	 */
	public boolean isSuspended;
	public boolean isDeleted;

	/**
	 * Each task is kept so that a new request of the same kind is ignored while the previous one
	 * is not yet done.
	 */
	public RequestTask profileUpdateTask;
	public RequestTask picUploadTask;
	public RequestTask chatroomTask;

	/**
	 * Last scheduled favourite update; a new tap removes it from the handler before posting a
	 * replacement, so only the final state within the delay is sent.
	 */
	public Runnable pendingFavouriteToggle;


	/**
	 * Flips the favourite flag of the displayed staff when a broadcast names its uid, keeping the
	 * checkbox in step with changes made elsewhere.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
         
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a non-null uid extra are ignored.
            if (intent != null && intent.hasExtra("uid")&& intent.getStringExtra("uid")!=null)
            {
            	if(staff!=null && staff.uid.equals(intent.getStringExtra("uid"))){
            		// The flag is inverted, not set from the intent, so each matching broadcast
            		// flips it once; a broadcast arriving before the first load finishes is
            		// skipped because staff is still null.
            		staff.verified = !staff.verified;
            		((CheckBox) findViewById(R.id.favCheckBox)).setChecked(staff.verified);
            	}
            }
        }
    };


    /**
     * The order matters: the credential must be loaded before updateViewMode reads its flags,
     * setupListeners needs editMode from the intent, and loadProfile runs last.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_profile);
		context = this;
		rootView = findViewById(R.id.profile_root);
		toolbar = setupToolbar(R.id.profile_toolbar, 0);
		changePicButton = findViewById(R.id.change_profile_pic_button);
		profilePic = findViewById(R.id.profile_pic);

		// Hidden until loadProfile succeeds.
		rootView.setVisibility(View.GONE);

		ImageView staffCoverImage = findViewById(R.id.staff_profile_cover);
		Drawable d = App.getInstance().getDrawableForResource(R.drawable.ic_profile_cover_placeholder);
		staffCoverImage.setImageDrawable(d);

		credential = App.getInstance().loadCredential();

		// isAdmin is derived from the signed-in credential, not from the profile being viewed.
		isAdmin = credential.isGuest();
		// editMode defaults to false, and hideActions falls back to its own field value, which is
		// false.
		staffUid = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}));
		editMode = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}), false);
		hideActions = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}), hideActions);

		// Created on the main thread, so the debounced favourite runnables run on the main looper.
		handler = new Handler();

		updateViewMode();
		setupListeners();
		loadProfile(staffUid);
	}

	/**
	 * Fetches the profile for uid and fills every field from it; startOrDefer is called before the
	 * request and both callbacks call resetState first, so each load is bracketed by that pair.
	 */
	public final void loadProfile(final String uid) {

		startOrDefer();
		HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.STAFF_PROFILE,
				RequestParams.textParams(this, uid),
				new ResultCallback2() {
					@Override
					public void onSuccess(Object obj) {
						resetState();
						JSONObject response = (JSONObject)obj;
						// The user object is pulled out of the response and wrapped in a new
						// Staff, which replaces any earlier one.
						JSONObject userObj = response.optJSONObject(StringDecoder.decode(new byte[]{}));
						staff = new Staff(userObj);

						// A status suffix is appended to the name: the deleted label takes
						// priority, and the suspended label is added when isActive() is true; an
						// empty or null name leaves the existing text untouched.
						if (staff.name != null
								&& !staff.name.isEmpty()) {
							String name = staff.name;
							if(staff.isDeleted())
								name += StringDecoder.decode(new byte[]{}) + App.getInstance().getResourceString( R.string.deleted);
							else if(staff.isActive())
								name += StringDecoder.decode(new byte[]{}) + App.getInstance().getResourceString( R.string.suspended);
							((TextView) findViewById(R.id.staff_profile_name)).setText(name);
						}

						// The description line is built only in read mode; in edit mode it shows
						// credential.subName instead.
						String title = StringDecoder.decode(new byte[]{});

						if (editMode) {
							((TextView) findViewById(R.id.staff_profile_description)).setText(credential.subName);
						} else {
							if(staff.isGuest())
								title = App.getInstance().getResourceString(R.string.staff_profile_guest) + StringDecoder.decode(new byte[]{});
							// The staff id is appended when the viewer is not admin or is viewing
							// their own profile; for example, with isAdmin true and uid different
							// from credential.uid, no id is shown.
							if(staff.staffId != null && !staff.staffId.isEmpty() && (!isAdmin || uid.equals(credential.uid))) {
								title += StringDecoder.decode(new byte[]{}) + staff.staffId;
							}
							((TextView) findViewById(R.id.staff_profile_description)).setText(title);
						}

						// Empty department or title hides its container, and nothing in this
						// callback makes a hidden container visible again on a later reload.
						if (staff.department != null
								&& !staff.department.isEmpty()) {
							((TextView) findViewById(R.id.staff_profile_dept)).setText(staff.department);
						} else {
							findViewById(R.id.deptContainer).setVisibility(View.GONE);
						}

						if (staff.title != null
								&& !staff.title.isEmpty()) {
							((TextView) findViewById(R.id.staff_profile_title)).setText(staff.title);
						} else {
							findViewById(R.id.titleContainer).setVisibility(View.GONE);
						}

						// firstName is what fills the login email field.
						if (staff.firstName != null
								&& !staff.firstName.isEmpty()) {
							((TextView) findViewById(R.id.staff_profile_login_email)).setText(staff.firstName);
						}

						// The display and edit email fields are filled together; with no email,
						// the display field ends up with firstName wrapped in the decoded text,
						// because its second setText replaces the first.
						if (staff.email != null
								&& !staff.email.isEmpty()) {
							((TextView) findViewById(R.id.staff_profile_noti_email)).setText(Html.fromHtml( StringDecoder.decode(new byte[]{})+staff.email+StringDecoder.decode(new byte[]{})));
							((TextView) findViewById(R.id.staff_profile_noti_email_edit)).setText(Html.fromHtml( StringDecoder.decode(new byte[]{})+staff.email+StringDecoder.decode(new byte[]{})));
						} else {
                            ((TextView) findViewById(R.id.staff_profile_noti_email)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{})));
							((TextView) findViewById(R.id.staff_profile_noti_email_edit)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{})));
							((TextView) findViewById(R.id.staff_profile_noti_email)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{}) + staff.firstName + StringDecoder.decode(new byte[]{})));
                        }

						// Phone and mobile follow the same pattern, and their read-mode containers
						// are hidden when empty; both are already hidden in edit mode.
						if (staff.phone != null
								&& !staff.phone.isEmpty()) {
							((TextView) findViewById(R.id.staff_profile_direct_line)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{}) + staff.phone + StringDecoder.decode(new byte[]{})));
							((TextView) findViewById(R.id.staff_profile_direct_line_edit)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{}) + staff.phone + StringDecoder.decode(new byte[]{})));
						} else {
							((TextView) findViewById(R.id.staff_profile_direct_line)).setText(StringDecoder.decode(new byte[]{}));
							((TextView) findViewById(R.id.staff_profile_direct_line_edit)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{})));
							findViewById(R.id.directLineContainer).setVisibility(View.GONE);
						}

						if (staff.extra != null
								&& !staff.extra.isEmpty()) {
							((TextView) findViewById(R.id.staff_profile_mobile_phone)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{}) + staff.extra + StringDecoder.decode(new byte[]{})));
							((TextView) findViewById(R.id.staff_profile_mobile_phone_edit)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{}) + staff.extra + StringDecoder.decode(new byte[]{})));
						} else {
							((TextView) findViewById(R.id.staff_profile_mobile_phone)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{})));
							((TextView) findViewById(R.id.staff_profile_mobile_phone_edit)).setText(Html.fromHtml(StringDecoder.decode(new byte[]{})));
							findViewById(R.id.mobilePhoneContainer).setVisibility(View.GONE);
                        }


						((CheckBox) findViewById(R.id.favCheckBox)).setChecked(staff.verified);

						// These flags must be set, and staff assigned, before
						// updateActionVisibilityForStaff reads them.
						isGuest = staff.isGuest();
						isDeleted = staff.isDeleted();
						isSuspended = staff.isActive();

						// Runs before the photo load below, so for a deleted staff with a photo,
						// the loader then targets the same profile_pic view that received the
						// deleted icon.
						updateActionVisibilityForStaff();

						if (staff.photo != null
								&& !staff.photo.isEmpty()) {

							// picRequest feeds the small picture shown here, with a placeholder
							// while loading; profileRequest is kept for the full-screen viewer.
							picRequest = new ProfileImageRequest(credential,
									staff.uid, staff.photo);

                            profileRequest = new ProfilePhotoRequest(credential, staff.uid, staff.photo);

							ImageLoader loader = ImageLoader
									.getInstance(StaffProfileActivity.this);
							loader.displayResource(picRequest,
                                    (RoundedImageView) findViewById(R.id.profile_pic), R.drawable.ic_profile_prlacehoder1_png,
									null, false);
						}
						// Revealed only on success; a failure leaves the screen hidden and
						// finishes through the dialog.
						rootView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Exception exception) {
						resetState();
						exception.printStackTrace();
						DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(RESULT_CANCELED);
								finish();
							}
						};
						AppDialog.showGeneralError(
								StaffProfileActivity.this, finishListener,
								finishListener);
					}
				});

	}

	/**
	 * Builds the click handlers; the picture viewer is wired in every mode, while logout, password
	 * change, picture change and the edit-field watchers are attached only in edit mode.
	 */
	public final void setupListeners() {
		View.OnClickListener logoutClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before the confirm dialog opens and again when it is
				// confirmed, since the connection can drop while the dialog is open.
				if(NetworkUtil.isConnected(StaffProfileActivity.this)) {
					AppDialog.Builder builder = new AppDialog.Builder(StaffProfileActivity.this);
					builder.setTitle(R.string.LogoutDialogTitle);
					builder.setMessage(R.string.LogoutDialogDesc);
					builder.setPositiveButton(App.getInstance().getResourceString( R.string.LogoutConfirm).toUpperCase(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (NetworkUtil.isConnected(StaffProfileActivity.this)) {

								startOrDefer();
								((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(credential.id);
								HttpRequests.getAsync(context, ApiUrls.LOGOUT,
										RequestParams.logoutParams(context,
												credential.email, credential.sub, credential.token),
										new ResultCallback2() {

											@Override
											public void onFailure(Exception exception) {
											    exception.printStackTrace();
												// A failed logout only shows a short toast and ends
												// the busy state; the user stays signed in.
												Toast.makeText(context, StringDecoder.decode(new byte[]{}), Toast.LENGTH_SHORT).show();
												resetState();
											}

											@Override
											public void onSuccess(Object obj) {
												try {
													// On success the stored credential directory is
													// removed and a loading dialog is shown; any
													// exception here is only logged.
													FileUtils.deleteCredentialDir(context, App.getInstance().loadCredential());
													LoadingDialogs.show(StaffProfileActivity.this, null, false, null);
													resetState();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
                                        });
							} else {
								PermissionDialogs.create(StaffProfileActivity.this).show();
							}
						}
					});

					builder.setNegativeButton(App.getInstance().getResourceString(R.string.LogoutCancel).toUpperCase(), null);

					builder.show();
				} else {
					PermissionDialogs.create(StaffProfileActivity.this).show();
				}
			}
		};
		// Hands the current credential's email, sub and token to the password screen as extras.
		View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtil.isConnected(StaffProfileActivity.this)) {
					Intent intent = new Intent(StaffProfileActivity.this,
							StaffProfileChangePasswordActivity.class);
					intent.putExtra(StringDecoder.decode(new byte[]{}), credential.email);
					intent.putExtra(StringDecoder.decode(new byte[]{}), credential.sub);
					intent.putExtra(StringDecoder.decode(new byte[]{}), credential.token);
					startActivity(intent);
				} else {
					PermissionDialogs.create(StaffProfileActivity.this).show();
				}
			}
		};

		// The option list comes from a string array, and the selected item is handled by
		// StaffProfileDialogListener.
		View.OnClickListener changePicClickListener = view -> {
            if (NetworkUtil.isConnected(StaffProfileActivity.this)) {
				AppDialog.Builder builder = new AppDialog.Builder(StaffProfileActivity.this);
                builder.setItems(App.getInstance().getResourceStringArray(R.array.crinfo_change_profile_menu),
                        new StaffProfileDialogListener(StaffProfileActivity.this));
				builder.show();
            } else {
                PermissionDialogs.create(StaffProfileActivity.this).show();
            }
        };

        // Opens the full-screen photo viewer; when no photo request was built during the load, one
        // is made here from the current staff.
        View.OnClickListener profilePicClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(profileRequest==null) {
					profileRequest = new ProfilePhotoRequest(credential, staff.uid, staff.photo);
				}
				Bundle input = new Bundle();
				input.putInt(StringDecoder.decode(new byte[]{}), 7);
				input.putSerializable(StringDecoder.decode(new byte[]{}), profileRequest);
				input.putSerializable(StringDecoder.decode(new byte[]{}), picRequest);
				fragment = PhotoViewerFragment.newInstance(StaffProfileActivity.this, input, new PhotoViewerFragment.PhotoViewerListener() {
					@Override
					public void onImageEdited(BaseRequest request, BaseRequest request2) {
						removeFragment();
					}

					@Override
					public void onDismiss() {
						removeFragment();
					}

					@Override
					public void onForward(CRMessage message) {

					}

					@Override
					public void onBookmark(CRMessage message) {

					}

					@Override
					public void onTodo(CRMessage message) {

					}
				});
				ViewAnimations.applyFadeTransition(fragment);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Tagged with LOOKUP_KEY so onBackPressed can find the viewer and close it instead
				// of leaving the activity.
				ft.replace(R.id.rootView, fragment, PhotoViewerFragment.LOOKUP_KEY);
				ft.commit();
			}
		};

		findViewById(R.id.profilePicHolder).setOnClickListener(profilePicClickListener);

		if(editMode) {
			changePicButton.setOnClickListener(changePicClickListener);
			findViewById(R.id.staff_profile_logout).setOnClickListener(
					logoutClickListener);
			findViewById(R.id.staff_profile_change_pw).setOnClickListener(
					changePasswordClickListener);


			((EditText) findViewById(R.id.staff_profile_noti_email_edit)).addTextChangedListener(new FieldTextWatcher(R.id.staff_profile_noti_email_edit));
			((EditText) findViewById(R.id.staff_profile_direct_line_edit)).addTextChangedListener(new FieldTextWatcher(R.id.staff_profile_direct_line_edit));
			((EditText) findViewById(R.id.staff_profile_mobile_phone_edit)).addTextChangedListener(new FieldTextWatcher(R.id.staff_profile_mobile_phone_edit));
		}

	}

	/**
	 * Commits removal of the current viewer and clears the field; it must only be called while a
	 * viewer is attached.
	 */
	public final void removeFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();
		fragment = null;
	}

	/**
	 * Shows either the read-only or the editable version of each contact row, plus the edit-only
	 * login email, spacing, self-edit area and change-picture button.
	 */
	public final void updateViewMode() {
		if(editMode) {
			setTitle(R.string.edit_profile);
			findViewById(R.id.directLineContainerEdit).setVisibility(View.VISIBLE);
			findViewById(R.id.directLineContainer).setVisibility(View.GONE);
			findViewById(R.id.mobilePhoneContainerEdit).setVisibility(View.VISIBLE);
			findViewById(R.id.mobilePhoneContainer).setVisibility(View.GONE);
			findViewById(R.id.notificationEmailContainerEdit).setVisibility(View.VISIBLE);
			findViewById(R.id.notificationEmailContainer).setVisibility(View.GONE);
			findViewById(R.id.loginEmailContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_mode_space).setVisibility(View.VISIBLE);
			findViewById(R.id.selfEditContainer).setVisibility(View.VISIBLE);
			changePicButton.setVisibility(View.VISIBLE);
		} else {
			setTitle(R.string.staff_profile_user_profile);
			findViewById(R.id.directLineContainerEdit).setVisibility(View.GONE);
			findViewById(R.id.directLineContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.mobilePhoneContainerEdit).setVisibility(View.GONE);
			findViewById(R.id.mobilePhoneContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.notificationEmailContainerEdit).setVisibility(View.GONE);
			findViewById(R.id.notificationEmailContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.loginEmailContainer).setVisibility(View.GONE);
			findViewById(R.id.edit_mode_space).setVisibility(View.GONE);
			findViewById(R.id.selfEditContainer).setVisibility(View.GONE);
			changePicButton.setVisibility(View.GONE);
		}
		// The change-password row and its divider are shown or hidden together, based on the
		// credential's flag.
		if(credential.isNoChangePw()) {
			findViewById(R.id.staff_profile_change_pw).setVisibility(View.GONE);
			findViewById(R.id.staff_profile_change_pw_divider).setVisibility(View.GONE);
		} else {
			findViewById(R.id.staff_profile_change_pw).setVisibility(View.VISIBLE);
			findViewById(R.id.staff_profile_change_pw_divider).setVisibility(View.VISIBLE);
		}
		if(credential.getTabOrder().indexOf("") < 0) {
			findViewById(R.id.chatContainer).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		rootView.requestFocus();
	}

	/**
	 * Sends the three edited values; a request already in flight makes this call do nothing.
	 */
	public final void updateProfile(final String phone, final String mobile, final String email) {
		if(profileUpdateTask==null || profileUpdateTask.isDone()) {
			startOrDefer();
			profileUpdateTask = HttpRequests.getAsyncOnCurrentLooper(StaffProfileActivity.this, ApiUrls.STAFF_PROFILE,
					RequestParams.jsonParams(this, phone, mobile, email),
					new ResultCallback2() {
						@Override
						public void onSuccess(Object obj) {
							resetState();
							// A successful response can still carry an errors array; if it
							// mentions admin_use_only, the save is treated as rejected, and either
							// dialog button reloads the server values into the fields.
							boolean bSuccess = true;
							if(obj instanceof JSONObject) {
								JSONArray errorsArray = ((JSONObject)obj).optJSONArray(StringDecoder.decode(new byte[]{}));
								if(errorsArray!=null && errorsArray.toString().contains("admin_use_only")) {
									bSuccess = false;
									NoticeDialogs.createDialog(context, "",
											getResources().getString(R.string.profile_admin_use_only_error),
											true, R.string.OK, false, 0,
											true,
											new NoticeDialogs.DialogCallback() {

												@Override
												public void onPositive(
														DialogInterface dialog) {
													dialog.dismiss();
													loadProfile(staffUid);
												}

												@Override
												public void onNegative(
														DialogInterface dialog) {
													dialog.dismiss();
													loadProfile(staffUid);
												}
											}).show();
								}
							}
							if(bSuccess) {
								Toast.makeText(context, App.getInstance().getResourceString(R.string.staff_profile_update_success), Toast.LENGTH_SHORT).show();
								// The new values are copied into staff before the reload, so
								// onFieldEdited already compares against them; clearing
								// editChanged and invalidating the menu hides Done.
								staff.phone = phone;
								staff.extra = mobile;
								staff.email = email;
								loadProfile(staffUid);
								StaffProfileActivity.this.editChanged = false;
								invalidateOptionsMenu();
							}
						}

						@Override
						public void onFailure(Exception exception) {
							resetState();
							// Only InvalidParameterException is inspected: error_key not_uniqmp
							// gets a dialog, and any other key gets the generic failure toast. If
							// reading the error JSON throws, it is only logged, with no message
							// shown.
							if(exception instanceof InvalidParameterException) {
								try {
									InvalidParameterException parameterException = (InvalidParameterException)exception;
									JSONObject response = parameterException.getMessageJson();
									String errorKey = response.optString("error_key");
									if(errorKey.equalsIgnoreCase("not_uniqmp")) {
										NoticeDialogs.createDialog(context, "", getResources().getString(R.string.profile_unique_mp_error), true, R.string.OK, false, 0, true, new NoticeDialogs.DialogCallback() {
											@Override
											public void onNegative(
													DialogInterface dialog) {
												dialog.dismiss();
											}

											@Override
											public void onPositive(
													DialogInterface dialog) {
												dialog.dismiss();
											}
										}).show();
									} else {
										Toast.makeText(context, App.getInstance().getResourceString(R.string.staff_profile_update_fail), Toast.LENGTH_SHORT).show();
									}
								} catch(Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, App.getInstance().getResourceString(R.string.staff_profile_update_fail), Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Dispatches a container click by view id; the read-only contact rows open the dialer or mail
	 * app, and the remaining rows start a chat or toggle favourite.
	 */
	public void doAction(View view) {
		switch(view.getId()) {
			case R.id.directLineContainer:
				// dial
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				// The dialer URI is a decoded prefix followed by the raw number, and the chooser
				// lets the user pick the dialer app.
				dialIntent.setData(Uri.parse(StringDecoder.decode(new byte[]{}) + staff.phone));
				startActivity(Intent.createChooser(dialIntent, null));
				break;
			case R.id.mobilePhoneContainer:
				// dial
				Intent dialIntent2 = new Intent(Intent.ACTION_DIAL);
				dialIntent2.setData(Uri.parse(StringDecoder.decode(new byte[]{}) + staff.extra));
				startActivity(Intent.createChooser(dialIntent2, null));
				break;
			case R.id.notificationEmailContainer:
				// open email
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse(StringDecoder.decode(new byte[]{})));
				// Falls back to firstName as the recipient when no notification email is set.
				if(staff.email!=null && !staff.email.isEmpty()) {
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{staff.email});
				} else {
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{staff.firstName});
				}
				startActivity(emailIntent);
				break;
            case R.id.chatContainer:
                // start chat
				if(NetworkUtil.isConnected(StaffProfileActivity.this)) {
					// One uid and an empty group set, so createChatroom marks the room one-to-one.
					HashSet<String> cUids = new HashSet<>();
					cUids.add(staff.uid);
					ArrayList<String> cTitles = new ArrayList<>();
					cTitles.add(staff.name);
					createChatroom(this, cUids, new HashSet<>(), false, cTitles, false, null);
				} else {
					PermissionDialogs.create(StaffProfileActivity.this).show();
				}
                break;
			case R.id.favouriteContainer:
				if(NetworkUtil.isConnected(StaffProfileActivity.this)) {
					// The flag and checkbox change at once, while the server update waits 500 ms.
					// Example: two taps within 500 ms restore the original value, and only the
					// second runnable runs, sending that original value.
					staff.verified = !staff.verified;
					((CheckBox) findViewById(R.id.favCheckBox)).setChecked(staff.verified);
					if (pendingFavouriteToggle!=null)
						handler.removeCallbacks(pendingFavouriteToggle);
					pendingFavouriteToggle = new Runnable() {
						@Override
						public void run() {
							HttpRequests.getAsyncOnCurrentLooper(StaffProfileActivity.this, ApiUrls.STAFF_PROFILE,
									RequestParams.buildFlaggedParams(StaffProfileActivity.this, staff.uid, staff.verified),
									new ResultCallback2() {
										@Override
										public void onSuccess(Object obj) {
											// A confirmed favourite change makes the screen report
											// RESULT_OK on exit.
											resultCode = Activity.RESULT_OK;
										}

										@Override
										public void onFailure(Exception exception) {
											exception.printStackTrace();
										}
									});
						}
					};
					handler.postDelayed(pendingFavouriteToggle, 500);
				} else {
					PermissionDialogs.create(StaffProfileActivity.this).show();
				}
				break;
		}
	}

	/**
	 * Routed to the custom toolbar, so updateViewMode's setTitle calls label it.
	 */
	@Override
	public void setTitle(CharSequence title) {
		toolbar.setTitle(title);
	}

	/**
	 * Later rules override earlier ones: actionsContainer ends hidden whenever hideActions is set,
	 * the profile is the user's own, or isActive() is true, whatever the admin checks decided.
	 * Example: a non-admin viewing their own profile first shows the actions, then hides them.
	 */
	public final void updateActionVisibilityForStaff() {
		if (isAdmin) {
			// An admin viewing someone else's profile loses the read-only phone, mobile and email
			// rows.
			if (!staffUid.equals(credential.uid)) {
				// hide another user's contact details
				findViewById(R.id.directLineContainer).setVisibility(View.GONE);
				findViewById(R.id.mobilePhoneContainer).setVisibility(View.GONE);
				findViewById(R.id.notificationEmailContainer).setVisibility(View.GONE);
			}
			if (isGuest) {
				findViewById(R.id.actionsContainer).setVisibility(View.GONE);
			} else {
				findViewById(R.id.actionsContainer).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.actionsContainer).setVisibility(View.VISIBLE);
		}
		if(hideActions) {
			findViewById(R.id.actionsContainer).setVisibility(View.GONE);
		}
		if (staffUid.equals(credential.uid) || staff.isActive()) {
			// no actions on the own or a suspended profile
			findViewById(R.id.actionsContainer).setVisibility(View.GONE);
		}
		// A deleted staff gets the deleted icon and no status circle; otherwise the suspend icon
		// is shown only when isActive() is true.
		if (staff.isDeleted()) {
			profilePic.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_deleted));
			findViewById(R.id.status_circle).setVisibility(View.GONE);
		} else if (staff.isActive()) {
			ImageView statusView = findViewById(R.id.status_circle);

			statusView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_suspend));
			findViewById(R.id.status_circle).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.status_circle).setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for a chatroom matching the given members and opens it; a call made while
	 * the previous one is unfinished returns without doing anything.
	 */
	public final void createChatroom(final Context context, final HashSet<String> uids,
								final HashSet<String> gids, final boolean reuseGroup,
								final ArrayList<String> titles, final boolean filtered, final String sortBy) {
		if (this.chatroomTask != null && !this.chatroomTask.isDone()) {
			return;
		}
		startOrDefer();
		this.chatroomTask = HttpRequests.getAsyncOnCurrentLooper(this,
				ApiUrls.CHATROOM_SELECTION, RequestParams.buildSelectionParams(context, uids, gids,
						reuseGroup, titles, filtered, sortBy), new ResultCallback2() {
					@Override
					public void onSuccess(Object resultObject) {
                        resetState();
						JSONObject chatroomObj = (JSONObject) resultObject;
						Chatroom chatroom = new Chatroom();
						chatroom.cid = chatroomObj.optString(StringDecoder.decode(new byte[]{}));
						// The room is marked one-to-one only when there is exactly one uid and
						// gids is null or empty.
						if (uids != null && uids.size() == 1) {
							if (gids == null) {
								chatroom.is1to1 = true;
							} else if (gids.size() == 0) {
								chatroom.is1to1 = true;
							}
						}

						// Each pass overwrites the title, so the last element wins: the element
						// found at index 0 is kept plain, and every other one gets the decoded
						// suffix. Example: ["A","B"] gives "B" plus the suffix; ["A"] gives "A".
						if (titles != null) {
							for (String title : titles) {
								if (titles.indexOf(title) == 0) {
									chatroom.title = title;
								} else {
									chatroom.title = title + StringDecoder.decode(new byte[]{});
								}
							}
						}

						Intent intent = new Intent(context, ChatroomInnerActivity.class);
						// CLEAR_TOP brings back an existing chat screen on the stack instead of
						// stacking another; the result comes back with request code 0.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom);
						intent.putExtra(StringDecoder.decode(new byte[]{}), credential);
						startActivityForResult(intent, 0);

					}

					@Override
					public void onFailure(Exception exception) {
                        exception.printStackTrace();
						resetState();
						// Only InvalidParameterException shows a dialog; other failures are just
						// logged after the busy state ends.
						if (exception instanceof InvalidParameterException) {
							AppDialog.build(context, null, App.getInstance().getResourceString(R.string.chatroom_create_fail_message), false, null, null).show();
						}
					}
				});
	}

	/**
	 * Posts the cropped image file; a second call while an upload runs is ignored. The progress
	 * bar is shown here and hidden on both outcomes.
	 */
	public final void uploadProfilePic(final Uri croppedUri) {
		if (picUploadTask == null || picUploadTask.isDone()) {
			findViewById(R.id.profile_pic_progress_bar).setVisibility(View.VISIBLE);
			picUploadTask = HttpRequests.postUri(this, ApiUrls.UPLOAD_PROFILE_PIC, RequestParams.baseParams(this),
					croppedUri, new ResultCallback2() {
						@Override
						public void onSuccess(Object o) {
							// A success body flagged as version-blocked is rerouted to onFailure
							// as InvalidMimeTypeException, and one flagged as maintenance-blocked
							// as SubscriptionLimitReachException, so each gets its own dialog.
							if (o instanceof  JSONObject){
								JSONObject obj =(JSONObject)o;
								if (NoticeDialogs.isVersionBlocked(obj)){
									Exception e = new InvalidMimeTypeException(obj.toString());
									onFailure(e);
									return;
								}
								if (NoticeDialogs.isMaintenanceBlocked(obj)){
									Exception e = new SubscriptionLimitReachException(obj.toString());
									onFailure(e);
									return;
								}
							}
							// Marks the result OK and reloads the profile to show the new picture;
							// the local cropped file is deleted on both success and failure.
							resultCode = Activity.RESULT_OK;
							findViewById(R.id.profile_pic_progress_bar).setVisibility(View.GONE);
							loadProfile(staffUid);
							FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(),
									FileUtils.getDisplayName(context, croppedUri));
						}

						@Override
						public void onFailure(final Exception exception) {
                            // Each of the two rerouted exception types shows a notice built from
                            // its JSON, and any other failure gets a long toast.
                            if (exception instanceof InvalidMimeTypeException){
                                try {
                                    JSONObject response = ((InvalidMimeTypeException) exception).getMessageJson();
                                    NoticeDialogs.showInvalidMimeType(context, response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (exception instanceof SubscriptionLimitReachException){
								try {
									JSONObject response = ((SubscriptionLimitReachException) exception).getMessageJson();
									NoticeDialogs.showSubscriptionLimit(context, response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
                            else {
                                Toast.makeText(StaffProfileActivity.this, R.string.staff_profile_upload_pic_fail, Toast.LENGTH_LONG).show();
                            }
							findViewById(R.id.profile_pic_progress_bar).setVisibility(View.GONE);
							FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(),
									FileUtils.getDisplayName(context, croppedUri));
						}
					});
		}
	}

	/**
	 * Field initialiser passing this before onCreate runs. Only the first picked attachment is
	 * used: it is wrapped in an ImageRequest and sent to the crop screen with a fixed aspect ratio
	 * under RC_PHOTOCROP_PROFILE_PIC.
	 */
	public AttachmentPicker mediaPicker = new AttachmentPicker(this, new AttachmentPicker.Callback() {
		@Override
		public void addAttachments(AttachmentPicker.Attachment... attachments) {
			AttachmentPicker.Attachment attachment = attachments[0];
			Intent cropIntent = new Intent(context, ImageCropActivity.class);
			BaseRequest p = new ImageRequest(credential, attachment.uri.toString(), 200);
			cropIntent.putExtra(ImageCropActivity.EXTRA_INPUT_ITEM, p);
			cropIntent.putExtra(ImageCropActivity.EXTRA_FIXED_ASPECT_RATIO, true);
			startActivityForResult(cropIntent, RC_PHOTOCROP_PROFILE_PIC);
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 and 201 are the picker's own request codes
		if ((requestCode == 200) || (requestCode == 201) ) {
			mediaPicker.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == RC_PHOTOCROP_PROFILE_PIC && data != null) {
			if (resultCode == Activity.RESULT_OK) {
				BaseRequest result = (BaseRequest)data.getSerializableExtra(ImageCropActivity.EXTRA_RESULT_ITEM);
				// Turns the cached crop output path into a Uri using a decoded prefix.
				Uri inputUri = Uri.parse(StringDecoder.decode(new byte[]{}) + CacheFiles.getPath(result));
				uploadProfilePic(inputUri);
			}
			BaseRequest input = (BaseRequest)data.getSerializableExtra(ImageCropActivity.EXTRA_INPUT_ITEM);
			if(input instanceof ImageRequest)
			{
				String url = ((ImageRequest) input).getUrl();
				String filename = FileUtils.getDisplayName(StaffProfileActivity.this.context, Uri.parse(url));
				FileUtils.deleteCredentialFile(App.getInstance().loadCredential(), filename);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_staff_profile, menu);
		// Done is shown only in edit mode with a pending change; invalidateOptionsMenu in
		// onFieldEdited and updateProfile makes this run again.
		menu.findItem(R.id.menu_item_done).setVisible(editMode && editChanged);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.menu_item_done) {
			// Checks run in order: a non-empty invalid email first, then phone lengths. A number
			// with 1 or 2 characters is rejected, while an empty value or one with 3 or more
			// passes; for example "12" is rejected and "123" is accepted. Only then is
			// connectivity checked.
			if(editChanged) {
				String phone = ((EditText) findViewById(R.id.staff_profile_direct_line_edit)).getText().toString().trim();
				String extra = ((EditText) findViewById(R.id.staff_profile_mobile_phone_edit)).getText().toString().trim();
				String email = ((EditText) findViewById(R.id.staff_profile_noti_email_edit)).getText().toString().trim();

				if(!email.isEmpty() && !TextUtils2.isValidEmail(email)) {
					AppDialog.Builder builder = new AppDialog.Builder(StaffProfileActivity.this);
					builder.setTitle(R.string.invalid_email_dialog_title);
					builder.setMessage(R.string.invalid_email_dialog_content);
					builder.setPositiveButton(R.string.general_btn_ok, null);
					builder.show();
				} else if ((phone.length() > 0 && phone.length() < 3) || (extra.length() > 0 && extra.length() < 3)) {
					AppDialog.Builder builder = new AppDialog.Builder(StaffProfileActivity.this);
					builder.setTitle(R.string.phone_limit_title);
					builder.setMessage(R.string.phone_limit_content);
					builder.setPositiveButton(R.string.general_btn_ok, null);
					builder.show();
				} else if (NetworkUtil.isConnected(this)) {
					updateProfile(phone, extra, email);
				} else {
					PermissionDialogs.create(this).show();
				}
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Watches one edit field and reports each change to onFieldEdited.
	 */
	public class FieldTextWatcher implements TextWatcher {

		public int fieldId;

		public FieldTextWatcher(int id){
			fieldId = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The trimmed text is compared with the stored value, then the whole text is
			// underlined.
			onFieldEdited(fieldId, s.toString().trim());
			s.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * editChanged reflects only the field edited last. Example: changing the phone sets it true,
	 * but then editing the email back to its stored value sets it false while the phone still
	 * differs.
	 */
	public final void onFieldEdited(int fieldId, String newValue) {
		// An id outside the three cases compares against this decoded default.
		String originalValue = StringDecoder.decode(new byte[]{});
		switch(fieldId) {
			case R.id.staff_profile_direct_line_edit:
				originalValue = staff.phone;
				break;
			case R.id.staff_profile_mobile_phone_edit:
				originalValue = staff.extra;
				break;
			case R.id.staff_profile_noti_email_edit:
				originalValue = staff.email;
				break;
		}
		// When the stored value is null, equals is always false, so even an empty field counts as
		// changed.
		StaffProfileActivity.this.editChanged = !newValue.equals(originalValue);
		invalidateOptionsMenu();
	}

	/**
	 * Crop request code, kept apart from the picker's 200 and 201 and the chat's 0 so
	 * onActivityResult can tell them apart.
	 */
	public static final int RC_PHOTOCROP_PROFILE_PIC = 400;


	@Override
	public void onBackPressed() {
		// Back first closes an open photo viewer; only without one does the activity finish,
		// passing resultCode to the caller.
		if (getSupportFragmentManager().findFragmentByTag(PhotoViewerFragment.LOOKUP_KEY) instanceof PhotoViewerFragment){
			removeFragment();
		} else {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forces the locale saved in preferences onto the new configuration before the default
		// handling applies it.
		newConfig.locale = AppPreferences.getLocale(this);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Starts as RESULT_CANCELED and becomes RESULT_OK after a confirmed favourite change or a
	 * successful picture upload.
	 */
	public int resultCode = Activity.RESULT_CANCELED;
}
