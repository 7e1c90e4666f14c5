/*
 * Shared base for account-screen fragments that provides three reusable behaviours: an image-code
 * check panel that appears after too many login clicks, a 60-second SMS code countdown, and
 * removal of child fragments. The panel is hidden and its code view bound in onViewCreated.
 * checkLoginIsFrequently shows or hides the panel from clickLoginTime, and checkImgCodeIsMatch
 * resets that counter and hides the panel on success. sendVerifyCode sets hasSendSms and starts a
 * Timer that ticks once a second until clearCuteDownTime cancels it and clears the flag, which
 * onDetach also triggers.
 */
package com.synono.sdk.core.account.fragment.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.core.base.view.custom.VerificationCodeView;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.RegexUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public abstract class AcBaseFragment<T extends CoreBaseContract.CorePresenter & IBaseContract.IPresenter> extends BaseFragment<T> {
	//标签的key值
	public final String MENU_TITLE = "menu_title";
	//Fragment的key值
	public final String MENU_FRAGMENT = "menu_fragment";

	//界面是否显示的是否是有验证码的
	public LinearLayout imgcode_verify_Ll;
	/**
	 * Stays null until initImgCodeVerifyView binds it; while null, checkImgCodeIsMatch accepts any
	 * non-empty input and no code is regenerated.
	 */
	public VerificationCodeView imgcode_verify_imgcodeView;
	//记录点击登录的次数
	public int clickLoginTime = 0;
	//点击登录次数的最大限制量
	public final int LIMIT_LOGIN_ERROR_TIME = 5;

	//当前手机号
	public String currentMobilePhone = "";
	//获取短信验证码
	public boolean hasSendSms;
	//当前发送短信的时间
	public int cuteDownHasSendSmsTime;
	//获取验证码的倒计时
	public Timer timer;

	/**
	 * Empty input shakes the panel and returns false. A mismatch, compared case-sensitively with
	 * equals, also clears the field and draws a new code before returning false. On success it
	 * resets clickLoginTime to 0, hides the panel and calls adapterViewToScreen so the subclass
	 * can readjust its layout.
	 */
	public boolean checkImgCodeIsMatch() {
		String inputImgCode = getText("jy_sdk_imgcode_verify_codeEt");
		if (TextUtils.isEmpty(inputImgCode)) {
			String imgCodeEmpty = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_input_imgcode_empty");
			ToastUtils.showToast(getBaseContext(), imgCodeEmpty);
			AnimationSet shake = new AnimationSet(true);
			shake.setFillBefore(true);
			// Slides the panel from 10 px left to 10 px right in 125 ms as a single shake.
			TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, -10, Animation.ABSOLUTE, 10, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			t.setDuration(125);
			shake.addAnimation(t);
			if (imgcode_verify_Ll != null) {
				imgcode_verify_Ll.clearAnimation();
				imgcode_verify_Ll.startAnimation(shake);
			}
			return false;
		}
		if (imgcode_verify_imgcodeView != null) {
			String match = imgcode_verify_imgcodeView.getVerificationCode();
			if (!inputImgCode.equals(match)) {
				String imgCodeVerifyError = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_imgcode_verify_error");
				ToastUtils.showToast(getBaseContext(), imgCodeVerifyError);
				setText("jy_sdk_imgcode_verify_codeEt", "");
				imgcode_verify_imgcodeView.updateCode();
				AnimationSet shake = new AnimationSet(true);
				shake.setFillBefore(true);
				TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, -10, Animation.ABSOLUTE, 10, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
				t.setDuration(125);
				shake.addAnimation(t);
				if (imgcode_verify_Ll != null) {
					imgcode_verify_Ll.clearAnimation();
					imgcode_verify_Ll.startAnimation(shake);
				}
				return false;
			}
		}
		clickLoginTime = 0;
		showImgCodeVerifyView(false);
		adapterViewToScreen(getContextActivity());
		return true;
	}

	/**
	 * With LIMIT_LOGIN_ERROR_TIME at 5, the panel appears only once clickLoginTime reaches 6, so a
	 * count of exactly 5 still hides it. Both branches go through showImgCodeVerifyView, so every
	 * call also empties the typed code and draws a new one.
	 */
	public boolean checkLoginIsFrequently() {
		if (clickLoginTime > LIMIT_LOGIN_ERROR_TIME) {
			showImgCodeVerifyView(true);
			return true;
		} else {
			showImgCodeVerifyView(false);
			return false;
		}
	}

	public boolean isImgCodeShow() {
		return imgcode_verify_Ll != null && imgcode_verify_Ll.getVisibility() == View.VISIBLE;
	}

	/**
	 * Looks up the panel by its resource name on first use and caches it; returns false and
	 * changes nothing if it still cannot be found. Each successful call empties the code field
	 * and, once the code view is bound, regenerates the code.
	 */
	public boolean showImgCodeVerifyView(boolean isShow) {
		if (imgcode_verify_Ll == null) {
			imgcode_verify_Ll = (LinearLayout) activeViewVisible("jy_sdk_imgcode_verify_Ll", View.GONE);
		}
		if (imgcode_verify_Ll == null)
			return false;
		imgcode_verify_Ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
		//置空输入验证码的EditText
		setText("jy_sdk_imgcode_verify_codeEt", "");

		if (imgcode_verify_imgcodeView != null) {
			imgcode_verify_imgcodeView.updateCode();
		}
		return true;
	}

	/**
	 * 设置当前手机号
	 *
	 * @param mobilePhone
	 */
	public void setCurrentMobilePhone(String mobilePhone) {
		// Only a number accepted by RegexUtils.isMobileExact is kept; any other value stores the
		// empty string.
		if (isPhoneNumber(mobilePhone)) {
			currentMobilePhone = mobilePhone;
		} else {
			currentMobilePhone = "";
		}
	}

	/**
	 * 获取当前手机号
	 */
	public String getCurrentMobilePhone() {
		return currentMobilePhone;
	}

	/**
	 * 判断是否为手机号
	 *
	 * @param mobilePhoneNumber 手机号
	 * @return true：正确。false：错误
	 */
	public boolean isPhoneNumber(String mobilePhoneNumber) {
		return RegexUtils.isMobileExact(mobilePhoneNumber);
	}

	/**
	 * <p>Title: sendVerifyCode</p>
	 * <p>Description: 获取验证码</p>
	 */
	public void sendVerifyCode(int smsType, EditText mobilePhoneNumberEt, TextView countDownTv, CoreBaseContract.CorePresenter presenter) {
		// hasSendSms stays true from here until clearCuteDownTime, so taps during the countdown
		// send nothing.
		if (hasSendSms) {
			return;
		}
		//手机号输入框不为空
		String mobile = "";
		if (mobilePhoneNumberEt != null) {
			mobile = mobilePhoneNumberEt.getText().toString().trim();
		}
		if (TextUtils.isEmpty(mobile)) {
			String msgMobileNull = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty");
			ToastUtils.showToast(getBaseContext(), msgMobileNull);
			return;
		}
		if (!isPhoneNumber(mobile)) {//格式错误
			//请输入正确的手机号
			String msgMobileErr = ResourcesUtils.getStringFromResources(getBaseContext(),
					"jy_sdk_login_phone_number_format_error");
			ToastUtils.showToast(getBaseContext(), msgMobileErr);
			return;
		}
		// The flag and countdown start before the request is made, and they still run when
		// presenter is null.
		hasSendSms = true;
		createCuteDownTime(mobilePhoneNumberEt, countDownTv);
		if (presenter != null) {
			presenter.sendVerifyCode(mobile, smsType);
		}
	}

	/**
	 * 创建获取验证码倒计时
	 */
	private void createCuteDownTime(EditText mobilePhoneNumberEt, TextView countDownTv) {
		if (mobilePhoneNumberEt != null) {
			mobilePhoneNumberEt.clearFocus();
			mobilePhoneNumberEt.setEnabled(false);
		}
		if (countDownTv != null) {//先置成60秒
			countDownTv.setTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
			String message = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code");
			countDownTv.setText(String.format(message, 60));
		}
		// The first tick comes 1000 ms after scheduling and then one every 1000 ms, on the Timer's
		// own thread.
		timer = new Timer();
		cuteDownHasSendSmsTime = 60;
		//每秒更新一次倒计时
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick is handed to Run.onUiAsync, so the counter and views change inside
				// that callback rather than on the Timer thread.
				Run.onUiAsync(() -> tickCuteDown(countDownTv, mobilePhoneNumberEt));
			}

			private void tickCuteDown(TextView countDownTv, EditText mobilePhoneNumberEt) {
				// Trace: the count starts at 60 and the first tick shows 59; the sixtieth tick,
				// about 60 s after sending, brings it to 0 and ends the countdown.
				cuteDownHasSendSmsTime--;

				if (cuteDownHasSendSmsTime > 0) {
					if (countDownTv != null) {
						countDownTv.setTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
						String message = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code");
						countDownTv.setText(String.format(message, cuteDownHasSendSmsTime));
					}
				} else {//取消定时任务
					clearCuteDownTime(mobilePhoneNumberEt, countDownTv);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * 废除当前定时器
	 */
	public void clearCuteDownTime(EditText mobilePhoneNumberEt, TextView countDownTv) {
		// Either view may be null. With both null, only the timer is cancelled and hasSendSms
		// cleared. Clearing hasSendSms is what lets sendVerifyCode send again.
		if (mobilePhoneNumberEt != null) {
			mobilePhoneNumberEt.setEnabled(true);
		}
		//恢复获取验证码的提示
		if (countDownTv != null) {
			countDownTv.setTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
			countDownTv.setText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
		}
		//倒计时的定时器废弃
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		hasSendSms = false;
	}

	/**
	 * <p>
	 * 判断一个字符串是否为空
	 * </p>
	 *
	 * @param strData 字符串
	 */
	public boolean isEmpty(String strData) {
		return TextUtils.isEmpty(strData);
	}


	/**
	 * 判断平台账号
	 */
	public boolean isPlatformAccount(String account) {
		// Accepts only 12-character strings made of "jy" followed by exactly 10 digits. The loop
		// rejects early on any non-digit from index 3 on, and the regex then checks the whole
		// string. For example, "jy0123456789" passes, while "ab0123456789" clears the loop but
		// fails the regex.
		if (TextUtils.isEmpty(account)) {
			return false;
		}
		int len = account.length();
		if (len != 12) {
			return false;
		}
		for (int i = 3; i < account.length(); i++) {
			char c = account.charAt(i);
			if ((c < '0') || (c > '9'))
				return false;
		}
		return Pattern.compile("^(jy)\\d{10}$").matcher(account).matches();
	}

	/**
	 * 是否是横屏
	 */
	public boolean isLandscape() {
		// False when the fragment has no activity.
		return getContextActivity() != null && getContextActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initImgCodeVerifyView();
	}


	/**
	 * Hides the panel before the code view is bound, so this first showImgCodeVerifyView call
	 * clears the field but regenerates no code.
	 */
	public void initImgCodeVerifyView() {
		showImgCodeVerifyView(false);
		//初始化验证码控件
		imgcode_verify_imgcodeView = (VerificationCodeView) bindingView("jy_sdk_imgcode_verify_imgcodeView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A countdown still running ends with the page, so its ticks reach no dead views.
		clearCuteDownTime(null, null);
	}


	/**
	 * Removes every added child listed in fragmentMaps in one transaction. Only keys 0 to size()-1
	 * are looked up, so the keys must run from 0 without gaps. A value may be the Fragment itself
	 * or a Map holding it under MENU_FRAGMENT. Exceptions, including a failed cast, are swallowed,
	 * and nothing is removed if one occurs before the commit.
	 */
	public void clearFragments(Map<Integer, Object> fragmentMaps) {
		try {
			FragmentManager fm = getChildFragmentManager();
			if (fm == null) {
				return;
			}
			FragmentTransaction ft = fm.beginTransaction();
			if (ft == null || fragmentMaps == null) {
				return;
			}

			for (int index = 0; index < fragmentMaps.size(); index++) {
				Object object = fragmentMaps.get(index);
				if (object == null) {
					continue;
				}
				Fragment fragment = null;
				if (object instanceof Fragment) {
					fragment = (Fragment) object;
				} else if (object instanceof Map) {
					fragment = (Fragment) ((Map<?, ?>) object).get(MENU_FRAGMENT);
				}
				if (fragment != null && fragment.isAdded()) {
					ft.remove(fragment);
				}
			}
			// commitAllowingStateLoss lets this run from onDestroyView even after the host state
			// may already be saved.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

}
