/*
 * Reads a file byte by byte, turns it into uppercase hexadecimal text with two digits per byte,
 * and writes that text to a second file. An I/O failure is printed and swallowed.
 */
package caldaza.cm.proztdashboard.patchtools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.io.IOUtils;

public class File2Hex {
    public static void convertToHexFile(String PATCH_FILE_PATH , String DESTINAION_HEX_FILE_PATH) {

        File sFile = new File(PATCH_FILE_PATH);
        InputStream in = null;
        StringBuilder sbHex = new StringBuilder();
        int key;
        try {
            in = new FileInputStream(sFile);
            while ((key = in.read()) != -1) {
                // Each byte becomes exactly two digits, so byte 10 gives "0A" and the output is
                // twice the input length.
                sbHex.append(String.format("%02X", key));
            }
            PrintStream out = new PrintStream(DESTINAION_HEX_FILE_PATH);
            out.print(sbHex);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

    }
}
