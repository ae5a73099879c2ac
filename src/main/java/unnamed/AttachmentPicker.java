/*
 * Lets an activity gather attachments from several sources: the system content picker, a built-in
 * file picker, a multi-image selector, the media gallery, an image editor, and camera photo or
 * video capture. It hands the results to a Callback. Each pick method first calls
 * PermissionHelper.checkPermissions and starts its activity, with its own request code, only when
 * every requested permission is granted. The host activity must forward its onActivityResult here.
 * That method checks size and type by request code, builds Attachment objects and passes them to
 * deliverAttachments, which fills in size, name, MIME type, digest and typeCode. Camera results
 * instead go through CaptureHelper, whose listener is created in the constructor and delivers its
 * own attachments.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.FilePickerActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCanvasActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Attachment picker entry.
 *
 * 附件选择入口。
 */
public class AttachmentPicker {

    /**
     * Host activity used to start every picker, to query FileUtils for size and type, and as the
     * parent of dialogs; it is passed to CaptureHelper when the constructor runs initCapture.
     */
    public BaseActivity activity;

    /**
     * Created by initCapture with request code 201; onActivityResult forwards code-201 results to
     * it, and takePhoto and recordVideo check it for null before capturing.
     */
    public CaptureHelper capture;
    /**
     * Receives each batch of attachments; onActivityResult and the capture listener only deliver
     * when it is non-null.
     */
    public final Callback callback;

    /**
     * UI 拿到 Attachment 列表之后的回调
     */
    public interface Callback {
        /**
         * Called once per delivery: a multi-image selection arrives as one call with several
         * items, while a capture result or a single pick arrives as a one-item call.
         */
        void addAttachments(Attachment... attachments);
    }

    /**
     * The activity must be stored before initCapture runs, because that method hands it to
     * CaptureHelper at once; the listener reads callback later, when a capture finishes.
     */
    public AttachmentPicker(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        initCapture();
    }

