/*
 * Runs an Android service that takes outgoing chat messages from start intents, stores them in
 * MessageDatabase and pushes them through three HandlerThread stages. A message without a type
 * goes straight to the send stage, which posts it through postMessage. A typed message first has
 * its local files copied to temporary storage on the upload stage. It then moves to the prepare
 * stage, which posts the message and afterwards uploads the media through uploadMedia and
 * processAttachment. Stages record progress as uploadStep and stepState in the database and report
 * through local broadcasts, so resumePendingMessages can rebuild the queues after a restart.
 */
package com.rentavel.dragonce.network.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.APIPics;
import com.rentavel.dragonce.data.model.CRMediaDownloadState;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppDirectories;
import unnamed.AvatarDownloader;
import unnamed.CachedRequest;
import unnamed.BitmapBlurHelper;
import unnamed.CredentialDatabase;
import unnamed.DiskCache;
import unnamed.DownloadStateManager;
import unnamed.FileUtils;
import unnamed.BaseRequest;
import unnamed.MessageDatabase;
import unnamed.MimeUtils;
import unnamed.NoticeDialogs;
import unnamed.RequestBuilder;
import unnamed.StreamUtils;
import unnamed.StringDecoder;
import unnamed.UploadRequest;
import unnamed.CacheFiles;

/**
 * Each stage handler reads the CRMessage from Message.obj and the Credential from the data bundle
 * under EXTRA_CREDENTIAL, and every place that queues work fills both. A HandlerThread runs the
 * messages of its handler one at a time in posting order, so each stage works on one message at a
 * time while the three stages run side by side.
 */
