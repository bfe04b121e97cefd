/*
 * Shows a modal dialog holding a centred, continuously rotating image as a loading indicator. The
 * image and animation are built in onCreate, which Dialog runs during the first show(). The
 * overridden show() then starts the animation, so vLoading exists by the time it is used. The back
 * key hides the dialog instead of dismissing it, and outside touches do not cancel it.
 */
package com.telnono.education.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnono.education.R;

public class TopDialogLoading extends Dialog {
    Context context;
    ImageView vLoading;
    Animation anim;
    public TopDialogLoading(Context context) {
        super(context, R.style.TopDialogLoading);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(-1);
        super.onCreate(savedInstanceState);
        anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_repeat);
        anim.setInterpolator(new LinearInterpolator());
        vLoading = new ImageView(context);
        vLoading.setImageResource(R.drawable.xsearch_loading);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addContentView(vLoading, lp);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // hide() keeps the created window and views, so a later show() reuses them and
            // restarts the animation without rebuilding; returning true stops the default back
            // handling.
            hide();
            return true;
        }
        return false;
    }


    @Override
    public void show() {
        super.show();
        vLoading.startAnimation(anim);
    }
}
