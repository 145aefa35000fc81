/*
 * Calls XMLRPCManager and Network over HTTPS against the SchoolServer rule. The tests cover
 * checking activation codes, fetching the question delta newer than the stored update time,
 * sending scored sheets and reading them back, and downloading media into the app's folders. setUp
 * stores the driving school host and user id 501 as preferences, which the Network calls read.
 */
package de.obrator.easytheory.Data;

import android.app.Activity;

import de.obrator.easytheory.Classes.JsonHelper;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.SchoolServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** XMLRPCManager and Network against the stand-in of the school server, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class SchoolServerClientsTest {

    @Rule
    public SchoolServer server = new SchoolServer();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        DataManager.getInstance().savePreferenceForKeyValue(activity, "fahrschule", "www.alpha.example");
        DataManager.getInstance().savePreferenceForKeyValue(activity, "USERID", "501");
    }

    /**
     * Builds a client for the host's /xmlrpc path over HTTPS.
     */
    private static XMLRPCManager manager(String host) throws Exception {
        return new XMLRPCManager(new URL("https://" + host + "/xmlrpc"));
    }

    @Test
    public void activationCodeIsKnownOnlyOnItsHost() throws Exception {
        // Code 4711 yields user 501, locked to the first host. An unknown code gives null there,
        // and so does 5812, which belongs to user 502 on the second host.
        Map user = manager("www.alpha.example").checkUser("4711");
        assertEquals("501", user.get("uid"));
        assertEquals("www.alpha.example", user.get("lockToDomain"));
        assertNull(manager("www.alpha.example").checkUser("9991"));
        assertNull(manager("www.alpha.example").checkUser("5812"));
        assertEquals("502", manager("www.beta.example").checkUser("5812").get("uid"));
    }

    @Test
    public void questionDeltaHoldsTheQuestionsNewerThanTheLastUpdate() throws Exception {
        // At this stored update time, the delta holds 9 questions keyed by id, each a map of
        // string fields. At a later stored time the answer is the empty JSON object "{}", not
        // null.
        DataManager.getInstance().savePreferenceForKeyValue(activity, "QuestionUpdateTime", "1500003090");
        Map<String, Object> delta = JsonHelper.toMap(new JSONObject(Network.checkForNewQuestionData(activity).json_answer));
        assertEquals(9, delta.size());
        assertEquals("0", ((Map) delta.get("3091")).get("deleted"));

        DataManager.getInstance().savePreferenceForKeyValue(activity, "QuestionUpdateTime", "1500003099");
        assertEquals("{}", Network.checkForNewQuestionData(activity).json_answer);
    }

    @Test
    public void sentSheetComesBackNewerThanTheTimeAsked() throws Exception {
        Map<String, Object> sheet = new HashMap<>();
        // The six counters are all sent as "1". The question list travels as the short MD5 of the
        // comma-separated ids.
        for (String key : new String[]{"topic", "sheet", "failure_points", "checked_5", "total_counter", "false_answer"}) {
            sheet.put(key, "1");
        }
        sheet.put("tstamp", "1700000000");
        sheet.put("questions", Utils.convertIntoShortMD5("3001,3002"));
        sheet.put("classes", "B");
        sheet.put("user_id", "501");
        Map<String, Object> data = new HashMap<>();
        data.put("1", sheet);
        manager("www.alpha.example").updateAnalyse(data);

        // Asking from one second before the sheet's timestamp finds it, and asking from its own
        // timestamp does not, so only strictly newer sheets come back. With a last argument of 1,
        // even time "1" finds the sheet.
        Object[] back = manager("www.alpha.example").getAnalyse(501, "1699999999", 0);
        assertEquals(1, back.length);
        assertEquals(sheet.get("questions"), ((Map) back[0]).get("questions"));
        assertEquals(0, manager("www.alpha.example").getAnalyse(501, "1700000000", 0).length);
        assertEquals(1, manager("www.alpha.example").getAnalyse(501, "1", 1).length);
    }

    @Test
    public void mediaDownloadLandsOrLeavesNoFile() throws Exception {
        // A known image arrives non-empty in the image folder. An unknown image returns false and
        // leaves no file behind. A known video downloads as well.
        assertTrue(Network.downloadImage(activity, "image_3001.jpg"));
        assertTrue(new File(Utils.getImageFolder(activity), "image_3001.jpg").length() > 0);
        assertFalse(Network.downloadImage(activity, "image_9999.jpg"));
        assertFalse(new File(Utils.getImageFolder(activity), "image_9999.jpg").exists());
        assertTrue(Network.downloadVideo(activity, "video_3002.mp4"));
    }
}
