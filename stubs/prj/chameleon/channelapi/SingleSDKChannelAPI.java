/*
 * Stand-in for the game's channel framework, which loads a channel adapter by extending
 * SingleSDK and is not rebuilt here. Only the members an adapter uses are kept; the base methods
 * hold the listener and otherwise do nothing.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

public class SingleSDKChannelAPI {

    public abstract static class SingleSDK {

        protected IAccountActionListener accountActionListener;
        protected UserInfo userInfo;
        protected String mChannelId = "chumeng";

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public boolean onLoginRsp(String loginRsp) {
            return true;
        }

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                    String currencyName, String payInfo, int rate, int realPayMoney,
                                    boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String productId, String role, String roleName, String partyId,
                                 String productName, String productCode, String ext, int productQty, int amount,
                                 String notifyUrl, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }

        public void onStart(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }
}
