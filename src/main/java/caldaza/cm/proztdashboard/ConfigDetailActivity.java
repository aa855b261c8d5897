package caldaza.cm.proztdashboard;
public class ConfigDetailActivity extends android.support.v7.app.AppCompatActivity {}
