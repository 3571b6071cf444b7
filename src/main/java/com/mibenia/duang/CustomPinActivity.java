/*
 * PIN lock screen built on the lollipin AppLockActivity. Before the library's onCreate runs, it
 * applies the stored theme and reads a type and an origin from the intent. After a successful
 * unlock it opens the main screen unless it was started from a widget. Its forgot-PIN dialog
 * reveals a four-digit invite code when the message is long-pressed; entering the code derived
 * from it clears the passcode, turns the lock preference off and closes the screen.
 */
package com.mibenia.duang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.ThemeUtils;
import com.mibenia.duang.view.MaterialDialog;

import java.util.Random;

public class CustomPinActivity extends AppLockActivity {
    TextView tvMsg;
    EditText etCode;

    PreferenceManager pm;
    private int mType;
    boolean isEtCodeShow = false;
    private int inviteCode = 0;
    private String msg = "不要逗我，密码居然忘了，只能加我微信demo_helper_2020让我来救你啦！记得备注－大哥救我－，不然我是不会加你的！";
    private int from = -1;
    public static final int FROM_WIDGET = 0;
    public static final String FROM = "from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pm = new PreferenceManager(this);
        initTheme();
        Intent intent = getIntent();
        // The type defaults to 4 when the extra is absent, and the origin defaults to -1, which
        // matches no FROM_ constant.
        mType = intent.getIntExtra("type", 4);
        from = intent.getIntExtra(FROM, -1);
        super.onCreate(savedInstanceState);
    }

    private void initTheme() {
        ChangeTheme(ThemeUtils.Theme.mapValueToTheme(pm.getTheme()));
    }


    private void ChangeTheme(ThemeUtils.Theme theme){
        ThemeUtils.changTheme(this, theme);
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    MaterialDialog rateTipDialog;

    @Override
    public void showForgotDialog() {
        // The dialog is built only once and then reused, so the revealed input field and the
        // invite code carry over between openings.
        if (rateTipDialog == null) {
            rateTipDialog = new MaterialDialog(this);
            View loginView = LayoutInflater.from(this).inflate(
                    R.layout.pincode_forget_dialog_content, null);
            etCode = (EditText) loginView.findViewById(R.id.et_code);
            etCode.setVisibility(View.GONE);
            tvMsg = (TextView) loginView.findViewById(R.id.tv_msg);
            tvMsg.setText(msg);
            // 长按提示文字时生成邀请码并显示万能码输入框
            tvMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A stored non-zero code is reused, so the number shown stays the same until
                    // an unlock succeeds. For a new one, nextInt(9999) gives 0..9998, the modulo
                    // folds that to 0..8999 and adding 1000 gives 1000..9999, so the code always
                    // has four digits.
                    if(pm.getInviteCode()!=0){
                        inviteCode = pm.getInviteCode();
                    }else{
                        Random ra =new Random();
                        inviteCode =  ra.nextInt(9999)%9000 + 1000;
                        pm.setInviteCode(inviteCode);
                    }
                    tvMsg.setText(msg+"("+inviteCode+")");
                    etCode.setVisibility(View.VISIBLE);
                    isEtCodeShow = true;
                    return false;
                }
            });
            rateTipDialog.setTitle("忘记密码")
                    .setPositiveButton("好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Until the code field is revealed, the positive button only closes
                            // the dialog; once it is shown, a wrong code leaves the dialog open.
                            if(isEtCodeShow){
                                if(validateCode(etCode.getText().toString())){
                                    //密码锁关闭
                                    pm.setPinOpen(false);
                                    rateTipDialog.dismiss();
                                    finish();
                                }
                            }else{
                                rateTipDialog.dismiss();
                            }

                        }
                    }).setNegativeButton("算了",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateTipDialog.dismiss();
                }
            })
            .setContentView(loginView)
                    .show();
        } else {
            rateTipDialog.show();
        }
    }

    private boolean validateCode(String code){
        if(code.length()!=4){
            Toast.makeText(this, "万能码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 万能码由邀请码按位取模推算得出
        int cd = inviteCode%2*1000 + inviteCode%3*100 + inviteCode%5*10 + inviteCode%7;
        // cd puts one remainder in each decimal place. For example, 1234 gives 0*1000 + 1*100 +
        // 4*10 + 2 = 142, which must be typed as 0142 to pass the four-character check; the
        // largest possible value is 1246.
        if(Integer.parseInt(code) == cd){
            // Resetting the stored invite code makes the next long press generate a fresh one. An
            // exception while clearing the passcode is ignored, so the unlock still reports
            // success.
            pm.setInviteCode(0);
            try{
                mLockManager.getAppLock().setPasscode(null);
            }catch(Exception e){

            }
            Toast.makeText(this, "恭喜你，成功解锁！", Toast.LENGTH_SHORT).show();
            return true;
        }else{
            Toast.makeText(this, "万能码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public String getForgotText() {
        // Type 0 shows no forgot-password text.
        if (mType == 0) {
            return "";
        } else {
            return super.getForgotText();
        }
    }

    @Override
    public int getType() {
        return super.getType();
    }

    @Override
    public void onPinSuccess(int attempts) {
        // Only type 4 acts on success: unless launched from the widget, it starts MainActivity and
        // forwards this intent's extras.
        if(mType==4){
            if(from == FROM_WIDGET){
            }else{
                MainActivity.start(this, getIntent().getExtras());
            }
        }
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public String getStepText(int i) {
        return super.getStepText(i);
    }
}
