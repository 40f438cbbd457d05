/*
 * Handles login for a stored account without asking for a password: the label shows an account
 * from UserDao, a drop-down PopupWindow lists the saved accounts in time order, and enter-game
 * calls AccountManager.login with the label's text. Success is forwarded to the host activity's
 * UnionCallBack; failure keeps the account in userAccount, switches the host to its login tab and
 * forwards the message. isPopupWindowShow tracks the popup so the account row toggles it open and
 * closed, and onItemClick and onHiddenChanged reset it when they close it. userInfos is reloaded
 * each time the popup opens, and AccountAdapter reads that field directly.
 */
package com.evdelix.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdelix.ui.activity.ResetPasswordActivity;
import com.evdelix.ui.base.BaseFragment;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

import java.lang.reflect.Field;
import java.util.List;

public class OnekeyLoginFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root of the inflated layout that initVariable searches; null until onCreateView runs.
     */
    private View view;
    private TextView resetPasswordTv;
    /**
     * A read-only label, filled in initView and by onItemClick.
     */
    private TextView accountTv;
    private ImageView chooseAccountIv;
    private Button enterGameBtn;
    private LinearLayout accountLlyt;
    private Context mContext;
    private PopupWindow popupWindow;
    private ListView accountLv;
    private UserDao userDao;
    private List<UserInfo> userInfos;
    private AccountManager mAccountManager;
    private UnionCallBack<LoginResponse> mUnionCallBack;

    /**
     * True only between showing the popup in chooseAccount and closing it through one of the paths
     * in this class.
     */
    private Boolean isPopupWindowShow = false;
    /**
     * Holds the account of the last failed login, set in the failure callback and readable through
     * getUserAccount; starts empty.
     */
    private String userAccount = "";

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.evdelix_fragment_one_key_login, container, false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    protected void initVariable() {
        resetPasswordTv = (TextView) view.findViewById(R.id.evdelix_tv_reset_password);
        accountTv = (TextView) view.findViewById(R.id.evdelix_tx_one_key_login_account);
        chooseAccountIv = (ImageView) view.findViewById(R.id.evdelix_iv_choose_account);
        enterGameBtn = (Button) view.findViewById(R.id.evdelix_btn_enter_game);
        accountLlyt = (LinearLayout) view.findViewById(R.id.evdelix_llyt_one_key_login_account);

        resetPasswordTv.setTag("sdk_log_second_login_changepw");
        // These tags only attach event name strings to the views; no code in this class reads
        // them.
        enterGameBtn.setTag("sdk_log_second_in");

        userDao = UserDao.getInstance(getActivity());
        mAccountManager = new AccountManager();
        mUnionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {
        accountTv.setText(userDao.findPassword(UserDao.CUR_ACCOUNT));
    }

    @Override
    protected void initListener() {
        resetPasswordTv.setOnClickListener(this);
        accountLlyt.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == resetPasswordTv.getId()) {
            startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
        } else if (id == accountLlyt.getId()) {
            chooseAccount();
        } else if (id == enterGameBtn.getId()) {
            login();
        }
    }

    private void login() {
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(accountTv.getText().toString());
        // The password sent is this fixed literal, never user input; the account comes only from
        // the label.
        userInfo.setPassword("★★★★★★");
        UiUtil.showProgressDialog(getActivity());
        mAccountManager.login(getActivity(), userInfo, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_second_in_success", mContext));
                mUnionCallBack.onSuccess(loginResponse);
            }

            @Override
            public void onFailure(String msg) {
                // Casting the attached context requires a FragmentContainerActivity host; the tab
                // switch is posted to the main thread, while the failure message is forwarded at
                // once and may reach the callback before the switch runs.
                final FragmentContainerActivity activity = ((FragmentContainerActivity) mContext);
                setUserAccount(userInfo.getUserAccount());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onClick(activity.getLoginTabRbtn());
                    }
                });
                mUnionCallBack.onFailure(msg);
            }
        });
    }

    private void chooseAccount() {
        // Each press while the popup is showing closes it; any other press builds a new popup from
        // scratch with a freshly loaded account list.
        if (popupWindow != null && isPopupWindowShow) {
            isPopupWindowShow = false;
            popupWindow.dismiss();
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard for the row's window before the list appears.
            imm.hideSoftInputFromWindow(accountLlyt.getWindowToken(), 0);

            userInfos = userDao.findAllByTimeOrder();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.evdelix_lv_account, null);
            accountLv = (ListView) view.findViewById(R.id.evdelix_lv_account);
            accountLv.setVerticalScrollBarEnabled(false);
            accountLv.setAdapter(new AccountAdapter());
            accountLv.setOnItemClickListener(this);

            // Up to three accounts get their exact row count, and four or more are capped at 3.5
            // rows. With a row 100 pixels high and five accounts the height is 100 × 3.5 + 2 × 3.5
            // = 357; with two it is 204; an empty list gives height 0.
            double visibleRows = (userInfos.size() < 4) ? userInfos.size() : 3.5;
            popupWindow = new PopupWindow(view,
                    accountLlyt.getWidth(),
                    (int) (accountLlyt.getHeight() * visibleRows + 2 * visibleRows)
            );

            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            int[] location = new int[2];
            accountLlyt.getLocationOnScreen(location);
            // Anchored at the row's left screen edge and one pixel above its bottom, so the popup
            // overlaps the row's last pixel; with the row top at y 400 and height 100 it opens at
            // y 499.
            popupWindow.showAtLocation(accountLlyt, Gravity.TOP | Gravity.LEFT,
                    location[0], location[1] + accountLlyt.getHeight() - 1);
            isPopupWindowShow = true;
        }
    }

    /**
     * 覆盖onitemclick
     * 让popupwindow根据用户选择进行收起
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen account is taken from the tapped row's text view rather than looked up in
        // userInfos by position.
        TextView itemTV = (TextView) view.findViewById(R.id.evdelix_tv_item);
        accountTv.setText(itemTV.getText());
        popupWindow.dismiss();
        isPopupWindowShow = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A popup is a separate window, so it is closed explicitly when this fragment is hidden.
        if (hidden && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShow = false;
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView");
        try {
            // Before the normal teardown, the support Fragment's private child fragment manager
            // field is set to null through reflection; if the field is not found or cannot be
            // written, a RuntimeException wraps the error.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDestroyView();
    }

    /**
     * 自定义popupwindow中的listview
     */
    private class AccountAdapter extends BaseAdapter {
        /**
         * Reads the outer userInfos, so the count and rows reflect the list loaded by the latest
         * chooseAccount call.
         */
        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are account strings, and each item's id is its position.
            return userInfos.get(position).getUserAccount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.evdelix_tv_lv_account, null);
            TextView itemTV = (TextView) view.findViewById(R.id.evdelix_tv_item);
            itemTV.setText(userInfos.get(position).getUserAccount());

            view.setBackgroundResource(R.drawable.evdelix_selector_lv_item_account);

            return view;
        }
    }
}
