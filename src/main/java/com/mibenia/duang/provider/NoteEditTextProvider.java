/*
 * Binds one editable text paragraph of the card content editor. It restores the paragraph's text
 * and style, and turns focus, typing, Enter and backspace at the start into OnOperationListener
 * calls that carry the row position. Each EditText holds two tags: a keyed tag with its layout
 * text size in pixels, taken on the first bind, and a plain tag with the adapter position from the
 * latest bind. One MyTextWatcher is shared by all rows; it is moved to whichever EditText gains
 * focus and removed when that view loses focus. The constructor's flag decides for all rows
 * whether the text can be edited.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.mibenia.duang.R;
import com.mibenia.duang.db.NoteItem;

/**
 *
 * <pre>
 *     overView: 卡片内容编辑的文本布局
 * </pre>
 */
public class NoteEditTextProvider extends CommonBinder<NoteItem> {

    private OnOperationListener onOperationListener;

    private Context mContext;
    /**
     * Shared by every row, and attached only to the EditText that currently has focus.
     */
    private MyTextWatcher myTextWatcher;
    /**
     * Fixed at construction. When false, every bound EditText is disabled and unfocusable.
     */
    private boolean isEditable = true;
    public NoteEditTextProvider(Context context,boolean flag) {
        super(R.layout.provider_note_edittext);
        mContext = context;
        myTextWatcher = new MyTextWatcher();
        isEditable = flag;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, NoteItem item) {
        EditText editText = (EditText) viewHolder.getView(R.id.tv_edit);
        // The listener is added once per view, on its first bind. Toggling the
        // cursor on attach makes it show again after reattachment.
        if (editText.getTag(R.id.tv_edit) == null) {
        // getTextSize returns pixels, so the null-style branch restores this value with
        // COMPLEX_UNIT_PX. A 16sp layout size on a density 2 screen is kept as 32f.
        editText.setTag(R.id.tv_edit, editText.getTextSize());
        editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                editText.setCursorVisible(false);
                editText.setCursorVisible(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        }
        // Empty or null content clears the field, so a reused view does not keep the previous
        // item's text.
        if(!TextUtils.isEmpty(item.content)){
            editText.setText(item.content);
        }else {
            editText.setText("");
        }
        if(item.noteStyle != null){
            // Gravity 0 and any unknown value align left, 1 centers and 2 aligns right.
            switch (item.noteStyle.textGravity){
                case 0:
                    editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    break;
                case 1:
                    editText.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                    break;
                default:
                    editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    break;
            }
            if(item.noteStyle.italic == 1){
                editText.setTypeface(null,Typeface.ITALIC);
            }else{
                editText.setTypeface(null,Typeface.NORMAL);
            }
            // Bold, underline and strike-through are on only when their field equals 1; textSize
            // is applied in sp.
            editText.getPaint().setFakeBoldText(item.noteStyle.bold == 1);
            editText.getPaint().setUnderlineText(item.noteStyle.underline == 1);
            editText.getPaint().setStrikeThruText(item.noteStyle.strikeThrough == 1);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.noteStyle.textSize);
            if(!TextUtils.isEmpty(item.noteStyle.textColor)){
                editText.setTextColor(Color.parseColor(item.noteStyle.textColor));
            }else {
                editText.setTextColor(Color.parseColor("#696969"));
            }
        } else {
            // Without a style, every attribute is reset, because the view may still carry the
            // style of the item it showed before.
            editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            editText.setTypeface(null,Typeface.NORMAL);
            editText.getPaint().setFakeBoldText(false);
            editText.getPaint().setUnderlineText(false);
            editText.getPaint().setStrikeThruText(false);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) editText.getTag(R.id.tv_edit));
            editText.setTextColor(Color.parseColor("#696969"));
        }
        // This plain tag is separate from the keyed size tag. It holds the position read by the
        // focus, key and watcher handlers.
        editText.setTag(viewHolder.getAdapterPosition());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The watcher is added only on gaining focus and removed on losing it, so it
                // reports edits for the focused row, using the position and view set just before.
                if(hasFocus){
                    if(onOperationListener != null){
                        onOperationListener.onEdit((int) v.getTag());
                    }
                    myTextWatcher.setPositon((int) editText.getTag());
                    myTextWatcher.setEditText(editText);
                    editText.addTextChangedListener(myTextWatcher);
                }else {
                    editText.removeTextChangedListener(myTextWatcher);
                }
            }
        });
        if(item.isFocurs){
            editText.requestFocus();
            // The length check keeps setSelection within the text. With "abc" and focursPosition
            // 2, the cursor goes after "ab"; with 5, the cursor is left where it is.
            if(editText.getText().toString().length() >= item.focursPosition) {
                editText.setSelection(item.focursPosition);
            }
        }
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The cursor position when the key event arrives, used both to split on Enter and
                // to detect backspace at the very start.
                final int index = editText.getSelectionStart();
                // Only the key-up of Enter splits the text: with "hello" and the cursor at 2,
                // onKeyEnter gets "he" and "llo". The event is consumed only when a listener is
                // set.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) { //点击将当前文本切割分段处理
                    if(onOperationListener != null){
                        String textStr =  editText.getText().toString();

                        onOperationListener.onKeyEnter((int)v.getTag(),textStr.substring(0,index),textStr.substring(index));

                        return true;
                    }
                } else if(event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && index == 0){

                    if (onOperationListener != null) {
                        // 防止短时间内重复触发删除
                        long currentTime = System.currentTimeMillis();
                        // lastClickTime is shared by all rows and starts at 0, so the first delete
                        // passes. If the down event fires at 1000 ms and the up event at 1040 ms,
                        // only one call is made, since 40 is not above 100.
                        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currentTime;
                            onOperationListener.onKeyDelete((int) v.getTag());
                        }
                        // Backspace at the start is consumed whenever a listener is set, even when
                        // the delay check skips the call.
                        return true;
                    }
                }
                // Other keys, and every key while no listener is set, fall through to the
                // EditText's own handling.
                return false;
            }
        });

        if(isEditable){
            editText.setEnabled(true);
            editText.setFocusable(true);
        }else{
            editText.setEnabled(false);
            editText.setFocusable(false);
        }
    }

    public interface OnOperationListener{
        void onKeyEnter(int position,String pre, String next);
        void onKeyDelete(int position);
        void onEdit(int position);
        void onTextChange(int position,String content,int cursor);//cursor -- 当前光标位置

    }

    public void setOnOperationListener(OnOperationListener onOperationListener){
        this.onOperationListener = onOperationListener;
    }

    @Override
    protected void onBindViewHolder(RecyclerViewHolder holder, NoteItem data) {
        super.onBindViewHolder(holder, data);
    }
    /**
     * Minimum gap in milliseconds between two onKeyDelete calls.
     */
    public static final int MIN_CLICK_DELAY_TIME = 100;
    long lastClickTime= 0l;
    /**
     * Bound to one row at a time by the focus handler, which sets its position and EditText before
     * adding it.
     */
    class MyTextWatcher implements TextWatcher{
        private int positon = 0;
        private EditText editText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            if(onOperationListener != null){
                // Sends the whole current text with the cursor position of the EditText set by the
                // focus handler.
                onOperationListener.onTextChange(positon,string,editText.getSelectionStart());
            }
        }

        public void setPositon(int positon){
            this.positon = positon;
        }

        public void setEditText(EditText editText){
            this.editText = editText;
        }
    }
}
