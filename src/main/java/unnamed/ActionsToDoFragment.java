package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppActionsTodo;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions to do of one RB app, as the page list stored them; tapping the title closes the panel.
 */
public class ActionsToDoFragment extends Fragment {
    public static final String TAG = "ActionsToDoFragment";
    public static final String ARG_APP = "app";

    public interface Listener {
        boolean closeActionsToDo();
    }

    public static ActionsToDoFragment newInstance(RBApp app) {
        ActionsToDoFragment fragment = new ActionsToDoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP, app);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actions_to_do, container, false);
        RBApp app = getArguments().getParcelable(ARG_APP);
        List<RBAppActionsTodo> todos = new ArrayList<>();
        boolean loaded = false;
        try {
            Credential credential = App.getInstance().loadCredential();
            todos = AppRepository.getInstance(getContext()).findAll(credential.uid, credential.sub, app.envId, app.appId);
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> rows = new ArrayList<>();
        for (RBAppActionsTodo todo : todos) {
            rows.add(todo.displayPageName + " - " + todo.displayActionOwner);
        }
        ((ListView) view.findViewById(R.id.actions_to_do_list)).setAdapter(
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        view.findViewById(R.id.actions_to_do_empty).setVisibility(loaded && rows.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.actions_to_do_title).setOnClickListener(
                v -> ((Listener) getActivity()).closeActionsToDo());
        return view;
    }
}
