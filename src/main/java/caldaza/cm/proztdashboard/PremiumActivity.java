package caldaza.cm.proztdashboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The upgrade screen. Purchases go through the store's billing service, which is not part of
 * this app, so it only tells what premium brings; nothing here sets MainActivity.isPremiumUser.
 */
public class PremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        textView.setText("Premium unlocks every config, the dark apps and the switch, slider and navbar styles.");
        setContentView(textView);
    }
}
