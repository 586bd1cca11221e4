/*
 * Process-wide mutable state shared between screens as public static fields, with no
 * synchronization, so values live only as long as the process and are read and written without
 * locking. Fields start at Java defaults (null, 0, false) except crashReport, which starts as an
 * empty string, so each list must be assigned before use.
 */
package com.jalroza.agrinet.utils;

import java.util.ArrayList;

import org.json.JSONObject;

import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.model.SelectableCount;

public class AppState {
  public static String category;
  public static String subCategory;
  public static int pageIndex;
  public static int surveyId;
  public static int questionsPerQuiz;
  public static int selectedContentId;
  /**
   * Package-private, unlike the other fields, so only classes in this package can read or set it.
   */
  static double markPerQuestion;
  public static boolean monthlyQuizMode;
  public static int noticeCount;
  public static int unreadNoticeCount;
  public static int quizIndex;
  public static int contentId;
  public static int loadedQuestionCount;
  public static long quizAvailableTime;

  public static boolean quizStarted;
  public static String marketQuizStart;

  public static ArrayList<ChapterGroup> questions;
  public static ArrayList<SelectableCount> queries;

  public static JSONObject marketQuizJson;
  public static ScoreRecord quizResult;
  public static ContentType selectedContentType;
  public static ArrayList<ChapterGroup> questionPool;
  public static boolean returnedFromUnanswered;

  public static ArrayList<Integer> marketIds;
  public static ArrayList<Integer> chapterIds;
  public static ArrayList<Integer> questionIds;
  public static ArrayList<Integer> answerIds;
  public static ArrayList<String> categories;
  public static ArrayList<String> subCategories;
  public static ArrayList<String> chapterTitles;
  public static ArrayList<QuizQuestion> notices;

  public static String contentTitle;
  public static String downloadFileName;
  public static String crashReport = "";

  public static void clearQuizState() {
    // Resets only the quiz position and content type; questions, quizResult and every other field
    // keep their current values.
    quizIndex = 0;
    selectedContentType = null;
  }
}
