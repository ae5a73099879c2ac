package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.rentavel.dragonce.R;

/**
 * The app's alert dialog. Its builder keeps what the callers set and applies it to the dialog on create().
 */
public class AppDialog extends AlertDialog {

    public ListView listView;

    public AppDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    /** A message dialog; the positive button reads OK and calls {@code okListener}, a negative one (when asked for) Cancel. */
    public static Builder build(Context context, String title, String message, boolean withCancel,
                                DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        Builder builder = new Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.general_btn_ok, okListener);
        if (withCancel) builder.setNegativeButton(R.string.general_btn_cancel, cancelListener);
        return builder;
    }

    /** The general error dialog: OK calls {@code okListener}; cancelling the dialog calls {@code cancelListener}. */
    public static AppDialog showGeneralError(Context context, final DialogInterface.OnClickListener okListener,
                                             final DialogInterface.OnClickListener cancelListener) {
        Builder builder = new Builder(context);
        builder.setMessage(R.string.general_err_content);
        builder.setPositiveButton(R.string.general_btn_ok, okListener);
        if (cancelListener != null) {
            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onClick(dialog, BUTTON_NEGATIVE);
                }
            });
        }
        return builder.show();
    }

    public static class Builder {
        public final Context context;
        public CharSequence title;
        public View customTitle;
        public CharSequence message;
        public View view;
        public CharSequence[] buttonTexts = new CharSequence[3];
        public OnClickListener[] buttonListeners = new OnClickListener[3];
        public ListAdapter adapter;
        public int checkedItem = -1;
        public boolean singleChoice;
        public OnClickListener itemListener;
        public boolean cancelable = true;
        public OnCancelListener onCancelListener;
        public OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setButton(int index, CharSequence text, OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            return setAdapter(new ArrayAdapter<>(context, android.R.layout.select_dialog_item, items), listener);
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            this.adapter = adapter;
            this.itemListener = listener;
            this.singleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            return setSingleChoiceItems(new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice, items), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener listener) {
            setAdapter(adapter, listener);
            this.checkedItem = checkedItem;
            this.singleChoice = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public AppDialog create() {
            final AppDialog dialog = new AppDialog(context);
            if (customTitle != null) dialog.setCustomTitle(customTitle);
            else if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            if (view != null) dialog.setView(view);
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
            }
            if (adapter != null) {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                if (singleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (checkedItem >= 0) list.setItemChecked(checkedItem, true);
                }
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (itemListener != null) itemListener.onClick(dialog, position);
                    if (!singleChoice) dialog.dismiss();
                });
                dialog.listView = list;
                if (view == null) dialog.setView(list);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        public AppDialog show() {
            AppDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
