// Stand-in for the device's root shell library (libsuperuser's Shell). It executes nothing on this
// machine: each command is only logged (tag "Shell"), and the result is null, as on a device without root.
package eu.chainfire.libsuperuser;

import android.util.Log;

import java.util.Collections;
import java.util.List;

public class Shell {

    /** Commands that would run as root. */
    public static class SU {

        /** Logs one command; returns null (no root). */
        public static List<String> run(String command) {
            return run(Collections.singletonList(command));
        }

        /** Logs each command, one log line per command; returns null (no root). */
        public static List<String> run(List<String> commands) {
            for (String command : commands) {
                Log.d("Shell", command);
            }
            return null;
        }
    }
}
