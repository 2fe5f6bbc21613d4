/*
 * Collects a piece of text and a colour in a dialog. show() creates and shows the dialog and
 * returns it so the caller can attach a TextEditor. onViewCreated builds one swatch per entry of
 * COLORS, and each tap stores its colour in mColorCode and recolours the field. The done handler
 * reads the field and mColorCode, so the colour last tapped is the one passed on.
 */
package com.valrerex.openupapp.edit_image;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valrerex.openupapp.R;

/**
 * Dialog to write a text and pick its colour. Done hands both to the listener and closes the
 * dialog; an empty text is not handed on.
 */
public class TextEditorDialogFragment extends DialogFragment {

    /**
     * Tag under which show() adds the dialog to the activity's support fragment manager.
     */
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    /**
     * Swatches are added in this array's order, and adding an entry adds a swatch; mColorCode
     * starts as white, the first entry.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    private EditText mAddTextEditText;
    /**
     * Stays white when no swatch is tapped before done.
     */
    private int mColorCode = Color.WHITE;
    /**
     * Checked for null only when done is tapped, so setting it after show() returns still works if
     * it happens before that tap.
     */
    private TextEditor mTextEditor;

    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }

    /**
     * Shows the dialog over the activity and returns it, so the caller can set the listener.
     */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    /**
     * Replaces any earlier listener; only the latest one gets onDone.
     */
    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment, which adds it to the dialog itself.
        return inflater.inflate(R.layout.dialog_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAddTextEditText = view.findViewById(R.id.text_editor_edit_text);
        LinearLayout colorsLayout = view.findViewById(R.id.text_editor_colors_layout);
        TextView doneTextView = view.findViewById(R.id.text_editor_done_text_view);

        // Applies the starting colour before any swatch is tapped.
        mAddTextEditText.setTextColor(mColorCode);

        // One square swatch per colour; a tap colours the text being written.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The side margins are an eighth of the side: at density 3.0 size is 120 px and each
            // margin 15 px, so neighbouring swatches sit 30 px apart.
            params.setMargins(size / 8, 0, size / 8, 0);
            colorsLayout.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final color from the loop, so the tapped
                    // swatch is the one stored.
                    mColorCode = color;
                    mAddTextEditText.setTextColor(color);
                }
            });
        }

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every tap, even when nothing is handed on; the field
                // reference is still held, so its text is read after dismiss().
                dismiss();
                String inputText = mAddTextEditText.getText().toString();
                // Whitespace-only text counts as empty, but text that passes is sent untrimmed,
                // e.g. " hi " keeps its spaces.
                if (!inputText.trim().isEmpty() && mTextEditor != null) {
                    mTextEditor.onDone(inputText, mColorCode);
                }
            }
        });
    }
}