public class MessageSenderService
extends Service
{
    /**
     * Keys of the start-intent extras and of the result broadcast extras, plus the broadcast
     * action and the wake lock tag. All are produced by StringDecoder when the class is
     * initialised, so senders and receivers must use these constants rather than literal keys.
     */
    public static final String EXTRA_REQUEST_TYPE = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_MESSAGE = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_CREDENTIAL = StringDecoder.decode(new byte[] {});
    /**
     * Action of the result broadcasts sent by enqueueMessage, requeueMessage and the three stage
     * callbacks; the media download notice in PrepareCallback uses RBFileDownloadService.tag
     * instead.
     */
    public static final String ACTION_MESSAGE_RESULT = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_UPLOAD_STEP = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_SUCCESS = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_ERROR_CODE = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_ERROR_MESSAGE = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_RESPONSE_CODE = StringDecoder.decode(new byte[] {});
    public static final String EXTRA_RESULT_MESSAGE = StringDecoder.decode(new byte[] {});
    public static final String WAKE_LOCK_TAG = StringDecoder.decode(new byte[] {});
    public Context context;
    /**
     * Cleared by the first non-null start intent, so markAsSent runs once per service instance; a
     * restart with a null intent leaves it set.
     */
    public boolean firstStart = true;
    /**
     * Database of pending messages, addressed by credential uid, sub and message uuid; stages
     * update a row while they run and delete it once a message has fully gone through.
     */
    public MessageDatabase messageStore;
    public Handler prepareHandler;
    /**
     * Each stage has a concurrent map from uuid to message. Queuing puts the message and then
     * builds the handler message from the map, so the handler gets the object now held for that
     * uuid; a later put with the same uuid replaces the entry.
     */
    public ConcurrentHashMap<String, CRMessage> prepareMessages;
    public HandlerThread prepareThread;
    public Handler sendHandler;
    public ConcurrentHashMap<String, CRMessage> sendMessages;
    public HandlerThread sendThread;
    public Handler uploadHandler;
    public ConcurrentHashMap<String, CRMessage> uploadMessages;
    public HandlerThread uploadThread;
    
    /**
     * Stores a new outgoing message and queues its first stage, chosen by type and uploadStep;
     * problems are reported through a failure broadcast rather than thrown.
     */
    public final void enqueueMessage(CRMessage message, Credential credential)
    {
        String logTag = StringDecoder.decode(new byte[0]);
        String logMessage = StringDecoder.decode(new byte[0]);
        try
        {
            // Deleting by uuid before saving means a message enqueued twice ends up as a single
            // stored row holding the newer content. A null credential throws here, which lands in
            // the catch and becomes a failure broadcast.
            this.messageStore.deleteByUuid(credential.uid, credential.sub, message.uuid);
            
            this.messageStore.saveMessage(credential.uid, credential.sub, message);
            
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_CREDENTIAL, credential);
            if (message.hasType())
            {
                // Typed messages with uploadStep 3 start with file preparation on the upload
                // stage, while steps 1 and 2 go straight to the prepare stage. Any other step
                // value is saved but not queued.
                if (message.uploadStep == 3)
                {
                    uploadMessages.put(message.uuid, message);
                    
                    android.os.Message msg = uploadHandler.obtainMessage(0, uploadMessages.get(message.uuid));
                    msg.setData(bundle);
                    uploadHandler.sendMessage(msg);
                }
                else if ((message.uploadStep == 1) || (message.uploadStep == 2))
                {
                    prepareMessages.put(message.uuid, message);
                    
                    android.os.Message msg = prepareHandler.obtainMessage(0, prepareMessages.get(message.uuid));
                    msg.setData(bundle);
                    prepareHandler.sendMessage(msg);
                }
            }
            else
            {
                // Messages without a type need no file work and go to the send stage, which posts
                // them in one request.
                sendMessages.put(message.uuid, message);
                
                android.os.Message msg = sendHandler.obtainMessage(0, sendMessages.get(message.uuid));
                msg.setData(bundle);
                sendHandler.sendMessage(msg);
            }
        }
        catch (Exception e)
        {
            // Any exception from the store or from queuing marks the message failed with stepState
            // 4 and broadcasts success false together with its uploadStep and the message.
            message.stepState = 4;
            
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_UPLOAD_STEP, message.uploadStep);
            bundle.putBoolean(EXTRA_SUCCESS, false);
            bundle.putSerializable(EXTRA_RESULT_MESSAGE, message);
            
            Intent intent = new Intent(ACTION_MESSAGE_RESULT);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }
    
    // Re-queues the stored messages that were still waiting when the service was restarted.
    public final void resumePendingMessages()
    {
        Object credManager = StringDecoder.decode(new byte[0]);
        Object credUtils = StringDecoder.decode(new byte[0]);
        
        // Uses the credential held by App rather than per-message credentials; without one there
        // is nothing to resume and the service stops itself.
        Credential credential = App.getInstance().loadCredential();
        if (credential == null)
        {
            stopSelf();
            return;
        }
        // Every stored message for that uid and sub is checked, but only those whose stepState
        // shows them waiting are queued. Rows in other states, such as stepState 2 or the failed
        // stepState 4, stay in the database untouched.
        ArrayList<CRMessage> blogBase = this.messageStore.queryMessages(credential.uid, credential.sub);
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable(EXTRA_CREDENTIAL, credential);
        Iterator bundle = blogBase.iterator();
        while (bundle.hasNext())
        {
            CRMessage msg = (CRMessage)bundle.next();
            if (msg.hasType())
            {
                // Typed messages resume by step. Steps 1 and 2 with stepState 1 rerun the prepare
                // stage, which restarts from posting. Step 3 with stepState 1 reruns file
                // preparation. Step 3 with stepState 3 already had its files prepared, so it skips
                // to the prepare stage. For example, uploadStep 3 with stepState 3 is posted to
                // prepareHandler, not uploadHandler.
                switch (msg.uploadStep)
                {
                case 1: 
                case 2: 
                    if (msg.stepState == 1)
                    {
                        prepareMessages.put(msg.uuid, msg);
                        
                        android.os.Message msg3 = prepareHandler.obtainMessage(0, prepareMessages.get(msg.uuid));
                        msg3.setData(bundle2);
                        prepareHandler.sendMessage(msg3);
                    }
                    break;
                case 3: 
                    if (msg.stepState == 1)
                    {
                        uploadMessages.put(msg.uuid, msg);
                        
                        android.os.Message msg2 = uploadHandler.obtainMessage(0, uploadMessages.get(msg.uuid));
                        msg2.setData(bundle2);
                        uploadHandler.sendMessage(msg2);
                    }
                    else if (msg.stepState == 3)
                    {
                        prepareMessages.put(msg.uuid, msg);
                        
                        android.os.Message msg1 = prepareHandler.obtainMessage(0, prepareMessages.get(msg.uuid));
                        msg1.setData(bundle2);
                        prepareHandler.sendMessage(msg1);
                    }
                    break;
                }
            }
            else if (msg.stepState == 1)
            {
                sendMessages.put(msg.uuid, msg);
                
                android.os.Message msg0 = sendHandler.obtainMessage(0, sendMessages.get(msg.uuid));
                msg0.setData(bundle2);
                sendHandler.sendMessage(msg0);
            }
        }
    }
    
    /**
     * Saves the message again and requeues it: untyped messages go to the send stage and typed
     * ones to the upload stage.
     */
    public final void requeueMessage(CRMessage message, Credential credential)
    {
        try
        {
            // Unlike enqueueMessage this saves without deleting by uuid first; a failure here,
            // including a null credential, broadcasts the failure and queues nothing.
            this.messageStore.saveMessage(credential.uid, credential.sub, message);
        }
        catch (Exception e)
        {
            message.stepState = 4;
            
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_UPLOAD_STEP, message.uploadStep);
            bundle.putBoolean(EXTRA_SUCCESS, false);
            bundle.putSerializable(EXTRA_RESULT_MESSAGE, message);
            
            Intent intent = new Intent(ACTION_MESSAGE_RESULT);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CREDENTIAL, credential);
        if (!message.hasType())
        {
            sendMessages.put(message.uuid, message);
            
            android.os.Message msg0 = sendHandler.obtainMessage(0, sendMessages.get(message.uuid));
            msg0.setData(bundle);
            sendHandler.sendMessage(msg0);
            return;
        }
        // A typed message restarts at the upload stage whatever its uploadStep, so its files are
        // prepared again before the post.
        uploadMessages.put(message.uuid, message);
        
        android.os.Message msg1 = uploadHandler.obtainMessage(0, uploadMessages.get(message.uuid));
        msg1.setData(bundle);
        uploadHandler.sendMessage(msg1);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new LocalBinder, which adds nothing to Binder, so bound clients get
        // no methods from it; work arrives through onStartCommand.
        return new LocalBinder();
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        String debugTag = StringDecoder.decode(new byte[] {});
        String debugMessage = StringDecoder.decode(new byte[0]);
        
        // The application context outlives this service instance and is used for the database,
        // broadcasts and notifications from the worker threads.
        this.context = getApplicationContext();
        this.messageStore = MessageDatabase.getInstance(this);
        
        // Three HandlerThreads are started and their loopers wired to the callbacks: the upload
        // thread to UploadCallback, the send thread to SendCallback and the prepare thread to
        // PrepareCallback. Handlers and maps are set here so that onStartCommand, which Android
        // calls after onCreate, finds them ready.
        this.uploadThread = new HandlerThread(StringDecoder.decode(new byte[] {}));
        this.uploadThread.start();
        this.uploadHandler = new Handler(this.uploadThread.getLooper(), new UploadCallback());
        this.uploadMessages = new ConcurrentHashMap<String, CRMessage>();
        
        this.sendThread = new HandlerThread(StringDecoder.decode(new byte[] {}));
        this.sendThread.start();
        this.sendHandler = new Handler(this.sendThread.getLooper(), new SendCallback());
        this.sendMessages = new ConcurrentHashMap();
        
        this.prepareThread = new HandlerThread(StringDecoder.decode(new byte[] {}));
        this.prepareThread.start();
        this.prepareHandler = new Handler(this.prepareThread.getLooper(), new PrepareCallback());
        this.prepareMessages = new ConcurrentHashMap();
        
        String messageTag = StringDecoder.decode(new byte[] {});
        String messageContent = StringDecoder.decode(new byte[0]);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        String debugTag = StringDecoder.decode(new byte[] {});
        String debugMessage = StringDecoder.decode(new byte[0]);
    }
    
    @Override
    @SuppressWarnings("deprecation")
    public void onStart(Intent intent, int startId)
    {
        Object serviceTag = StringDecoder.decode(new byte[0]);
        String startMessage = StringDecoder.decode(new byte[0]);
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String commandTag = StringDecoder.decode(new byte[] {});
        String commandMessage = StringDecoder.decode(new byte[0]);
        // A null intent is what Android passes when it restarts a sticky service after its process
        // was killed, so the queues are rebuilt from the database instead of from extras.
        if (intent == null)
        {
            String nullMessage = StringDecoder.decode(new byte[0]);
            String statusTag = StringDecoder.decode(new byte[] {});
            String statusMessage = StringDecoder.decode(new byte[] {});
            String countTag = StringDecoder.decode(new byte[] {}) + Boolean.toString(this.messageStore == null);
            String countMessage = StringDecoder.decode(new byte[] {});
            String payloadCount = StringDecoder.decode(new byte[] {}) + Integer.toString(this.prepareMessages.size());
            
            resumePendingMessages();
        }
        else
        {
            String activityTag = StringDecoder.decode(new byte[] {});
            String activityMessage = StringDecoder.decode(new byte[0]);
            // On the first intent that carries a request, markAsSent(true, null, null) is run on
            // the store before anything is queued.
            if (this.firstStart)
            {
                this.firstStart = false;
                this.messageStore.markAsSent(true, null, null);
            }
            Bundle extras = intent.getExtras();
            int requestType = extras.getInt(EXTRA_REQUEST_TYPE);
            CRMessage message = (CRMessage)extras.getSerializable(EXTRA_MESSAGE);
            Credential credential = null;
            // The credential is looked up from the message's senderUid and sub. It stays null when
            // the message or its sub is null or the query throws SQLException, and enqueueMessage
            // or requeueMessage then fail on it and broadcast the failure.
            if (message != null)
            {
                credential = null;
                String credSub = message.sub;
                if (credSub != null) {
                    try
                    {
                        credential = CredentialDatabase.getInstance(this.context).findByUidAndSub(message.senderUid, message.sub);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Request type 2 enqueues the message as new and type 1 requeues it; any other value
            // reads the extras but queues nothing.
            switch (requestType)
            {
            case 2: 
                enqueueMessage(message, credential);
                break;
            case 1: 
                requeueMessage(message, credential);
            }
        }
        // 1 is START_STICKY, so if Android kills the process it restarts the service with a null
        // intent, which leads to resumePendingMessages.
        return 1;
    }
    
    /**
     * Posts one message to the send URL and maps the JSON reply into a SendResult. A reply that is
     * not JSON throws JSONException to the caller, and only codes 0 and 1 fill more than response
     * and resultCode.
     */
    public SendResult postMessage(CRMessage message, Credential credential) throws JSONException
    {
        SendResult result = new SendResult();
        
        String address = ApiUrls.sendMessageUrl;
        
        HashMap postParams = RequestBuilder.buildMessageParams(credential, message);
        String dataTag = StringDecoder.decode(new byte[] {});
        String paramsMessage = StringDecoder.decode(new byte[0]) + postParams.toString();
        
        String response = AvatarDownloader.postForm(this.context, address, postParams);
        result.response = response;
        
        JSONObject jObject = new JSONObject(response);
        paramsMessage = StringDecoder.decode(new byte[] {});
        String responseMessage = StringDecoder.decode(new byte[0]) + jObject.toString();
        // optString yields an empty string when the code is missing; that matches neither branch
        // here and counts as a failure in sendToServer.
        result.resultCode = jObject.optString(StringDecoder.decode(new byte[] {}));
        // Code 0 carries the server message id, the uuid the server received, and sendTimeSec and
        // sendTimeUsec, both read from the same nested object.
        if (result.resultCode.equals("0"))
        {
            result.mid = jObject.optString(StringDecoder.decode(new byte[] {}));
            result.uuid = jObject.optString(StringDecoder.decode(new byte[] {}));
            result.sendTimeSec = jObject.optJSONObject(StringDecoder.decode(new byte[] {})).optInt(StringDecoder.decode(new byte[] {}));
            result.sendTimeUsec = jObject.optJSONObject(StringDecoder.decode(new byte[] {})).optInt(StringDecoder.decode(new byte[] {}));
        }
        else if ((result.resultCode.equals("1")) && (!jObject.isNull("enum")))
        {
            result.quoteType = jObject.optInt(StringDecoder.decode(new byte[] {}));
            if (result.quoteType == 11)
            {
                result.quoteMid = message.quoteMid;
                
                result.quoteText = jObject.optString(StringDecoder.decode(new byte[] {}));
                result.quoteName = jObject.optString(StringDecoder.decode(new byte[] {}));
                // The long time is narrowed to int, so a value beyond int range wraps.
                result.quoteTime = ((int)jObject.optLong(StringDecoder.decode(new byte[] {})));
                
                message.quoteMsg.markHidden();
                message.quoteMsg.setHideBy(result.quoteText);
                message.quoteMsg.setHideName(result.quoteName);
                message.quoteMsg.setHideTimeSec(result.quoteTime);
            }
        }
        return result;
    }
    
    // Uploads the media of a message that was already posted, then moves the local files to their final places.
    public MessageResult processAttachment(CRMessage message, Credential credential)
    {
        String processTag = StringDecoder.decode(new byte[] {});
        String processMessage = StringDecoder.decode(new byte[0]);
        boolean successFlag = false;
        String errorMessageText = StringDecoder.decode(new byte[0]);
        // errorCodeInt stays 1 when the server rejects the upload; only thrown exceptions change
        // it, to 3 for JSONException and 4 otherwise, as in sendToServer.
        int errorCodeInt = 1;
        String resultCodeValue = null;
        UploadResult uploadResultObj = null;
        CRMediaDownloadState mediaDownloadState = null;
        try
        {
            String uploadTag = StringDecoder.decode(new byte[] {});
            String uploadMessage = StringDecoder.decode(new byte[0]);
            
            UploadResult uploadResult = uploadMedia(message, credential);
            uploadResultObj = uploadResult;
            String responseTag = StringDecoder.decode(new byte[] {});
            String responseMessage = StringDecoder.decode(new byte[0]);
            // The upload counts as failed when its code is not 0, or when
            // NoticeDialogs.isVersionBlocked or isMaintenanceBlocked accepts the reply;
            // uploadMedia returns early for those without reading file ids.
            if ((!uploadResult.resultCode.equals("0")) || (NoticeDialogs.isVersionBlocked(new JSONObject(uploadResult.response))) || (NoticeDialogs.isMaintenanceBlocked(new JSONObject(uploadResult.response))))
            {
                resultCodeValue = uploadResult.resultCode;
                message.stepState = 4;
                // The send-failure notification is shown only when activityStack.isSameApp returns
                // false for this context; the same check guards each failure path in
                // processAttachment and sendToServer.
                if (!App.getInstance().activityStack.isSameApp(this.context)) {
                    NoticeDialogs.showSendFailNotification(this.context);
                }
                successFlag = false;
            }
            else
            {
                message.stepState = 3;
                // Types 1, 3, 4 and 8 keep their media as an attachment file, and the server file
                // id becomes attachmentFid and names the stored copy.
                if ((message.type.equals("1")) || (message.type.equals("4")) || (message.type.equals("3")) || (message.type.equals("8")))
                {
                    message.attachmentFid = uploadResult.fileId;
                    // A type 1 attachment whose original URI has no extension gets a fixed MIME
                    // string; every other case asks FileUtils for the MIME of the original URI.
                    if ((message.type.equals("1")) && (MimeUtils.getExtension(message.attachmentOriUri).equals(""))) {
                        message.attachmentMime = StringDecoder.decode(new byte[] {});
                    } else {
                        message.attachmentMime = FileUtils.getMimeType(this.context, Uri.parse(message.attachmentOriUri));
                    }
                    String extension;
                    // The extension is the tail of attachmentName from the last occurrence of the
                    // separator string, separator included, or a fixed fallback when the name has
                    // none. For example, with fileId F7 and a name ending in the separator
                    // followed by pdf, attachmentStoreName becomes F7, then the separator, then
                    // pdf.
                    if (message.attachmentName.contains(StringDecoder.decode(new byte[] {}))) {
                        extension = message.attachmentName.substring(message.attachmentName.lastIndexOf(StringDecoder.decode(new byte[] {})));
                    } else {
                        extension = StringDecoder.decode(new byte[] {19, -102, 109, 94, 6, -22, -38, 61, -5, -102, -21, 71, -21, -83, 99, -50});
                    }
                    message.attachmentStoreName = (message.attachmentFid + extension);
                    File destinationFile = new File(AppDirectories.getAttachmentDirectory(message.sub, message.cid), message.getAttachmentStoreName());
                    File sourceFile = new File(message.attachmentTmpUri);
                    // The file at attachmentTmpUri is copied into the attachment directory for the
                    // message's sub and cid, and a CRMediaDownloadState with state 2 is saved for
                    // it. Copy errors are only printed, leaving mediaDownloadState null while the
                    // result still reports success.
                    try (FileInputStream inputFileStream = new FileInputStream(sourceFile))
                    {
                        FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
                        StreamUtils.copy(inputFileStream, fileOutputStream);
                        fileOutputStream.close();
                        
                        mediaDownloadState = new CRMediaDownloadState(message.sub, message.cid, message.mid, uploadResult.fileId, destinationFile.getAbsolutePath(), 2);
                        
                        DownloadStateManager.getInstance().saveState(mediaDownloadState);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The temporary file is deleted whether or not the copy worked; for type 8 the
                    // file named attachmentName in the credential's storage is deleted as well.
                    sourceFile.delete();
                    if (message.type.equals("8")) {
                        FileUtils.deleteCredentialFile(credential, message.attachmentName);
                    }
                }
                else if (message.type.equals("2"))
                {
                    // Type 2 images store the server file id and both picture ids and keys as
                    // APIPics. setPics runs before the renames, whose target keys come from
                    // getThumbPicKey and getFullSizePicKey.
                    message.setPics(new APIPics(uploadResult.fileId, uploadResult.picId1, uploadResult.picId2, uploadResult.picKey1, uploadResult.picKey2));
                    
                    BaseRequest imageTempFull_ = new CachedRequest(credential, message.cid, message.imageTempThumbKey);
                    BaseRequest imageTempFull = new CachedRequest(credential, message.cid, message.imageTempFullSizeKey);
                    
                    // the cached temporary images take the keys the server assigned
                    DiskCache.open(this.context).rename(imageTempFull_, new CachedRequest(credential, message.cid, message.getThumbPicKey()));
                    DiskCache.open(this.context).rename(imageTempFull, new CachedRequest(credential, message.cid, message.getFullSizePicKey()));
                    
                    // Any files still at the temporary cache locations are deleted; a failed
                    // delete does not change the result.
                    if (new File(imageTempFull_.getDirectory(), imageTempFull_.getFileName()).delete()) {
                        StringDecoder.decode(new byte[] {-92, 127, -77, -36, 58, 77, 65, 90, -48, -23, -116, 84, -45, 95, 1, 104});
                        StringDecoder.decode(new byte[] {75, 93, 50, -50, -53, -36, 100, 15, -10, 53, -28, -37, -120, 3, 79, -107, 14, 92, 53, -109, 73, -2, -8, 43, -128, 86, 53, -112, 38, 68, -34, -34, -35, 110, -86, -101, -38, 58, -80, 122, 1, -66, -7, 3, -82, 30, 35, -73});
                    }
                    if (new File(imageTempFull.getDirectory(), imageTempFull.getFileName()).delete()) {
                        StringDecoder.decode(new byte[] {});
                        StringDecoder.decode(new byte[] {});
                    }
                    // Both the plain and the sanitized copy of imageName in the credential's
                    // storage are removed.
                    FileUtils.deleteCredentialFile(credential, message.imageName);
                    FileUtils.deleteCredentialFileSanitized(credential, message.imageName);
                }
                successFlag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An exception anywhere above, including a rename or a non-JSON reply, marks the
            // message failed and records the exception text in place of a server code.
            if ((e instanceof JSONException)) {
                errorCodeInt = 3;
            } else {
                errorCodeInt = 4;
            }
            message.stepState = 4;
            errorMessageText = e.toString();
            if (!App.getInstance().activityStack.isSameApp(this.context)) {
                NoticeDialogs.showSendFailNotification(this.context);
            }
            successFlag = false;
        }
        // When uploadMedia threw before returning, the raw response keeps the fixed default and
        // the quote fields keep their defaults.
        String responseString = StringDecoder.decode(new byte[] {});
        if (uploadResultObj != null) {
            responseString = uploadResultObj.response;
        }
        // mediaState stays null unless the attachment copy succeeded, so receivers of the download
        // broadcast can get null.
        MessageResult msgResult = new MessageResult(successFlag, resultCodeValue, errorCodeInt, errorMessageText, message, responseString);
        if (mediaDownloadState != null) {
            msgResult.mediaState = mediaDownloadState;
        }
        if (uploadResultObj != null)
        {
            msgResult.quoteType = uploadResultObj.quoteType;
            msgResult.quoteMid = uploadResultObj.quoteMid;
            msgResult.quoteText = uploadResultObj.quoteText;
            msgResult.quoteName = uploadResultObj.quoteName;
            msgResult.quoteTime = uploadResultObj.quoteTime;
        }
        return msgResult;
    }
    
    /**
     * Posts a message through postMessage and turns the SendResult into a MessageResult, setting
     * stepState 3 on success or 4 on failure; exceptions are caught and reported in the result.
     */
    public MessageResult sendToServer(CRMessage message, Credential credential)
    {
        boolean successFlag = false;
        String responseCodeValue = null;
        SendResult sendResult = null;
        int errorType = 1;
        String errorText = StringDecoder.decode(new byte[0]);
        try
        {
            SendResult sendResult0 = postMessage(message, credential);
            sendResult = sendResult0;
            
            boolean optSuccess = false;
            boolean optUpdate = false;
            
            if (sendResult.resultCode.equals("0"))
            {
                // Success needs code 0 and an echoed uuid equal to the message's; only then are
                // mid and the send times copied onto the message. A code 0 reply with another uuid
                // is treated like a rejection.
                if (sendResult.uuid.equals(message.uuid))
                {
                    optSuccess = true;
                    optUpdate = false;
                    message.stepState = 3;
                    message.mid = sendResult.mid;
                    message.sendTimeSec = sendResult.sendTimeSec;
                    message.sendTimeUsec = sendResult.sendTimeUsec;
                }
                else
                {
                    optSuccess = false;
                    optUpdate = true;
                }
            }
            else if ((sendResult.resultCode.equals("-1")) || (sendResult.resultCode.equals("-2")))
            {
                optSuccess = false;
                optUpdate = true;
            }
            else if ((sendResult.resultCode.equals("1")) || (sendResult.resultCode.equals("2")))
            {
                optSuccess = false;
                optUpdate = true;
            }
            else
            {
                optSuccess = false;
                optUpdate = true;
            }
            // Worked case: code -2 gives success false, code -2, errorType 1 and stepState 4, plus
            // a notification when isSameApp is false.
            if (optUpdate)
            {
                successFlag = false;
                responseCodeValue = sendResult.resultCode;
                errorType = 1;
                message.stepState = 4;
                if (!App.getInstance().activityStack.isSameApp(this.context)) {
                    NoticeDialogs.showSendFailNotification(this.context);
                }
            }
            else
            {
                // On success the code stays null and errorType keeps its initial 1, so receivers
                // must test the success flag rather than these.
                successFlag = optSuccess;
            }
        }
        catch (Exception e)
        {
            String exceptionTag = StringDecoder.decode(new byte[] {});
            String exceptionMessage = StringDecoder.decode(new byte[] {});
            e.printStackTrace();
            // errorType 3 marks a JSONException, such as a reply that is not JSON, and 4 marks any
            // other exception, such as a network failure.
            if ((e instanceof JSONException)) {
                errorType = 3;
            } else {
                errorType = 4;
            }
            message.stepState = 4;
            errorText = e.toString();
            if (!App.getInstance().activityStack.isSameApp(this.context)) {
                NoticeDialogs.showSendFailNotification(this.context);
            }
            successFlag = false;
        }
        // The raw response and quote fields are copied only when postMessage returned; if it
        // threw, they keep their defaults.
        String responseData = StringDecoder.decode(new byte[0]);
        if (sendResult != null) {
            responseData = sendResult.response;
        }
        MessageResult result = new MessageResult(successFlag, responseCodeValue, errorType, errorText, message, responseData);
        if (sendResult != null)
        {
            result.quoteType = sendResult.quoteType;
            result.quoteMid = sendResult.quoteMid;
            result.quoteText = sendResult.quoteText;
            result.quoteName = sendResult.quoteName;
            result.quoteTime = sendResult.quoteTime;
        }
        return result;
    }
    
    /**
     * Uploads the media of a message as a file and parses the reply into an UploadResult; for type
     * 8 it also uploads the file named videoPreviewName through the same params builder. Network
     * and JSON errors propagate to processAttachment.
     */
    public UploadResult uploadMedia(CRMessage message, Credential credential) throws Exception
    {
        UploadResult result = new UploadResult();
        
        String address = ApiUrls.uploadUrl;
        
        String fileToUpload = StringDecoder.decode(new byte[0]);
        String fileName = StringDecoder.decode(new byte[0]);
        String mime;
        // Type 2 uploads the cached full-size temporary image, taking its MIME from the content
        // resolver for content URIs and from the image name's extension otherwise.
        if (message.type.equals("2"))
        {
            Uri imageUri = Uri.parse(message.imageUri);
            String imageScheme = imageUri.getScheme();
            if (imageScheme.equals("content")) {
                mime = this.context.getContentResolver().getType(imageUri);
            } else {
                mime = MimeUtils.getMimeType(MimeUtils.getExtension(message.imageName));
            }
            fileName = message.imageName;
        }
        else
        {
            // Types 1, 3, 4 and 8 upload the temporary attachment copy under attachmentName; the
            // MIME is fixed when the temporary path has no extension and is otherwise derived from
            // the original URI.
            if ((message.type.equals("1")) || (message.type.equals("3")) || (message.type.equals("4")) || (message.type.equals("8")))
            {
                fileToUpload = message.attachmentTmpUri;
                fileName = message.attachmentName;
            }
            if (MimeUtils.getExtension(fileToUpload).equals("")) {
                mime = StringDecoder.decode(new byte[] {});
            } else {
                mime = FileUtils.getMimeType(this.context, Uri.parse(message.attachmentOriUri));
            }
        }
        // The same params builder serves every type, given the chosen MIME and file name.
        HashMap params = RequestBuilder.buildVoiceMessageParams(credential, message, mime, fileName);
        File upFile = null;
        if (message.type.equals("2"))
        {
            upFile = CacheFiles.getFile(new CachedRequest(credential, message.cid, message.getImageTempFullSizeKey()));
        }
        else
        {
            upFile = new File(fileToUpload);
        }
        String stepTag = StringDecoder.decode(new byte[0]);
        String stepMessage = StringDecoder.decode(new byte[0]) + FileUtils.getFileSize(this.context, Uri.fromFile(upFile));
        String fileTag = StringDecoder.decode(new byte[] {});
        String sharedPrefs = StringDecoder.decode(new byte[0]) + params.toString();
        
        // The upload blocks this stage's thread until the reply arrives; a reply that is not JSON
        // throws JSONException below.
        String responseString = AvatarDownloader.uploadFile(this.context, address, params, upFile, fileName, mime);
        result.response = responseString;
        
        String encodedTag = StringDecoder.decode(new byte[0]);
        String encodedMessage = StringDecoder.decode(new byte[0]) + upFile;
        String responseTag = StringDecoder.decode(new byte[] {});
        responseString = StringDecoder.decode(new byte[0]) + result.response;
        
        JSONObject jObject = new JSONObject(result.response);
        result.resultCode = jObject.optString(StringDecoder.decode(new byte[] {}));
        // A reply flagged by either NoticeDialogs check returns at once with only response and
        // resultCode filled, and processAttachment treats it as a failure even when the code is 0.
        if (NoticeDialogs.isVersionBlocked(jObject)) {
            return result;
        }
        if (NoticeDialogs.isMaintenanceBlocked(jObject)) {
            return result;
        }
        // a video also needs its preview image uploaded
        if ((message.type.equals("8")) && (result.resultCode.equals("0")))
        {
            // After the video upload succeeds, the cached file named fileName is deleted and the
            // preview image is copied to a fresh temporary file in the UploadRequest directory; a
            // failed copy is only printed and the upload is still tried.
            FileUtils.deleteCacheFile(App.getInstance(), fileName);
            
            UploadResult previewResult = new UploadResult();
            String previewMime = MimeUtils.getMimeType(MimeUtils.getExtension(message.videoPreviewName));
            String previewName = message.videoPreviewName;
            HashMap previewParams = RequestBuilder.buildVoiceMessageParams(credential, message, previewMime, previewName);
            String previewTag = StringDecoder.decode(new byte[0]);
            String previewLog = StringDecoder.decode(new byte[0]) + previewParams.toString();
            
            BaseRequest uploadRequest = new UploadRequest(App.getInstance().loadCredential());
            File sourceVideo = new File(uploadRequest.getDirectory(), previewName);
            File tempFile = FileUtils.getAvailableFile(uploadRequest.getDirectory(), StringDecoder.decode(new byte[] {}) + previewName);
            
            try (FileInputStream fileInputStream = new FileInputStream(sourceVideo))
            {
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                StreamUtils.copy(fileInputStream, fileOutputStream);
                fileOutputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            String previewResponse = AvatarDownloader.uploadFile(this.context, address, previewParams, tempFile, previewName, previewMime);
            previewResult.response = previewResponse;
            
            encodedTag = StringDecoder.decode(new byte[0]);
            encodedMessage = StringDecoder.decode(new byte[0]) + tempFile;
            responseTag = StringDecoder.decode(new byte[] {});
            responseString = StringDecoder.decode(new byte[0]) + previewResult.response;
            
            JSONObject previewJson = new JSONObject(previewResult.response);
            previewResult.resultCode = previewJson.optString(StringDecoder.decode(new byte[] {}));
            
            // The temporary preview copy is removed once its reply is parsed. Only a preview code
            // of 1 changes the overall result, replacing the video's 0 with 1 so the branches
            // below treat the message as code 1; any other preview code leaves the overall code at
            // 0.
            tempFile.delete();
            if (previewResult.resultCode.equals("0"))
            {
                previewJson.optString(StringDecoder.decode(new byte[] {}));
            }
            else if (previewResult.resultCode.equals("1"))
            {
                result.resultCode = previewResult.resultCode;
            }
        }
        // Code 0 yields the server file id, plus two picture ids and two keys when the reply has a
        // non-null pics object.
        if (result.resultCode.equals("0"))
        {
            jObject.optString(StringDecoder.decode(new byte[] {}));
            jObject.optString(StringDecoder.decode(new byte[] {}));
            
            result.fileId = jObject.optString(StringDecoder.decode(new byte[] {}));
            if (!jObject.isNull("pics")) {
                JSONObject picsObj = jObject.optJSONObject(StringDecoder.decode(new byte[] {}));
                result.picId1 = picsObj.optString(StringDecoder.decode(new byte[] {}));
                result.picId2 = picsObj.optString(StringDecoder.decode(new byte[] {}));
                result.picKey1 = picsObj.optString(StringDecoder.decode(new byte[] {}));
                result.picKey2 = picsObj.optString(StringDecoder.decode(new byte[] {}));
            }
        }
        else if (result.resultCode.equals("1"))
        {
            if (!jObject.isNull("enum")) {
                result.quoteType = jObject.optInt(StringDecoder.decode(new byte[] {}));
                if (result.quoteType == 11)
                {
                    result.quoteMid = message.quoteMid;
                    result.quoteText = jObject.optString(StringDecoder.decode(new byte[] {}));
                    result.quoteName = jObject.optString(StringDecoder.decode(new byte[] {}));
                    result.quoteTime = ((int)jObject.optLong(StringDecoder.decode(new byte[] {})));
                    
                    message.quoteMsg.markHidden();
                    message.quoteMsg.setHideBy(result.quoteText);
                    message.quoteMsg.setHideName(result.quoteName);
                    message.quoteMsg.setHideTimeSec(result.quoteTime);
                }
            }
        }
        return result;
    }
    
    /**
     * Reply of uploadMedia: raw response, code, uploaded file id, picture ids and keys for images,
     * and quote data from a code 1 reply.
     */
    public class UploadResult
    {
        public String response;
        public String resultCode;
        public String fileId;
        public String picId1;
        public String picId2;
        public String picKey1;
        public String picKey2;
        public int quoteType;
        public String quoteMid;
        public String quoteText;
        public String quoteName;
        public int quoteTime;
    }
    
    /**
     * Reply of postMessage: raw response, code, server message id, echoed uuid, send time and
     * quote data.
     */
    public class SendResult
    {
        public String response;
        public String resultCode;
        public String mid;
        public String uuid;
        public int sendTimeSec;
        public int sendTimeUsec;
        public int quoteType;
        public String quoteMid;
        public String quoteText;
        public String quoteName;
        public int quoteTime;
    }
    
    public class LocalBinder
    extends Binder {}
    
    /**
     * Outcome handed from sendToServer or processAttachment to the stage callbacks, which copy its
     * fields into the result broadcast.
     */
    public class MessageResult
    {
        public boolean success = false;
        public String code = null;
        /**
         * errorType is 1 for success or a server rejection, 3 for JSONException and 4 for other
         * exceptions; UploadCallback puts its own 2 and 5 straight into its broadcast.
         */
        public int errorType = 0;
        public String errorText;
        public CRMessage message;
        public String rawResponse;
        public CRMediaDownloadState mediaState;
        public int quoteType;
        public String quoteMid;
        public String quoteText;
        public String quoteName;
        public int quoteTime;
        
        public MessageResult(boolean success, String code, int errorType, String errorText, CRMessage message, String rawResponse)
        {
            this.success = success;
            this.code = code;
            this.errorType = errorType;
            this.errorText = errorText;
            this.message = message;
            this.rawResponse = rawResponse;
        }
    }
    
    // Posts the message, then uploads its media.
    public class PrepareCallback
    implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // A partial wake lock (type 1) keeps the CPU running through the post and the media
            // upload and is released at the end of handleMessage.
            PowerManager pm = (PowerManager)getSystemService("power");
            PowerManager.WakeLock wakeLock = pm.newWakeLock(1, WAKE_LOCK_TAG);
            wakeLock.acquire();
            
            CRMessage msgObj2 = (CRMessage)msg.obj;
            Credential credential = (Credential)msg.getData().getSerializable(EXTRA_CREDENTIAL);
            
            // The message is stored as being posted, step 1 with state 2, before the request, so a
            // restart that finds it in this state does not requeue it.
            msgObj2.uploadStep = 1;
            msgObj2.stepState = 2;
            MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj2.uuid, msgObj2.uploadStep, msgObj2.stepState, msgObj2);
            MessageResult result = sendToServer(msgObj2, credential);
            
            CRMessage msgObj = result.message;
            Bundle bundle = new Bundle();
            // The first broadcast carries uploadStep 1, which lets receivers tell the post result
            // from the later attachment result, which carries 2.
            bundle.putInt(EXTRA_UPLOAD_STEP, msgObj.uploadStep);
            bundle.putBoolean(EXTRA_SUCCESS, result.success);
            bundle.putString(EXTRA_RESPONSE_CODE, result.code);
            bundle.putInt(EXTRA_ERROR_CODE, result.errorType);
            bundle.putString(EXTRA_ERROR_MESSAGE, result.errorText);
            bundle.putSerializable(EXTRA_RESULT_MESSAGE, result.message);
            
            bundle.putInt(StringDecoder.decode(new byte[] {}), result.quoteType);
            bundle.putString(StringDecoder.decode(new byte[] {}), result.quoteMid);
            bundle.putString(StringDecoder.decode(new byte[] {}), result.quoteText);
            bundle.putString(StringDecoder.decode(new byte[] {}), result.quoteName);
            bundle.putInt(StringDecoder.decode(new byte[] {}), result.quoteTime);
            
            Intent intent = new Intent(ACTION_MESSAGE_RESULT);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(MessageSenderService.this.context).sendBroadcast(intent);
            
            // A successful post advances to step 2 with state 2; a failed one stays at step 1 with
            // state 4 and ends after the store update below.
            if (result.success)
            {
                msgObj.uploadStep = 2;
                msgObj.stepState = 2;
            }
            else
            {
                msgObj.stepState = 4;
            }
            
            MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
            if (result.success)
            {
                // processAttachment runs on this same thread right after the post, so the media
                // upload has no queue of its own.
                result = processAttachment(msgObj, credential);
                if (result.success)
                {
                    // Only a fully uploaded message is removed from the store; an attachment
                    // failure keeps it at step 2 with state 4.
                    MessageSenderService.this.messageStore.deleteByUuid(credential.uid, credential.sub, msgObj.uuid);
                }
                else
                {
                    msgObj.stepState = 4;
                    MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
                }
                Bundle attachmentBundle = new Bundle();
                attachmentBundle.putInt(EXTRA_UPLOAD_STEP, msgObj.uploadStep);
                attachmentBundle.putBoolean(EXTRA_SUCCESS, result.success);
                attachmentBundle.putString(EXTRA_RESPONSE_CODE, result.code);
                attachmentBundle.putInt(EXTRA_ERROR_CODE, result.errorType);
                attachmentBundle.putString(EXTRA_ERROR_MESSAGE, result.errorText);
                attachmentBundle.putSerializable(EXTRA_RESULT_MESSAGE, result.message);
                attachmentBundle.putInt(StringDecoder.decode(new byte[] {}), result.quoteType);
                attachmentBundle.putString(StringDecoder.decode(new byte[] {}), result.quoteMid);
                attachmentBundle.putString(StringDecoder.decode(new byte[] {}), result.quoteText);
                attachmentBundle.putString(StringDecoder.decode(new byte[] {}), result.quoteName);
                attachmentBundle.putInt(StringDecoder.decode(new byte[] {}), result.quoteTime);
                // The second broadcast also carries the raw upload reply under its own key.
                attachmentBundle.putString(StringDecoder.decode(new byte[] {}), result.rawResponse);
                
                Intent attachmentIntent = new Intent(ACTION_MESSAGE_RESULT);
                attachmentIntent.putExtras(attachmentBundle);
                LocalBroadcastManager.getInstance(MessageSenderService.this.context).sendBroadcast(attachmentIntent);
                // Messages matched by isTypeEight, isTypeThree, isTypeFour or isVoiceType also get
                // a broadcast with the saved media state, which is null if the copy failed or the
                // upload was rejected.
                if ((result.message.isTypeEight()) || (result.message.isTypeThree()) || (result.message.isTypeFour()) || (result.message.isVoiceType()))
                {
                    Intent downloadIntent = new Intent(RBFileDownloadService.tag);
                    downloadIntent.putExtra(StringDecoder.decode(new byte[] {}), result.mediaState);
                    LocalBroadcastManager.getInstance(MessageSenderService.this.context).sendBroadcast(downloadIntent);
                }
            }
            wakeLock.release();
            return true;
        }
    }
    
    // Prepares the local files of a media message before it is posted.
    public class UploadCallback
    implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Holds a partial wake lock for the file preparation, released at the end of
            // handleMessage.
            PowerManager pm = (PowerManager)getSystemService("power");
            PowerManager.WakeLock wakeLock = pm.newWakeLock(1, WAKE_LOCK_TAG);
            wakeLock.acquire();
            
            CRMessage msgObj = (CRMessage)msg.obj;
            Credential credential = (Credential)msg.getData().getSerializable(EXTRA_CREDENTIAL);
            
            // The message is stored as being in file preparation, step 3 with state 2, before any
            // copy starts.
            msgObj.uploadStep = 3;
            msgObj.stepState = 2;
            MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
            Bundle bundle = new Bundle();
            String errorText = StringDecoder.decode(new byte[] {});
            // An untyped message reaching this stage only gets that status write; nothing is
            // broadcast or forwarded.
            if (msgObj.hasType())
            {
                int errorType;
                boolean success;
                try
                {
                    // Type 1 needs no copy here and goes straight to success.
                    if (!msgObj.type.equals("1"))
                    {
                        if (msgObj.type.equals("2"))
                        {
                            Uri uri = Uri.parse(msgObj.imageUri);
                            // Type 2 saves a scaled thumbnail, with 400 passed to
                            // loadScaledBitmap, under the temporary thumbnail key, and stores the
                            // full image under the temporary full-size key, copied from the file
                            // path when it exists and otherwise read from the URI.
                            Bitmap bitmap = BitmapBlurHelper.loadScaledBitmap(MessageSenderService.this.context.getApplicationContext(), uri, 400);
                            String mime = MimeUtils.getMimeType(MimeUtils.getExtension(msgObj.imageName));
                            CacheFiles.saveBitmap(new CachedRequest(credential, msgObj.cid, msgObj.getImageTempThumbKey()), bitmap, mime);
                            File file = new File(FileUtils.getPathFromUri(MessageSenderService.this.context, Uri.parse(msgObj.imageUri)));
                            if (file.exists()) {
                                CacheFiles.copyFile(new CachedRequest(credential, msgObj.cid, msgObj.getImageTempFullSizeKey()), file);
                            } else {
                                CacheFiles.copyFromUri(MessageSenderService.this.context, new CachedRequest(credential, msgObj.cid, msgObj.getImageTempFullSizeKey()), uri);
                            }
                        }
                        else
                        {
                            // Other types copy the original attachment into a temporary directory
                            // chosen by type, sub and cid.
                            String tempDir = AppDirectories.getTempDirectory(MessageSenderService.this.context, msgObj.type, msgObj.sub, msgObj.cid, true);
                            String sourceUri = StringDecoder.decode(new byte[] {});
                            FileInputStream inputStream = null;
                            String tempName = StringDecoder.decode(new byte[] {});
                            if ((msgObj.type.equals("3")) || (msgObj.type.equals("4")) || (msgObj.type.equals("8")))
                            {
                                sourceUri = msgObj.attachmentOriUri;
                                // The temporary name joins a prefix, the current time in
                                // milliseconds and attachmentName, so repeated sends of the same
                                // file get distinct names; attachmentTmpUri records it for
                                // uploadMedia and processAttachment.
                                tempName = StringDecoder.decode(new byte[] {}) + System.currentTimeMillis() + StringDecoder.decode(new byte[] {-113, 24, 107, 1, -94, -57, 121, 22, -127, 77, -41, 109, -1, 33, -14, 106}) + msgObj.attachmentName;
                                msgObj.attachmentTmpUri = tempDir + tempName;
                            }
                            // The source is opened through the content resolver when it is a file
                            // URI, an absolute path or a content URI, and the stream is cast to
                            // FileInputStream to reach its FileChannel.
                            if (sourceUri.indexOf("file://") == 0) {
                                inputStream = (FileInputStream)getContentResolver().openInputStream(Uri.parse(sourceUri));
                            } else if (sourceUri.indexOf("/") == 0) {
                                inputStream = (FileInputStream)getContentResolver().openInputStream(Uri.fromFile(new File(sourceUri)));
                            } else if (sourceUri.indexOf("content://") == 0) {
                                inputStream = (FileInputStream)getContentResolver().openInputStream(Uri.parse(sourceUri));
                            }
                            File tempFile = new File(tempDir, tempName);
                            tempFile.createNewFile();
                            FileOutputStream outputStream = new FileOutputStream(tempFile);
                            FileChannel inChannel = inputStream.getChannel();
                            FileChannel outChannel = outputStream.getChannel();
                            // transferTo copies from position 0 for the channel's full size in a
                            // single call.
                            inChannel.transferTo(0L, inChannel.size(), outChannel);
                            inputStream.close();
                            outputStream.close();
                        }
                    }
                    success = true;
                    errorType = 1;
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    errorText = e.toString();
                    msgObj.stepState = 4;
                    MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
                    success = false;
                    errorType = 5;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    errorText = e.toString();
                    msgObj.stepState = 4;
                    MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
                    success = false;
                    errorType = 2;
                }
                // The broadcast carries uploadStep 3, the message and the result of this
                // preparation.
                bundle.putInt(EXTRA_UPLOAD_STEP, msgObj.uploadStep);
                bundle.putBoolean(EXTRA_SUCCESS, success);
                bundle.putInt(EXTRA_ERROR_CODE, errorType);
                bundle.putString(EXTRA_ERROR_MESSAGE, errorText);
                bundle.putSerializable(EXTRA_RESULT_MESSAGE, msgObj);
                Intent intent = new Intent(ACTION_MESSAGE_RESULT);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(MessageSenderService.this.context).sendBroadcast(intent);
                // On success the message is stored with state 3, which resumePendingMessages sends
                // to the prepare stage, and is handed to the prepare handler with the same
                // credential.
                if (success)
                {
                    msgObj.stepState = 3;
                    MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
                    MessageSenderService.this.prepareMessages.put(msgObj.uuid, msgObj);
                    android.os.Message nextMsg = MessageSenderService.this.prepareHandler.obtainMessage(0, MessageSenderService.this.prepareMessages.get(msgObj.uuid));
                    Bundle nextBundle = new Bundle();
                    nextBundle.putSerializable(EXTRA_CREDENTIAL, credential);
                    nextMsg.setData(nextBundle);
                    MessageSenderService.this.prepareHandler.sendMessage(nextMsg);
                }
            }
            wakeLock.release();
            return true;
        }
    }
    
    // Posts a message that has no media.
    public class SendCallback
    implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Holds a partial wake lock for the post, released at the end of handleMessage.
            PowerManager pm = (PowerManager)getSystemService("power");
            PowerManager.WakeLock wakeLock = pm.newWakeLock(1, WAKE_LOCK_TAG);
            wakeLock.acquire();
            
            CRMessage msgObj = (CRMessage)msg.obj;
            Credential credential = (Credential)msg.getData().getSerializable(EXTRA_CREDENTIAL);
            // The post runs without first storing an in-progress state, unlike the other two
            // stages.
            MessageResult result = sendToServer(msgObj, credential);
            if (result.success)
            {
                // A sent message leaves the store; a failed one stays with state 4, which
                // resumePendingMessages does not requeue.
                MessageSenderService.this.messageStore.deleteByUuid(credential.uid, credential.sub, msgObj.uuid);
            }
            else
            {
                msgObj.stepState = 4;
                MessageSenderService.this.messageStore.updateMessage(credential.uid, credential.sub, msgObj.uuid, msgObj.uploadStep, msgObj.stepState, msgObj);
            }
            // The broadcast carries the same fields as the first PrepareCallback broadcast, with
            // the message's current uploadStep.
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_UPLOAD_STEP, msgObj.uploadStep);
            bundle.putBoolean(EXTRA_SUCCESS, result.success);
            bundle.putString(EXTRA_RESPONSE_CODE, result.code);
            bundle.putInt(EXTRA_ERROR_CODE, result.errorType);
            bundle.putString(EXTRA_ERROR_MESSAGE, result.errorText);
            bundle.putSerializable(EXTRA_RESULT_MESSAGE, result.message);
            bundle.putInt(StringDecoder.decode(new byte[] {}), result.quoteType);
            bundle.putString(StringDecoder.decode(new byte[] {}), result.quoteMid);
            bundle.putString(StringDecoder.decode(new byte[] {}), result.quoteText);
            bundle.putString(StringDecoder.decode(new byte[] {}), result.quoteName);
            bundle.putInt(StringDecoder.decode(new byte[] {}), result.quoteTime);
            Intent intent = new Intent(ACTION_MESSAGE_RESULT);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(MessageSenderService.this.context).sendBroadcast(intent);
            wakeLock.release();
            return true;
        }
    }
}
