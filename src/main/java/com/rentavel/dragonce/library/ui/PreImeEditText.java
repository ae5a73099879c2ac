/*
 * EditText that sends the back key through its own key dispatch before the input method sees it,
 * and leaves every other key to the default pre-IME handling.
 */
package com.rentavel.dragonce.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PreImeEditText extends EditText {


    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // if back key, dispatch it to the view before the IME handles it
            dispatchKeyEvent(event);
            // Returning false lets the IME still receive the event; both down and up back events
            // take this path, since the action is not checked.
            return false;
        } else
            return super.onKeyPreIme(keyCode, event);
    }
}
