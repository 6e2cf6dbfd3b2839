/*
 * Puts login behind a privacy-policy consent popup and remembers acceptance in the "data"
 * preferences under "privacyPolicy". Accepting logs in through the registered SDK holder and
 * stores the flag. Declining exits through the holder, and the link view opens the policy page in
 * WebActivity. AdHelper.init must have registered the holder first, since every path calls
 * AdHelper.getSDKHolder().
 */
package com.jaltelix.qysdk.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.jaltelix.moto.mi.R;

public class PrivacyPolicyHelper {

    private void navigationToPP(Context context, FrameLayout frameLayout) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", "https://front.example/front/privacy.html");
        context.startActivity(intent);
    }

    public void show(final Context context, final FrameLayout frameLayout, final Boolean anew) {
        final SharedPreferences sharedPref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The popup is skipped only when consent is stored and anew is false; anew true always
        // shows it.
        if (sharedPref.getBoolean("privacyPolicy", false) && !anew) {
            AdHelper.getSDKHolder().login();
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(R.layout.ysxy_layout, null, false);
            // The popup is focusable so it takes input.
            final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.showAtLocation(frameLayout, Gravity.CENTER, 0, 0);

            // AQuery查询
            AQuery aq = new AQuery(view);
            aq.id(R.id.dialog_yes).clicked(new View.OnClickListener() {
                public void onClick(View view) {
                    pw.dismiss();
                    // 调用登录
                    AdHelper.getSDKHolder().login();
                    // Login starts before the flag is written. apply() updates the in-memory
                    // preferences at once and saves to disk asynchronously.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("privacyPolicy", true);
                    editor.apply();
                }
            });
            aq.id(R.id.dialog_no).clicked(new View.OnClickListener() {
                public void onClick(View view) {
                    pw.dismiss();
                    // Declining stores nothing, so the popup appears again on the next show.
                    AdHelper.getSDKHolder().exit(context);
                }
            });
            aq.id(R.id.text5).clicked(new View.OnClickListener() {
                public void onClick(View view) {
                    navigationToPP(context, frameLayout);
                }
            });
        }
    }
}
