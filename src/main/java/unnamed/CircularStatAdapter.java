/*
 * Feeds a RecyclerView with the statistics screen for one circular: a header row at position 0,
 * followed by one row per stat widget when the circular has replies. getItemViewType maps the
 * header to -1 and each widget to its own type. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills the row, then styles the reply row that every holder inherits from
 * BaseViewHolder. Clicks are caught in BaseViewHolder and routed by view id to the
 * CircularStatListener, which receives either the adapter's circular or the row's widget.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.CircularStatWidget;

import java.util.ArrayList;

public class CircularStatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference rather than copied, so changes to the caller's list show up only after a
     * notify call; element i appears at adapter position i + 1.
     */
    public ArrayList<CircularStatWidget> widgets;
    public Circular circular;
    public CircularStatListener listener;
    /**
     * Used to resolve theme attributes for the reply row and to build the nested list inside
     * MultiChoiceViewHolder.
     */
    public Context context;

    public CircularStatAdapter(Context context, Circular circular, ArrayList<CircularStatWidget> widgets, CircularStatListener listener) {
        this.context = context;
        this.circular = circular;
        this.widgets = widgets;
        this.listener = listener;
    }

    // Position 0 is the question header, widgets start at position 1
    public CircularStatWidget getWidget(int position) {
        // Example: position 3 returns widgets.get(2); a position above widgets.size() throws from
        // ArrayList.get.
        return position == 0 ? null : widgets.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // Widget rows count only when the circular has at least one reply: with 4 widgets and 2
        // replies this returns 5, and with 0 replies it returns 1, so only the header is shown.
        return circular.getReplyCount() > 0 ? widgets.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the header; widget types are expected to be 1 to 4, the values that
        // onCreateViewHolder and onBindViewHolder handle.
        if (position == 0) return -1;

        return getWidget(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts to the holder class that onCreateViewHolder built for the same view
        // type, so the two switches must stay in step.
        switch (getItemViewType(position)) {
            case -1: {
                QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
                questionHolder.question.setText(circular.name);
                questionHolder.publishDate.setText(App.getInstance().getResourceString(R.string.cir_stat_publish_date) + StringDecoder.decode(new byte[]{}) + DateFormatter.format(circular.publishTimeS, false));
                questionHolder.circularNo.setText(App.getInstance().getResourceString(R.string.cir_stat_circular_no) + StringDecoder.decode(new byte[]{}) + circular.cirNo);
                questionHolder.recipientsText.setText(String.valueOf(circular.getRecipientCount()));
                questionHolder.readText.setText(String.valueOf(circular.getReaderCount()));
                // Circulars that need a reply show the replies, undecided and reply-row views;
                // otherwise all three are hidden, though their counts are still written.
                if (circular.needReply) {
                    questionHolder.repliesText.setText(String.valueOf(circular.getReplyCount()));
                    questionHolder.undecidedText.setText(String.valueOf(circular.getNoReplyCount()));
                    questionHolder.repliesView.setVisibility(View.VISIBLE);
                    questionHolder.undecidedView.setVisibility(View.VISIBLE);
                    questionHolder.replyView.setVisibility(View.VISIBLE);
                } else {
                    questionHolder.repliesText.setText(String.valueOf(circular.getReplyCount()));
                    questionHolder.undecidedText.setText(String.valueOf(circular.getNoReplyCount()));
                    questionHolder.repliesView.setVisibility(View.GONE);
                    questionHolder.undecidedView.setVisibility(View.GONE);
                    questionHolder.replyView.setVisibility(View.GONE);
                }
            }
            break;
            case 1: {
                TextViewHolder textHolder = (TextViewHolder) holder;
                CircularStatWidget widget = getWidget(position);
                textHolder.label.setText(widget.getLabel());
            }
            break;
            case 2: {
                NumericViewHolder numericHolder = (NumericViewHolder) holder;
                CircularStatWidget widget = getWidget(position);
                numericHolder.label.setText(widget.getLabel());

                final boolean enabled = widget.isEnabled();
                // Each of the four lines joins a prefix chosen by widget.isEnabled() with a
                // formatted value: the sum view gets getStartValue(), the average view
                // getEndValue(), the max view getMaxValue() and the min view getMinValue(). Where
                // a line compares getValue() with CircularStatWidget.defaultText, the result picks
                // which format string is used.
                String sum = new StringBuilder()
                        .append(enabled
                                ? StringDecoder.decode(new byte[]{117, -126, 127, 34, -83, -62, -21, -8, 11, 44, 33, 12, -40, -115, -65, -95,})
                                : StringDecoder.decode(new byte[]{19, -102, 109, 94, 6, -22, -38, 61, -5, -102, -21, 71, -21, -83, 99, -50,}))
                        .append(CircularStatWidget.defaultText.equals(widget.getValue())
                                ? String.format(StringDecoder.decode(new byte[]{}), widget.getStartValue())
                                : String.format(StringDecoder.decode(new byte[]{}), widget.getStartValue()))
                        .toString();
                String average = new StringBuilder()
                        .append(enabled
                                ? StringDecoder.decode(new byte[]{117, -126, 127, 34, -83, -62, -21, -8, 11, 44, 33, 12, -40, -115, -65, -95,})
                                : StringDecoder.decode(new byte[]{19, -102, 109, 94, 6, -22, -38, 61, -5, -102, -21, 71, -21, -83, 99, -50,}))
                        .append(String.format(StringDecoder.decode(new byte[]{}), widget.getEndValue()))
                        .toString();
                String max = new StringBuilder()
                        .append(enabled
                                ? StringDecoder.decode(new byte[]{117, -126, 127, 34, -83, -62, -21, -8, 11, 44, 33, 12, -40, -115, -65, -95,})
                                : StringDecoder.decode(new byte[]{19, -102, 109, 94, 6, -22, -38, 61, -5, -102, -21, 71, -21, -83, 99, -50,}))
                        .append(CircularStatWidget.defaultText.equals(widget.getValue())
                                ? String.format(StringDecoder.decode(new byte[]{}), widget.getMaxValue())
                                : String.format(StringDecoder.decode(new byte[]{}), widget.getMaxValue()))
                        .toString();
                String min = new StringBuilder()
                        .append(enabled
                                ? StringDecoder.decode(new byte[]{})
                                : StringDecoder.decode(new byte[]{}))
                        .append(CircularStatWidget.defaultText.equals(widget.getValue())
                                ? String.format(StringDecoder.decode(new byte[]{127, -121, -118, 69, 20, 20, -88, 33, -48, -83, 65, -1, -49, -6, 16, 126,}), widget.getMinValue())
                                : String.format(StringDecoder.decode(new byte[]{-68, -80, 66, -23, -14, 124, 89, -76, 102, 54, -106, -56, 66, -15, -48, 28,}), widget.getMinValue()))
                        .toString();

                numericHolder.sum.setText(sum);
                numericHolder.average.setText(average);
                numericHolder.max.setText(max);
                numericHolder.min.setText(min);
            }
            break;
            case 3:
            case 4: {
                MultiChoiceViewHolder mcHolder = (MultiChoiceViewHolder) holder;
                CircularStatWidget widget = getWidget(position);
                mcHolder.label.setText(widget.getLabel());
                // values and sequenceMap were handed to this holder's CircularStatAdapter2 at
                // construction, so they are updated in place rather than replaced; the inner
                // adapter sees the new type and options after notifyDataSetChanged.
                mcHolder.values[0] = widget.getType();
                mcHolder.sequenceMap.clear2();
                mcHolder.sequenceMap.mergeFrom(widget.getOptions());
                mcHolder.adapter.notifyDataSetChanged();
            }
            break;
        }

        // Runs for every row after the type-specific binding; the cast relies on each holder from
        // onCreateViewHolder extending BaseViewHolder.
        BaseViewHolder holder1 = (BaseViewHolder) holder;
        if (circular.getReplyCount() > 0) {
            // With replies, the reply row takes the theme's selectableItemBackground as touch
            // feedback and offers to view replies on the header or answers on widget rows. With
            // none, the background is removed and the text says there are none.
            TypedArray attributes = context.obtainStyledAttributes(new int[]{
                    android.R.attr.selectableItemBackground
            });
            holder1.replyView.setBackground(attributes.getDrawable(0));
            if (getItemViewType(position) == -1)
                holder1.replyText.setText(App.getInstance().getResourceString(R.string.cir_stat_view_reply));
            else holder1.replyText.setText(App.getInstance().getResourceString(R.string.cir_stat_view_answers));
        } else {
            holder1.replyView.setBackground(null);
            if (getItemViewType(position) == -1)
                holder1.replyText.setText(App.getInstance().getResourceString(R.string.cir_stat_no_replies));
            else
                holder1.replyText.setText(App.getInstance().getResourceString(R.string.cir_stat_no_answers));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item the RecyclerView's
        // layout params while leaving attachment to the RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case -1:
                view = inflater.inflate(R.layout.comp_listitem_cir_stat_widget_question, parent, false);
                holder = new QuestionViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.comp_listitem_cir_stat_widget_text, parent, false);
                holder = new TextViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.comp_listitem_cir_stat_widget_numeric, parent, false);
                holder = new NumericViewHolder(view);
                break;
            // Types 3 and 4 share one multi-choice layout; the actual type reaches the inner list
            // through MultiChoiceViewHolder.values at bind time.
            case 3:
            case 4:
                view = inflater.inflate(R.layout.comp_listitem_cir_stat_widget_mc, parent, false);
                holder = new MultiChoiceViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Base for every row holder: finds the reply row present in each of the four layouts and
     * handles clicks for it and for any stat views a subclass registers.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public View replyView;
        public TextView replyText;

        public BaseViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            replyView = this.itemView.findViewById(R.id.cir_stat_view_reply);
            replyText = this.itemView.findViewById(R.id.cir_stat_view_text);
            replyView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by the clicked view's id; the four stat ids are registered only by
            // QuestionViewHolder, while the reply row is registered for every holder.
            switch (v.getId()) {
                case R.id.cir_stat_recipients:
                    listener.onRecipientsClick(v, circular);
                    break;
                case R.id.cir_stat_read:
                    listener.onReadClick(v, circular);
                    break;
                case R.id.cir_stat_replies:
                    listener.onRepliesClick(v, circular);
                    break;
                case R.id.cir_stat_undecided:
                    listener.onUndecidedClick(v, circular);
                    break;
                case R.id.cir_stat_view_reply:
                    // The header's reply row reports the whole circular; a widget row reports the
                    // widget at this holder's current adapter position, through the same position
                    // - 1 mapping as getWidget.
                    if (getItemViewType() == -1) {
                        listener.onViewReplyClick(v, circular);
                    } else {
                        listener.onWidgetClick(v, getWidget(getAdapterPosition()));
                    }
                    break;
            }
        }

    }

    /**
     * Header row: shows the circular's name, publish date, number and counts, and makes the four
     * stat boxes clickable.
     */
    public class QuestionViewHolder extends BaseViewHolder {
        public TextView question;
        public TextView publishDate;
        public TextView circularNo;
        public TextView recipientsText;
        public TextView readText;
        public View repliesView;
        public TextView undecidedText;
        public TextView repliesText;
        public View undecidedView;

        public QuestionViewHolder(View view) {
            super(view);
            question = itemView.findViewById(R.id.cir_question);
            publishDate = itemView.findViewById(R.id.cir_publish_date);
            circularNo = itemView.findViewById(R.id.cir_cir_no);
            recipientsText = itemView.findViewById(R.id.cir_stat_recipients_text);
            readText = itemView.findViewById(R.id.cir_stat_read_text);
            repliesView = itemView.findViewById(R.id.cir_stat_replies);
            undecidedText = itemView.findViewById(R.id.cir_stat_undecided_text);
            repliesText = itemView.findViewById(R.id.cir_stat_replies_text);
            undecidedView = itemView.findViewById(R.id.cir_stat_undecided);

            // These are the four ids that onClick routes to the recipients, read, replies and
            // undecided callbacks.
            itemView.findViewById(R.id.cir_stat_recipients).setOnClickListener(this);
            itemView.findViewById(R.id.cir_stat_read).setOnClickListener(this);
            itemView.findViewById(R.id.cir_stat_replies).setOnClickListener(this);
            itemView.findViewById(R.id.cir_stat_undecided).setOnClickListener(this);
        }
    }

    /**
     * Widget row for types 3 and 4 that lists the options in a nested vertical RecyclerView driven
     * by CircularStatAdapter2.
     */
    public class MultiChoiceViewHolder extends BaseViewHolder {
        public TextView label;
        public RecyclerView recycler;
        public CircularStatAdapter2 adapter;
        /**
         * One-element array, so the current widget type can be changed in place and seen by the
         * inner adapter, which keeps this same array.
         */
        public int[] values = new int[]{0};
        /**
         * Same instance for the holder's whole lifetime; onBindViewHolder refills it instead of
         * replacing it.
         */
        public CircularStatWidget.OptionSequenceMap sequenceMap = new CircularStatWidget.OptionSequenceMap();

        public MultiChoiceViewHolder(View view) {
            super(view);

            label = itemView.findViewById(R.id.cir_stat_label);
            recycler = itemView.findViewById(R.id.cir_stat_recycler_view);
            adapter = new CircularStatAdapter2(context, sequenceMap, values);

            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler.setAdapter(adapter);
        }
    }

    /**
     * Widget row for type 2, with a label and four value lines.
     */
    public class NumericViewHolder extends BaseViewHolder {
        public TextView label;
        public TextView sum;
        public TextView average;
        public TextView max;
        public TextView min;

        public NumericViewHolder(View view) {
            super(view);

            label = itemView.findViewById(R.id.cir_stat_label);
            sum = itemView.findViewById(R.id.cir_stat_sum);
            average = itemView.findViewById(R.id.cir_stat_average);
            max = itemView.findViewById(R.id.cir_stat_max);
            min = itemView.findViewById(R.id.cir_stat_min);
        }
    }

    /**
     * Widget row for type 1, showing only the label.
     */
    public class TextViewHolder extends BaseViewHolder {
        public TextView label;

        public TextViewHolder(View view) {
            super(view);

            label = itemView.findViewById(R.id.cir_stat_label);
        }
    }

    /**
     * Receives every click the holders dispatch; each method gets the tapped view plus either the
     * adapter's circular or the row's widget.
     */
    public interface CircularStatListener {
        void onRecipientsClick(View view, Circular circular);

        void onReadClick(View view, Circular circular);

        void onRepliesClick(View view, Circular circular);

        void onUndecidedClick(View view, Circular circular);

        void onWidgetClick(View view, CircularStatWidget widget);

        void onViewReplyClick(View view, Circular circular);
    }

}
