package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.Calendar;

/** A date picker dialog in spinner form that shows only the chosen fields. */
public class DatePickerHelper {

    public static Dialog createDialog(Context context, boolean showDay, boolean showMonth, boolean showYear,
                                      DatePickerDialog.OnDateSetListener listener, Calendar date) {
        DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, listener,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        showField(dialog, "day", showDay);
        showField(dialog, "month", showMonth);
        showField(dialog, "year", showYear);
        return dialog;
    }

    private static void showField(DatePickerDialog dialog, String name, boolean show) {
        View field = dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
        if (field != null) {
            field.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
