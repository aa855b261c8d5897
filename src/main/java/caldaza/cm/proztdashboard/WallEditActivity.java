package caldaza.cm.proztdashboard;
public class WallEditActivity extends android.support.v7.app.AppCompatActivity {}
