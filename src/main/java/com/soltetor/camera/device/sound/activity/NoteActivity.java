/*
 * Manages a sound box's notes on the shared record-list screen. Adding opens a dialog with a text
 * field and saves its trimmed content. Switching a note on or off posts its id and new status to
 * the update endpoint, which this class supplies as the switch endpoint.
 */
package com.soltetor.camera.device.sound.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.google.gson.JsonObject;

/**
 * The sound box's notes (api/note/...); a note is switched on or off through api/note/update.
 */
public class NoteActivity extends SoundRecordListActivity {

    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    int titleRes() {
        return R.string.str_note;
    }

    @Override
    String listUrl() {
        return Urls.NOTE_URL;
    }

    @Override
    String saveUrl() {
        return Urls.NOTE_ADD_URL;
    }

    @Override
    String deleteUrl() {
        return Urls.NOTE_DEL_URL;
    }

    @Override
    String switchUrl() {
        return Urls.NOTE_UPDATE_URL;
    }

    @Override
    String recordTitle(JsonObject record) {
        // Rows show the note text; a note without content shows an empty title.
        return field(record, "content");
    }

    @Override
    void add() {
        // The field is created here and held in a final local so the save button's listener can
        // read what was typed.
        final EditText etContent = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_content)
                .setView(etContent)
                .setPositiveButton(R.string.str_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = etContent.getText().toString().trim();
                        // Empty or whitespace-only text saves nothing; the dialog still closes and
                        // no message is shown.
                        if (!TextUtils.isEmpty(content)) {
                            RequestDataBase requestDataBase = new RequestDataBase(NoteActivity.this);
                            requestDataBase.put("content", content);
                            // save adds the device number and status 1, posts to the note add
                            // endpoint and reloads the list on success.
                            save(requestDataBase);
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }
}
