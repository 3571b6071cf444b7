package com.mibenia.duang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;
import com.mibenia.duang.adapter.TodoGroupChooseAdapter;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoRepeatRuleDialogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddTodoView extends LinearLayout {

    private View viewChooseGroup;
    private View viewRepeat;
    private TextView tvRepeat;
    private ImageView ivRepeat;
    private ImageView ivGroupDot;
    private TextView tvGroupTitle;
    private View viewAddContainer;

    private EditText editText;
    private ImageView ivAddTodo;
    private OperationListener operationListener;

    private Activity activity;
    private RepeatRule repeatRule;
    private MaterialDialog groupsDialog;
    private TodoRepeatRuleDialogManager todoRepeatRuleDialogManage;
    private MemoTodoGroup memoTodoGroup;
    private MemoTodoDao memoTodoDao;
    private MemoTodoGroupDao memoTodoGroupDao;
    /**
     * Loaded once in initData; the group dialog and its click handler both index into this list.
     */
    private List<MemoTodoGroup> memoTodoGroupList;
    private MemoTodo memoTodo;

    private MemoTodoGroup seletecMemoTodoGroup;

    public AddTodoView(Context context) {
        super(context);

    }

    public AddTodoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddTodoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.viewChooseGroup  = findViewById(R.id.ll_choose_group);
        this.viewRepeat  = findViewById(R.id.ll_repeat);
        this.tvRepeat   = (TextView) findViewById(R.id.tv_repeat);
        this.ivRepeat  = (ImageView) findViewById(R.id.iv_repeat);
        this.ivGroupDot  = (ImageView) findViewById(R.id.iv_dot);
        this.tvGroupTitle   = (TextView) findViewById(R.id.tv_group_title);
        this.viewAddContainer =  findViewById(R.id.ll_add_container);
        this.editText = (EditText) findViewById(R.id.et_add_todo);

        //对editText进行监听，内容为空时发送按钮不可点击
        TextWatcher mTextWatcher = new TextWatcher() {
            private CharSequence temp;  //输入的字
            private int editStart;// 光标开始位置
            private int editEnd;    // 光标结束位置
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s; //输入的字
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                //获得光标当前位置
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();

                //如果EditText为空则没法点击
                if (s.length() > 0) {
                    ivAddTodo.setClickable(true);
                    ivAddTodo.setImageResource(R.drawable.todo_send_sel);

                } else {
                    ivAddTodo.setClickable(false);
                    ivAddTodo.setImageResource(R.drawable.todo_send_nor);
                }
            }
        };
        editText.addTextChangedListener(mTextWatcher);//增加text监听
        ivAddTodo = (ImageView) findViewById(R.id.iv_add_todo);
        ivAddTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                    addMemoTodo();
                }else {
                    Toast.makeText(getContext(), "请输入待办内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { //行为事件
                    // The Done key applies the same emptiness check as the send icon.
                    if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                        addMemoTodo();
                    }else {
                        Toast.makeText(getContext(), "请输入待办内容", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // The keyboard is closed before the repeat dialog opens, and showSoftBoard in the rule
        // callback reopens it. Nothing opens until initData has created the manager.
        viewRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.hideInputMethod(activity);//关闭软键盘
                if(todoRepeatRuleDialogManage != null){
                    todoRepeatRuleDialogManage.showRepeatRuleDialog(repeatRule,true);
                }
            }
        });
        viewChooseGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTodoGrupeChooseDialog();
            }
        });
    }

    private void addMemoTodo(){
        // Requires startAdd to have run. repeatType is copied for every rule, but the JSON form is
        // stored only for rule type 1, so other types leave memoTodo.repeatRule as it was.
        memoTodo.content = editText.getText().toString().trim();
        memoTodo.repeatType = repeatRule.ruleType;
        if(repeatRule.ruleType == 1){
            memoTodo.repeatRule = JSON.toJSONString(repeatRule);
        }
        if(operationListener != null){
            operationListener.addTodo(memoTodo, seletecMemoTodoGroup);
            startAdd(null);//下一条从新的待办开始
            reInit();

            resetRepeatRule();
            updateTvRepeat();
            updateChooseGroupView();
        }
        KeyBoardUtils.hideInputMethod(editText);//关闭软键盘
    }

    /**
     * Must run before any send or dialog. It sets the activity used for dialogs and the keyboard,
     * makes the default group the selected one, and builds a fresh rule for today.
     */
    public void initData(Activity activity,MemoTodoGroup memoTodoGroup){
        this.activity = activity;
        this.memoTodoGroup = memoTodoGroup;

        seletecMemoTodoGroup = memoTodoGroup;

        memoTodoGroupList = DBManager.getInstance().getMemoTodoGroups();
        updateChooseGroupView();

        resetRepeatRule();

        todoRepeatRuleDialogManage = new TodoRepeatRuleDialogManager(activity, new TodoRepeatRuleDialogManager.OnRuleSetListener() {
            @Override
            public void onRulseSet(int isSet, RepeatRule repeatRule) {
                // The keyboard is reopened and the dialog's rule always replaces the current one,
                // but the label is refreshed only when isSet equals 2.
                showSoftBoard();//重新弹出软键盘
                AddTodoView.this.repeatRule = repeatRule;
                if(isSet == 2 ){
                    updateTvRepeat();
                }
            }
        });

    }

    public void setMemoTodoGroup(MemoTodoGroup memoTodoGroup){
        this.memoTodoGroup = memoTodoGroup;
        seletecMemoTodoGroup = memoTodoGroup;
        updateChooseGroupView();
    }

    public void startAdd(MemoTodo memoTodo){
        this.memoTodo = memoTodo;
        if(this.memoTodo == null){
            this.memoTodo  = new MemoTodo();
            this.memoTodo.groupId = memoTodoGroup.id;
            this.memoTodo.content = "";
            this.memoTodo.status  = 0;
            this.memoTodo.createDate = StringUtil.converToString(new Date());
            this.memoTodo.startDate = StringUtil.converToString(new Date());
        }else {
                if(memoTodo.repeatType == 1){
                    repeatRule = JSONObject.parseObject(memoTodo.repeatRule,RepeatRule.class);
                }else {
                    resetRepeatRule();
                }
                editText.setText(memoTodo.content);
                // content must be non-null here, and the cursor is placed at the end of the loaded
                // text.
                editText.setSelection(memoTodo.content.length());
                ivAddTodo.setImageResource(R.drawable.todo_send_sel);
         }
    }

    private void showTodoGrupeChooseDialog(){
        hideSoftBoard();
        // The dialog is built once and then reused, so it keeps listing the groups loaded in
        // initData.
        if(groupsDialog != null){
            groupsDialog.show();
        }else{
            TodoGroupChooseAdapter adapter = new TodoGroupChooseAdapter(activity,memoTodoGroupList);
            adapter.setCallback(new TodoGroupChooseAdapter.Callback() {
                @Override
                public void onItemClicked(int index) {
                    // index is a position in memoTodoGroupList, the same list given to the
                    // adapter.
                    seletecMemoTodoGroup = memoTodoGroupList.get(index);
                    updateChooseGroupView();
                    groupsDialog.dismiss();
                    showSoftBoard();
                }
            });
            // With autoDismiss off and cancelling disabled, the dialog closes only through a group
            // click or the cancel button, and both reopen the keyboard.
            groupsDialog = new MaterialDialog.Builder(activity)
                    .title("清单选择")
                    .adapter(adapter, null)
                    .autoDismiss(false)
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            showSoftBoard();
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        }
    }

  public interface OperationListener{
      void addTodo(MemoTodo memoTodo,MemoTodoGroup memoTodoGroup);
  }

    public void setOperationListener(OperationListener operationListener){

      this.operationListener = operationListener;
    }

    public void reInit(){
        editText.setText("");
        ivAddTodo.setImageResource(R.drawable.todo_send_nor);

    }

    public void showSoftBoard(){
        if(editText != null){
            editText.requestFocus();//让我们的EditText获取焦点
            KeyBoardUtils.showInputMethod(editText);
        }
    }

    public void hideSoftBoard(){
        if(editText != null){
            KeyBoardUtils.hideInputMethod(editText);
        }
    }

    public void updateChooseGroupView(){
        // A null selection leaves the title and dot unchanged. Color.parseColor throws
        // IllegalArgumentException when the group's color string cannot be parsed.
        if(seletecMemoTodoGroup != null){
            tvGroupTitle.setText(seletecMemoTodoGroup.content);
            ivGroupDot.setImageDrawable(TextDrawable.builder()
                    .buildRound("", Color.parseColor(seletecMemoTodoGroup.color)));
        }
    }

    public void resetRepeatRule(){
        repeatRule = new RepeatRule();
        //添加今天的日期
        repeatRule.weekCheckList = new ArrayList<>();
        // Calendar numbers Sunday 1 through Saturday 7, and this maps them to Monday 0 through
        // Sunday 6. For example, Wednesday 4 becomes 2 and Sunday 1 becomes 6.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if(weekDay == 1){
            weekDay = weekDay +5;
        }else {
            weekDay = weekDay - 2;
        }
        repeatRule.weekCheckList.add(weekDay);
        //添加今天的日期
        repeatRule.monthCheckList = new ArrayList<>();
        // The day of the month is stored zero-based, so the 15th is stored as 14.
        repeatRule.monthCheckList.add( Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);

        //添加今天的日期
        repeatRule.startDate = StringUtil.converToString(new Date(),"yyyy年MM月dd日");
        repeatRule.endDate = StringUtil.converToString(new Date(),"yyyy年MM月dd日");
    }

    public void updateTvRepeat(){
        // Only rule type 0 counts as no repeat; any other type shows the repeating label, color
        // and icon.
        if ( repeatRule.ruleType ==  0) {
            tvRepeat.setText("无重复");
            tvRepeat.setTextColor(getResources().getColor(R.color.gray));
            ivRepeat.setImageResource(R.drawable.todo_ic_repeat_nor);

        }else {
            tvRepeat.setText("重复");
            tvRepeat.setTextColor(getResources().getColor(R.color.todo_blue));
            ivRepeat.setImageResource(R.drawable.todo_ic_repeat_sel);
        }
    }

    /**
     * True only when neither the repeat rule dialog nor the group dialog is showing.
     */
    public boolean isNoDialogShowing(){
    return !((todoRepeatRuleDialogManage != null && todoRepeatRuleDialogManage.getRepeatRuleDialog() != null && todoRepeatRuleDialogManage.getRepeatRuleDialog().isShowing()) ||
            (groupsDialog != null && groupsDialog.isShowing() == true));
    }
}
