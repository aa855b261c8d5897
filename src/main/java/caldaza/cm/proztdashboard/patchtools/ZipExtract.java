package caldaza.cm.proztdashboard.patchtools;

import java.io.File;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

public class ZipExtract {

    /**
     * Extracts whole zip file
     *
     * @param ZIP_FILE_TO_EXTRACT     : Source zip file path
     * @param DESTINATION_ZIP_FILE_TO : Destination dir path
     */
    public static void extractZip(String ZIP_FILE_TO_EXTRACT, String DESTINATION_ZIP_FILE_TO) {
        File sourceFile = new File(ZIP_FILE_TO_EXTRACT);
        File destZipFile = new File(DESTINATION_ZIP_FILE_TO);
        ZipUtil.unpack(sourceFile, destZipFile);
    }

    /**
     * Extracts single file from zip
     *
     * @param ZIP_FILE_TO_EXTRACT    : Source zip file path
     * @param FILE_TO_BE_EXTRACTED   : Entry name inside zip
     * @param DESTINATION_ZIP_FILE_TO: Destination file path
     */
    public static void extractSingleFile(String ZIP_FILE_TO_EXTRACT, String FILE_TO_BE_EXTRACTED,
                                         String DESTINATION_ZIP_FILE_TO) {
        File sourceFile = new File(ZIP_FILE_TO_EXTRACT);
        File destZipFile = new File(DESTINATION_ZIP_FILE_TO);
        // The entry name must match the path inside the zip exactly.
        ZipUtil.unpackEntry(sourceFile, FILE_TO_BE_EXTRACTED, destZipFile);
    }

    /**
     *
     * @param ZIP_FILE_TO_EXTRACT : Source zip path
     * @param dirToExtract : Zip root dir name
     * @param outPutPath : Destination path
     */
    public static void extractDirectory(String ZIP_FILE_TO_EXTRACT, final String dirToExtract, String outPutPath) {
            File sourceFile = new File(ZIP_FILE_TO_EXTRACT);

            // Entries keep their full names, so the root dir is recreated under outPutPath.
            ZipUtil.unpack(sourceFile, new File(outPutPath), new NameMapper() {
                @Override
                public String map(String name) {
                    // This is a plain string prefix test, so "res" also matches "resources/...".
                    if (!name.startsWith(dirToExtract)) {
                        // Returning null tells the mapper to skip the entry.
                        return null;
                    }

                    return name;
                }
            });
        }

}
