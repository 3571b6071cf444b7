/*
 * Gates membership features and the backup quota for the logged-in Bmob user, and runs the dialogs
 * that sell or redeem memberships. Each check reads the current MemoUserBean and compares its vip
 * type and end date with the present. It then either calls a VipStateCallBack, opens a login or
 * purchase screen, or shows a MaterialDialog. Redemption codes come in pairs of dialogs: a "show"
 * dialog draws a random request number once, stores it in PreferenceManager and displays it, and
 * its neutral button opens an entry dialog that checks the typed code against a value computed
 * from that stored number. A successful redemption edits the user bean and saves it with update;
 * membership changes post EventLogin and EventVipOpenSuccess once the save succeeds.
 */
package com.mibenia.duang.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.callback.OnBuyVipListener;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.EventVipOpenSuccess;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.login.LoginActivity;
import com.mibenia.duang.ui.login.OpenVipActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static helpers plus the Alipay package constant; all other state lives in
 * PreferenceManager and in the Bmob user record.
 */
public class VipUtils {

    /**
     * 支付宝客户端包名
     */
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    /**
     * Builds a membership label for the current user: vip type 6 gives a remaining-days or expired
     * label, type 5 a lifetime label, and every other case an empty string. Only a negative day
     * count from DateHelper counts as expired, so a count of 0 still reads as "剩余0天".
     */
    public static String getTempVipRemainDay() {
        try {
            if (BmobUser.isLogin()) {
                MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
                // A null or 0 vip type, or a missing end date, yields no label, even when the type
                // is 5.
                if (userBean.getVipType() != null && userBean.getVipType() != 0 && !TextUtils.isEmpty(userBean.getVipEndDate())) {
                    Date endTimeDate = TodoUtils.stringToDate(userBean.getVipEndDate());
                    long millisecondInterval = DateHelper.millisecondInterval(endTimeDate);
                    int dayInterval = DateHelper.dayInterval(millisecondInterval);
                    if (userBean.getVipType() == 6) {
                        if (dayInterval < 0) {
                            return "体验会员：已到期";
                        } else {
                            return "体验会员：剩余" + dayInterval + "天";
                        }
                    } else if (userBean.getVipType() == 5) {
                        return "终身会员";
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            // Any exception, for example from parsing the end date, falls back to an empty label
            // instead of reaching the caller.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断是否需要显示开通vip的提示框
     *
     * @return true:需要显示提示开通vip；false:不需要显示提示开通vip
     */
    public static boolean needShowOpenVip() {
        // Result by case: not logged in, or vip type null or 0, gives true; a member with no end
        // date gives false, since that member never expires; a member whose day interval is
        // negative gives true; otherwise false. An exception gives false, so a parse failure hides
        // the prompt.
        try {
            if (BmobUser.isLogin()) {
                MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
                if (userBean.getVipType() != null && userBean.getVipType() != 0) {
                    if (TextUtils.isEmpty(userBean.getVipEndDate())) {
                        return false;
                    } else {
                        Date endTimeDate = TodoUtils.stringToDate(userBean.getVipEndDate());
                        long millisecondInterval = DateHelper.millisecondInterval(endTimeDate);
                        int dayInterval = DateHelper.dayInterval(millisecondInterval);
                        if (dayInterval < 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    return true;
                }

            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Guards a backup run. A non-member spends one unit of the server-side backup count per call,
     * and the callback fires with true only after Bmob confirms the decrement. A member passes
     * straight through unless the end date is past. The callback is not called on the
     * exhausted-quota, expired, failed-save or logged-out paths, so callers cannot rely on it for
     * cleanup.
     */
    public static void checkVipState(Context context, PreferenceManager preferenceManager, VipStateCallBack callBack) {
        if (BmobUser.isLogin()) {
            MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
            // A null vip type is handled the same as 0, as an ordinary user.
            if (userBean.getVipType() == null || userBean.getVipType() == 0) {
                // 普通会员
                Integer backUpTimes = userBean.getBackUpTimes();
                // A null count is treated as zero, so a user record without the field has no trial
                // backups left.
                if (backUpTimes == null || backUpTimes <= 0) {
                    // 普通会员备份次数已用完
                    showBugVipDialog(context);
                } else {
                    // 正常备份，并更新备份次数
                    userBean.setBackUpTimes(backUpTimes - 1);
                    // The decrement is set first, and the callback waits for the save, so a backup
                    // starts only once the reduced count is stored. Example: a count of 3 becomes
                    // 2, and the backup proceeds when update reports no error.
                    userBean.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                if (callBack != null) {
                                    callBack.excute(true);
                                }
                            } else {
                                // On a failed save the error is only shown as a toast, and the
                                // backup does not start.
                                ToastUtils.showToast(context, "出错：" + e.getMessage());
                            }
                        }
                    });
                }
            } else {
                // Vip会员
                if (!TextUtils.isEmpty(userBean.getVipEndDate())) {
                    Date endTimeDate = StringUtil.stringToDate(userBean.getVipEndDate());
                    long millisecondInterval = DateHelper.millisecondInterval(endTimeDate);
                    int dayInterval = DateHelper.dayInterval(millisecondInterval);
                    // A negative day interval means the end date has passed; an interval of 0
                    // still counts as active.
                    if (dayInterval < 0) {
                        showVipTimeOutDialog(context);
                    } else {
                        if (callBack != null) {
                            callBack.excute(true);
                        }
                    }
                } else {
                    // A member with no end date is treated as never expiring.
                    if (callBack != null) {
                        callBack.excute(true);
                    }
                }
            }

        } else {
            // Without a login there is no user to check, so the caller's action is dropped and the
            // login screen opens instead.
            ToastUtils.showToast(context, "请先登录");
            LoginActivity.start(context);
        }
    }

    /**
     * Renewal prompt for an expired member; its positive button goes to OpenVipActivity. The
     * overload that takes a PreferenceManager leads to the code-based purchase dialog instead.
     */
    public static void showVipTimeOutDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title("Vip到期")
                .content("您购买的Vip已经到期，是否前往续期？")
                .negativeText("取消")
                .positiveText("前往续期")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        OpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * Shown when a non-member's backup count has reached zero; only the positive button leads on,
     * to OpenVipActivity.
     */
    public static void showBugVipDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title("备份限制")
                .content("非Vip会员备份功能目前仅供试用10次，如需继续使用请前往购买Vip会员。")
                .negativeText("取消")
                .positiveText("前往购买")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        OpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * Shows the backup trial limit together with a request number that the user sends in order to
     * obtain a redemption code. The number is kept in PreferenceManager and reused until a
     * redemption succeeds, so a code issued for it still matches when it is entered later.
     */
    public static void showBackupTimesLimitDialog(PreferenceManager preferenceManager, Context context) {
        int backUpCode;
        // 0 means no number has been issued yet; the generator below never produces 0, so a real
        // number is never mistaken for an empty slot.
        if (preferenceManager.getBackUpCode()!=0) {
            backUpCode = preferenceManager.getBackUpCode();
        }else {
            Random random = new Random();
            // nextInt(9999) gives 0 to 9998; modulo 9000 folds that to 0 to 8999, and adding 1000
            // gives a four-digit number from 1000 to 9999. Example: 9500 becomes 500, then 1500.
            // Because draws of 9000 and above wrap around, 1000 to 1998 come up slightly more
            // often.
            backUpCode = (random.nextInt(9999) % (9999 - 1000 + 1)) + 1000;
            preferenceManager.setBackUpCode(backUpCode);
        }
        new MaterialDialog.Builder(context)
                .title("备份限制")
				.content("由于数据备份需要租用数据存储服务器，需要支付较大费用；目前仅供试用10次；如果确实有需要，请加作者微信（wx_demo_2468）并发送（" + backUpCode + "）获取兑换码开启备份功能。记得发个红包支持一下哦~")
                .neutralText("已有兑换码")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The entry dialog opens before this one is dismissed; both read the same
                        // stored number, so the code is checked against the number just displayed.
                        enterBackUpCodeDialog(preferenceManager, context);
                        dialog.dismiss();
                    }
                })
                .positiveText("知道了")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

	/**
	 * Uses the same request number and entry flow as showBackupTimesLimitDialog, with wording
	 * about exchanging codes for backup count. Both dialogs show the same stored number.
	 */
	public static void showChangeCodeDialog(PreferenceManager preferenceManager, Context context) {
		int backUpCode;
		if (preferenceManager.getBackUpCode() != 0) {
			backUpCode = preferenceManager.getBackUpCode();
		} else {
			Random random = new Random();
			// Same range as in showBackupTimesLimitDialog: 1000 to 9999, never 0.
			backUpCode = (random.nextInt(9999) % (9999 - 1000 + 1)) + 1000;
			preferenceManager.setBackUpCode(backUpCode);
		}
		new MaterialDialog.Builder(context)
				.title("兑换备份次数")
				.content("由于数据备份需要租用数据存储服务器，需要支付较大费用；非会员仅供试用10次；输入兑换码可兑换备份次数。可以通过加微信（wx_demo_2468）并发送（" + backUpCode + "）免费获取兑换码。")
				.neutralText("已有兑换码")
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						enterBackUpCodeDialog(preferenceManager, context);
						dialog.dismiss();
					}
				})
				.positiveText("知道了")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.show();
	}

    /**
     * Lets the user type the four-digit code for the stored backup request number. The user bean
     * is captured when the dialog is built, and that same bean is changed when the code is
     * accepted.
     */
    private static void enterBackUpCodeDialog(PreferenceManager preferenceManager, Context context) {
        MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
        new MaterialDialog.Builder(context)
                .title("兑换码")
                .inputRange(4, 4)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("请输入兑换码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence inputCharSequence) {
                        if (!TextUtils.isEmpty(inputCharSequence)) {
                            // The stored number is read at submit time, so the code is checked
                            // against whatever number the preferences hold at that moment.
                            int memoBackUpCode = preferenceManager.getBackUpCode();
                            String userInputCode = inputCharSequence.toString().trim();
                            boolean validBackUpCode = validateCode(memoBackUpCode, userInputCode);
                            if (validBackUpCode) {
                                // Clearing the number makes an accepted code single-use: the next
                                // limit dialog draws a fresh number, and codes for the old one
                                // stop matching. The clear happens before the save result is
                                // known, whatever that result turns out to be.
                                preferenceManager.setBackUpCode(0);
                                //兑换成功
                                userBean.setBackUpTimes(100);
                                // The count is set to 100 rather than increased by 100, so any
                                // trial backups that remain are replaced.
                                userBean.update(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            Toast.makeText(context, "恭喜你，兑换成功！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // The dialog closes at once; the outcome of the save arrives later
                                // as a toast.
                                dialog.dismiss();
                            } else {
                                ToastUtils.showToast(context, "兑换码错误！");
                            }
                        } else {
                            ToastUtils.showToast(context, "请输入兑换码");
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Accepts exactly four characters only, then compares the parsed input with residues of the
     * stored number packed as decimal digits: thousands = n mod 2, hundreds = n mod 3, tens = n
     * mod 5, units = n mod 7. Example: 1234 gives 0, 1, 4 and 2, so the expected value is 142 and
     * the input must be "0142"; parseInt ignores the leading zero.
     */
    private static boolean validateCode(int backUpCode, String userInputCode) {
        if (userInputCode.length() != 4) {
            return false;
        }
        int modThree = backUpCode % 3;
        int modFive = backUpCode % 5;
        int modSeven = backUpCode % 7;
        int modTwo = backUpCode % 2;
        // The largest packed value is 1000 + 200 + 40 + 6 = 1246, so the expected code always fits
        // in four digits, and its first digit is 0 or 1.
        int trueCode = 1000 * modTwo + 100 * modThree + 10 * modFive + modSeven;
        if (Integer.parseInt(userInputCode) == trueCode) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the current user's username equals the fixed administrator name.
     * Calling equals on the literal means a null username gives false.
     */
    public static boolean isManager() {	   MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
        if ("admin_demo".equals(userBean.getUsername())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Issues a six-digit request number for the one-month trial membership and shows it inside the
     * instructions. The neutral button opens the entry dialog, which checks against the same
     * stored number.
     */
    public static void showGetChangeVipCodeDialog(PreferenceManager preferenceManager, Context context) {
        int changeVipCode;
        // A stored number below 100000, including the default 0, is replaced, so only six-digit
        // numbers are shown.
        if (preferenceManager.getChangeVipCode() != 0 && preferenceManager.getChangeVipCode() >= 100000) {
            changeVipCode = preferenceManager.getChangeVipCode();
        } else {
            Random random = new Random();
            // nextInt(999999) gives 0 to 999998; modulo 900000 folds that to 0 to 899999, and
            // adding 100000 gives 100000 to 999999. Example: 950000 becomes 50000, then 150000.
            changeVipCode = (random.nextInt(999999) % (900000)) + 100000;
            preferenceManager.setChangeVipCode(changeVipCode);
        }
        new MaterialDialog.Builder(context)
                .title("免费获取1个月体验会员")
                .content(Html.fromHtml("获取1个月体验会员兑换码请前往应用市场搜索下载应用<b><font color='#ED6E6E'>《爱时间》</font></b>" +
                        "在它的设置页中找到记事本兑换码，点击后输入你的记事码<b><font color='#ED6E6E'>" + changeVipCode + "</font></b>获取兑换码。" +
                        "<br><br>" +
                        "爱时间是一款时间管理和习惯养成app，不要下错了~（图标图案是time）"))
                .neutralText("已有兑换码")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        enterChangeVipCodeDialog(preferenceManager, context);
                        dialog.dismiss();
                    }
                })
                .positiveText("知道了")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Accepts a code of 6 to 8 digits for the stored trial request number. Only a user with no
     * membership (type null or 0) gets the trial. A user already at type 6 is told the trial can
     * be claimed once, and any other type passes the code check with no change and no message.
     */
    private static void enterChangeVipCodeDialog(PreferenceManager preferenceManager, Context context) {
        MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
        new MaterialDialog.Builder(context)
                .title("输入兑换码")
                .inputRange(6, 8)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("请输入兑换码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence inputCharSequence) {
                        if (!TextUtils.isEmpty(inputCharSequence)) {
                            // Unlike the backup and lifetime flows, this flow never clears the
                            // stored number, so the same code keeps validating; the type 6 check
                            // is what blocks a second claim.
                            int memoChangeVipCode = preferenceManager.getChangeVipCode();
                            String userInputCode = inputCharSequence.toString().trim();
                            boolean validChangeVipCode = validateChangeVipCode(memoChangeVipCode, userInputCode);
                            if (validChangeVipCode) {
                                // Testing for type 6 first, with a null guard, means the next
                                // branch is reached with a possibly null type, which its own
                                // short-circuit null check handles before unboxing.
                                if (userBean.getVipType() != null && userBean.getVipType() == 6) {
                                    ToastUtils.showToast(context, "你已领取过体验会员，每个用户只可领取一次哦~");
                                } else if (userBean.getVipType() == null || userBean.getVipType() == 0) {
                                    //兑换成功
                                    userBean.setVipType(6);
                                    // The trial ends 30 days from now. The date is stored as a
                                    // string through StringUtil.converToString, which
                                    // checkVipState reads back with the matching StringUtil
                                    // parser.
                                    Calendar vipTimeEndCal = Calendar.getInstance();
                                    vipTimeEndCal.add(Calendar.DAY_OF_YEAR, 30);
                                    Date vipEndDate = vipTimeEndCal.getTime();
                                    userBean.setVipEndDate(StringUtil.converToString(vipEndDate));
                                    userBean.update(new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                Toast.makeText(context, "恭喜你，领取体验会员成功！", Toast.LENGTH_SHORT).show();
                                                // Both events are posted only after the save
                                                // succeeds, so subscribers see the updated
                                                // membership. On failure the bean's fields are
                                                // already changed locally, but nothing is announced.
                                                EventBus.getDefault().post(new EventLogin());
                                                EventBus.getDefault().post(new EventVipOpenSuccess());
                                            } else {
                                                Toast.makeText(context, "出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            } else {
                                ToastUtils.showToast(context, "兑换码错误！");
                            }
                        } else {
                            ToastUtils.showToast(context, "请输入兑换码");
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * The expected code is 1.345 times the stored number plus 123, cast to int, which drops any
     * fraction. For stored numbers from 100000 to 999999 this runs from about 134623 to about
     * 1345121: six or seven digits, within the entry dialog's range of 6 to 8.
     */
    private static boolean validateChangeVipCode(int changeVipCode, String userInputCode) {
        double tempValule = 1.345d;
        int trueCode = (int) (tempValule * changeVipCode + 123);
        if (Integer.parseInt(userInputCode) == trueCode) {
            return true;
        }
        return false;
    }

    /**
     * Generic members-only prompt; its positive button opens OpenVipActivity.
     */
    public static void showVipLimitDialog(PreferenceManager preferenceManager, Context context) {
        new MaterialDialog.Builder(context)
                .title("会员专享")
                .content("该功能为会员专享功能，请先购买会员~")
                .positiveText("了解一下")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The (Bundle) cast gives the null argument a static type, so overload
                        // resolution picks the IntentUtil method that takes a Bundle.
                        IntentUtil.startActivity(context, OpenVipActivity.class, (Bundle) null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same flow as showVipLimitDialog, but the wording is for features limited to lifetime
     * members; both lead to OpenVipActivity.
     */
    public static void showSupperVipLimitDialog(PreferenceManager preferenceManager, Context context) {
        new MaterialDialog.Builder(context)
                .title("会员专享")
                .content("该功能只有终身会员可使用，请先购买终身会员~")
                .positiveText("了解一下")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        IntentUtil.startActivity(context, OpenVipActivity.class, (Bundle) null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reports membership without touching the backup quota: false for no membership or a negative
     * day interval, true for a member whose interval is 0 or more or who has no end date. As in
     * checkVipState, a logged-out user is sent to login and the callback is not called.
     */
    public static void checkIsVip(Context context, PreferenceManager preferenceManager, VipStateCallBack callBack) {
        if (BmobUser.isLogin()) {
            MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
            if (userBean.getVipType() == null || userBean.getVipType() == 0) {
                // 普通会员
                if (callBack != null) {
                    callBack.excute(false);
                }
            } else {
                // Vip会员
                if (!TextUtils.isEmpty(userBean.getVipEndDate())) {
                    Date endTimeDate = TodoUtils.stringToDate(userBean.getVipEndDate());
                    long millisecondInterval = DateHelper.millisecondInterval(endTimeDate);
                    int dayInterval = DateHelper.dayInterval(millisecondInterval);
                    if (dayInterval < 0) {
                        if (callBack != null) {
                            callBack.excute(false);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.excute(true);
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.excute(true);
                    }
                }
            }

        } else {
            ToastUtils.showToast(context, "请先登录");
            LoginActivity.start(context);
        }
    }

    /**
     * Receives the result of checkVipState or checkIsVip; true means the caller may go ahead with
     * the member action.
     */
    public interface VipStateCallBack {
        void excute(boolean isVip);
    }

    /**
     * Trial-expiry prompt. Unlike the overload that takes only a Context, its positive button
     * opens the code-based lifetime purchase dialog, which uses this same PreferenceManager.
     */
    public static void showVipTimeOutDialog(PreferenceManager preferenceManager, Context context) {
        new MaterialDialog.Builder(context)
                .title("体验会员到期")
                .content("您的体验会员已经到期，是否前往购买会员？")
                .negativeText("取消")
                .positiveText("前往购买")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        showBuyVipCodeDialog(preferenceManager, context);
                    }
                })
                .show();
    }

    /**
     * Purchase dialog for a price supplied by the caller, inserted into the HTML text as given.
     * The neutral button passes a 32-character activation code to onBuyVipListener. The positive
     * button copies the payee account to the clipboard and opens Alipay.
     */
    public static void showBuyVipCodeDialog(final Context context, final OnBuyVipListener onBuyVipListener, String price) {
        new MaterialDialog.Builder(context)
                .title("购买会员")
				.content(Html.fromHtml("您可以通过点击<b>[购买激活码]</b>按钮跳转到支付宝进行转账支付<b><font color='#ED6E6E'>" + price + "</font></b>元" +
						"<br><br><b>跳转支付宝后，会自动复制秒记记事支付宝账号 payee@mail.example 到您的剪切板，您需自行完成转账。</b>" +
						"<br><br>转账后秒记记事将很快通过支付宝发送激活码给您。" +
						"<br><br><b>您也可以联系我，我的微信号是 <font color='#ED6E6E'>wx_demo_2468</font></b>" +
						"<br><br>秒记记事因您的支持而能不断更新、完善，非常感谢您的支持！"))
				.neutralText("已有激活码")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        enterActicationCode(context,onBuyVipListener);
                        dialog.dismiss();
                    }
                })
                .positiveText("购买激活码")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The clipboard copy and launch run only when the Alipay package is found;
                        // otherwise a toast says it is not installed.
                        if (hasInstalledAlipayClient(context)) {
                            try {
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建普通字符串型ClipData
                                ClipData mClipData = ClipData.newPlainText("text", "payee@mail.example");
                                // 将ClipData内容放到系统剪贴板里。
                                clipboard.setPrimaryClip(mClipData);
                                // gotoAlipay catches its own exceptions, so the success toast
                                // below still appears if the launch fails; the surrounding catch
                                // covers the clipboard calls and the toast.
                                gotoAlipay(context);
                                Toast.makeText(context, "支付宝账号复制成功，请进行转账操作~", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "您还未安装支付宝~", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Collects a 32-character text code and passes it untrimmed to onBuyVipListener.onCodeEnter,
     * leaving all checking of the code to the listener. The dialog is dismissed before the
     * listener runs.
     */
    public static void enterActicationCode(final Context context, final OnBuyVipListener onBuyVipListener) {
        new MaterialDialog.Builder(context)
                .title("激活会员")
                .inputRange(32, 32)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("请输入会员激活码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence inputCharSequence) {
                        if (!TextUtils.isEmpty(inputCharSequence)) {
                            dialog.dismiss();
                            onBuyVipListener.onCodeEnter(inputCharSequence.toString());
                        }else {
                            ToastUtils.showToast(context, "请输入激活码");
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Lifetime purchase dialog built around its own stored four-digit number, kept apart from the
     * backup number and shown in the text. The neutral button opens enterVipCodeDialog; the
     * positive button copies the payee account and opens Alipay, as in the price-based overload.
     */
    public static void showBuyVipCodeDialog(PreferenceManager preferenceManager, Context context) {
        int openVipCode;
        if (preferenceManager.getOpenVipCode() != 0) {
            openVipCode = preferenceManager.getOpenVipCode();
        } else {
            Random random = new Random();
            // Same 1000 to 9999 range as the backup number, so 0 stays free to mean that no number
            // has been issued.
            openVipCode = (random.nextInt(9999) % (9999 - 1000 + 1)) + 1000;
            preferenceManager.setOpenVipCode(openVipCode);
        }
        new MaterialDialog.Builder(context)
                .title("购买终身会员")
                .content(Html.fromHtml("你可以通过加我的微信 <b> wx_demo_1357 </b>购买会员激活码" +
                        "<br><br>" +
                        "或使用支付宝购买会员激活码，您需要点击<b>[购买激活码]</b>按钮跳转到支付宝，" +
                        "并转账支付<b><font color='#ED6E6E'>89.9</font></b>元" +
                        "<br><br><b>跳转支付宝后，会自动复制秒记记事支付宝账号 payee@mail.example 到您的剪切板，您需自行完成转账。</b>" +
                        "<br><br>转账后秒记记事将很快通过支付宝发送激活码给您。" +
                        "<b>（您的兑换码是" + openVipCode + "）</b>" +
                        "<br><br>秒记记事因您的支持而能不断更新、完善，非常感谢您的支持！"))
                .neutralText("已有激活码")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        enterVipCodeDialog(preferenceManager, context);
                        dialog.dismiss();
                    }
                })
                .positiveText("购买激活码")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (hasInstalledAlipayClient(context)) {
                            try {
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建普通字符串型ClipData
                                ClipData mClipData = ClipData.newPlainText("text", "payee@mail.example");
                                // 将ClipData内容放到系统剪贴板里。
                                clipboard.setPrimaryClip(mClipData);
                                gotoAlipay(context);
                                Toast.makeText(context, "支付宝账号复制成功，请进行转账操作~", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "您还未安装支付宝~", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Accepts a four-digit activation code for the stored lifetime number. On a match it clears
     * the number, sets vip type 5 with an end date 3600 days ahead, and saves. The dialog closes
     * before the save result is known.
     */
    private static void enterVipCodeDialog(PreferenceManager preferenceManager, Context context) {
        MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
        new MaterialDialog.Builder(context)
                .title("激活会员")
                .inputRange(4, 4)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("请输入会员激活码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence inputCharSequence) {
                        if (!TextUtils.isEmpty(inputCharSequence)) {
                            int memoBackUpCode = preferenceManager.getOpenVipCode();
                            String userInputCode = inputCharSequence.toString().trim();
                            boolean validBackUpCode = validateVipCode(memoBackUpCode, userInputCode);
                            if (validBackUpCode) {
                                preferenceManager.setOpenVipCode(0);
                                //激活成功，设置永久vip
                                userBean.setVipType(5);
                                Calendar vipTimeEndCal = Calendar.getInstance();
                                // The end date is set far ahead rather than left empty;
                                // getTempVipRemainDay labels type 5 as lifetime regardless, while
                                // the expiry checks compare against this date.
                                vipTimeEndCal.add(Calendar.DAY_OF_YEAR, 3600);
                                Date vipEndDate = vipTimeEndCal.getTime();
                                userBean.setVipEndDate(StringUtil.converToString(vipEndDate));
                                userBean.update(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            Toast.makeText(context, "恭喜你，激活成功！", Toast.LENGTH_SHORT).show();
                                            EventBus.getDefault().post(new EventLogin());
                                            EventBus.getDefault().post(new EventVipOpenSuccess());
                                        } else {
                                            Toast.makeText(context, "出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                dialog.dismiss();
                            } else {
                                ToastUtils.showToast(context, "激活码错误！");
                            }
                        } else {
                            ToastUtils.showToast(context, "请输入激活码");
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Uses the same residue packing as validateCode, but here the typed number minus 1 must equal
     * the packed value, so backup and lifetime codes for the same stored number differ by one.
     * Example: for 1234 the packed value is 142, so the lifetime code is "0143" while the backup
     * code would be "0142".
     */
    private static boolean validateVipCode(int backUpCode, String userInputCode) {
        if (userInputCode.length() != 4) {
            return false;
        }
        int modThree = backUpCode % 3;
        int modFive = backUpCode % 5;
        int modSeven = backUpCode % 7;
        int modTwo = backUpCode % 2;
        int trueCode = 1000 * modTwo + 100 * modThree + 10 * modFive + modSeven;
        // Packed values run from 0 to 1246, so accepted inputs run from "0001" to "1247", all four
        // characters long.
        if (Integer.parseInt(userInputCode) - 1 == trueCode) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否安装支付宝客户端
     */
    public static boolean hasInstalledAlipayClient(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent; that exception
        // is caught and result stays false, so true comes back only when package info is found.
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        try {
            PackageInfo info = pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
            if (info != null)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts Alipay's launcher activity. Any failure is printed and swallowed, so callers get no
     * signal that the launch failed.
     */
    private static void gotoAlipay(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(ALIPAY_PACKAGE_NAME);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invitation prompt that also tallies answers in PreferenceManager: a positive press raises
     * the positive count, and a negative press raises the negative count. A logged-in user goes to
     * OpenVipActivity; otherwise the login screen opens with argument 1. Disabling cancel and
     * outside touch leaves the buttons as the way to answer.
     */
    public static void showInviteOpenVip(final PreferenceManager preferenceManager, final Context context) {
        new MaterialDialog.Builder(context)
                .title("邀请您开通会员")
                .content("开通后可以获得更多高级功能，是否要了解一下？")
                .positiveText("了解一下")
                .negativeText("残忍拒绝")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The count is raised before the login check, so presses by logged-out
                        // users are counted too.
                        preferenceManager.setPositiveTimes(preferenceManager.getPositiveTimes() + 1);
                        if (BmobUser.isLogin()) {
                            OpenVipActivity.start(context);
                            // dismiss is called here only on the logged-in path.
                            dialog.dismiss();
                        } else {
                            ToastUtils.showToast(context, "请先登录~");
                            LoginActivity.start(context, 1);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        preferenceManager.setNegativeTimes(preferenceManager.getNegativeTimes() + 1);
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }
}
