/*
 * Checks what the login screen opens with and the codes the channel answers. Init answers 8 when
 * the server is set up for another app, a good account login answers code 0 with the uid and the
 * server's authorize code as sessionID, and Back on the login screen answers 4. It also checks
 * that the stored accounts database lies under the app's own data folder.
 */
package prj.chameleon.chumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

import com.evdelix.ui.Fragment.FragmentContainerActivity;
import com.evdelix.ui.Fragment.OneKeyRegisterFragment;
import com.velvonex.core.db.DbManager;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.evdelix_res.R;

import org.junit.Test;

import java.io.File;

import sdkserver.SdkServer;

public class LoginTest extends ChannelTestBase {

    @Test
    public void loginOpensTheTabsWithQuickRegistration() {
        FragmentContainerActivity screen = openLogin(new Result());
        // The tab group holds four tab buttons, and the quick-registration fragment is the one
        // first shown and visible.
        assertEquals(4, ((android.widget.RadioGroup) screen.findViewById(R.id.evdelix_group_tab)).getChildCount());
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.evdelix_flyt_fragment_container);
        assertTrue(shown instanceof OneKeyRegisterFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void initAnswersEightWhenTheServerRefusesActivation() throws Exception {
        // The server is replaced by one started with "other-app". Setting the property points
        // HttpUtil at it before init runs, so activation is asked of this server.
        server.stop();
        server = new SdkServer("other-app");
        System.setProperty(HttpUtil.BASE_URL_PROPERTY, server.start());
        Result result = new Result();
        channel.init(game, false, result);
        assertEquals(8, result.code());
    }

    @Test
    public void accountLoginAnswersTheAccountAndAuthorizeCode() throws Exception {
        server.addAccount("player01", "secret1");
        Result result = new Result();
        FragmentContainerActivity screen = openLogin(result);
        loginOnAccountTab(screen, "player01", "secret1");
        assertEquals(0, result.code());
        assertEquals("player01", result.data.getString("uid"));
        // sessionID carries the server's authorize code for the account, not the password.
        assertEquals(server.authorizeCode("player01"), result.data.getString("sessionID"));
        // The stored accounts lie in the app's own data folder, not on shared storage.
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        String path = db.getPath();
        // The database is closed again at once; it is opened only to read its file path.
        DbManager.getInstance().closeDatabase();
        String dataDir = new File(game.getApplicationInfo().dataDir).getName();
        // Only the last folder name of dataDir is compared, followed by "/databases/jh_user.db".
        // The path is used as the failure message so a mismatch shows where the file was.
        assertTrue(path, path.endsWith(dataDir + "/databases/jh_user.db"));
    }

    @Test
    public void backOnTheLoginScreenAnswersFour() {
        Result result = new Result();
        FragmentContainerActivity screen = openLogin(result);
        screen.onBackPressed();
        assertEquals(4, result.code());
    }
}
