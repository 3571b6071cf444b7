/*
 * Shows a text-style panel made of a two-row, horizontally scrolling grid of colour swatches and a
 * set of formatting icon buttons. Each tap becomes an integer action code, plus the colour string
 * for swatches, and is passed to the registered OnActionPerformListener. Taps are dropped while no
 * listener is set. In the other direction, setNoteStyle pushes the current style in, and
 * updateView shows the text size and tints the state icons with the theme's primary colour when
 * active or a neutral tint otherwise. setNoteStyle must only be called after onCreateView, because
 * updateView uses the views bound in initView.
 */
package com.mibenia.duang.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.interfaces.OnActionPerformListener;
import com.mibenia.duang.provider.Color2Provider;

import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 更多文本样式
 */
public class TextStyleFragment extends Fragment implements View.OnClickListener {

    private RecyclerView rvColors;
    private TextView tvTextSize;
    /**
     * Each of these is bound in initView and routed through onClick; bold, italic, underline,
     * strikethrough and the three alignment icons are also retinted by updateView.
     */
    private ImageView ivActionBig, ivActionSmall, ivActionBold, ivActionItalic, ivActionUnderline,
            ivActionStrikethrough, ivActionAlignLeft, ivActionAlignRight, ivActionAlignCenter,
            ivActionIndent, ivActionOutdent;

    private View rootView;
    private OnActionPerformListener onActionPerformListener; // 格式改变事件监听接口
    /**
     * Last style passed to setNoteStyle; while it is null, updateView leaves every view as it is.
     */
    private NoteStyle noteStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initView finds every child view through it, so it must be
        // assigned before initView runs.
        rootView = inflater.inflate(R.layout.fragment_text_style, null);
        this.initView();
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initView() {

        rvColors = rootView.findViewById(R.id.rv_colors);

        // Each entry of the colour string array becomes one String item, and the String.class
        // registration below renders it with Color2Provider.
        List list = Arrays.asList(getResources().getStringArray(R.array.array_text_color));
        Items oldItems = new Items(list);

        // Span count 2 with horizontal orientation gives two rows filled column by column, so six
        // colours take three columns.
        GridLayoutManager manager =
                new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        rvColors.setLayoutManager(manager);
        MultiTypeAdapter adapter = new MultiTypeAdapter(oldItems);
        adapter.register(
                String.class, new Color2Provider(getActivity(), new Color2Provider.OnItemClickListener() {
                    @Override
                    public void onClick(int pos, String color) {
                        // The listener is read at tap time, not when the provider is built, so a
                        // listener set after onCreateView still gets colour taps.
                        if (onActionPerformListener == null) {
                            return;
                        }
                        // 5：设置文本颜色
                        onActionPerformListener.onActionPerform(5, color);
                    }
                }));
        rvColors.setAdapter(adapter);

        tvTextSize = rootView.findViewById(R.id.tv_font_size);

        ivActionBig = rootView.findViewById(R.id.iv_action_big);
        ivActionSmall = rootView.findViewById(R.id.iv_action_small);
        ivActionBold = rootView.findViewById(R.id.iv_action_bold);
        ivActionItalic = rootView.findViewById(R.id.iv_action_italic);
        ivActionUnderline = rootView.findViewById(R.id.iv_action_underline);
        ivActionStrikethrough = rootView.findViewById(R.id.iv_action_strikethrough);
        ivActionAlignLeft = rootView.findViewById(R.id.iv_action_justify_left);
        ivActionAlignRight = rootView.findViewById(R.id.iv_action_justify_right);
        ivActionAlignCenter = rootView.findViewById(R.id.iv_action_justify_center);
        ivActionIndent = rootView.findViewById(R.id.iv_action_indent);
        ivActionOutdent = rootView.findViewById(R.id.iv_action_outdent);

        // All eleven buttons share this fragment as their handler, and onClick tells them apart by
        // view id.
        ivActionBig.setOnClickListener(this);
        ivActionSmall.setOnClickListener(this);
        ivActionBold.setOnClickListener(this);
        ivActionItalic.setOnClickListener(this);
        ivActionUnderline.setOnClickListener(this);
        ivActionStrikethrough.setOnClickListener(this);
        ivActionAlignLeft.setOnClickListener(this);
        ivActionAlignRight.setOnClickListener(this);
        ivActionAlignCenter.setOnClickListener(this);
        ivActionIndent.setOnClickListener(this);
        ivActionOutdent.setOnClickListener(this);
    }

