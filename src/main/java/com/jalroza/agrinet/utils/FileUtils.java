/*
 * Reads, writes, lists and deletes files in the app's storage directory, which getDirectoryPath
 * picks by Android version, and names them with random alphanumerics plus ".square". saveEncrypted
 * ties these together: it picks a name unknown to the database, encrypts the JSON with
 * CryptoUtils, writes it, and returns the name with its MD5 checksum for the caller to store. Most
 * methods report failures to ErrorReporter and return an empty string or false. saveEncrypted is
 * the exception and throws when the write fails.
 */
package com.jalroza.agrinet.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileUtils {
    public static String defaultDirPath = Environment.getExternalStorageDirectory() + "/SIL/AgriNet/";
    public static String documentsDirPath = Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_DOCUMENTS) + "/SIL/AgriNet/";
    static String tag = FileUtils.class.getSimpleName();

    /**
     * Lines are rejoined with "\n", so "\r\n" endings become "\n" and a final newline is always
     * added. An empty stream gives "". The reader uses the platform default charset.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }
        reader.close();
        return out.toString();
    }

    public static void createAppDirectory(Activity activity) {
        File appDir = new File(FileUtils.getDirectoryPath());
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                Popups.showToast(activity, "Cannot access storage");
            }
        }
    }

    /**
     * A null argument means the whole app directory. Children are deleted first because
     * File.delete only removes empty directories, and the directory itself goes last.
     */
    public static void deleteRecursive(File dirFile) {
        try {
            if (dirFile == null) dirFile = new File(FileUtils.getDirectoryPath());
            if (dirFile.isDirectory() && dirFile.length() > 0 && dirFile.listFiles() != null) {
                for (File child : dirFile.listFiles()) {
                    deleteRecursive(child);
                }
            }
            if (dirFile.exists()) {
                Log.i(tag, "Deleting: " + dirFile.getName());
                dirFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The path is built by plain concatenation, so a supplied dirPath must end with a separator,
     * as the default one does. A missing file returns false.
     */
    public static boolean deleteFile(String filename, String dirPath) {
        if (dirPath == null) {
            dirPath = FileUtils.getDirectoryPath();
        }
        File file = new File(dirPath + filename);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Any entry in the app directory whose name the database does not list is removed.
     */
    public static void deleteUnusedFiles(Context context) {
        // scan database for file names
        List<String> chapterFileNames = AgrinetDatabaseHelper.getInstance(context).getChapterFileNames();

        // if a saved file name is not in database, delete the file
        for (String filename : listFileNames()) {
            if (!chapterFileNames.contains(filename)) {
                deleteFile(filename, null);
            }
        }
    }

    public static void generateFileName() {
        try {
            File content = new File(getDirectoryPath());
            content.mkdirs();

            // Unlike generateUniqueFileName, this name is not checked against the database, and it
            // is only stored in AppState, not returned.
            AppState.downloadFileName = AppInfoUtils.randomAlphanumeric(8) + ".square";
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
    }

    /**
     * Returns bare names, not paths, for every entry including subdirectories. A missing or
     * unreadable directory yields an empty list.
     */
    public static List<String> listFileNames() {
        File root = new File(getDirectoryPath());
        File[] files = root.listFiles();
        List<String> results = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File file : files) {
                results.add(file.getName());
            }
        }
        return results;
    }

    public static String generateUniqueFileName(Context context) {
        String filename = AppInfoUtils.randomAlphanumeric(16);
        AgrinetDatabaseHelper db = AgrinetDatabaseHelper.getInstance(context);
        // Retries with a fresh 16-character name until the database reports it unused. The
        // extension is appended only after the check.
        while (!db.isNewChapterFile(filename)) {
            Log.i(tag, "Non unique filename found, getting another random one");
            filename = AppInfoUtils.randomAlphanumeric(16);
        }
        return filename + ".square";
    }

    /**
     * Android 11 (R) and later use the public Documents directory, while older versions use the
     * external storage root. Both paths end with a separator.
     */
    public static String getDirectoryPath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? documentsDirPath : defaultDirPath;
    }

    public static String readFile(String filename, String dirPath) {
        String text = "";
        try {
            if (dirPath == null) {
                dirPath = FileUtils.getDirectoryPath();
            }
            // File(dir, name) inserts the separator itself, so here dirPath needs no trailing one,
            // unlike in deleteFile.
            File file = new File(dirPath, filename);
            FileInputStream fis = new FileInputStream(file);
            text = FileUtils.readStream(fis);
            fis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        return text;
    }

    public static String[] saveEncrypted(Context context, JSONObject json) {
        String filename = generateUniqueFileName(context);
        String data = json.toString();

        String encData = (new CryptoUtils()).encrypt(data);
        // If encryption failed it returned "", which writeFile rejects as blank, so that case also
        // throws here.
        if (!writeFile(encData, filename, null)) throw new IllegalStateException("Cannot write " + filename);

        // The checksum covers the Base64 text as written on disk, which QuizUtils later
        // recomputes. The array order matches QuizUtils.fileNameIndex and checksumIndex.
        String check = CryptoUtils.fileMd5(getDirectoryPath() + filename);
        Log.e("Checksum", check);
        return new String[]{filename, check};
    }

    public static boolean writeFile(String text, String filename, String dirPath) {
        // Blank text is refused before any directory or file is touched.
        if (text.trim().isEmpty()) return false;

        if (dirPath == null) {
            dirPath = FileUtils.getDirectoryPath();
        }
        File dir = new File(dirPath);
        dir.mkdirs();
        File file = new File(dir, filename);

        FileOutputStream fos;
        try {
            // An existing file of the same name is overwritten, and the text is written in the
            // platform default charset.
            fos = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.append(text);
            writer.close();
            fos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
            return false;
        }
    }
}
