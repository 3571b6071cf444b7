/*
 * Provides a pull-down header for a SmartRefreshLayout that holds a text field and an add button
 * in place of a refresh indicator. initView inflates the layout. It wires both the button and the
 * keyboard's Done key to pass trimmed, non-empty text to the OperationListener, then empties the
 * field through reInit and hides the keyboard. startEdit and reInit switch the button label
 * between its edit and add wording on the same field. onMoving fades and scales the header as it
 * is pulled, and several other RefreshHeader callbacks are left empty.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.duang.R;
import com.mibenia.duang.util.KeyBoardUtils;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class AddTodoHeader extends LinearLayout implements RefreshHeader {

    private TextView tvAddTodo;
    private EditText editText;
    private  OperationListener operationListener;

    public AddTodoHeader(Context context) {
        super(context);
        initView(context);
    }

    public AddTodoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
      initView(context);
    }

    public AddTodoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here, so the field and button exist as soon as any constructor
     * returns.
     */
    private void initView(Context context){

        // Inflating with a null parent drops the XML root's layout params, so explicit width and
        // height are supplied when the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.header_add_todo, null);

        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = view.findViewById(R.id.et_add_todo);
        tvAddTodo = view.findViewById(R.id.tv_add_todo);
        tvAddTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // toast. When no listener is set, non-empty text is left in place and nothing else
                // happens.
                if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                    if(operationListener != null){
                        operationListener.addTodo(editText.getText().toString().trim());
                        reInit();
                        KeyBoardUtils.hideInputMethod(editText);
                    }
                }else {
                    Toast.makeText(getContext(), "请输入待办内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Like the button, the Done key passes on only trimmed text that is non-empty.
                if (actionId ==EditorInfo.IME_ACTION_DONE) { //行为事件
                    if(TextUtils.isEmpty(editText.getText().toString().trim())){
                        Toast.makeText(getContext(), "请输入待办内容", Toast.LENGTH_SHORT).show();
                    }else if(operationListener != null){
                        operationListener.addTodo(editText.getText().toString().trim());
                        reInit();
                        KeyBoardUtils.hideInputMethod(editText);//关闭软键盘
                    }
                    // Done is consumed even when no listener is set; other editor actions return
                    // false and keep their default handling.
                    return true;
                }
               return false;
            }
        });
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }


    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }


    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // SmartRefreshLayout reads the returned value as milliseconds to wait after finishing
        // before the header closes.
        return 50;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
            // percent is the drag distance over the header height and can pass 1 when the header
            // is over-pulled. Clamping keeps alpha and scale within 0 to 1: 0.5 gives a half-size,
            // half-transparent header, and 1.3 gives full size.
            double fraction = percent > 1 ? 1.0 : (double) percent;
            setAlpha((float) fraction);
            setScaleX((float) fraction);
            setScaleY((float) fraction);

    }



    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    public interface OperationListener{
        void addTodo(String content);
    }

    public void setOperationListener(OperationListener operationListener){

        this.operationListener = operationListener;

    }

    public void showSoftBoard(){
        if(editText != null){
            // Focus is requested first so the input method attaches to this field when it is
            // shown.
            editText.requestFocus();//让我们的EditText获取焦点
            KeyBoardUtils.showInputMethod(editText);
        }
    }

    public void hideSoftBoard(){
        if(editText != null){
            KeyBoardUtils.hideInputMethod(editText);
        }
    }

    /**
     * Loads existing text with the cursor at its end, so content must be non-null. Only the button
     * label changes, and clicking still calls addTodo.
     */
    public void startEdit(String  content){
        editText.setText(content);
        editText.setSelection(content.length());
        tvAddTodo.setText("完成");
    }

    /**
     * Runs after each successful add to empty the field and restore the add label.
     */
    public void reInit(){
        editText.setText("");
        tvAddTodo.setText("添加");
    }

}
