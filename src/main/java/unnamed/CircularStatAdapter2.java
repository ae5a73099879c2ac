package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CircularStatWidget;

import java.util.ArrayList;

public class CircularStatAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static ArrayList<Integer> categoryColors = new ArrayList<>();
    public static ArrayList<Integer> categoryBgColors = new ArrayList<>();

    static {
        categoryColors.add(R.color.cir_category1);
        categoryColors.add(R.color.cir_category2);
        categoryColors.add(R.color.cir_category3);
        categoryColors.add(R.color.cir_category4);
        categoryColors.add(R.color.cir_category5);
        categoryColors.add(R.color.cir_category6);
        categoryColors.add(R.color.cir_category7);
        categoryColors.add(R.color.cir_category8);
        categoryColors.add(R.color.cir_category9);
        categoryColors.add(R.color.cir_category10);
        categoryColors.add(R.color.cir_category11);
        categoryColors.add(R.color.cir_category12);
        categoryColors.add(R.color.cir_category13);
        categoryColors.add(R.color.cir_category14);

        categoryBgColors.add(R.color.cir_bg_category1);
        categoryBgColors.add(R.color.cir_bg_category2);
        categoryBgColors.add(R.color.cir_bg_category3);
        categoryBgColors.add(R.color.cir_bg_category4);
        categoryBgColors.add(R.color.cir_bg_category5);
        categoryBgColors.add(R.color.cir_bg_category6);
        categoryBgColors.add(R.color.cir_bg_category7);
        categoryBgColors.add(R.color.cir_bg_category8);
        categoryBgColors.add(R.color.cir_bg_category9);
        categoryBgColors.add(R.color.cir_bg_category10);
        categoryBgColors.add(R.color.cir_bg_category11);
        categoryBgColors.add(R.color.cir_bg_category12);
        categoryBgColors.add(R.color.cir_bg_category13);
        categoryBgColors.add(R.color.cir_bg_category14);
    }

    public CircularStatWidget.OptionSequenceMap sequenceMap;
    public Context context;
    public int[] mode;

    public CircularStatAdapter2(Context context, CircularStatWidget.OptionSequenceMap sequenceMap, int[] mode) {
        this.context = context;
        this.sequenceMap = sequenceMap;
        this.mode = mode;
    }

    public CircularStatWidget.Option getOption(int position) {
        return sequenceMap.getByIndex(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == (sequenceMap.size() - 1) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return sequenceMap.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // both view types use the same option layout
        switch (viewType) {
            case 0:
                View answerView_0 = layoutInflater.inflate(R.layout.comp_listitem_cir_stat_widget_mc_text, parent, false);
                viewHolder = new OptionViewHolder(answerView_0);
                break;
            case 1:
                View answerView_1 = layoutInflater.inflate(R.layout.comp_listitem_cir_stat_widget_mc_text, parent, false);
                viewHolder = new OptionViewHolder(answerView_1);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        switch(viewType){
            // we check the item's view type
            case 0: {
                OptionViewHolder ansViewHolder = (OptionViewHolder) viewHolder;
                CircularStatWidget.Option answer = getOption(position);

                // Change text
                OptionViewHolder.getBarView(ansViewHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.cir_bg_not_selected_grey));
                positionBar(ansViewHolder, answer);
                OptionViewHolder.getColorView(ansViewHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.cir_not_selected_grey));
                OptionViewHolder.getTitleView(ansViewHolder).setText(R.string.cir_stat_mc_not_selected);
                OptionViewHolder.getCountView(ansViewHolder).setText(String.valueOf(answer.getPosition()));
                if (mode[0] == 3)
                {
                    OptionViewHolder.getPercentageView(ansViewHolder).setVisibility(View.VISIBLE);
                    OptionViewHolder.getPercentageView(ansViewHolder).setText(
                            String.valueOf(answer.getWeight()) +
                                    StringDecoder.decode(new byte[]{}));
                }
                else
                {
                    OptionViewHolder.getPercentageView(ansViewHolder).setVisibility(View.GONE);
                }

                break;
            }
            case 1: {
                OptionViewHolder ansViewHolder = (OptionViewHolder) viewHolder;
                CircularStatWidget.Option answer = getOption(position);

                // Change text
                OptionViewHolder.getBarView(ansViewHolder).setBackgroundColor(ContextCompat.getColor(context, categoryBgColors.get(position%sequenceMap.size()%categoryColors.size())));
                positionBar(ansViewHolder, answer);
                OptionViewHolder.getColorView(ansViewHolder).setBackgroundColor(ContextCompat.getColor(context, categoryColors.get(position%sequenceMap.size()%categoryColors.size())));
                OptionViewHolder.getTitleView(ansViewHolder).setText(answer.getTitle());
                if (mode[0] == 3)
                {
                    OptionViewHolder.getPercentageView(ansViewHolder).setVisibility(View.VISIBLE);
                    OptionViewHolder.getPercentageView(ansViewHolder).setText(
                            String.valueOf(answer.getWeight()) +
                                    StringDecoder.decode(new byte[]{}));
                }
                else
                {
                    OptionViewHolder.getPercentageView(ansViewHolder).setVisibility(View.GONE);
                }
                OptionViewHolder.getCountView(ansViewHolder).setText(String.valueOf(answer.getPosition()));
                break;
            }
        }
    }

    public final void positionBar(OptionViewHolder viewHolder, CircularStatWidget.Option answer){
        int deviceWidth = -1 * DeviceInfo.getScreenSize(context).x;
        if (answer.getWeight() != 0.0)
        {
            int rightX = (int) ((deviceWidth) * (1.0 - answer.getWeight()/100.0));
            viewHolder.getBarView(viewHolder).setX(rightX);
        }
        else {
            viewHolder.getBarView(viewHolder).setX(deviceWidth);
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        public View textColorView;
        public View barColorView;
        public TextView textView;
        public TextView percentageView;
        public TextView countView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            textColorView = itemView.findViewById(R.id.cir_stat_mc_text_color);
            barColorView = itemView.findViewById(R.id.cir_stat_mc_bar_color);
            textView = (TextView) itemView.findViewById(R.id.cir_stat_mc_text);
            percentageView = (TextView) itemView.findViewById(R.id.cir_stat_mc_text_percentage);
            countView = (TextView) itemView.findViewById(R.id.cir_stat_mc_text_count);
        }

        public static View getBarView(OptionViewHolder viewHolder){
            return viewHolder.barColorView;
        }

        public static View getColorView(OptionViewHolder viewHolder){
            return viewHolder.textColorView;
        }

        public static TextView getTitleView(OptionViewHolder viewHolder){
            return viewHolder.textView;
        }

        public static TextView getCountView(OptionViewHolder viewHolder){
            return viewHolder.countView;
        }

        public static TextView getPercentageView(OptionViewHolder viewHolder){
            return viewHolder.percentageView;
        }
    }
}
