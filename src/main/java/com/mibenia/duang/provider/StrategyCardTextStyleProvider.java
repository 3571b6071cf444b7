/*
 * Binds one text item of a card and applies its stored style: alignment, italic, bold, underline,
 * strikethrough, size and color. Outside edit mode it either hides the text behind a cover or
 * turns it into a fill-in-the-blank exercise. For the blanks, getBlankString replaces one random
 * non-punctuation character per 10-character chunk with BLANCK and records those positions in the
 * item's pointList. When the original is shown later, getContent highlights the same positions;
 * they line up because each replacement keeps the string length. Edit mode shows a side label and
 * reports taps by adapter position.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StrategyCardTextStyleProvider extends CommonBinder<CardItemStyle> {

    private Context mContext;
    // 1 问答，2 填空
    private int strategy;
    // 0 编辑模式，其他 学习模式
    private int mode;

    /**
     * A single character, so swapping it for one content character leaves every later index
     * unchanged, which getContent relies on.
     */
    public static String BLANCK = "◇";
    /**
     * A chunk whose randomly picked character is in this set gets no blank.
     */
    private String punctuate = "?,;.![]？，。；！【】、\n“”\"'@#&*~-_，";

    public interface OnOperationListener {
        void onShowHideChange(int positon);
    }

    private OnOperationListener onOperationListener;

    public StrategyCardTextStyleProvider(Context context, int strategy, int mode) {
        super(R.layout.provider_strategy_card_text_style);
        this.mContext = context;
        this.strategy = strategy;
        this.mode = mode;

    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, CardItemStyle cardItemStyle) {

        TextView etEdit = viewHolder.getView(R.id.tv_edit);
        if (!TextUtils.isEmpty(cardItemStyle.content)) {
            etEdit.setText(cardItemStyle.content);
        }else {
            // Empty content clears the text and the rest of the item is still bound, so a
            // recycled view does not keep the state of its previous item.
            etEdit.setText(null);
        }
        // textGravity 0 and any unknown value align left, 1 centers and 2 aligns right, with
        // vertical centering in every case.
        if (cardItemStyle.style != null) {
            // 文本对齐方式
            switch (cardItemStyle.style.textGravity) {
                case 0:
                    etEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 1:
                    etEdit.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    etEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                default:
                    etEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
            }
            // 斜体
            if (cardItemStyle.style.italic == 1) {
                etEdit.setTypeface(null, Typeface.ITALIC);
            } else {
                etEdit.setTypeface(null, Typeface.NORMAL);
            }
            // 字体粗体
            TextPaint tp = etEdit.getPaint();
            // getPaint returns the view's own TextPaint, so tp, tp2 and tp3 are one object. Each
            // flag is set explicitly true or false, which clears a recycled row's earlier style.
            tp.setFakeBoldText(cardItemStyle.style.bold == 1);

            // 下划线
            TextPaint tp2 = etEdit.getPaint();
            tp2.setUnderlineText(cardItemStyle.style.underline == 1);
            // 删除线
            TextPaint tp3 = etEdit.getPaint();
            tp3.setStrikeThruText(cardItemStyle.style.strikeThrough == 1);

            // 文字大小
            etEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardItemStyle.style.textSize);
            if (!TextUtils.isEmpty(cardItemStyle.style.textColor)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // an empty color falls back to a fixed gray.
                etEdit.setTextColor(Color.parseColor(cardItemStyle.style.textColor));
            } else {
                etEdit.setTextColor(Color.parseColor("#696969"));
            }
        }
        // The position is read at bind time and kept in the tag, so a click reports the position
        // the row had when it was last bound.
        viewHolder.itemView.setTag(viewHolder.getAdapterPosition());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperationListener != null) {
                    onOperationListener.onShowHideChange((Integer) v.getTag());
                }
            }
        });

        // 底部的显示隐藏
        if (this.mode == 0) {
            viewHolder.getView(R.id.tv_show_hide).setVisibility(View.VISIBLE);
            if (strategy == 1) {
                if (cardItemStyle.showHide == 0) {
                    viewHolder.setText(R.id.tv_show_hide,"问题");
                } else {
                    viewHolder.setText(R.id.tv_show_hide,"答案");
                }
            } else {
                if (cardItemStyle.showHide == 0) {
                    viewHolder.setText(R.id.tv_show_hide,"问题");
                } else {
                    viewHolder.setText(R.id.tv_show_hide,"填空");
                }
            }
            viewHolder.getView(R.id.tv_show_hide).setTag(viewHolder.getAdapterPosition());
            viewHolder.getView(R.id.tv_show_hide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperationListener != null) {
                        onOperationListener.onShowHideChange((Integer) v.getTag());
                    }
                }
            });
        } else {
            viewHolder.getView(R.id.tv_show_hide).setVisibility(View.GONE);
            // 显示答案
            if (strategy == 1) {
                // When showHide is non-zero the text is swapped for the tv_show cover; INVISIBLE
                // keeps the text's space in the layout.
                if (cardItemStyle.showHide == 0) {
                    etEdit.setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.tv_show).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.tv_show).setVisibility(View.VISIBLE);
                    etEdit.setVisibility(View.INVISIBLE);
                }
            } else if (strategy == 2 && !TextUtils.isEmpty(cardItemStyle.content)) {
                // Strategy 2 with empty content skips this and keeps the cleared text from above.
                // With showHide 0 and a null pointList, the plain content is shown, as it is
                // before any blanks have been made.
                if (cardItemStyle.showHide == 0) {
                    // 显示原文
                    if (cardItemStyle.pointList != null) {
                        SpannableString spannableString = getContent(cardItemStyle.pointList,cardItemStyle.content);
                        etEdit.setText(spannableString);
                    } else {
                        etEdit.setText(cardItemStyle.content);
                    }
                } else {
                    // 填空
                    SpannableString spannableString = getBlankString(cardItemStyle,10);
                    // Each bind in this state draws new random blanks and overwrites pointList, so
                    // the positions highlighted later belong to the latest blank version.
                    etEdit.setText(spannableString);
                }
            }
        }
    }

    /**
     * Splits content into sectionLength chunks. For example, 25 characters with length 10 give
     * count 2, remainder 5 and the chunks [0,10), [10,20) and [20,25). In each chunk longer than
     * one character, one randomly chosen character is replaced by BLANCK unless it is punctuation.
     * Single-character chunks and chunks whose pick is punctuation stay as they are, so the result
     * is as long as content.
     */
    private SpannableString getBlankString(CardItemStyle cardItemStyle, int sectionLength) {
        StringBuilder blankBuilder = new StringBuilder();
        List<String> list = new ArrayList<>();
        int length = cardItemStyle.content.length();
        int count = length / sectionLength;
        int remainder = length % sectionLength;

        for (int k = 0; k < count; k++) {
            list.add(cardItemStyle.content.substring(k * sectionLength,(k + 1) * sectionLength));
        }
        if (remainder != 0) {
            list.add(cardItemStyle.content.substring(sectionLength * count));
        }
        // 拼接字符串
        for (int k = 0; k < list.size(); k++) {
            String child = list.get(k);
            if (child.length() > 1) {
                // 随机位置
                Random rand = new Random();
                // nextInt(child.length()) gives 0 to length-1, so the one-character substring is
                // always in range.
                int randomNumber = rand.nextInt(child.length());
                if (punctuate.contains(child.substring(randomNumber,randomNumber + 1))) {
                    // 包含，直接加上
                    blankBuilder.append(child);
                } else {

                    if (randomNumber == 0) {
                        // 从0 开始，头部加◇
                        blankBuilder.append(BLANCK).append(child.substring(randomNumber + 1));
                    } else if (randomNumber == child.length() - 1) {
                        // 从最后开始，◇ 在后面
                        blankBuilder.append(child.substring(0,randomNumber)).append(BLANCK);
                    } else {
                        blankBuilder.append(child.substring(0,randomNumber)).append(BLANCK).append(child.substring(randomNumber + 1));
                    }
                }
            } else {
                blankBuilder.append(child);

            }
        }
        List<CardItemStyle.Point> list2 = new ArrayList<>();
        String blankString = blankBuilder.toString();
        SpannableString sp = new SpannableString(blankString);
        // Runs count + 1 searches starting at j * 10, a literal step that matches the only call's
        // sectionLength. With 25 characters the searches begin at 0, 10 and 20; when remainder is
        // 0, the last search starts at the end and finds nothing.
        for (int j = 0; j < count + 1; j++) {
            if (blankString.indexOf(BLANCK,j * 10) != -1) {

                CardItemStyle.Point point = new CardItemStyle.Point();
                // Each found blank gets a one-character span in R.color.pink with an underline,
                // and its start and end are recorded for getContent.
                point.start = blankString.indexOf(BLANCK,j * 10);
                point.end = blankString.indexOf(BLANCK,j * 10) + BLANCK.length();

                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.pink)),point.start,point.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new UnderlineSpan(),point.start,point.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                list2.add(point);
            }
        }
        // Replaces any earlier list, so pointList reflects only this call's blanks.
        cardItemStyle.pointList = list2;

        return sp;
    }


    /**
     * 获取特殊文本
     */
    private SpannableString getContent(List<CardItemStyle.Point> pointList,String content) {
        // Applies the same pink and underline spans at each recorded [start, end) of the original
        // text. A point beyond content's length makes setSpan throw IndexOutOfBoundsException, so
        // the points must come from a string of the same length.
        SpannableString sp = new SpannableString(content);
        for (int i = 0; i < pointList.size(); i++) {
            CardItemStyle.Point point = pointList.get(i);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.pink)),point.start,point.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new UnderlineSpan(),point.start,point.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
}
