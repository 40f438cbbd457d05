/*
 * Stand-in for the game's channel framework (not rebuilt here): builds the login JSON that an
 * adapter hands to the game.
 */
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    public static JSONObject makeLoginResponse(String uid, String name, String sessionID,
                                               String channel, boolean guest, String others) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("sessionID", sessionID);
            json.put("channel", channel);
            json.put("guest", guest);
            json.put("others", others);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
