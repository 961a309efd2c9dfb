/*
 * Maps names to files in a "leap_file" directory under the app's private files directory, which is
 * taken from the context held by ActivityTracker. toFileName replaces each slash with a dollar
 * sign so that a name stays a single path segment. fileExists and getAbsoluteFilePath resolve that
 * name against getStorageDirectory, which creates the directory when it is first needed.
 */
package app.ui.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.ActivityTracker;

import java.io.File;

public class FileUtils {

    /**
     * Example: "intro" and "en" give "intro_SOUND_FILE_en"; a null part is written as "null".
     */
    public static String buildSoundFileName(String soundFileName, String languageCode) {
        return soundFileName + "_SOUND_FILE_" + languageCode;
    }

    public static boolean fileExists(String macroName) {
        if (macroName == null) {
            return false;
        }
        String fileName = getStorageDirectory();
        File file = new File(fileName, toFileName(macroName));
        return file.exists();
    }

    public static String toFileName(@NonNull String macroName) {
        // The regex \/ matches "/", and the replacement \$ is a literal "$"; for example "a/b/c"
        // becomes "a$b$c".
        return macroName.replaceAll("\\/", "\\$");
    }

    public static String getAbsoluteFilePath(String macroName) {
        if (macroName == null) {
            return null;
        }
        String fileName = getStorageDirectory();
        return new File(fileName, toFileName(macroName)).getAbsolutePath();
    }

    /**
     * ActivityTracker.getContext() must return a non-null context. mkdirs returns false when the
     * directory already exists, so isDirectory decides the outcome. The result is null when the
     * files directory is missing or the subdirectory cannot be created.
     */
    public static String getStorageDirectory() {
        Context context = ActivityTracker.getContext();
        File filesDir =
                context.getFilesDir();
        if (filesDir == null) {
            return null;
        }

        File leapMacroFileDir = new File(filesDir.getAbsolutePath(), "/leap_file/");
        boolean dirExists = leapMacroFileDir.mkdirs();
        if (!dirExists && !leapMacroFileDir.isDirectory()) {
            return null;
        }

        return leapMacroFileDir.getAbsolutePath();
    }

}
