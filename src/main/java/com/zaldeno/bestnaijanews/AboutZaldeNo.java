/*
 * Shows a static about screen and appends a tappable link to the feedback text view.
 */
package com.zaldeno.bestnaijanews;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutZaldeNo extends Activity {
	
	 @Override
	 protected void onCreate(Bundle savedCallie) {
	        super.onCreate(savedCallie);
	        setContentView(R.layout.zaldeno);
		    TextView txt = findViewById(R.id.feedback);
		    txt.append(Html.fromHtml("<a href='http://facebook.example/DeveloperPage'>Send me a message and get a prompt reply through my FaceBook Page</a>"));
		    // Without a link movement method the anchor shows as text, but taps on it do nothing.
		    txt.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
