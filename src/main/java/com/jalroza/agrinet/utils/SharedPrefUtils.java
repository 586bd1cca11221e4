/*
 * Wraps one private SharedPreferences file, "com.jalroza.agrinet", with typed getters and setters
 * for credentials, notices, market selection and an in-progress quiz. Writes go through apply(),
 * so a later read in the same process sees the new value at once while the disk write finishes in
 * the background. String reads through readString turn a missing or empty value into "0", and
 * several callers test for that "0" rather than an empty string. Lists are flattened into single
 * strings joined with "-" or "<~>".
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.ScoreRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPrefUtils {
  /**
   * Writes to the same file through the same apply() path as writeBoolean, so a key set here is
   * readable by getBooleanPref and the private readers.
   */
  public static void saveBooleanPref(Context context, String key, boolean val) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(key, val);
    editor.apply();
  }

  public static void saveStringPref(Context context, String key, String val) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(key, val);
    editor.apply();
  }

  private static void writeBoolean(Context context, String key, boolean val) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(key, val);
    editor.apply();
  }

  private static void writeInt(Context context, String key, int val) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(key, val);
    editor.apply();
  }

  private static void writeLong(Context context, String key, long val) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(key, val);
    editor.apply();
  }

  private static void writeString(Context context, String key, String val) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(key, val);
    editor.apply();
  }

  public static void addReadNotice(Context context, int noticeId) {
    // The stored form is ids joined by "-", for example "3-7"; with nothing stored readString
    // yields "0", which parses to id 0 and enters the set.
    String currentRead = readString(context, "notices_read");
    String[] nList = currentRead.split("-");
    // The set drops duplicates, so adding 7 to "3-7" still stores two ids; the rejoined order
    // follows HashSet iteration, not insertion order.
    Set<Integer> set = new HashSet<>();
    for (String id : nList) {
      if (!id.isEmpty()) set.add(Integer.parseInt(id));
    }
    set.add(noticeId);
    Object[] updatedList = set.toArray();
    currentRead = "";
    // Puts "-" between entries and none after the last, so the set {3, 5, 7} becomes one string
    // such as "3-5-7".
    for (int i = 0; i < updatedList.length; i++) {
      currentRead += updatedList[i].toString() + (i == updatedList.length - 1 ? "" : "-");
    }
    writeString(context, "notices_read", currentRead);
  }

  public static void clearCredentials(Context context) {
    // Empty strings read back as "0" through readString, which makes isLoggedIn return false.
    writeString(context, "user_id", "");
    writeString(context, "password", "");
  }

  public static void saveCredentials(Context context, String userId, String password) {
    writeString(context, "user_id", userId);
    writeString(context, "password", password);
  }

  public static void saveLoginCredentials(Context context, String loginId, String loginPassword) {
    writeString(context, "user_login_id", loginId);
    writeString(context, "user_login_password", loginPassword);
  }

  public static void clearTempQuiz(Context context) {
    writeString(context, "mq_temp", "");
  }

  public static void setQuizEndTime(Context context, long quizEndTime) {
    writeLong(context, "mq_end_time", quizEndTime);
  }

  public static void addMqAttended(Context context, int mQId) {
    // Appends the id followed by a "<~>" separator, so the value grows by one entry per call and
    // nothing here trims it.
    writeString(context, "mq_attended", readString(context, "mq_attended") + mQId + "<~>");
  }

  public static void setMqDate(Context context, String mqDate) {
    writeString(context, "mq_date", mqDate);
  }

  public static void setQuizDownload(Context context, String download) {
    writeString(context, "quiz_download", download);
  }

  public static void setQuizDownloadTime(Context context, long downloadTime) {
    writeLong(context, "quiz_download_time", downloadTime);
  }

  public static void setMqDuration(Context context, int mqDuration) {
    writeInt(context, "mq_duration", mqDuration);
  }

  public static void setQuizStatus(Context context, String status) {
    writeString(context, "quiz_status", status);
  }

  public static Object[] getTempQuiz(Context context) {
    // Expects the "score<~>questions" layout written by saveTempQuiz; the split assumes neither
    // JSON half contains "<~>".
    String[] quiz = readString(context, "mq_temp").split("<~>");
    // After clearTempQuiz the stored "" reads back as "0", which splits into one part, so null is
    // returned without parsing.
    if (quiz.length <= 1 || quiz[0] == null || quiz[1] == null) return null;
    ScoreRecord temp = new Gson().fromJson(quiz[0], ScoreRecord.class);
    // The anonymous TypeToken subclass keeps the generic element type, so Gson builds ChapterGroup
    // objects rather than untyped maps.
    Type type = new TypeToken<ArrayList<ChapterGroup>>() {}.getType();
    ArrayList<ChapterGroup> items = new Gson().fromJson(quiz[1], type);
    // Index 0 holds the ScoreRecord and index 1 the question list; callers must cast in that
    // order.
    return new Object[] {temp, items};
  }

  public static void setMqNdtChecked(Context context, boolean mqNdt) {
    writeBoolean(context, "mq_ndt_chk", mqNdt);
  }

  public static void saveTempQuiz(
    Context context, ScoreRecord scoreRecord, ArrayList<ChapterGroup> questions) {
    Gson gson = new Gson();
    String scoreTxt = gson.toJson(scoreRecord);
    String questionsTxt = gson.toJson(questions);
    // Both halves go into one value, so the score and the questions are always replaced together.
    writeString(context, "mq_temp", scoreTxt + "<~>" + questionsTxt);
  }

  public static void setQuizStartTimeFromDownload(Context context, long mqStartTime) {
    Log.e("SharedPrefUtils", "" + mqStartTime);
    writeLong(context, "quiz_start_time_from_download", mqStartTime);
  }

  public static void saveMarkets(Context context, String[] markets) {
    // For example {"Rice", "Maize"} is stored as "Rice<~>Maize"; toggleMarket later marks the
    // selected entry with a leading "+".
    String markJoin = TextUtils.join("<~>", markets);
    writeString(context, "markets", markJoin);
  }

  public static void toggleMarket(Context context, String name) {
    String currString = readString(context, "markets");
    String[] mList = currString.split("<~>");

    // Prefixes "+" to each entry equal to name and strips a leading "+" from all others, moving
    // the selection: "+Rice<~>Maize" toggled with "Maize" becomes "Rice<~>+Maize". Every entry
    // must be non-empty because charAt(0) is read.
    for (int i = 0; i < mList.length; i++) {
      if (mList[i].equals(name)) mList[i] = "+" + mList[i];
      else {
        if (mList[i].charAt(0) == '+') mList[i] = mList[i].substring(1, mList[i].length());
      }
    }

    String markJoin = TextUtils.join("<~>", mList);
    writeString(context, "markets", markJoin);
  }

  public static void setQuizShutDownFlag(Context context, boolean flag) {
    writeBoolean(context, "quiz_shut_down_flag", flag);
  }

  public static void setTimeDiff(Context context, long timeDiff) {
    writeLong(context, "time_diff", timeDiff);
  }

  private static int readInt(Context context, String key) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    return pref.getInt(key, 0);
  }

  private static boolean readBoolean(Context context, String key) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    return pref.getBoolean(key, false);
  }

  public static String getPassword(Context context) {
    return readString(context, "password");
  }

  private static long readLong(Context context, String key) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    return pref.getLong(key, 0);
  }

  public static long getQuizEndTime(Context context) {
    return readLong(context, "mq_end_time");
  }

  public static String getMqDate(Context context) {
    return readString(context, "mq_date");
  }

  public static String getQuizDownload(Context context) {
    return readString(context, "quiz_download");
  }

  public static long getQuizDownloadTime(Context context) {
    return readLong(context, "quiz_download_time");
  }

  public static int getMqDuration(Context context) {
    return readInt(context, "mq_duration");
  }

  public static String getQuizStatus(Context context) {
    return readString(context, "quiz_status");
  }

  public static boolean isMqNdtChecked(Context context) {
    return readBoolean(context, "mq_ndt_chk");
  }

  public static long getQuizStartTimeFromDownload(Context context) {
    return readLong(context, "quiz_start_time_from_download");
  }

  public static String[] getMarkets(Context context) {
    String currString = readString(context, "markets");
    // readString returns "0" when nothing is stored, which maps to an empty array.
    if (currString.equals("0")) {
      return new String[] {};
    }
    String[] mList = currString.split("<~>");
    // Strips the selection marker so callers see plain names: "Rice<~>+Maize" yields {"Rice",
    // "Maize"}.
    for (int i = 0; i < mList.length; i++) {
      if (mList[i].charAt(0) == '+') mList[i] = mList[i].substring(1, mList[i].length());
    }

    return mList;
  }

  public static String getSelectedMarket(Context context) {
    String currString = "";
    if (!readString(context, "markets").equals("")) {
      currString = readString(context, "markets");
      String[] mList = currString.split("<~>");
      // With nothing stored the value read is "0", which has no "+" entry, so the loop finds
      // nothing and "" is returned.
      for (int i = 0; i < mList.length; i++) {
        // Returns the first marked entry without its "+"; if several are marked, the later ones
        // are ignored.
        if (mList[i].charAt(0) == '+') {
          currString = mList[i].substring(1, mList[i].length());
          return currString;
        }
      }
    }

    return "";
  }

  public static boolean isQuizShutDown(Context context) {
    return readBoolean(context, "quiz_shut_down_flag");
  }

  public static long getTimeDiff(Context context) {
    return readLong(context, "time_diff");
  }

  private static String readString(Context context, String key) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    // The default "" covers a missing key; both that and a stored "" become "0" below, so this
    // method never returns an empty string.
    String str = pref.getString(key, "");
    Log.e("getStringVal", key);
    if (str.equals("") || str.equals(null)) {
      str = "0";
    }
    return str;
  }

  public static String getReadNotices(Context context) {
    String nRead = readString(context, "notices_read");
    if (nRead.equals("")) {
      nRead = "0";
    }
    return nRead;
  }

  public static String getStringPref(Context context, String key) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    String str = pref.getString(key, "");
    // Applies the same "0" substitution as readString, without logging, for a key the caller
    // chooses.
    if (str.equals("") || TextUtils.isEmpty(str)) {
      str = "0";
    }
    return str;
  }

  public static boolean getBooleanPref(Context context, String key) {
    SharedPreferences pref =
      context.getSharedPreferences("com.jalroza.agrinet", Context.MODE_PRIVATE);
    return pref.getBoolean(key, false);
  }

  public static String getUserId(Context context) {
    return readString(context, "user_id");
  }

  public static String getUserLoginId(Context context) {
    return readString(context, "user_login_id");
  }

  public static String getUserLoginPassword(Context context) {
    return readString(context, "user_login_password");
  }

  public static boolean isLoggedIn(Context context) {
    // Both stored values must be non-empty, that is anything but "0"; after clearCredentials this
    // is false.
    return !readString(context, "user_id").equals("0")
      && !readString(context, "password").equals("0");
  }

  public static boolean isCredentialsValid(Context context, String gotId, String gotPass) {
    // Compares against the stored values after the "0" substitution, so with nothing stored only
    // the string "0" matches.
    return readString(context, "user_id").equals(gotId)
      && readString(context, "password").equals(gotPass);
  }

  public static void saveUnreadNoticeCount(Context context) {
    // Persists whatever AppState.unreadNoticeCount holds, so that field must be updated before
    // this call.
    writeInt(context, "unread_notice_count", AppState.unreadNoticeCount);
  }
}
