/*
 * Loads, verifies and removes a chapter's encrypted quiz file, using the name and checksum the
 * database stores for it. loadDecryptedData is the common path. It looks up AppState.contentId, so
 * that must be set first, recomputes the file's MD5, and decrypts only when it matches; otherwise
 * it marks the chapter outdated. getHtmlContent and loadQuestions hand the decrypted text to
 * QuizParser, whose answer lookups call back into hasAnswer and getAnswerText.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.util.Log;

import com.jalroza.agrinet.model.AppVersion;
import com.jalroza.agrinet.model.ChapterGroup;

import java.util.ArrayList;

public class QuizUtils {
    // positions inside the chapter file info array: file name and its checksum
    public static int fileNameIndex = 0;
    /**
     * These positions must match the order saveEncrypted returns: name first, checksum second.
     */
    public static int checksumIndex = 1;
    public static int initialVersion;

    static String formatQuestionLabel(int index, ChapterGroup question) {
        // Numbering starts at one: index 0 with text "Soil" gives "1: Soil".
        return (index + 1) + ": " + question.getText();
    }

    public static boolean deleteChapterAndFile(Context context, int chapterId) {
        String encryptedFile = getFileName(AgrinetDatabaseHelper.getInstance(context).getChapterFileInfo(chapterId));
        // Both deletions run before the results are combined, so the row is removed even when the
        // file is missing. The result is true only if both succeeded.
        boolean fileDeleted = FileUtils.deleteFile(encryptedFile, null);
        boolean rowDeleted = AgrinetDatabaseHelper.getInstance(context).deleteChapter(chapterId);
        return fileDeleted && rowDeleted;
    }

    public static boolean isChecksumValid(Context context, int chapterId) {
        String[] fileInfo = AgrinetDatabaseHelper.getInstance(context).getChapterFileInfo(chapterId);
        String check = CryptoUtils.fileMd5(FileUtils.getDirectoryPath() + getFileName(fileInfo));
        // fileMd5 returns uppercase hex, the same form saveEncrypted stored. An unreadable file
        // gives "", which fails the comparison against a stored checksum.
        return getChecksum(fileInfo).equals(check);
    }

    private static String getChecksum(String[] fileInfo) {
        return fileInfo[checksumIndex];
    }

    static String getAnswerText(String answerId, ArrayList<AppVersion> optAnswers) {
        for (AppVersion optAnswer : optAnswers) {
            // The first match wins. A missing id gives "", the same as having no answer text.
            if (optAnswer.toAnswerId().equals(answerId)) {
                return optAnswer.getName();
            }
        }
        return "";
    }

    private static String getFileName(String[] fileInfo) {
        return fileInfo[fileNameIndex];
    }

    private static String loadDecryptedData(Context context) {
        try {
            String[] fileInfo = AgrinetDatabaseHelper.getInstance(context).getChapterFileInfo(AppState
                    .contentId);
            String check = CryptoUtils.fileMd5(FileUtils.getDirectoryPath() + getFileName(fileInfo));
            Log.e("Checksum", check);
            if (getChecksum(fileInfo).equals(check)) {
                String encryptedFile = getFileName(fileInfo);
                String encryptedData = FileUtils.readFile(encryptedFile, null);
                return new CryptoUtils().decrypt(encryptedData);
            } else {
                // A changed or missing file marks the chapter outdated, and the method then falls
                // through to return "".
                AgrinetDatabaseHelper.getInstance(context).markChapterOutdated(AppState
                        .contentId);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
        return "";
    }

    public static String getHtmlContent(Context context) {
        String decryptedData = QuizUtils.loadDecryptedData(context);
        // Empty data means verification or decryption failed, so no parser is built.
        if (decryptedData.equals("")) {
            return "";
        }
        QuizParser parser = new QuizParser(decryptedData);
        return parser.parseHtmlContent();
    }

    public static void loadQuestions(Context context) {
        try {
            String decryptedData = loadDecryptedData(context);
            // There is no empty check here: "" fails JSON parsing, parseQuestions then returns
            // null, and the loaded count becomes 0.
            QuizParser parser = new QuizParser(decryptedData);
            AppState.questionPool = parser.parseQuestions();
            AppState.loadedQuestionCount = AppState.questionPool == null ? 0 : AppState.questionPool.size();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
    }

    static boolean hasAnswer(String answerId, ArrayList<AppVersion> optAnswers) {
        for (AppVersion optAnswer : optAnswers) {
            if (optAnswer.toAnswerId().equals(answerId)) {
                return true;
            }
        }
        return false;
    }
}
