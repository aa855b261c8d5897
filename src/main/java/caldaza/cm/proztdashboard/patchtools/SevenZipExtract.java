/*
 * Unpacks a 7z archive entry by entry, creating directories and writing files, but skips any entry
 * whose canonical target lies outside a base directory worked out once from the destination. Entry
 * names are appended to the destination string as they are, so "/sd/out/" and "a/b.txt" give
 * "/sd/out/a/b.txt". I/O failures are printed and stop the extraction.
 */
package caldaza.cm.proztdashboard.patchtools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class SevenZipExtract {

    /**
     *
     * @param srcArchive : Zipped patch file
     * @param destFileOrDir : Destination path for unzipped contents
     */
    public SevenZipExtract(String srcArchive, String destFileOrDir) {

        try (SevenZFile sevenZFile = new SevenZFile(new File(srcArchive))) {

            SevenZArchiveEntry entry = sevenZFile.getNextEntry();

            // The canonical form resolves ".." and links, so isWithin compares like with like.
            String basePath = baseDirectory(destFileOrDir).getCanonicalPath();

            FileOutputStream out = null;
            String entryName=null;

            while (entry != null) {

                byte[] content = new byte[(int) entry.getSize()];
                entryName = entry.getName();

                if(entry.isDirectory()){
                    String dirPath = destFileOrDir + entryName + "/";
                    if (isWithin(basePath, new File(dirPath))) {
                        new File(dirPath).mkdirs();
                    }
                }else{
                    String fileName = destFileOrDir + entryName;
                    // A skipped file must fetch the next entry here, because continue bypasses the
                    // fetch at the end of the loop.
                    if (!isWithin(basePath, new File(fileName))) {
                        entry = sevenZFile.getNextEntry();
                        continue;
                    }
                    out = new FileOutputStream(fileName);
                    try {
                        // Reads the current entry's data, which is the one getNextEntry last
                        // returned. A read may return fewer bytes than asked, so it repeats.
                        int done = 0, count;
                        while (done < content.length
                                && (count = sevenZFile.read(content, done, content.length - done)) != -1) {
                            done += count;
                        }
                        out.write(content);
                    } finally {
                        out.close();
                    }
                }

                entry = sevenZFile.getNextEntry();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the base for the containment check: the current directory for an empty destination,
     * the destination itself when it ends with a separator, and otherwise its parent, because
     * names are then appended to a file-name prefix; "/sd/out" gives "/sd".
     */
    private static File baseDirectory(String destFileOrDir) {
        if (destFileOrDir.isEmpty()) {
            return new File(".");
        }
        if (destFileOrDir.endsWith("/") || destFileOrDir.endsWith(File.separator)) {
            return new File(destFileOrDir);
        }
        File parent = new File(destFileOrDir).getAbsoluteFile().getParentFile();
        return parent != null ? parent : new File(destFileOrDir);
    }

    /**
     * The trailing separator on the prefix stops "/sd/outer" from counting as inside the base
     * "/sd/out".
     */
    private static boolean isWithin(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

}