    /**
     * 选择音频
     */
    public void pickAudio() {
        // The permission outcome arrives asynchronously; on false, which comes only after the user
        // dismisses the explanation dialog, nothing is launched.
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The MIME filter comes from StringDecoder; the result returns under code 202,
                    // which onActivityResult size-checks and then rejects unless the MIME type
                    // starts with "audio".
                    intent.setType(StringDecoder.decode(new byte[]{}));
                    activity.startActivityForResult(intent, 202);
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 打开图片编辑模块
     */
    public void openImageCanvas() {
        // No permission check is made here; the editor's result comes back under code 221 and
        // becomes a CanvasAttachment holding both the edited and the original image.
        Intent intent = new Intent(activity, ImageCanvasActivity.class);
        activity.startActivityForResult(intent, 221);
    }

    /**
     * 通过系统文件选择选择文件
     */
    public void pickFile() {
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // The system picker returns code 219 with the Uri in getData, while the
                    // FilePickerActivity fallback returns code 203 with a path in an extra;
                    // onActivityResult reads each accordingly and getTypeCode maps both to "5".
                    if (ResourceIdHelper.isDocumentPickerSupported()) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType(StringDecoder.decode(new byte[]{}));
                        // CATEGORY_OPENABLE limits the chooser to content that can be opened as a
                        // stream.
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        activity.startActivityForResult(intent, 219);
                    } else {
                        Intent intent = new Intent(activity, FilePickerActivity.class);
                        activity.startActivityForResult(intent, 203);
                    }
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 选择多张照片
     */
    public void pickMultipleImages(final int maxSelectCount) {
        // maxSelectCount is passed unchanged to the selector; showAttachmentMenu supplies it from
        // rbItemLimit.
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // Returns a list of selected images paths.
                    Intent intent = new Intent(activity.getApplicationContext(), MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("show_camera", false);
                    // 最大可选择图片数量
                    intent.putExtra("max_select_count", maxSelectCount);
                    // 选择模式
                    intent.putExtra("select_count_mode", 1);
                    // The result comes back under code 230, where onActivityResult reads the
                    // chosen paths from the "select_result" string list extra.
                    activity.startActivityForResult(intent, 230);
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // The captured photo is not delivered through onActivityResult's final step
                    // but through onImageCaptured in initCapture.
                    if (capture != null)
                        capture.capturePhoto();
                }
            }
        };
        // Capture requires camera plus read and write storage permissions, and all three must be
        // granted before capturePhoto runs.
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 摄像
     */
    public void recordVideo() {
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // The video arrives through onVideoCaptured with source 222, which getTypeCode
                    // maps to "3", the same code as a picked video (220).
                    if (capture != null)
                        capture.captureVideo();
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 选择图片
     */
    public void pickImage() {
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // ACTION_PICK on the external images collection returns a content Uri under
                    // code 200, which onActivityResult resolves to a file path through the
                    // MediaStore DATA column.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, 200);
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 选择视频
     */
    public void pickVideo() {
        unnamed.Callback<Boolean> callback = new unnamed.Callback<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Code 220 is exempt from the size limit in onActivityResult, so a picked
                    // video is accepted whatever its size.
                    intent.setType(StringDecoder.decode(new byte[]{}));
                    activity.startActivityForResult(intent, 220);
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 根据不同的选择方式，生成不同的 typeCode
     *
     * @param source 选择方式对应的请求码
     * @return typeCode 字符串
     */
    public String getTypeCode(int source) {
        // Maps the request codes of the pick methods, plus 201 and 222 from capture, to type
        // strings: for example a system-picker file (219) gives "5" and a multi-selected image
        // (230) gives "0"; any other code, including 308, falls to the decoded default.
        switch (source) {
            case 203:
            case 219:
                return "5";
            case 220:
            case 222:
                return "3";
            case 202:
                return "2";
            case 200:
            case 201:
            case 221:
            case 230:
                return "0";
            default:
                return StringDecoder.decode(new byte[]{});
        }
    }

    /**
     * 响应 Activity result 回调。
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed result ends here, so no dialog is shown and nothing is delivered.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        List<Attachment> attachmentList = new ArrayList<>();

        // Default attachment for the single-result cases; its source holds the request code, which
        // deliverAttachments later turns into typeCode.
        Attachment attachment = new Attachment();
        attachment.source = requestCode;
        // Set when the multi-image branch has already filled attachmentList, so the final step
        // does not add the last attachment a second time.
        boolean isPrepare = false;
        Uri uri;
        switch (requestCode) {
            case 202:
            case 203:
            case 219:
            case 220:
            case 222:
                if (resultCode == Activity.RESULT_OK) {
                    // The built-in file picker returns a path string in an extra rather than a
                    // Uri, so it is parsed here; the other codes in this group carry the Uri in
                    // getData.
                    if (requestCode == 203) {
                        String path = intent.getExtras().getString(StringDecoder.decode(new byte[]{}));
                        uri = Uri.parse(path);
                    } else {
                        uri = intent.getData();
                    }

                    // The size limit applies to codes 202, 203 and 219 only, while 220 and 222
                    // bypass it; a file larger than Limits.maxUploadSize shows a dialog and clears
                    // valid, which blocks delivery.
                    if (requestCode != 220 && requestCode != 222
                            && FileUtils.getFileSize(activity, uri) > Limits.maxUploadSize) {
                        // File too large
                        AppDialog.build(
                                activity,
                                App.getInstance().getResourceString(R.string.upload),
                                App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit),
                                false,
                                null,
                                (dialog12, which) -> dialog12.dismiss()).show();
                        attachment.valid = false;
                    } else if (requestCode == 202 && !FileUtils.getMimeType(activity, uri).startsWith("audio")) {
                        // wrong MIME
                        AppDialog.Builder builder = new AppDialog.Builder(activity);
                        // Reached only when the size is within the limit, so a file that is both
                        // too large and of the wrong type shows only the size dialog; a picked
                        // image/jpeg under code 202, for example, is refused here.
                        builder.setMessage(App.getInstance().getResourceString(R.string.crinner_upload_incompatible_type));
                        builder.show();
                        attachment.valid = false;
                    } else {
                        // Only a file that passed both checks gets its Uri; the rejecting branches
                        // leave uri null, but their cleared valid flag already stops delivery.
                        attachment.uri = uri;
                    }
                }
                break;
            case 201:
                // Photo results go to CaptureHelper, and the final check skips code 201 because
                // the helper reports back through onImageCaptured, which delivers on its own.
                capture.onActivityResult(requestCode, resultCode, intent);
                break;
            case 200:
                if (intent != null) {
                    String path = intent.getData().toString();
                    uri = intent.getData();
                    attachment.uri = uri;
                    // A content Uri is turned into a file Uri built from a decoded prefix and the
                    // DATA column value, which replaces attachment.uri; any other scheme keeps the
                    // returned Uri.
                    if (uri.getScheme().compareTo("content") == 0) {
                        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                        // getColumnIndexOrThrow throws IllegalArgumentException when the result
                        // has no DATA column.
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        attachment.uri = Uri.parse(StringDecoder.decode(new byte[]{}) + cursor.getString(column_index));
                        cursor.close();
                    }
                    path = StringDecoder.decode(new byte[]{}) + attachment.uri.toString();
                    // The Uri returned by the picker is measured against Limits.maxUploadSize; if
                    // it is too large, a dialog is shown and valid is cleared.
                    if (FileUtils.getFileSize(activity, uri) > Limits.maxUploadSize) {
                        // File too large
                        AppDialog.build(
                                activity,
                                App.getInstance().getResourceString(R.string.upload),
                                App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit),
                                false,
                                null,
                                (dialog1, which) -> dialog1.dismiss()).show();
                        attachment.valid = false;
                    }
                }
                break;
            case 230:
            case 308:
                // Codes 230 and 308 both read the selector's "select_result" list: several entries
                // each become their own Attachment, while a single entry reuses the outer
                // attachment below.
                List<String> list = intent.getStringArrayListExtra("select_result");
                // For example, three selected images of which one is too large deliver two
                // attachments and show one size dialog.
                if (list.size() > 1) {
                    for (String s : list) {
                        attachment = new Attachment();
                        // The source is fixed to 230 even when the request was 308, so getTypeCode
                        // gives "0" for every image in a multi-selection.
                        attachment.source = 230;
                        uri = Uri.parse(StringDecoder.decode(new byte[]{}) + s);
                        String path = StringDecoder.decode(new byte[]{}) + uri.toString();
                        attachment.uri = uri;
                        if (FileUtils.getFileSize(activity, uri) > Limits.maxUploadSize) {
                            // File too large: left out, as a single image is
                            AppDialog.build(
                                    activity,
                                    App.getInstance().getResourceString(R.string.upload),
                                    App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit),
                                    false,
                                    null,
                                    (dialog12, which) -> dialog12.dismiss()).show();
                            continue;
                        }
                        attachmentList.add(attachment);
                    }
                    // every selected image that fits is already in the list, and none is delivered when none fits
                    attachment.valid = !attachmentList.isEmpty();
                    // Skips the final add, so deliverAttachments receives exactly the list built
                    // in the loop.
                    isPrepare = true;
                    break;
                }
                // For a single selection, the path gets the decoded prefix to form a Uri; an empty
                // list makes get(0) throw IndexOutOfBoundsException.
                uri = Uri.parse(StringDecoder.decode(new byte[]{}) + list.get(0));
                String path = StringDecoder.decode(new byte[]{}) + uri.toString();
                attachment.uri = uri;
                if (FileUtils.getFileSize(activity, uri) > Limits.maxUploadSize) {
                    // File too large
                    AppDialog.build(
                            activity,
                            App.getInstance().getResourceString(R.string.upload),
                            App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit),
                            false,
                            null,
                            (dialog12, which) -> dialog12.dismiss()).show();
                    attachment.valid = false;
                }
                break;
            case 221:
                // The editor result needs a CanvasAttachment so it can also carry a preview Uri;
                // source is set again because the object created earlier is discarded.
                attachment = new CanvasAttachment();
                attachment.source = requestCode;
                if (resultCode != Activity.RESULT_OK)
                    break;
                // Both extras are BaseRequest objects that CacheFiles resolves to paths: the
                // original image becomes previewUri and the edited result becomes uri.
                uri = Uri.parse(StringDecoder.decode(new byte[]{}) + CacheFiles.getPath(
                        (BaseRequest) intent.getSerializableExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE)));
                Uri imageUri = Uri.parse(StringDecoder.decode(new byte[]{}) +
                        CacheFiles.getPath((BaseRequest) intent.getSerializableExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE)));
                // Only the edited image is measured against the upload limit.
                if (FileUtils.getFileSize(activity, imageUri) > Limits.maxUploadSize) {
                    // File too large
                    AppDialog.build(
                            activity,
                            App.getInstance().getResourceString(R.string.upload),
                            App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit),
                            false,
                            null,
                            (dialog1, which) -> dialog1.dismiss()
                    ).show();
                    attachment.valid = false;
                } else {
                    attachment.valid = true;
                    attachment.uri = imageUri;
                    ((CanvasAttachment) attachment).previewUri = uri;
                }
                break;
            default:
                // An unknown request code returns without building or delivering anything, so
                // other results forwarded to this method are ignored.
                return;
        }

        // 附件合法性检测
        if (requestCode != 201 && attachment.valid) {
            // 回调处理附件
            if (callback != null) {
                // The single-result cases add their one attachment here, while the multi-image
                // case has already filled the list.
                if (!isPrepare) {
                    attachmentList.add(attachment);
                }
                deliverAttachments(attachmentList);
            }
        }
    }
    /**
     * One picked item: source is the request code and uri its location, while deliverAttachments
     * or the capture listener fill the remaining fields from FileUtils; valid starts true and is
     * cleared by the size or type checks to stop delivery.
     */
    public static class Attachment {
        public int source;
        public Uri uri;
        public String path;
        public long size;
        public String mimeType;
        public String typeCode;
        public String fileName;
        public int index;
        public boolean valid = true;

        @Override
        public Attachment clone() {
            Attachment copy = new Attachment();
            copy.source = source;
            copy.valid = valid;
            copy.uri = uri;
            copy.path = path;
            copy.size = size;
            copy.mimeType = mimeType;
            copy.typeCode = typeCode;
            copy.fileName = fileName;
            copy.index = index;
            return copy;
        }
    }

    public static class CanvasAttachment extends Attachment {
        /**
         * The unedited image from the editor, kept alongside uri, which holds the edited result
         * that passed the size check.
         */
        public Uri previewUri;
    }

    public final void initCapture() {
        // Request code 201 is handed to CaptureHelper so that onActivityResult can route photo
        // results back to it.
        capture = new CaptureHelper(activity, new CaptureListener() {
                                        @Override
                                        public void onVideoCaptured(Uri fileUri) {
                                            // Fills the same FileUtils-derived fields as
                                            // deliverAttachments and calls the callback directly,
                                            // with no size-limit check.
                                            if (callback != null) {
                                                Attachment attachment = new Attachment();
                                                attachment.source = 222;
                                                attachment.uri = fileUri;
                                                attachment.size = FileUtils.getFileSize(activity, attachment.uri);
                                                attachment.path = FileUtils.getDisplayName(activity, attachment.uri);
                                                attachment.mimeType = FileUtils.getMimeType(activity, attachment.uri);
                                                attachment.fileName = FileUtils.getFileDigest(activity, attachment.uri);
                                                attachment.typeCode = getTypeCode(222);

                                                callback.addAttachments(attachment);
                                            }
                                        }

                                        @Override
                                        public void onImageCaptured(Date fileDate, Uri photoUri, int width) {
                                            if (callback != null) {
                                                Attachment attachment = new Attachment();
                                                attachment.source = 201;
                                                attachment.uri = photoUri;
                                                attachment.size = FileUtils.getFileSize(activity, attachment.uri);
                                                attachment.path = FileUtils.getDisplayName(activity, attachment.uri);
                                                attachment.mimeType = FileUtils.getMimeType(activity, attachment.uri);
                                                attachment.fileName = FileUtils.getFileDigest(activity, attachment.uri);
                                                attachment.typeCode = getTypeCode(201);
                                                callback.addAttachments(attachment);
                                            }
                                        }

                                        // Storage, failure, error and cancel events have empty
                                        // handlers, so such captures end with no dialog and no
                                        // delivery.
                                        @Override
                                        public void onStorageUnavailable() {

                                        }

                                        @Override
                                        public void onCaptureFailed() {

                                        }

                                        @Override
                                        public void onError(final Exception e) {

                                        }

                                        @Override
                                        public void onCanceled() {

                                        }
                                    }
                , 201);
    }

    // 附件选择菜单
    public void showAttachmentMenu(Context context, boolean isNewStyle, final int rbItemLimit) {
        String[] items;
        // Both styles build five labels in the same order, because the click handler maps
        // positions 0 to 4 to file, images, video, photo and video capture; the new style takes
        // four of them from a string array that must hold at least four entries.
        if (isNewStyle) {
            String chooseFile = App.getInstance().getResourceString(R.string.choose_file);
            String[] values = App.getInstance().getResourceStringArray(R.array.dt_new_attachment_menu);
            items = new String[]{
                    chooseFile,
                    values[0],
                    values[1],
                    values[2],
                    values[3]};
        } else {
            items = new String[]{
                    App.getInstance().getResourceString(R.string.rb_choose_file),
                    App.getInstance().getResourceString(R.string.rb_choose_image),
                    App.getInstance().getResourceString(R.string.rb_choose_video),
                    App.getInstance().getResourceString(R.string.rb_take_photo),
                    App.getInstance().getResourceString(R.string.rb_take_video)
            };
        }

        AppDialog.Builder builder = new AppDialog.Builder(context);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pickFile();
                        break;
                    case 1:
                        // The image entry opens the multi-selector capped at rbItemLimit;
                        // pickImage and pickAudio cannot be reached from this menu.
                        pickMultipleImages(rbItemLimit);
                        break;
                    case 2:
                        pickVideo();
                        break;
                    case 3:
                        takePhoto();
                        break;
                    case 4:
                        recordVideo();
                        break;
                    default:
                        break;
                }

            }
        });

        builder.show();
    }

    /**
     * Derives each attachment's size, display name, MIME type, digest and typeCode from its uri
     * and source, then passes the whole batch in one callback call; callback must be non-null,
     * which onActivityResult checks before calling.
     */
    public final void deliverAttachments(List<Attachment> list) {
        for (Attachment attachment : list) {
            attachment.size = FileUtils.getFileSize(activity, attachment.uri);
            attachment.path = FileUtils.getDisplayName(activity, attachment.uri);
            attachment.mimeType = FileUtils.getMimeType(activity, attachment.uri);
            attachment.fileName = FileUtils.getFileDigest(activity, attachment.uri);
            // getTypeCode receives the request code stored in source; for example, source 219
            // gives "5".
            attachment.typeCode = getTypeCode(attachment.source);
        }
        int i = 0;
        Attachment[] attachments;
        // The list is copied into an array so the varargs callback receives the batch in one call.
        for (attachments = new Attachment[list.size()]; i < attachments.length; i++) {
            attachments[i] = list.get(i);
        }
        callback.addAttachments(attachments);
    }

}
