package com.syveren.common.activity.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syveren.common.util.LocaleUtils;

/**
 * Base of the app's screens. It never calls initView/initData itself: each subclass calls them
 * after setContentView, in its own order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created on first use by getHandler.
     */
    private Handler handler;

    public abstract void initView();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // A wrong T fails with ClassCastException at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    /**
     * Applies the user's chosen language to this screen's resources.
     */
    public void setLanguage() {
        LocaleUtils.apply(this, LocaleUtils.getUserLocale(this));
    }

    /** Hides the soft keyboard (every caller passes false). */
    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With nothing focused, the decor view's window token is used, so the call still hides the
        // keyboard.
        imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    /**
     * A handler on the main thread.
     */
    public Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, so it can be fetched from any thread.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
