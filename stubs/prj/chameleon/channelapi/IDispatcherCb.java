/*
 * Stand-in for the game's channel framework, which loads a channel adapter and is not rebuilt
 * here: the callback through which an adapter reports a result code and its JSON.
 */
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {

    void onFinished(int retCode, JSONObject data);
}
