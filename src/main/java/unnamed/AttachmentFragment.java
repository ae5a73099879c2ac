/*
 * Shows a DTItem's attachments in a list and handles taps on them. newInstance stores the
 * attachments, token and read-only flag on the fragment. onViewCreated merges the attachments into
 * an AttachmentAdapter, whose rows are drawn by the static bindAttachmentView and whose taps go
 * through handleAttachmentClick. A tap on a downloadable file starts RBFileDownloadService, and
 * progress comes back as local broadcasts to progressReceiver; the receiver is registered on the
 * first tap and unregistered in onDestroy only if that happened. progressReceiver writes each new
 * state into the adapter's map and redraws that row, while type "0" attachments open a
 * PhotoViewerFragment in the fullscreen container and type "6" attachments open their url.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.activity.DTDetailActivity;

public class AttachmentFragment extends BaseFragment {
    /**
     * One action string serves three roles: the IntentFilter progressReceiver is registered with,
     * the "receiver" extra handed to the download service, and the tag popChildFragment looks up
     * in the activity's fragment manager. Changing it changes all three together.
     */
    public static final String broadcastAction = StringDecoder.decode(new byte[]{});

    public AttachmentAdapter adapter;
    /**
     * Context handed to newInstance. The adapter and the divider use it instead of the context the
     * fragment is attached to.
     */
    public Context context;
    public String token;
    public View rootView;
    /**
     * When true, the photo viewer gets its "drawable" flag set to false; see
     * handleAttachmentClick.
     */
    public boolean readOnly;
    public RecyclerView recyclerView;
    /**
     * Holder inside this fragment's layout; its id is where the photo viewer is placed and is also
     * passed to FileUtils.openAttachment.
     */
    public FrameLayout fullscreenContainer;
    /**
     * Loaded in onCreate and passed into the CloudRequest built for the photo viewer.
     */
    public Credential credential;
    public Toolbar toolbar;

    /**
     * List handed to newInstance. onViewCreated merges it into the adapter's map, which is the map
     * progressReceiver updates, and this list's size becomes the toolbar title count.
     */
    public DTItem.AttachmentSequenceMap attachments;

    /**
     * Whether progressReceiver is registered with LocalBroadcastManager. It keeps registration to
     * once per instance and tells onDestroy whether to unregister.
     */
    public boolean registered;

    /**
     * Sets fields directly instead of using an arguments Bundle, so these values are not kept when
     * the system recreates the fragment. onViewCreated handles that case by removing the fragment
     * when attachments is null.
     */
    public static AttachmentFragment newInstance(final FragmentActivity context,
                                                 final DTItem.AttachmentSequenceMap attachments,
                                                 final String twCode,
                                                 final String token,
                                                 final String systemIdOrNull,
                                                 final String dtId,
                                                 final boolean readOnly) {
        AttachmentFragment fragment = new AttachmentFragment();
        fragment.context = context;
        fragment.attachments = attachments;
        fragment.token = token;
        fragment.readOnly = readOnly;

        return fragment;
    }

    /**
     * Closes the innermost layer. If a photo viewer is showing in the child manager, it is removed
     * and false is returned. Otherwise any fragment tagged broadcastAction in the activity's
     * manager is removed, and true is returned whether or not one was found.
     */
    public boolean popChildFragment() {
        final Fragment fragment = this.getChildFragmentManager().findFragmentByTag(PhotoViewerFragment.LOOKUP_KEY);
        if (fragment != null) {
            final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            return false;
        } else {
            // Looked up in the activity's manager, not the child manager.
            final Fragment fragment1 = this.getActivity().getSupportFragmentManager().findFragmentByTag(broadcastAction);
            if (fragment1 != null) {
                final FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment1);
                transaction.commit();
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation and handed to handleAttachmentClick for viewer requests.
        credential = App.getInstance().loadCredential();
        // A fresh instance starts unregistered; registration happens only after the first item
        // tap.
        registered = false;
    }

    @Override
    public void onDestroy() {
        // Only unregisters when a tap registered the receiver. LocalBroadcastManager.getInstance
        // works from the application context, so the application instance here reaches the same
        // manager the click's context registered with.
        if (registered) LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_dt_attachment, container, false);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        this.toolbar = setupToolbar(this.rootView, R.id.toolbar, 0, new View.OnClickListener() {
            public void onClick(View v) {
                AttachmentFragment.this.getActivity().onBackPressed();
            }
        });
        this.fullscreenContainer = (FrameLayout) this.rootView.findViewById(R.id.fragment_container_full);

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (attachments == null) {
            // recreated by the system without what newInstance hands it: nothing to show, so it closes
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        // With the animator off, the notifyItemChanged calls from progressReceiver redraw a row in
        // place instead of cross-fading it.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), RecyclerView.VERTICAL, false));
        this.adapter = new AttachmentAdapter(context);
        // The adapter starts with an empty map; mergeFrom fills it from the list handed to
        // newInstance.
        this.adapter.getAttachmentMap().mergeFrom(attachments);

        adapter.setItemClickListener(new AttachmentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Context context, DTItem.Attachment attachment, RecyclerView.Adapter adapter, int position) {
                // Registers on the first tap using the click's context, and the flag prevents a
                // second registration on later taps.
                if (!registered) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                            progressReceiver,
                            new IntentFilter(broadcastAction)
                    );
                    registered = true;
                }

                // Passing the child manager and fullscreenContainer keeps the viewer inside this
                // fragment. broadcastAction goes along so it can be put into the download intent.
                handleAttachmentClick(context, attachment, adapter, position, fullscreenContainer, credential, getChildFragmentManager(), token, broadcastAction, readOnly);
            }
        });

        this.recyclerView.setItemAnimator(null);
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(this.context);
        dividerBuilder.setColor(0);
        this.recyclerView.addItemDecoration(dividerBuilder.build());
        this.recyclerView.setAdapter(this.adapter);
        // The count comes from the newInstance list; for example, 3 attachments are formatted into
        // dt_detail_attachments as 3.
        toolbar.setTitle(App.getInstance().getFormattedString(R.string.dt_detail_attachments, attachments.size()));
    }

    /**
     * Applies one download-state update. It reads a row position and a new state from the
     * broadcast extras, stores the state on the adapter's attachment at that index, and redraws
     * that row. The position indexes the adapter's map, so it must still point at the same
     * attachment when the broadcast arrives.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int position = intent.getExtras().getInt(StringDecoder.decode(new byte[]{}));

            adapter.getAttachmentMap().getByIndex(position).downloadState = intent.getExtras().getInt(
                    StringDecoder.decode(new byte[]{})
            );

            // Rebinding that row runs bindAttachmentView, which recolours the name and updates the
            // download-state icon for the new state.
            adapter.notifyItemChanged(position);
        }
    };

    /**
     * Static accessors over the fragment's fields, for code that is given the fragment as an
     * argument.
     */
    public static AttachmentAdapter getAdapter(AttachmentFragment fragment) {
        return fragment.adapter;
    }

    public static boolean isRegistered(AttachmentFragment fragment) {
        return fragment.registered;
    }

    /**
     * Stores the flag and returns the same value it was given.
     */
    public static boolean setRegistered(AttachmentFragment fragment, boolean registered) {
        fragment.registered = registered;
        return registered;
    }

    public static FrameLayout getFullscreenContainer(AttachmentFragment fragment) {
        return fragment.fullscreenContainer;
    }

    public static Credential getCredential(AttachmentFragment fragment) {
        return fragment.credential;
    }

    public static String getToken(AttachmentFragment fragment) {
        return fragment.token;
    }

    public static boolean isReadOnly(AttachmentFragment fragment) {
        return fragment.readOnly;
    }

    /**
     * Chooses what a tap does from the attachment's type, and for file types also from
     * downloadState. Type "6" opens the normalized url. Type "0" opens a PhotoViewerFragment in
     * container through fragmentManager. Any other type with a fileId asks to download in state 0
     * or 3, opens the saved file in state 2, and does nothing in state 1 or any other value. The
     * method is static and takes everything it needs as parameters.
     */
    public static void handleAttachmentClick(final Context context, final DTItem.Attachment attachment, final RecyclerView.Adapter adapter, final int position, final View container, final Credential credential, final FragmentManager fragmentManager, final String token, final String broadcastAction, final boolean readOnly) {
        switch (attachment.type) {
            default: {
                // Without a fileId there is nothing to download or open, so the tap is dropped.
                if (attachment.fileId == null)
                    break;

                // The dialog names the file by displayName when it is set and non-empty, otherwise
                // by fileName.
                final String s = attachment.displayName == null || attachment.displayName.isEmpty() ? attachment.fileName : attachment.displayName;

                switch (attachment.downloadState) {
                    // States 0 and 3 both show the confirmation dialog; the download starts only
                    // from its positive button.
                    case 0:
                    case 3: {
                        AppDialog.Builder builder = new AppDialog.Builder(context);
                        builder.setTitle(App.getInstance().getResourceString(R.string.crinner_alert_download_title));
                        builder.setMessage(App.getInstance().getFormattedString(R.string.crinner_alert_download_content, s, FileSizeFormatter.format(attachment.size)));
                        builder.setPositiveButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_pos), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The extras carry the request params, target path, size and row
                                // position. "receiver" carries the broadcast action passed in, and
                                // "needNotification" is false.
                                Intent attachmentDownload = new Intent(context, RBFileDownloadService.class);
                                attachmentDownload.putExtra("params", RequestParams.optionalParams(
                                        context,
                                        "" + token + "",
                                        attachment.fileId,
                                        attachment.sourceType,
                                        attachment.sourceId,
                                        attachment.parentId,
                                        attachment.itemId
                                ));
                                attachmentDownload.putExtra("api", ApiUrls.DOWNLOAD_ATTACHMENT);
                                attachmentDownload.putExtra("fileName", attachment.fileName);
                                attachmentDownload.putExtra("fileSize", attachment.size);
                                // This is the same path that state 2 later passes to
                                // openAttachment.
                                attachmentDownload.putExtra("outFileStr", attachment.outFile.toString());
                                attachmentDownload.putExtra("notifyAdapterPosition", position);
                                attachmentDownload.putExtra("receiver", broadcastAction);
                                attachmentDownload.putExtra("needNotification", false);

                                // Moves the row to state 1 and redraws it before the service
                                // starts. The row then shows the state icon unactivated, and
                                // further taps do nothing, because state 1 has no case, until a
                                // broadcast changes the state.
                                attachment.downloadState = 1;
                                adapter.notifyItemChanged(position);
                                context.startService(attachmentDownload);
                            }
                        });
                        // The negative button has no listener, so cancelling leaves the state
                        // unchanged and the next tap asks again.
                        builder.setNegativeButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_neg), null);
                        builder.show();
                    }
                    break;
                    case 2: {
                        if (!attachment.type.equals("6")) {
                            // In state 2 the file at outFile is opened through FileUtils, with a
                            // MIME type looked up from the extension of fileName.
                            FileUtils.openAttachment(
                                    context,
                                    fragmentManager,
                                    attachment.outFile.toString(),
                                    attachment.fileName,
                                    MimeUtils.getMimeType(MimeUtils.getExtension(attachment.fileName)),
                                    container.getId()
                            );
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url)));
                        }
                    }
                    break;
                }

            }
            break;
            // Type "6" skips the fileId check and opens the normalized url with an ACTION_VIEW
            // intent.
            case "6":
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(DTItem.Attachment.normalizeUrl(attachment.url))));
                break;
            case "0": {
                // Same fileId guard as in the default branch.
                if (attachment.fileId == null)
                    break;

                final String text = attachment.displayName == null || attachment.displayName.isEmpty() ? attachment.fileName : attachment.displayName;

                Bundle args = new Bundle();
                args.putInt("mode", 6);
                args.putString("title", text);
                // The viewer's "drawable" flag is the inverse of readOnly.
                args.putBoolean("drawable", !readOnly);
                args.putString("text", attachment.displayName == null || attachment.displayName.isEmpty() ? attachment.fileName : attachment.displayName);
                args.putString("fileName", attachment.fileName);
                args.putBoolean("noActions", true);
                // Puts into the bundle a CloudRequest built from the credential, the attachment's
                // source, parent and item ids, the token and the fileId.
                args.putSerializable("imgDesFull", new CloudRequest(
                        credential,
                        attachment.sourceType,
                        attachment.sourceId,
                        attachment.parentId,
                        attachment.itemId,
                        token,
                        attachment.fileId
                ));

                final PhotoViewerFragment photoViewer = PhotoViewerFragment.newInstance(context, args, new PhotoViewerFragment.PhotoViewerListener() {
                    @Override
                    public void onForward(CRMessage msg) {

                    }

                    @Override
                    public void onBookmark(CRMessage msg) {

                    }

                    @Override
                    public void onTodo(CRMessage msg) {

                    }

                    @Override
                    public void onImageEdited(BaseRequest source, BaseRequest result) {
                        // Edits are forwarded only when the context is a DTDetailActivity; any
                        // other host drops them.
                        if(context instanceof DTDetailActivity) {
                            ((DTDetailActivity) context).switchPanel(source, result);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Removes the viewer by its tag from the same manager it was added
                        // through.
                        Fragment fragment = fragmentManager.findFragmentByTag(PhotoViewerFragment.LOOKUP_KEY);
                        if (fragment != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(fragment);
                            transaction.commit();
                        }
                    }
                });

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace swaps out anything already in container. The LOOKUP_KEY tag is how
                // onDismiss and popChildFragment find the viewer again.
                transaction.replace(container.getId(), photoViewer, PhotoViewerFragment.LOOKUP_KEY);
                transaction.commit();
            }
            break;
        }
    }

    /**
     * Fills one row from the attachment's type and downloadState. Types "0", "1", "2", "3" and "5"
     * show the name, formatted size, a type icon and a state look. Type "6" shows the normalized
     * url, with displayName as the second line. Any other type hides the whole row. The upload
     * container is hidden first, so the adapter has to show it again after this call when it wants
     * it.
     */
    public static void bindAttachmentView(
            final Context context,
            final DTItem.Attachment attachment,
            final TextView name,
            final TextView size,
            final ImageView icon,
            final ImageView dlState,
            final View rootView
    ) {
        rootView.findViewById(R.id.upload_icon_container).setVisibility(View.GONE);

        switch (attachment.type) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "5":
                // The name falls back to fileName when displayName is null or empty.
                name.setText(attachment.displayName == null || attachment.displayName.isEmpty() ? attachment.fileName : attachment.displayName);
                size.setVisibility(View.VISIBLE);
                size.setTextColor(ContextCompat.getColor(context, R.color.chatroom_grey));
                size.setText(FileUtils.formatFileSize(attachment.size));

                int iconResId = R.drawable.ic_mf_file;

                switch (attachment.type) {
                    case "5":
                        // Type "5" takes its icon from the MIME type of fileName's extension
                        // through FileUtils; the other types use fixed icons.
                        iconResId = FileUtils.getFileIconRes(FileUtils.getMediaTypeCode(MimeUtils.getMimeType(MimeUtils.getExtension(attachment.fileName))));
                        break;
                    case "1":
                        iconResId = R.drawable.ic_mf_voice;
                        break;
                    case "2":
                        iconResId = R.drawable.ic_mf_audio;
                        break;
                    case "3":
                        iconResId = R.drawable.ic_mf_video;
                        break;
                    case "0":
                        iconResId = R.drawable.ic_crinner_input_image;
                        break;
                }

                icon.setImageResource(iconResId);

                // downloadState sets the name colour and the state icon. 0 gives grey with the
                // icon hidden; 1 gives black with the icon shown unactivated; 2 gives blue with
                // the icon hidden; 3 shows the icon activated and does not set the name colour.
                switch (attachment.downloadState) {
                    case 0:
                        name.setTextColor(ContextCompat.getColor(context, R.color.chatroom_grey));
                        dlState.setVisibility(View.GONE);
                        break;
                    case 1:
                        name.setTextColor(ContextCompat.getColor(context, R.color.chatroom_black));
                        dlState.setVisibility(View.VISIBLE);
                        dlState.setActivated(false);
                        break;
                    case 2:
                        name.setTextColor(ContextCompat.getColor(context, R.color.basic_blue));
                        dlState.setVisibility(View.GONE);
                        break;
                    case 3:
                        dlState.setVisibility(View.VISIBLE);
                        dlState.setActivated(true);
                        break;
                }

                // Type "0" names are always blue, overriding the colour chosen above.
                if (attachment.type.equals("0")) {
                    name.setTextColor(ContextCompat.getColor(context, R.color.basic_blue));
                }
            break;
            case "6":
                name.setText(DTItem.Attachment.normalizeUrl(attachment.url));
                name.setTextColor(ContextCompat.getColor(context, R.color.basic_blue));

                // The second line shows displayName and is hidden when that is null or empty;
                // setText runs in both cases.
                size.setVisibility(attachment.displayName == null || attachment.displayName.isEmpty() ? View.GONE : View.VISIBLE);
                size.setText(attachment.displayName);

                icon.setImageResource(R.drawable.ic_list_url);

                dlState.setVisibility(View.GONE);
                break;
            default:
                // Any other type hides the whole row view.
                rootView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds an AttachmentSequenceMap addressed by index, plus an optional footer row at the end.
     * Rows 0 to size-1 are attachments bound by bindAttachmentView. When footerVisible is set, one
     * extra last row shows the file count. Item taps and delete-icon taps go to listeners set by
     * the owner.
     */
    public static class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public DTItem.AttachmentSequenceMap attachments;

        /**
         * showFooter only turns this on. When on, it adds one row and makes attachment rows show
         * their upload-state icons.
         */
        public boolean footerVisible;

        public ItemClickListener itemClickListener;
        public RetryListener retryListener;

        public AttachmentAdapter(Context context) {
            this.context = context;
            this.attachments = new DTItem.AttachmentSequenceMap();
            this.footerVisible = false;
        }

        public static RetryListener getRetryListener(AttachmentAdapter adapter) {
            return adapter.retryListener;
        }

        public static DTItem.AttachmentSequenceMap getAttachments(AttachmentAdapter adapter) {
            return adapter.attachments;
        }

        public static ItemClickListener getItemClickListener(AttachmentAdapter adapter) {
            return adapter.itemClickListener;
        }

        public static Context getContext(AttachmentAdapter adapter) {
            return adapter.context;
        }

        public DTItem.AttachmentSequenceMap getAttachmentMap() {
            return this.attachments;
        }

        public void setRetryListener(RetryListener retryListener) {
            this.retryListener = retryListener;

        }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void showFooter() {
            this.footerVisible = true;
        }

        @Override
        public int getItemCount() {
            // For example, 4 attachments with the footer give 5 rows.
            return this.attachments.size() + (footerVisible ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with 4 attachments and the footer, position 4 is type 1 and positions 0
            // to 3 are type 0; without the footer every row is type 0.
            return position == this.getItemCount() - 1 && this.footerVisible ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AttachmentViewHolder) {
                AttachmentViewHolder h = (AttachmentViewHolder) holder;
                // The position maps straight to the map index because the footer, if any, comes
                // after every attachment.
                final DTItem.Attachment attachment = this.attachments.getByIndex(position);

                bindAttachmentView(context, attachment, h.filenameView, h.filesizeView, h.icon, h.downloadStateIcon, h.rootView);

                // All four upload icons are hidden first, so a recycled holder does not keep an
                // icon from the row it showed before.
                if (footerVisible) {
                    h.uploadIconContainer.setVisibility(View.VISIBLE);
                    AttachmentViewHolder.getUploadDeleteIcon(h).setVisibility(View.GONE);
                    AttachmentViewHolder.getUploadFailIcon(h).setVisibility(View.GONE);
                    AttachmentViewHolder.getUploadingIcon(h).setVisibility(View.GONE);
                    AttachmentViewHolder.getUploadSuccessIcon(h).setVisibility(View.GONE);

                    // uploadState picks what shows: 0 shows the delete icon; 1 shows no icons and
                    // the waiting text; 2 shows the uploading icon and text; 3 shows the success
                    // icon; 4 shows the fail icon, red failed text and the delete icon.
                    switch (attachment.uploadState) {
                        case 0:
                            AttachmentViewHolder.getUploadDeleteIcon(h).setVisibility(View.VISIBLE);
                            // The position is stored as the tag and read back on click, because
                            // the listener is attached once per view and must see the row
                            // currently bound.
                            AttachmentViewHolder.getUploadDeleteIcon(h).setTag(position);
                            // The listener is added only on the first bind of this view; later
                            // binds only refresh the tag.
                            if (!AttachmentViewHolder.getUploadDeleteIcon(h).hasOnClickListeners())
                                AttachmentViewHolder.getUploadDeleteIcon(h).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (retryListener != null) {
                                            // A delete-icon click reaches onRetry with the tagged
                                            // position.
                                            retryListener.onRetry((Integer) v.getTag());
                                        }
                                    }
                                });
                            break;
                        case 1:
                            h.uploadIconContainer.setVisibility(View.GONE);
                            h.filesizeView.setVisibility(View.VISIBLE);
                            h.filesizeView.setText(R.string.waiting_to_upload);
                            break;
                        case 2:
                            AttachmentViewHolder.getUploadingIcon(h).setVisibility(View.VISIBLE);
                            h.filesizeView.setVisibility(View.VISIBLE);
                            h.filesizeView.setText(R.string.uploading);
                            break;
                        case 3:
                            AttachmentViewHolder.getUploadSuccessIcon(h).setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            AttachmentViewHolder.getUploadFailIcon(h).setVisibility(View.VISIBLE);
                            h.filesizeView.setVisibility(View.VISIBLE);
                            h.filesizeView.setText(R.string.upload_failed);
                            h.filesizeView.setTextColor(ContextCompat.getColor(this.context, R.color.actionbar_btn_red));
                            AttachmentViewHolder.getUploadDeleteIcon(h).setVisibility(View.VISIBLE);
                            // Same tag-and-attach-once pattern as state 0.
                            AttachmentViewHolder.getUploadDeleteIcon(h).setTag(position);
                            if (!AttachmentViewHolder.getUploadDeleteIcon(h).hasOnClickListeners())
                                AttachmentViewHolder.getUploadDeleteIcon(h).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (retryListener != null) {
                                            retryListener.onRetry((Integer) v.getTag());
                                        }
                                    }
                                });
                            break;
                    }
                } else {
                    h.uploadIconContainer.setVisibility(View.GONE);
                }
            } else if (holder instanceof DescriptionViewHolder) {
                DescriptionViewHolder h = (DescriptionViewHolder) holder;
                // At 10 or more attachments the footer shows max_file_reached with 10; otherwise
                // it shows files with the count, for example 7 gives files formatted with 7.
                if (this.attachments.size() >= 10) {
                    h.description.setText(App.getInstance().getFormattedString(R.string.max_file_reached, 10));
                } else {
                    h.description.setText(App.getInstance().getFormattedString(R.string.files, this.attachments.size()));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new DescriptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.comp_listitem_attachment_description,
                        parent,
                        false
                ));
            } else {
                AttachmentViewHolder vh = new AttachmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.comp_listitem_attachment_single,
                        parent,
                        false
                ));

                // Attached once per holder at creation. getAdapterPosition is read at tap time, so
                // the click follows whichever row the holder currently shows.
                vh.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = vh.getAdapterPosition();
                        DTItem.Attachment attachment = AttachmentAdapter.this.attachments.getByIndex(position);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(AttachmentAdapter.this.context, attachment, AttachmentAdapter.this, position);
                        }
                    }
                });

                return vh;
            }
        }

        /**
         * Finds each row view once at creation, so binding reuses these references.
         */
        public static class AttachmentViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;

            public final ImageView icon;
            public final ImageView downloadStateIcon;

            public final TextView filenameView;
            public final TextView filesizeView;

            public final ViewGroup uploadIconContainer;
            public final ImageView uploadingIcon;
            public final ImageView uploadSuccessIcon;
            public final ImageView uploadFailIcon;
            public final ImageView uploadDeleteIcon;

            public AttachmentViewHolder(View rootView) {
                super(rootView);

                this.rootView = rootView;
                this.icon = this.rootView.findViewById(R.id.attachment_icon);
                this.downloadStateIcon = this.rootView.findViewById(R.id.attachment_download_state_icon);
                this.filenameView = this.rootView.findViewById(R.id.attachment_filename);
                this.filesizeView = this.rootView.findViewById(R.id.attachment_filesize);
                this.uploadIconContainer = this.rootView.findViewById(R.id.upload_icon_container);
                this.uploadingIcon = this.rootView.findViewById(R.id.upload_ing_icon);
                this.uploadSuccessIcon = this.rootView.findViewById(R.id.upload_success_icon);
                this.uploadFailIcon = this.rootView.findViewById(R.id.upload_fail_icon);
                this.uploadDeleteIcon = this.rootView.findViewById(R.id.upload_delete_icon);
            }

            /**
             * Static accessors over the upload icons, used by onBindViewHolder.
             */
            public static ImageView getUploadDeleteIcon(AttachmentViewHolder holder) {
                return holder.uploadDeleteIcon;
            }

            public static ImageView getUploadFailIcon(AttachmentViewHolder holder) {
                return holder.uploadFailIcon;
            }

            public static ImageView getUploadingIcon(AttachmentViewHolder holder) {
                return holder.uploadingIcon;
            }

            public static ImageView getUploadSuccessIcon(AttachmentViewHolder holder) {
                return holder.uploadSuccessIcon;
            }
        }

        public static class DescriptionViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final TextView description;

            public DescriptionViewHolder(View rootView) {
                super(rootView);

                this.rootView = rootView;
                this.description = this.rootView.findViewById(R.id.description);
            }
        }

        /**
         * Receives the adapter's context, the tapped attachment, the adapter and the position, so
         * a handler can change the attachment and redraw that row.
         */
        public static interface ItemClickListener {
            void onItemClick(Context context, DTItem.Attachment attachment, RecyclerView.Adapter adapter, int position);
        }

        /**
         * Receives the position stored as the delete icon's tag.
         */
        public static interface RetryListener {
            void onRetry(int position);
        }

    }
}
