/*
 * Shows the end-of-round result as a single static instance. It fills four text rows and picks
 * which of the Exit, Replay and Next buttons to show from the shared Game state and its mode. Mode
 * 0 shows points plus bonus and time, mode 1 compares two players, and mode 2 shows level, time
 * and total. The image shows complete only when no cards are left. On a button press, the listener
 * may first be asked to show an interstitial ad. The chosen action then runs at once, or later
 * when the ad fails or closes. The buttons never dismiss the dialog, so callers must call close.
 */
package com.rennenia.memory.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.logic.Game;
import com.google.android.gms.ads.AdListener;

public class ResultDialog extends ParentDialog implements View.OnClickListener {

	private static ResultDialog instance = null;

	public interface ResultDialogListener {
		void onExitClicked();

		void onReplayClicked();

		void onNextClicked();

        /**
         * Asks the host to show an interstitial ad. Returning true means the host has taken over
         * and will report through the AdListener; false means the action runs at once.
         */
        boolean interstitial(AdListener ad);

	}

    private ResultDialogListener listener;
    private TextView[] resTxt;
    /**
     * Set once in show from Settings.countingTrigger with the key "EXIT_ANALITICS". When false,
     * clicks never ask for an ad.
     */
    private boolean interstitial;

	public static void show(Context context, int bonus, String timeLeft, ResultDialogListener listener) {
		if (instance == null) {
			instance = new ResultDialog(context, bonus, timeLeft, listener);
            // Set after construction but before show, and only when no dialog is open. If one
            // already exists, the whole call, bonus and timeLeft included, is ignored.
            instance.interstitial = Settings.countingTrigger(context, "EXIT_ANALITICS", 1);
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
		}
	}

	private ResultDialog(Context context, int bonus, String timeLeft, ResultDialogListener listener) {
		super(context);
        Window w = getWindow();
		w.setBackgroundDrawable(new ColorDrawable(0));
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_result);
        setCancelable(false);

        this.listener = listener;
        initViews(context, bonus, timeLeft);
	}

    private void initViews(Context c, int bonus, String timeLeft) {
        // Reads the shared game, so the results reflect its state at the moment the dialog is
        // built.
        Game game = Game.getInstance();

        // The order matters: the mode methods address these rows by index 0..3.
        resTxt = new TextView[] { (TextView) findViewById(R.id.res_text1), (TextView) findViewById(R.id.res_text2),
                (TextView) findViewById(R.id.res_text3), (TextView) findViewById(R.id.res_text4) };
        Button[] b = new Button[] {
                (Button) findViewById(R.id.button_res_exit),
                (Button) findViewById(R.id.button_res_reverse),
                (Button) findViewById(R.id.button_res_next),
        };

		b[0].setOnClickListener(this);
        b[1].setOnClickListener(this);
        // Next gets a listener only when the game has another level; otherwise it is removed from
        // the layout.
        if (game.hasNext()) {
            b[2].setOnClickListener(this);
        } else
            b[2].setVisibility(View.GONE);

        // Any other mode value leaves the rows as the layout defines them.
        switch (game.getGameMode()) {
            case 0:
                initSingleMode(c, game, bonus, timeLeft);
                break;
            case 1:
                initCoupleMode(c, game);
                break;
            case 2:
                initChallengeMode(c, game, timeLeft);
                break;
        }

        ((ImageView) findViewById(R.id.result_image)).setImageResource((game.getCardsLeft() == 0) ? R.drawable.complete : R.drawable.failed);

        if (validLangForFont()) {
            for (TextView v : resTxt) {
                v.setTypeface(font);
            }
            for (Button v : b)
                v.setTypeface(font);
        }
    }

    private void initSingleMode(Context c, Game game, int bonus, String timeLeft) {
        // Example: 120 points and a bonus of 30 show the points label followed by 150.
        resTxt[0].setText(c.getString(R.string.text_points) + " " + (game.getPlayer1Points() + bonus) + " ");
        resTxt[1].setVisibility(View.INVISIBLE);
        resTxt[2].setText(c.getString(R.string.text_time) + " " + timeLeft + " ");
        resTxt[3].setVisibility(View.INVISIBLE);
    }

    private void initCoupleMode(Context c, Game game) {
        int p1 = game.getPlayer1Points();
        int p2 = game.getPlayer2Points();
        resTxt[0].setText(c.getString(R.string.text_player1) + " " + p1 + " ");
        resTxt[1].setText(c.getString(R.string.text_player2) + " " + p2 + " ");
        String s;
        // A tie gives the draw text. Otherwise the player with the higher score is named, followed
        // by the win text; for example, p1 = 5 and p2 = 7 names player 2.
        if (p1 == p2)
            s = c.getString(R.string.text_draw);
        else
            s = (p1 > p2 ? c.getString(R.string.text_player1) + " " : c.getString(R.string.text_player2) + " ")
                    + c.getString(R.string.text_win) + " ";
        // Row 3 carries the outcome, and row 2 is hidden in this mode.
        resTxt[3].setText(s + " ");
        resTxt[2].setVisibility(View.INVISIBLE);
    }

    private void initChallengeMode(Context c, Game game, String timeLeft) {
        // A win adds nothing here, so the Next button set up in initViews stays.
        if (game.getCardsLeft() == 0) // Win
            ;
        else {
            ((Button) findViewById(R.id.button_res_next)).setVisibility(View.GONE);
            if (game.hasNext())
                resTxt[3].setText(c.getString(R.string.text_go) + " " + (game.getCurrentLevel() + 1) + " ");
            else
                resTxt[3].setVisibility(View.INVISIBLE);
        }

        // Rows 0 to 2 are always overwritten in this mode, whichever branch ran above.
        resTxt[0].setText(c.getString(R.string.text_level) + " " + game.getCurrentLevel() + " ");
        resTxt[1].setText(c.getString(R.string.text_time) + " " + timeLeft + " ");
        resTxt[2].setText(c.getString(R.string.text_total) + " " + game.getPlayer1Points() + " ");
    }

    @Override
	public void onClick(final View v) {
		if (listener != null) {
            // Short-circuit: without the interstitial flag, the listener is never asked. If it is
            // asked and returns false, the action runs below. If it returns true, the action runs
            // later from the AdListener.
            if (!interstitial || !listener.interstitial(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // v is final, so this callback can dispatch the same button later.
                    switch (v.getId()) {
                        case R.id.button_res_exit:
                            listener.onExitClicked();
                            break;
                        case R.id.button_res_reverse:
                            listener.onReplayClicked();
                            break;
                        case R.id.button_res_next:
                            listener.onNextClicked();
                            break;
                    }
                }

                // Closing the ad continues with the clicked action
                @Override
                public void onAdClosed() {
                    onAdFailedToLoad(-101);
                }
            })) {
                // Same dispatch as in the ad callback, run at once when no ad is shown.
                switch (v.getId()) {
                    case R.id.button_res_exit:
                        listener.onExitClicked();
                        break;
                    case R.id.button_res_reverse:
                        listener.onReplayClicked();
                        break;
                    case R.id.button_res_next:
                        listener.onNextClicked();
                        break;
                }
            }
		}
	}
}
