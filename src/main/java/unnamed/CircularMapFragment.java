package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.rentavel.dragonce.R;

import java.util.HashMap;

/**
 * The filter of circular statistics and answers: all replies, overdue replies or punctual replies.
 */
public class CircularMapFragment extends CircularFragment implements RadioGroup.OnCheckedChangeListener {

    public HashMap<String, Object> filters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filters = (HashMap<String, Object>) getArguments().getSerializable(StringDecoder.decode(new byte[]{}));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cir_filter, container, false);
        createToolbar(rootView, R.id.toolbar, 0).setTitle(R.string.cir_filter);
        RadioGroup group = rootView.findViewById(R.id.cir_filter_group);
        Object type = filters == null ? null : filters.get(FilterKeys.FILTER_TYPE);
        group.check(FilterKeys.FILTER_OVERDUE.equals(type) ? R.id.cir_filter_overdue
                : FilterKeys.FILTER_PUNCTUAL.equals(type) ? R.id.cir_filter_punctual : R.id.cir_filter_all);
        group.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        HashMap<String, String> filterMap = new HashMap<>();
        filterMap.put(FilterKeys.FILTER_TYPE, checkedId == R.id.cir_filter_overdue ? FilterKeys.FILTER_OVERDUE
                : checkedId == R.id.cir_filter_punctual ? FilterKeys.FILTER_PUNCTUAL : FilterKeys.FILTER_ALL);
        activity.onFilterChanged(this, filterMap);
    }

    @Override
    public void onToolbarClick() {
        activity.onDismiss(this);
    }
}
