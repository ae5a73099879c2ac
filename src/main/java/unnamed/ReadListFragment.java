package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.ReadList;

/**
 * One tab of MessageInfoActivity: the members who have read the message, or those who have not.
 */
public class ReadListFragment extends Fragment {

    public static final String ARG_READ_TAB = "readTab";
    public static final String ARG_READ_LIST = "readList";

    public ReadList readList;
    public StaffPickerAdapter adapter;

    public static ReadListFragment newInstance(boolean readTab, ReadList readList) {
        ReadListFragment fragment = new ReadListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_READ_TAB, readTab);
        args.putSerializable(ARG_READ_LIST, readList);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isReadTab() {
        return getArguments().getBoolean(ARG_READ_TAB);
    }

    public void setReadList(ReadList list) {
        readList.copyFrom(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readList = (ReadList) getArguments().getSerializable(ARG_READ_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_list, container, false);
        adapter = new StaffPickerAdapter(getContext(), readList);
        ((ListView) view.findViewById(R.id.read_list)).setAdapter(adapter);
        return view;
    }
}
