/*
 * Dialog helpers built around one shared DiaDD instance. showDialog creates it on first use and
 * reuses it while it stays non-null, setting title, content, buttons and cancelability each time.
 * The showRes and showStr helpers turn resource ids into strings and text views, where -1 for an
 * optional id means omit it, and then pass them to showDialog, mostly through showDialogWithView.
 * Content views are stacked in a ViewFlipper, so reuse animates from the old content to the new.
 * dismiss sets the shared instance back to null and resets the cancel override. Static toast
 * helpers post to the main thread when called from elsewhere.
 */
package com.android.carl.carllib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.serverlog.CLApplication;

public class DiaDD extends Dialog
{
    public interface ResultCallback
    {
        public void onResult(int result);
    }
    /**
     * Set by showProgress; dismiss uses it to stop the rotating image before closing.
     */
    public boolean progressing;
    /**
     * 0: default, 1: force cancelable, -1: force not cancelable
     */
    private static int cancelOverride = 0;
    /**
     * The shared dialog. It is non-null from the first showDialog with an Activity until dismiss
     * sets it back to null.
     */
    public static DiaDD instance;
    public interface ButtonCallback
    {
        /**
         *
         * @param ok 1 : ok, -1: no
         * @return true : auto dismiss
         */
        public boolean onButtonClick(int ok);
    }

    public interface DismissCallback
    {
        public void onDismiss();
    }
    ResultCallback resultCallback;

    ButtonCallback buttonCallback;

    DismissCallback dismissCallback;
    /**
     * Incremented each time the shared dialog is reused; a button click only
     * dismisses the dialog if it has not been reused in the meantime.
     */
    int showCount;
    Handler handler;
    Runnable timeoutTask;
    /**
     * Set to 1 during either button's click and passed to resultCallback when that click
     * dismisses; reset to 0 afterwards and by dismiss.
     */
    int result;
    View contentView;

    public static DiaDD getInstance()
    {
        return instance;
    }

    /**
     * Only an Activity context gets a dialog; any other context returns null and shows nothing. On
     * reuse, the button callback is cleared and showCount is incremented, so a click already being
     * handled for the previous content will not dismiss the new content.
     */
    public static DiaDD showDialog(Context context, Handler hd, String title, String ok, Runnable okr, String no, Runnable nor, View content,View newView)
    {
        DiaDD dia = null;
        if (context instanceof Activity)
        {
            if (instance == null)
                instance = new DiaDD(context);
            else {
                instance.setButtonCallback(null);
                instance.showCount++;
            }
           if (title != null)
                instance.setTitle(title);
            if (content != null)
                instance.setContentView(content);
            // The dialog is cancelable unless only the negative button is shown. With no buttons
            // it is cancelable, with only the negative button it is not, and any positive button
            // makes it cancelable. A cancelOverride of 1 or -1 then takes precedence.
            boolean canCancel = false;
            if (no != null) {
                instance.setNegativeButton(no, nor, hd);
                canCancel = false;
            }
            else
            {
                // The button is hidden rather than removed, so a later call with a label shows it
                // again through setNegativeButton or setPositiveButton, which set it VISIBLE.
                instance.findViewById(R.id.dia_bt_no).setVisibility(View.GONE);
                canCancel = true;
            }

            if (ok != null) {
                instance.setPositiveButton(ok, okr, hd);
                canCancel = true;
            }
            else
                instance.findViewById(R.id.dia_bt_ok).setVisibility(View.GONE);
            if (cancelOverride == 1)
                canCancel = true;
            else if (cancelOverride == -1)
                canCancel = false;
            instance.setCancelable(canCancel);
            instance.setCanceledOnTouchOutside(canCancel);
            instance.show();
            dia = instance;
        }
        return dia;

    }
    public static  FadeAnimation createProgressDialog(Context context)
    {
        return createProgressDialogWithCallback(context, null);
    }
    /**
     * Shows a centred progress popup with an 80 dp radius and a dimmed background that a touch
     * outside does not close, and returns it so the caller can close it.
     */
    public static FadeAnimation createProgressDialogWithCallback(Context context, CallbackPopup.PopupListener listener)
    {
        CLProgressView dp = new CLProgressView(context);
        dp.setRadius((int)(80 * context.getResources().getDisplayMetrics().density));
        CallbackPopup cp = new CallbackPopup(dp);
        cp.setListener(listener);
        cp.setTouchOutsideEnabled(false);
        cp.setDimBackground(true);
        cp.showCentered();
        return cp;
    }
    public static View createTextView(Context context, int txt)
    {
        TextView tte = new TextView(context);
        tte.setText(context.getString(txt));
        tte.setTextColor(Color.BLACK);
        tte.setTextSize(20);
        return tte;
    }

    public static View createTextViewFromText(Context context, String txt)
    {
        TextView tte = new TextView(context);
        tte.setText(txt);
        tte.setTextColor(Color.BLACK);
        tte.setTextSize(20);
        return tte;
    }

