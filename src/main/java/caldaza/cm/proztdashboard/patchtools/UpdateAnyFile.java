/*
 * Reads a whole text file, applies a sequence of regular-expression replacements to it and writes
 * the result to another path. Each constructor does the work at once by calling the private
 * overload for arrays or for lists, and the two overloads behave alike. A read or write failure is
 * rethrown as an unchecked exception.
 */
package caldaza.cm.proztdashboard.patchtools;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UpdateAnyFile {
    private final static String TAG = "UpdateAnyFile";

    public UpdateAnyFile(String srcFilePath, String outputFilePath,
                         String toBeReplaced[], String replaceWith[]) {
        updateFile(srcFilePath, outputFilePath, toBeReplaced, replaceWith);

    }

    public UpdateAnyFile(String srcFilePath, String outputFilePath,
                         List<String> toBeReplaced, List<String> replaceWith) {
        updateFile(srcFilePath, outputFilePath, toBeReplaced, replaceWith);

    }

    private void updateFile(String srcFilePath, String outputFilePath,
                            String[] toBeReplaced, String[] replaceWith) {
        Log.d(TAG, srcFilePath);
        try {
            String content = FileUtils.readFileToString(new File(srcFilePath));

            for (int i = 0; i < toBeReplaced.length; i++) {
                // Pairs are applied in order, each to the output of the one before, so a later
                // pattern can match text that an earlier replacement produced. replaceWith needs
                // at least as many entries as toBeReplaced, and replaceAll reads "$" and "\" in a
                // replacement as group references or escapes.
                content = content.replaceAll(toBeReplaced[i], replaceWith[i]);
            }
            File outputFile = new File(outputFilePath);
            FileUtils.writeStringToFile(outputFile, content);

        } catch (IOException e) {
            throw new RuntimeException("Generating file failed", e);
        }

    }

    private void updateFile(String srcFilePath, String outputFilePath,
                            List<String> toBeReplaced, List<String> replaceWith) {
        Log.d(TAG, srcFilePath);
        try {
            String content = FileUtils.readFileToString(new File(srcFilePath));

            for (int i = 0; i < toBeReplaced.size(); i++) {
                content = content
                        .replaceAll(toBeReplaced.get(i), replaceWith.get(i));
            }
            File outputFile = new File(outputFilePath);
            FileUtils.writeStringToFile(outputFile, content);

        } catch (IOException e) {
            throw new RuntimeException("Generating file failed", e);
        }

    }

}
