/*
 * Shows a page with a 完成 button above a text field that fills the rest of the screen, with the
 * layout built in code. Either launch method starts the page for a result, copying the given
 * bundle into the intent extras. onCreate prefills the field from EDIT_CONTENT. done() returns the
 * text, its length change against the starting text, and the echoed POSITION, then finishes.
 */
package com.dravivan.commonlibs.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravivan.commonlibs.baseui.BaseActivity;

/**
 * A page to write a longer text. Extras in: EDIT_CONTENT (the text to start from), POSITION and
 * REQUESTER (handed back as they came), LIST_WORD_COUNT (characters written elsewhere, shown for
 * reference). Result RESULT_OK with EDIT_CONTENT (the text), EDIT_WORD_COUNT (its length minus
 * the starting text's) and POSITION; back gives RESULT_CANCELED.
 */
public class InputTextActivity extends BaseActivity {
    /**
     * Extra keys shared with callers; EDIT_CONTENT is both the starting text coming in and the
     * edited text going back.
     */
    public static final String EDIT_CONTENT = "EDIT_CONTENT";
    public static final String EDIT_WORD_COUNT = "EDIT_WORD_COUNT";
    public static final String POSITION = "POSITION";

    private EditText mEdit;
    /**
     * Starting text, or null when none was passed; done() measures the length change against it.
     */
    private String mStart;

    /**
     * Started through the fragment, so the result reaches that fragment's onActivityResult rather
     * than only its activity's.
     */
    public static void launch(Fragment fragment, int requestCode, Bundle bundle) {
        Intent intent = new Intent(fragment.getActivity(), InputTextActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, InputTextActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStart = getIntent().getStringExtra(EDIT_CONTENT);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setId(android.R.id.button1);
        // Weight 0 keeps the button at its own size; the RIGHT gravity set just after works
        // because getLayoutParams returns these same params.
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) done.getLayoutParams()).gravity = Gravity.RIGHT;
        mEdit = new EditText(this);
        mEdit.setId(android.R.id.edit);
        mEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        mEdit.setHint("请输入内容");
        if (mStart != null) {
            mEdit.setText(mStart);
            // Puts the cursor after the starting text.
            mEdit.setSelection(mStart.length());
        }
        // Height 0 with weight 1 gives the field all the height left below the button.
        root.addView(mEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        String text = mEdit.getText().toString();
        Intent data = new Intent();
        data.putExtra(EDIT_CONTENT, text);
        // Counts added characters; for example, a start of "hello" (5) and a result of "hello
        // world" (11) give 6. Deleting text gives a negative count, and a missing start counts as
        // 0.
        data.putExtra(EDIT_WORD_COUNT, text.length() - (mStart == null ? 0 : mStart.length()));
        // The POSITION that came in is sent back unchanged, or -1 when none was given.
        data.putExtra(POSITION, getIntent().getIntExtra(POSITION, -1));
        setResult(RESULT_OK, data);
        hideSoftKeyboard();
        finish();
    }
}
