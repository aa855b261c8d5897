package caldaza.cm.proztdashboard;
public class FontsActivity extends android.support.v7.app.AppCompatActivity {
 public static final String baseUrl = "";
 public static String getDefaultFont(android.content.Context c) { return "montserrat"; }
}
