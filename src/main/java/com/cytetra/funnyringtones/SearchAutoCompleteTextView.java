/*
 * Debounces autocomplete filtering: each text change cancels any pending request and queues a new
 * one mAutoCompleteDelay milliseconds later, so only the last text typed within that window gets
 * filtered. HandlerPerForm delivers the queued message back to the view, which then runs the real
 * filtering in AutoCompleteTextView. An optional ProgressBar is shown while a request is pending
 * and hidden in onFilterComplete. Key presses are also forwarded, together with the current text,
 * to an optional EventListener.
 */
package com.cytetra.funnyringtones;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.cytetra.funnyringtones.listener.Event;
import com.cytetra.funnyringtones.listener.EventListener;

import java.lang.ref.WeakReference;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Delay in milliseconds before a queued filter request runs, unless setAutoCompleteDelay
     * changes it.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 150;

    private final Handler mHandler = new HandlerPerForm(this);

    private ProgressBar mLoadingIndicator;
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
    private EventListener<KeyEvent> editListener = null;

    private void performFiltering(Message msg) {
        // The message is built with obtainMessage(what, obj), which leaves arg1 at 0, so super
        // receives 0 as the key code.
        super.performFiltering((CharSequence) msg.obj, msg.arg1);
    }

    /**
     * Created in the view's field initializer, so it uses the looper of the thread that constructs
     * the view, and messages are handled on that thread.
     */
    private static class HandlerPerForm extends Handler {
        private SearchAutoCompleteTextView mmSearch;
        private WeakReference<SearchAutoCompleteTextView> mmWeak;
        public HandlerPerForm(SearchAutoCompleteTextView searchAutoCompleteTextView) {
            mmWeak = new WeakReference<SearchAutoCompleteTextView>(searchAutoCompleteTextView);
            mmSearch = mmWeak.get();
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mmSearch.performFiltering(msg);
        }
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDropDownBackgroundResource(R.drawable.search2);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // For example, typing "a", "b" and "c" less than 150 ms apart cancels the first two
        // requests, and only "abc" is filtered, 150 ms after the last key.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
                mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(editListener != null) {
            // Built before super.onKeyDown runs, so the listener sees the text as it was before
            // this key was handled.
            Event<KeyEvent> eventR = new Event<KeyEvent>(getText().toString(), event);
            editListener.onEvent(eventR);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setEventListener(EventListener<KeyEvent> editListener) {
        this.editListener = editListener;
    }
}
