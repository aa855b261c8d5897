package caldaza.cm.proztdashboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import billingstub.StoreBilling;

/**
 * The upgrade screen: tells what premium brings, and its Upgrade button asks the store's billing
 * service. Only a completed purchase sets MainActivity.isPremiumUser.
 */
public class PremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        final TextView textView = new TextView(this);
        textView.setText("Premium unlocks every config, the dark apps and the switch, slider and navbar styles.");
        Button upgrade = new Button(this);
        upgrade.setText("Upgrade");
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreBilling.purchase("premium")) {
                    MainActivity.isPremiumUser = true;
                    textView.setText("Premium is unlocked.");
                } else {
                    textView.setText("The purchase did not complete.");
                }
            }
        });
        layout.addView(textView);
        layout.addView(upgrade);
        setContentView(layout);
    }
}
