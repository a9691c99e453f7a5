/*
 * Builds a question and two buttons in code. One listener serves both buttons and tells them apart
 * by comparing the clicked view with the yes field, so only yes starts the store search intent.
 * Both answers then finish the activity.
 */
package talking.toy.corpse.bride.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Offers more apps; yes opens the store search. Either answer closes it. */
public class DialogActivity extends Activity {
	Button yes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Find more apps in the store?");
		layout.addView(text);
		View.OnClickListener answer = new View.OnClickListener() {
			public void onClick(View v) {
				// yes is assigned in onCreate before the layout is shown, so it is set by the time
				// any click arrives.
				if(v == yes)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=talking toy")));
				finish();
			}
		};
		yes = new Button(this);
		yes.setText("Yes");
		yes.setOnClickListener(answer);
		layout.addView(yes);
		Button no = new Button(this);
		no.setText("No");
		no.setOnClickListener(answer);
		layout.addView(no);
		setContentView(layout);
	}
}
