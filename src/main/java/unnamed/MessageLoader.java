package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.SystemMessage;
import com.rentavel.dragonce.ui.view.activity.SystemMessageActivity;

/**
 * Shows the current system-maintenance notice in SystemMessageActivity: its time window and posting date.
 */
public class MessageLoader {

    public final SystemMessageActivity activity;

    public MessageLoader(SystemMessageActivity activity) {
        this.activity = activity;
    }

    public void load() {
        SystemMessage message = SystemMessageStore.getInstance(activity).getLatest();
        if (message == null) {
            return;
        }
        activity.setContentText(App.getInstance().getFormattedString(R.string.system_maintenance_content,
                DateFormatter.format(message.startTimeSec, true), DateFormatter.format(message.endTimeSec, true)));
        activity.setDateText(DateFormatter.format(message.postTimeSec, true));
    }
}
