/*
 * Stand-in for the game's channel framework (not rebuilt here): the game's listener for account
 * events that the channel starts by itself.
 */
package prj.chameleon.channelapi;

public interface IAccountActionListener {

    void onAccountLogout();
}
