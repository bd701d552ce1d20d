/*
 * Asks a yes-or-no question in a dialog that cannot be cancelled and reports the answer to a
 * listener. Each show call builds a new instance, so repeated calls can stack dialogs. The
 * two-argument show uses the game_quit_ask string as the question; the three-argument form takes
 * any text. Both buttons dismiss the dialog before calling the listener.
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

public class SureDialog extends ParentDialog implements View.OnClickListener {

    public interface SureDialogListener {
        void onYesClicked();

        void onNoClicked();
    }

    private SureDialogListener listener;

    public static void show(Context context, SureDialogListener listener) {
        new SureDialog(context, listener).show();
    }

    public static void show(Context context, SureDialogListener listener, String question) {
        new SureDialog(context, listener, question).show();
    }

    private SureDialog(Context context, SureDialogListener listener, String question) {
        super(context);
        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0));
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_areyousure);
        setCancelable(false);

        this.listener = listener;
        initViews(context, question);
    }

    private SureDialog(Context context, SureDialogListener listener) {
        // Delegates so that both forms share one setup path.
        this(context, listener, context.getString(R.string.game_quit_ask));
    }

    private void initViews(Context context, String question) {
        TextView t1 = (TextView) findViewById(R.id.toast_ask);
        t1.setText(question);
        // The title keeps the text from the layout; only its font may change.
        TextView t2 = (TextView) findViewById(R.id.toast_title);
        Button b1 = (Button) findViewById(R.id.toastYes);
        b1.setOnClickListener(this);
        Button b2 = (Button) findViewById(R.id.toastNo);
        b2.setOnClickListener(this);

        if (validLangForFont()) {
            t1.setTypeface(font);
            t2.setTypeface(font);
            b1.setTypeface(font);
            b2.setTypeface(font);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null listener, neither button dismisses the dialog, and since it cannot be
        // cancelled, it stays open.
        if (listener != null) {
            if (v.getId() == R.id.toastYes) {
                // Dismissing first means the dialog is already gone when the listener runs, for
                // example while scores are being cleared.
                dismiss();
                listener.onYesClicked();
            } else if (v.getId() == R.id.toastNo) {
                dismiss();
                listener.onNoClicked();
            }
        }
    }

}
