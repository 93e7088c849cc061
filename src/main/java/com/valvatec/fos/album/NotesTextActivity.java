/*
 * Edits the text note of a LocalAlbum passed in the intent. init loads any existing text, then
 * attaches a watcher and opens the keyboard after 500 ms on a Timer. The status image works as a
 * two-state button: in EDITING_STATUS a tap stores the text, updates the database, broadcasts the
 * change and switches to EDITED_STATUS; in EDITED_STATUS a tap empties the field and the stored
 * text, updates and broadcasts, and returns to EDITING_STATUS. Any text change puts the state back
 * to EDITING_STATUS, and onPause hides the keyboard.
 */
package com.valvatec.fos.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.R;
import com.valvatec.fos.album.view.NoteEditText;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 文本笔记录入界面
 */
public class NotesTextActivity extends BaseActivity implements View.OnClickListener{
    /** 状态标识 **/
    private final static int  EDITING_STATUS = 1;
    /**
     * Set after a save; the next tap on the status image clears the note.
     */
    private final static int EDITED_STATUS = 2;
    private InputMethodManager inputManager;
    private NoteEditText noteEditText;
    
    private ImageView noteStatusImage;
    /**
     * Holds EDITING_STATUS or EDITED_STATUS and decides whether a status tap saves or clears.
     */
    private int noteStatus;
    
    private LocalAlbum localAlbum;
    private AlbumDao mAlbumDao;

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        
        setContentView(R.layout.activity_text_notes);
    }

    @Override
    protected void init() {
        localAlbum = (LocalAlbum) getIntent().getSerializableExtra("album");
        mAlbumDao = new AlbumDao(this);
        noteEditText = findViewById(R.id.notes_text_content);
        noteEditText.requestFocus();
        ImageView backImage = findViewById(R.id.setting_back_image );
        backImage.setOnClickListener(this);
        noteStatusImage = findViewById(R.id.note_status_image);
        noteStatusImage.setOnClickListener(this);
        //延时打开键盘
        final Timer timer = new Timer();
        // The task runs once on the Timer's own thread, cancels the timer itself, and is the only
        // place inputManager is assigned.
        timer.schedule(new TimerTask() {
            public void run() {
                inputManager = (InputMethodManager) noteEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(noteEditText, 0);
                timer.cancel();
            }
        }, 500);
        // All three branches show the same check icon, and the state starts as EDITING_STATUS, so
        // the first tap with text present saves it.
        if(localAlbum != null){
            String text = localAlbum.getTextnote();
            if(StringUtils.isNotEmpty(text)){
                noteEditText.setText(text);
                noteStatusImage.setImageResource(R.drawable.shezhi_gou);
            } else {
                noteStatusImage.setImageResource(R.drawable.shezhi_gou);
            }
           
            
        } else {
            noteStatusImage.setImageResource(R.drawable.shezhi_gou);
        }
        noteStatus = EDITING_STATUS;
        // Attached after the existing text is loaded, so loading does not fire the watcher.
        noteEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Any change, including setText("") in the clear path, returns the button to save
                // mode.
                noteStatus = EDITING_STATUS;
                noteStatusImage.setImageResource(R.drawable.shezhi_gou);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_back_image:
            finish();
            break;
        case R.id.note_status_image:
            String noteStr = noteEditText.getText().toString();
            // With an empty field a tap does nothing in either state.
            if(StringUtils.isNotEmpty(noteStr)){
                if(EDITING_STATUS == noteStatus){
                    noteStatus = EDITED_STATUS;
                    // The saved text is written to the note, persisted and broadcast before the
                    // icon switches to clear.
                    localAlbum.setTextnote(noteStr);
                    mAlbumDao.update(localAlbum);
                    noteStatusImage.setImageResource(R.drawable.clear);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.album.changed");
                    intent.putExtra("album_message", Constants.ALBUM_DATECHANGE_TYPE);
                    intent.putExtra("album", localAlbum);
                    sendBroadcast(intent);
                } else if(EDITED_STATUS == noteStatus){
                    noteStatus = EDITING_STATUS;
                    // Emptying the field fires the watcher, which already sets EDITING_STATUS and
                    // the check icon; the lines below repeat those steps.
                    noteEditText.setText("");
                    localAlbum.setTextnote("");
                    mAlbumDao.update(localAlbum);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.album.changed");
                    intent.putExtra("album", localAlbum);
                    intent.putExtra("album_message", Constants.ALBUM_DATECHANGE_TYPE);
                    sendBroadcast(intent);
                    noteStatusImage.setImageResource(R.drawable.shezhi_gou);
                }
            }
            
            break;

        }
        // Runs after both cases, so the base class sees every click as well.
        super.onClick(v);
    }
    
    protected void onPause() {
        // the keyboard manager is only set once the delayed task has run
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
        }
        super.onPause();
    }
}
