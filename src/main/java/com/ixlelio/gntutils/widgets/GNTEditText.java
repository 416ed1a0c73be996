package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixlelio.gntutils.GNTUIUtils;

/**
 * EditText that applies the app typeface and reports when the keyboard is closed with back.
 */
public class GNTEditText extends EditText {

    //region Variables
    private GNTKeyboardListener mKeyboardListener ;
    //endregion

    //region Constructors
    public GNTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            // Every constructor applies the typeface with style 0 and no attributes.
            updateUI(0, null);
        }
    }

    public GNTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(0, null);
        }
    }

    public GNTEditText(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI(0, null);
        }
    }
    //endregion

    //region Methods
    public void updateUI(int defStyle, AttributeSet attrs){
        GNTUIUtils.setTypeface(this, defStyle, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the keyboard handles it. Checking ACTION_UP fires the
        // listener once per press, not on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(mKeyboardListener != null){
                mKeyboardListener.onImeBack(this,this.getText().toString());
            }
        }
        // Passing the event on keeps the normal back handling, so the keyboard still closes.
        return super.onKeyPreIme(keyCode,event);
    }
    //endregion

    //region Public Methods

    /**Set onKeyBoard Listener
     * @param theKeyboardListener listener notified when the keyboard is closed with back
     */
    public void setOnKeyBoardListener(GNTKeyboardListener theKeyboardListener){
        // Passing null removes the listener.
        mKeyboardListener = theKeyboardListener;
    }
    //endregion


    //region Inner Classes

    /**interface for GNTEditText KeyBoard Listener
     *
     */
    public interface GNTKeyboardListener{
        void onImeBack(GNTEditText ctrl, String text);
    }
    //endregion
}
