package com.cytemex.phototrick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits one template text: the text comes in and, on confirm, goes back in the extra
 * text_bubble_pre_str with RESULT_OK. Backing out returns nothing.
 */
public class TextInputActivity extends Activity {
    public static final String EXTRA_TEXT = "text_bubble_pre_str";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        final EditText input = (EditText) findViewById(R.id.edit_text_input);
        input.setText(getIntent().getStringExtra(EXTRA_TEXT));
        findViewById(R.id.btn_text_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, input.getText().toString()));
                finish();
            }
        });
    }
}
