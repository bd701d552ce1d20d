/*
 * Keeps at most one pause dialog on screen through the static instance. show does nothing while a
 * dialog exists, and close dismisses it and clears the slot so the next show can build a new one.
 * Back and outside touches cannot cancel the dialog, so only close removes it. Its Exit and Resume
 * buttons just notify the listener and do not dismiss the dialog themselves.
 */
package com.rennenia.memory.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.footballclubs.R;

public class PauseDialog extends ParentDialog implements View.OnClickListener {

    /**
     * Holds the dialog between show and close. If close is never called, later show calls are
     * ignored.
     */
    private static PauseDialog instance = null;

    public interface PauseDialogListener {
        void onExitClicked();

        void onResumeClicked();
    }

    private PauseDialogListener listener;

    public static void show(Context c, PauseDialogListener listener) {
        if (instance == null) {
            instance = new PauseDialog(c, listener);
            instance.show();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    private PauseDialog(Context context, PauseDialogListener listener) {
        super(context);
        this.listener = listener;
        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0));
        // Clearing FLAG_DIM_BEHIND leaves the game behind the dialog undimmed.
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_paused);
        setCancelable(false);

        initViews(context);
    }

    private void initViews(Context context) {
        Button b1 = (Button) findViewById(R.id.toastExit);
        b1.setOnClickListener(this);
        Button b2 = (Button) findViewById(R.id.toastResume);
        b2.setOnClickListener(this);

        // font and validLangForFont come from ParentDialog; the font is applied only when that
        // check passes.
        if (validLangForFont()) {
            ((TextView) findViewById(R.id.text_game_paused)).setTypeface(font);
            b1.setTypeface(font);
            b2.setTypeface(font);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null listener, both buttons do nothing.
        if (listener != null) {
            if (v.getId() == R.id.toastResume) {
                listener.onResumeClicked();
            } else if (v.getId() == R.id.toastExit) {
                listener.onExitClicked();
            }
        }
    }

}
