package de.obrator.easytheory.Data;

import android.app.Activity;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The XML-RPC interface of the driving school's server, one remote method for each method here.
 * Structs arrive as maps, arrays as Object[]; a missing value (nil) arrives as null.
 */
public class XMLRPCManager {

    private final XMLRPCClient client;

    public XMLRPCManager(URL url) {
        client = new XMLRPCClient(url, XMLRPCClient.FLAGS_NIL);
    }

    /** The pupil of an activation code (name, uid, lockToDomain), or null for an unknown code. */
    public Map checkUser(String userCode) throws XMLRPCException {
        return (Map) client.call("checkUser", userCode);
    }

    /** The user id while the pupil has app rights, else another value. */
    public String getAllowancePupil(int userId) throws XMLRPCException {
        return (String) client.call("getAllowancePupil", userId);
    }

    public HashMap getDateDrivingSchool() throws XMLRPCException {
        return (HashMap) client.call("getDateDrivingSchool");
    }

    /** "0" while the pupil has not registered a device yet. */
    public String getRegistry(int userId) throws XMLRPCException {
        return (String) client.call("getRegistry", userId);
    }

    public void setRegistry(int userId) throws XMLRPCException {
        client.call("setRegistry", userId);
    }

    public void updateCounter(int schoolUid, int userId, String os, String osVersion) throws XMLRPCException {
        client.call("updateCounter", schoolUid, userId, os, osVersion);
    }

    /** The pupil's licence classes joined by "_", e.g. "B_A1"; "" for none. */
    public String getClassPupil(int userId) throws XMLRPCException {
        return (String) client.call("getClassPupil", userId);
    }

    public void setMobilVersion(int userId, String osVersion) throws XMLRPCException {
        client.call("setMobilVersion", userId, osVersion);
    }

    public void setMobilType(int userId, String deviceModel) throws XMLRPCException {
        client.call("setMobilType", userId, deviceModel);
    }

    /** "0" when the school allows no second language; "2" also allows Arabic. */
    public String getAllowanceLanguage(int schoolUid) throws XMLRPCException {
        return (String) client.call("getAllowanceLanguage", schoolUid);
    }

    /** The uid of the pupil's second language, "0" for none. */
    public String getLanguage(Activity activity, int userId) throws XMLRPCException {
        return (String) client.call("getLanguage", userId);
    }

    public void setLanguage(int userId, int langUid) throws XMLRPCException {
        client.call("setLanguage", userId, langUid);
    }

    /** Sends the chosen class uids, e.g. "3,7"; "1" on success. */
    public String setClass(int userId, String classUids) throws XMLRPCException {
        return (String) client.call("setClass", userId, classUids);
    }

    /** Finished sheets, keyed "1", "2", ...; "questions" holds the sheet's hash. */
    public void updateAnalyse(Map data) throws XMLRPCException {
        client.call("updateAnalyse", data);
    }

    /** The same sheets with the given answers under "questions". */
    public void updateLast5Analyse(Map data) throws XMLRPCException {
        client.call("updateLast5Analyse", data);
    }

    public void setDealCheck(int userId, String dealcheck) throws XMLRPCException {
        client.call("setDealCheck", userId, dealcheck);
    }

    public void setProgress(int userId, String progressValue) throws XMLRPCException {
        client.call("setProgress", userId, progressValue);
    }

    public String getDealCheck(int userId) throws XMLRPCException {
        return (String) client.call("getDealCheck", userId);
    }

    /** Sheets newer than the timestamp: mode 0 those done in the app, mode 1 those done on the web. */
    public Object[] getAnalyse(int userId, String sinceTstamp, int mode) throws XMLRPCException {
        return (Object[]) client.call("getAnalyse", userId, sinceTstamp, mode);
    }

    /** The school's news by uid, or null when there are none. */
    public HashMap<String, HashMap> getCockpitNews(int schoolUid) throws XMLRPCException {
        return (HashMap<String, HashMap>) client.call("getCockpitNews", schoolUid);
    }

    /** The uids of the instructor's questions as a list, e.g. ["12","15"]. */
    public String getPuzzleUids(int schoolUid) throws XMLRPCException {
        return (String) client.call("getPuzzleUids", schoolUid);
    }

    public HashMap<String, String> getPuzzle(int puzzleUid) throws XMLRPCException {
        return (HashMap<String, String>) client.call("getPuzzle", puzzleUid);
    }

    /** The pupil's answer to an instructor's question, or null while there is none. */
    public Map getPuzzleUserAnswer(int puzzleUid, int userId) throws XMLRPCException {
        return (Map) client.call("getPuzzleUserAnswer", puzzleUid, userId);
    }

    public void setPuzzleUserAnswer(int puzzleUid, int userId, int answer) throws XMLRPCException {
        client.call("setPuzzleUserAnswer", puzzleUid, userId, answer);
    }
}