    /**
     * 设置格式改变事件监听器
     */
    public void setOnActionPerformListener(OnActionPerformListener listener) {
        // Can be called before or after the view exists, since both click paths check for a
        // listener only when a tap happens.
        this.onActionPerformListener = listener;
    }

    /**
     * 事件点击
     * 
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        if (onActionPerformListener == null) {
            return;
        }
        // Codes sent: big 0, small 1, right 2, left 3, centre 4, bold 6, italic 7, underline 8,
        // strikethrough 9, indent 10, outdent 11; 5 is the colour code. The alignment codes differ
        // from the textGravity numbers read in updateView. An id with no branch sends nothing.
        int id = v.getId();
        if (id == R.id.iv_action_big) {
            onActionPerformListener.onActionPerform(0);
        } else if (id == R.id.iv_action_small) {
            onActionPerformListener.onActionPerform(1);
        } else if (id == R.id.iv_action_bold) {
            onActionPerformListener.onActionPerform(6);
        } else if (id == R.id.iv_action_italic) {
            onActionPerformListener.onActionPerform(7);
        } else if (id == R.id.iv_action_underline) {
            onActionPerformListener.onActionPerform(8);
        } else if (id == R.id.iv_action_strikethrough) {
            onActionPerformListener.onActionPerform(9);
        } else if (id == R.id.iv_action_justify_left) {
            onActionPerformListener.onActionPerform(3);
        } else if (id == R.id.iv_action_justify_right) {
            onActionPerformListener.onActionPerform(2);
        } else if (id == R.id.iv_action_justify_center) {
            onActionPerformListener.onActionPerform(4);
        } else if (id == R.id.iv_action_indent) {
            onActionPerformListener.onActionPerform(10);
        } else if (id == R.id.iv_action_outdent) {
            onActionPerformListener.onActionPerform(11);
        }
    }

    /**
     * Replaces the shown style and refreshes the views at once.
     */
    public void setNoteStyle(NoteStyle noteStyle) {
        this.noteStyle = noteStyle;
        updateView();
    }

    private void updateView() {
        if (noteStyle == null) {
            return;
        }
        // The size is shown as a plain number, so a textSize of 16 reads "16".
        tvTextSize.setText(String.valueOf(noteStyle.textSize));

        // A flag counts as active only when it equals exactly 1, so 0, 2 or -1 all show the icon
        // as inactive.
        if (noteStyle.italic == 1) {
            setInUse(ivActionItalic);
        } else {
            setNotInUse(ivActionItalic);
        }

        if (noteStyle.bold == 1) {
            setInUse(ivActionBold);
        } else {
            setNotInUse(ivActionBold);
        }

        if (noteStyle.underline == 1) {
            setInUse(ivActionUnderline);
        } else {
            setNotInUse(ivActionUnderline);
        }

        if (noteStyle.strikeThrough == 1) {
            setInUse(ivActionStrikethrough);
        } else {
            setNotInUse(ivActionStrikethrough);
        }

        // All three alignment icons are reset first so that at most one stays highlighted; a
        // textGravity other than 0, 1 or 2 leaves all three inactive.
        setNotInUse(ivActionAlignLeft);
        setNotInUse(ivActionAlignCenter);
        setNotInUse(ivActionAlignRight);
        // 0：左对齐，1：居中，2：右对齐
        switch (noteStyle.textGravity) {
            case 0:
                setInUse(ivActionAlignLeft);
                break;
            case 1:
                setInUse(ivActionAlignCenter);
                break;
            case 2:
                setInUse(ivActionAlignRight);
                break;
        }
    }

    private void setInUse(ImageView view) {
        // Active icons take the theme's primary colour, resolved on each call.
        view.setColorFilter(getColorPrimary());
    }

    private void setNotInUse(ImageView view) {
        // Inactive icons use the fixed tintColor resource; getContext must be non-null, so the
        // fragment has to be attached.
        view.setColorFilter(ContextCompat.getColor(getContext(), R.color.tintColor));
    }

    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a colorPrimary that points at another resource is followed to its
        // final value, so data holds the colour int; the fragment needs an attached activity here.
        getActivity().getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
}
