/*
 * Shows a borderless, cancelable about dialog with a version line built from a library label, the
 * app's versionName and versionCode, and an integer resource, joined as "label name.code.number".
 * The constructor is private, so callers use show, which creates and shows a new dialog on every
 * call.
 */
package com.rennenia.memory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennenia.footballclubs.R;

public class AboutUsDialog extends Dialog {

    public static void show(Context context) {
        new AboutUsDialog(context).show();
    }

    private AboutUsDialog(Context context) {
        super(context);

        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0));
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
        w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_aboutus);
        setCancelable(true);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String ver = new StringBuilder().append(context.getString(com.rennenia.applib.R.string.applib_version_nr)).append(" ")
                    .append(pInfo.versionName).append(".")
                    .append(pInfo.versionCode).append(".")
                    .append(context.getResources().getInteger(R.integer.applib_version))
                    .toString();
            ((TextView) findViewById(R.id.about_us_ver)).setText(ver);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and the version text keeps
            // its layout default.
            e.printStackTrace();
        }
    }

}
