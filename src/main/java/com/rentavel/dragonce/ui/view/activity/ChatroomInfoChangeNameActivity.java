/*
 * Reuses the name screen to rename an existing chatroom. The current name arrives in the intent,
 * is cut to MAX_NAME_LENGTH and preselected in the field, and the counter is set to match. Done
 * returns only the normalized name with RESULT_OK, not the picker results. While the screen is
 * resumed, a QuitDeleteHandler receiver built from the original name listens for the
 * chatroom-dismiss local broadcast.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.rentavel.dragonce.interactor.QuitDeleteHandler;

import unnamed.StringDecoder;

public class ChatroomInfoChangeNameActivity extends CRCreateNameActivity {

    public String originalName;

    public QuitDeleteHandler.Receiver dismissReceiver;

    @Override
    public void returnResult() {
        // Only the normalized name string is returned; validation still runs first through the
        // inherited menu handling.
        setResult(Activity.RESULT_OK
                , new Intent().putExtra(StringDecoder.decode(new byte[]{}), getNormalizedName()));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name extra must be present, since length() is called on it. Example: a 60-character
        // name keeps its first 50 characters.
        String name = getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}));
        if (name.length() > MAX_NAME_LENGTH)
            name = (getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}))).substring(0, MAX_NAME_LENGTH);
        else
            name = (getIntent().getExtras().getString(StringDecoder.decode(new byte[]{})));

        // The untruncated name is kept and used to build the dismiss receiver.
        originalName = getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}));
        nameEdit.setText(name);
        nameEdit.selectAll();
        // Example: a 20-character name leaves 30 on the counter, and a name cut to 50 leaves 0.
        countText.setText(Integer.toString(MAX_NAME_LENGTH - name.length()));
        dismissReceiver = new QuitDeleteHandler.Receiver(0, originalName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so the receiver is registered only while the
        // screen is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver,
                new IntentFilter("com.rentavel.dragonce.old.chatroom.CHATROOM_DISMISS"));
    }
}
