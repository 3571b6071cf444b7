/*
 * Binds an editable text card. It fills an EditText with the card content and applies alignment,
 * italic, bold, underline, strike-through, size and color from the card style. Focus, text edits
 * and delete taps are reported to an optional listener. A single TextWatcher serves every row:
 * gaining focus points it at that row's position and EditText and attaches it, and losing focus
 * detaches it, so only the focused field reports edits. Editability and delete-icon visibility
 * come from constructor flags; setShowDelete can change the icon's visibility later.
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
import android.view.View;
import android.widget.EditText;

import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.util.Logger;

public class CardTextStyleProvider extends CommonBinder<CardItemStyle> {

    private Context mContext;

    private OnOperationListener onOperationListener;

    /**
     * Shared by all rows, so its position and EditText always belong to the row that most recently
     * gained focus.
     */
    private MyTextWatcher myTextWatcher;

    private boolean isEditable = true;

    private boolean showDelete = true;

    public CardTextStyleProvider(Context context, boolean editable, boolean show) {
        super(R.layout.provider_card_text_style);
        mContext = context;

        myTextWatcher = new MyTextWatcher();

        isEditable = editable;
        showDelete = show;
    }


    @Override
    public void convert(final RecyclerViewHolder holder, CardItemStyle bean) {

        final EditText editText = holder.getView(R.id.tv_edit);

        // Empty or null content clears the field, so a recycled EditText does not keep the
        // previous row's text.
        if (!TextUtils.isEmpty(bean.content)) {
            editText.setText(bean.content);
        } else {
            editText.setText("");
        }

        // Without a style, all of the styling below is skipped and the view keeps its current
        // styling.
        if (bean.style != null) {
            // textGravity 0, 1 and 2 map to left, centered and right, each vertically centered;
            // any other value falls back to left.
            switch (bean.style.textGravity) {
                case 0:
                    //左对齐
                    editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 1:
                    //居中
                    editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    break;
                case 2:
                    //右对齐
                    editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                default:
                    editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
            }

            if (bean.style.italic == 1) {
                editText.setTypeface(null, Typeface.ITALIC);
            } else {
                editText.setTypeface(null, Typeface.NORMAL);
            }

            // Each flag is compared with 1, so any other value, 0 or 2 alike, turns that effect
            // off.
            editText.getPaint().setFakeBoldText(bean.style.bold == 1);
            editText.getPaint().setUnderlineText(bean.style.underline == 1);
            editText.getPaint().setStrikeThruText(bean.style.strikeThrough == 1);

            // textSize is read in sp, so 16 becomes 16sp, scaled by the user's font-size setting.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, bean.style.textSize);

            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything it cannot parse. An empty color falls back to a
            // fixed grey.
            if (!TextUtils.isEmpty(bean.style.textColor)) {
                editText.setTextColor(Color.parseColor(bean.style.textColor));
            } else {
                editText.setTextColor(Color.parseColor("#696969"));
            }
        }

        // The bind-time position kept here is used only as a fallback when the holder has no
        // position at focus time.
        editText.setTag(holder.getAdapterPosition());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true when focus is gained and false when it is lost.
                if (b) {
                    int position = holder.getAdapterPosition();
                    if (position < 0) {
                        // During a pending full update the bind-time position stands.
                        position = (Integer) view.getTag();
                    }
                    if (onOperationListener != null) {
                        onOperationListener.onEdit(position);
                    }
                    // The position is read from the holder when focus is gained, so it matches
                    // the row's current index even if rows shifted without a rebind.
                    myTextWatcher.setPositon(position);
                    myTextWatcher.setEditText(editText);
                    editText.addTextChangedListener(myTextWatcher);
                } else {
                    // Detaching on focus loss stops the shared watcher from reporting text set on
                    // a row that is no longer being edited, such as the setText at the start of a
                    // later bind.
                    editText.removeTextChangedListener(myTextWatcher);
                }
            }
        });


        // setFocusable(false) goes together with disabling, so a read-only card cannot take focus
        // and the focus listener and watcher never engage.
        if (isEditable) {
            editText.setEnabled(true);
            editText.setFocusable(true);
        } else {
            editText.setEnabled(false);
            editText.setFocusable(false);
        }


        if (showDelete) {
            holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        }

        holder.getView(R.id.iv_delete).setTag(holder.getAdapterPosition());
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (onOperationListener != null && position >= 0) {
                    onOperationListener.onDelete(position);
                }
            }
        });

    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    class MyTextWatcher implements TextWatcher {

        /**
         * Stays 0 until the first focus gain sets it.
         */
        private int positon = 0;

        private EditText editText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Logs the current position before each change.
            Logger.e("aa", "aa:" + positon);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String s = editable.toString();

            if (onOperationListener != null) {
                // Reports the whole text plus the cursor index in the EditText last passed to
                // setEditText. Typing "c" after "ab" reports ("abc", 3).
                onOperationListener.onTextChange(positon, s, editText.getSelectionStart());
            }
        }


        public void setPositon(int positon) {
            this.positon = positon;
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }

    public interface OnOperationListener {
        /**
         * 删除事件回调
         *
         * @param position
         */
        void onDelete(int position);

        /**
         * 进入编辑模式事件回调
         *
         * @param position
         */
        void onEdit(int position);


        /**
         * Receives the focused field's full current text and its cursor index after each change.
         */
        void onTextChange(int position, String s, int selectionStart);
    }
}