    public static void showToastRes(Context context, int resId, int duration)
    {
        showToastDuration(context, context.getString(resId), duration);

    }
    public static void showResDialog(Context context,Handler hd, int title, int ok, Runnable okr, int content)
    {
        String t = context.getResources().getString(title);
        String o = null;
        // -1 means no button; any other value is used as a string resource id.
        if(ok != -1)
            o = context.getResources().getString(ok);
        View va = createTextView(context, content);
        showDialogWithView(context, hd, t, null, null, o, okr, va);
    }
    public static void showResDialogWithRunnable(Context context, Handler hd, int title, int ok, Runnable okr, int no, Runnable nor, int content)
    {
        showResDialogWithView(context, hd, title, ok, okr, no, nor, content, null);
    }
    public static void showResDialogWithView(Context context, Handler hd, int title, int ok, Runnable okr, int no, Runnable nor, int content, View newView)
    {
        String t = null,o = null,no2 = null;
        if(title != -1)
            t = context.getResources().getString(title);
        if(ok != -1)
            o = context.getResources().getString(ok);
        if(no != -1)
            no2 = context.getResources().getString(no);
        View va = createTextView(context, content);
        showDialog(context, hd, t, o, okr, no2, nor, va,newView);
    }
    public static void showResDialogWithViewOnly(Context context, Handler hd, int title, int ok, Runnable okr, int no, Runnable nor, View newView)
    {
        String t = null,o = null,no2 = null;
        if(title != -1)
            t = context.getResources().getString(title);
        if(ok != -1)
            o = context.getResources().getString(ok);
        if(no != -1)
            no2 = context.getResources().getString(no);
        showDialogWithView(context,hd,t,o,okr,no2,nor,newView);
    }
    public static void showResDialogWithText(Context context, Handler hd, int title, int ok, Runnable okr, int no, Runnable nor, String content)
    {
        String t = context.getResources().getString(title);
        String o = null,no2 = null;
        if(ok != -1)
            o = context.getResources().getString(ok);
        if(no != -1)
            no2 = context.getResources().getString(no);
        View va = createTextViewFromText(context, content);
        showDialogWithView(context, hd, t, o, okr, no2, nor, va);
    }
    public static void showResDialogSimple(Context context, Handler hd, int title, int ok, Runnable okr, View content)
    {
        String t = null,o = null;
        if(title != -1)
            t = context.getResources().getString(title);
        if(ok != -1)
            o = context.getResources().getString(ok);
        showDialogWithView(context, hd, t, null, null, o, okr, content);
    }
    public static void showStrDialog(Context context, Handler hd, String title, int ok, Runnable okr, int no, Runnable nor, View content)
    {
        String t = title;
        String o = null,no2 = null;
        if(ok != -1)
            o = context.getResources().getString(ok);
        if(no != -1)
            no2 = context.getResources().getString(no);
        showDialogWithView(context, hd, t, o, okr, no2, nor, content);
    }
    public static void showDialogWithView(Context context, Handler hd, String title, String ok, Runnable okr, String no, Runnable nor, View content)
    {
        showDialog(context, hd, title, ok, okr, no, nor, content,null);
    }
    public static void showToast(Context context, String text)
    {
        showToastDuration(context, text, 2500);
    }
    /**
     * Returns without showing anything for a null context. Off the main thread the toast is posted
     * through the application's main Handler, because Toast needs a Looper thread.
     */
    public static void showToastDuration(final Context context, final String text, int duration)
    {
        if (context == null)
            return;
        if (Looper.myLooper() != Looper.getMainLooper())
            CLApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        else
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    public DiaDD(Context context) {
        // The empty BitmapDrawable replaces the window background. The base layout is set through
        // super because this class overrides setContentView to add views to the flipper instead.
        super(context, R.style.dia_load);
        Window wd = getWindow();
        wd.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater inf = LayoutInflater.from(context);
        contentView = inf.inflate(R.layout.mydia,null);
        super.setContentView(R.layout.mydia);
        ViewFlipper vp = (ViewFlipper) findViewById(R.id.dia_content);
        vp.setInAnimation(context, R.anim.an_in_leri);
        vp.setOutAnimation(context, R.anim.an_ou_leri);
    }

    public void setButtonCallback(ButtonCallback c)
    {
        buttonCallback = c;
    }
    public void setDismissCallback(DismissCallback j)
    {
        dismissCallback = j;
    }

    public void setTitle(String text)
    {
        ((TextView)findViewById(R.id.dia_title)).setText(text);
    }
    public void setPositiveButton(String text, final Runnable r, final Handler hd)
    {
        Button ok = (Button) findViewById(R.id.dia_bt_ok);
        ok.setVisibility(View.VISIBLE);
        if (text != null)
            ok.setText(text);
        else
            ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCount is captured before the callbacks run. If the callback or a directly
                // run runnable shows new content through showDialog, the count changes and the new
                // content is not dismissed.
                int showCount = DiaDD.this.showCount;
                boolean dismiss = true;
                // Without a callback the click always dismisses; a callback returns false to keep
                // the dialog open.
                if (buttonCallback != null)
                    dismiss = buttonCallback.onButtonClick(1);
                result = 1;
                if (r != null)
                {
                    // With a Handler the runnable runs later, after the dismiss below; without one
                    // it runs before.
                    if (hd != null)
                        hd.post(r);
                    else
                        r.run();
                }
                if (dismiss && showCount == DiaDD.this.showCount)
                    dismiss();
                result = 0;
            }
        });
    }

    public void notifyDismiss()
    {
        if (dismissCallback != null)
            dismissCallback.onDismiss();
    }
    public void setNegativeButton(String text, final Runnable r, final Handler hd)
    {
        Button nobtn = (Button) findViewById(R.id.dia_bt_no);
        nobtn.setVisibility(View.VISIBLE);
        if (text != null)
            nobtn.setText(text);
        else
            nobtn.setText("NO");
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same showCount guard as the positive button.
                int showCount = DiaDD.this.showCount;
                boolean dismiss = true;
                if (buttonCallback != null)
                    dismiss = buttonCallback.onButtonClick(-1);
                result = 1;
                if (r != null)
                {
                    if (hd != null)
                        hd.post(r);
                    else
                        r.run();
                }
                if (dismiss && showCount == DiaDD.this.showCount)
                    dismiss();
                result = 0;
            }
        });
    }

    /**
     * Forces the next dialog to be cancelable (true) or not cancelable (false);
     * reset when the dialog is dismissed.
     */
    public static void setCancelOverride(boolean enabled)
    {
        if (enabled)
            cancelOverride = 1;
        else
            cancelOverride = -1;
    }
    @Override
    public void dismiss()
    {
        // The closing steps run only while the shared instance is showing, but the resets below
        // always run, so a second call only repeats the resets.
        if (instance != null && instance.isShowing())
        {
            if(instance.progressing) {
                ImageView back = (ImageView) instance.findViewById(R.id.dia_prg_progressing);
                if (back != null)
                    back.clearAnimation();
            }
            instance.progressing = false;
            super.dismiss();
            notifyDismiss();
            if (resultCallback != null)
            {
                resultCallback.onResult(result);
                resultCallback = null;
            }
        }
        // The override lasts for one dialog only.
        cancelOverride = 0;
        result = 0;
        if (handler != null)
        {
            handler.removeCallbacks(timeoutTask);
            handler = null;
            timeoutTask = null;
        }
        // The next showDialog builds a fresh dialog.
        instance = null;
    }

    @Override
    public void setContentView(View v)
    {
        // Each call adds another child instead of replacing one. From the second child on,
        // showNext animates from the old content to the new with the in and out animations set in
        // the constructor.
        ViewFlipper vp = (ViewFlipper) findViewById(R.id.dia_content);
        ViewGroup.LayoutParams vgp = v.getLayoutParams();
        // Views without layout params get WRAP_CONTENT in both directions.
        if (vgp == null)
            vgp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int count = vp.getChildCount();
        vp.addView(v, vgp);

        if (count > 0)
            vp.showNext();
    }


    public static void showToastText(final Context ctx, final String text)
    {
        // On the off-thread path the toast uses the application context rather than ctx.
        if(Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(ctx,text,Toast.LENGTH_LONG).show();
        else
            CLApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run(){
                    Toast.makeText(CLApplication.getAppContext(),text,Toast.LENGTH_LONG).show();
                }
            });
    }
    public static void showToastResource(final Context ctx,  final int textRes)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(ctx,textRes,Toast.LENGTH_LONG).show();
        else
            CLApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CLApplication.getAppContext(),textRes,Toast.LENGTH_LONG).show();
                }
            });
    }
    /**
     * Builds a content view with a rotating image and shows it through the shared dialog with both
     * buttons hidden, so it is cancelable unless setCancelOverride(false) was called first. It
     * then flags progressing so that dismiss clears the animation. A titleId of -1 means no title;
     * a messageId of -1 leaves the message view as the layout defines it.
     */
    public static void showProgress(Context context, int titleId, int messageId)
    {
        LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = inflater.inflate(R.layout.dia_progress_content, null);
        if (messageId != -1)
        {
            TextView tte = (TextView)view.findViewById(R.id.dig_prg_txt);
            tte.setVisibility(View.VISIBLE);
            tte.setText(context.getString(messageId));
        }
        ImageView back = (ImageView)view.findViewById(R.id.dia_prg_progressing);
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.dia_progress_rotate);
        // The animation starts before the dialog is shown; dismiss finds the view by the same id
        // to clear it.
        back.startAnimation(ani);
        showResDialogSimple(context, null, titleId, -1, null, view);
        if (instance != null)
            instance.progressing = true;
    }
}
