package caldaza.cm.proztdashboard.placeholders;

/**
 * Base of the settings screens; the platform's preference fragment does the work.
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {
}
