/*
 * Builds GET URLs for the JSON endpoints under one base address, plus fixed external links.
 * Parameters travel in the path or the query string; free text, search words and login fields go
 * through encodeUtf8, while ids, dates, tokens and numbers are appended as given. Two builders
 * read other state: the notices count URL uses the read notices stored by SharedPrefUtils, and the
 * market results URL uses DateUtils.quizStartTime.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {
  /**
   * Package-private and non-final, so code in this package can point every builder at another
   * host.
   */
  static String baseUrl = "http://elearning.example:84/";

  public static String getVersionUrl() {
    return baseUrl + "ChapterQuestionService.svc/Json/GetVersion";
  }

  public static String getQuestionOptionsUrl(int chapterId) {
    return baseUrl + "ChapterQuestionService.svc/Json/QuestionOpt/" + chapterId;
  }

  public static String getChapterUrl() {
    return baseUrl + "ChapterQuestionService.svc/Json/Chapter";
  }

  public static String getGlobalSearchUrl(String text) {
    // Trimmed and lowercased before encoding, so " Rice Seed " becomes "rice+seed", since
    // URLEncoder turns spaces into "+".
    text = encodeUtf8(text.trim().toLowerCase());
    return baseUrl + "ChapterQuestionService.svc/Json/Global?keyWord=" + text;
  }

  static String encodeUtf8(String text) {
    String encText = "";
    try {
      // On failure the error is reported and "" is returned, so the parameter is sent empty
      // instead of the call throwing.
      encText = URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      ErrorReporter.reportError(e);
    }
    return encText;
  }

  public static String getLoginUrl(String userId, String password, String version, String token) {
    // Only userId and password are encoded; version and token must already be URL-safe.
    return baseUrl
      + "ChapterQuestionService.svc/Json/Login?"
      + "UserID="
      + encodeUtf8(userId)
      + "&OldPassword="
      + encodeUtf8(password)
      + "&Version="
      + version
      + "&Token="
      + token;
  }

  public static String getMarketTypeListUrl() {
    return baseUrl + "ChapterQuestionService.svc/Json/MarketTypeList";
  }

  public static String getQuestionsForMarketUrl(String market) {
    return baseUrl
      + "ChapterQuestionService.svc/Json/QustionsForMarket/"
      + market.toUpperCase();
  }

  public static String getNoticesCountUrl(Context context) {
    return baseUrl
      + "ChapterQuestionService.svc/Json/NoticesCount/"
      + SharedPrefUtils.getReadNotices(context);
  }

  public static String getNoticesUrl() {
    return baseUrl + "ChapterQuestionService.svc/Json/Notices";
  }

  public static String getPlayStoreUrl() {
    return "https://play.google.com/store/apps/details?id=com.jalroza.agrinet";
  }

  public static String getApprovedListUrl(int chapterId) {
    return baseUrl + "ChapterQuestionService.svc/Json/QueryApprovedList/" + chapterId;
  }

  public static String getResultsUrl(String userId) {
    return baseUrl + "ChapterQuestionService.svc/Json/Results/" + userId;
  }

  public static String getFeedbackUrl(String message, String date, String userId) {
    // Device details are added before encoding so they reach the server inside the Text parameter;
    // date and userId are appended unencoded.
    message =
      message
        + " (SDK Level: "
        + Build.VERSION.SDK_INT
        + " Model: "
        + Build.DEVICE
        + " Brand: "
        + Build.MANUFACTURER
        + ")";
    message = encodeUtf8(message);
    return baseUrl
      + "ChapterQuestionService.svc/Json/FeedBack?"
      + "DateTime="
      + date
      + "&UserID="
      + userId
      + "&Text="
      + message;
  }

  public static String getPostQueryUrl(String userId, int chapterId, String query) {
    query = encodeUtf8(query);
    return baseUrl
      + "ChapterQuestionService.svc/Json/PostQuery?"
      + "UserID="
      + userId
      + "&ChapterID="
      + chapterId
      + "&QueryText="
      + query;
  }

  public static String getResultsMarketUrl(
    String userId,
    int chapterId,
    double score,
    String date,
    String market,
    String chapterType,
    String battery) {
    // Type "0" selects the four-field Results path: date "d", chapter 4, user "u" and score 7.5
    // give "Results/d,4,u,7.5". Any other type uses ResultsMarket with seven comma-joined fields
    // in a fixed order.
    if (chapterType.equals("0")) {
      return baseUrl
        + "ChapterQuestionService.svc/Json/Results/"
        + date
        + ","
        + chapterId
        + ","
        + userId
        + ","
        + score;
    } else {
      // Reads DateUtils.quizStartTime, so the quiz start must be set before this URL is built;
      // none of these fields is encoded.
      String surl =
        baseUrl
          + "ChapterQuestionService.svc/Json/ResultsMarket/"
          + date
          + ","
          + chapterId
          + ","
          + market
          + ","
          + DateUtils.formatDateTime(DateUtils.quizStartTime)
          + ","
          + userId
          + ","
          + score
          + ","
          + battery;
      DebugLog.logError("URLUtils:", "results url: " + surl);
      return surl;
    }
  }

  public static String getPostSurveyUrl(String userID, int surveyId, String response) {
    // userID, surveyId and response are comma-joined into the path, and response is not encoded.
    return baseUrl
      + "ChapterQuestionService.svc/Json/PostSurvey"
      + "/"
      + userID
      + ","
      + surveyId
      + ","
      + response;
  }

  public static String getDateTimeUrl() {
    return baseUrl + "ChapterQuestionService.svc/Json/DateTime";
  }

  public static String getSurveyByIdUrl(int surveyId) {
    return baseUrl + "ChapterQuestionService.svc/Json/SurveyByID" + "/" + surveyId;
  }

  public static String getJsonBlobUrl() {
    return "https://jsonblob.com/api/JSON_BLOB_ID";
  }

  public static String getChangePasswordUrl(
    String userId, String currentPassword, String newPassword, String token) {
    // NewPassword comes before OldPassword here; all three user fields are encoded, while the
    // token is appended as given.
    return baseUrl
      + "ChapterQuestionService.svc/Json/ChangePassword?"
      + "UserID="
      + encodeUtf8(userId)
      + "&NewPassword="
      + encodeUtf8(newPassword)
      + "&OldPassword="
      + encodeUtf8(currentPassword)
      + "&Token="
      + token;
  }

  static String encodeSpaces(String query) {
    // Only spaces are escaped, as "%20"; every other character passes through unchanged.
    query = query.replace(" ", "%20");
    return query;
  }
}
