/*
 * Shows the app's about screen. It starts a zoom animation on the header image, which opens the
 * project site in a browser when tapped. A close button ends the activity, a text view shows a
 * tappable download link, and a second text view renders a build-by-build changelog from an inline
 * HTML string.
 */
package com.ef;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		View closebutton = this.findViewById(R.id.closeAbout);
		final ImageView image = (ImageView) findViewById(R.id.aboutImg);

		// The zoom animation is loaded from resources and started once, when the screen is
		// created.
		Animation animZoomin = AnimationUtils.loadAnimation(this, R.anim.zoom);
		image.startAnimation(animZoomin);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// CATEGORY_BROWSABLE together with ACTION_VIEW and an http Uri lets the system
				// pick a browser to open the page.
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse("http://www.shoutbox-site.example/c/"));
				startActivity(i);
			}
		});

		// The activity itself is the close button's listener, so its onClick below handles that
		// tap.
		closebutton.setOnClickListener(this);
		String downloadtext = "<html>" + "Download here the latest app: <a href=\"http://www.shoutbox-site.example/c/downloads/EF-Shoutbox.apk\">EF-Shoutbox.apk</a>" + "</html>";
		TextView text = (TextView) findViewById(R.id.text);
		text.setText(Html.fromHtml(downloadtext));
		// Html.fromHtml only renders the anchor as a link span; without LinkMovementMethod the
		// link would be shown but taps on it would do nothing.
		text.setMovementMethod(LinkMovementMethod.getInstance());

		// Each item ends with an explicit <br/> and starts with a dash, so every entry gets its
		// own line in the rendered text.
		String update_text = "<html>" + "<p>Build 15:</p>" + "<ul>" + "<li>- issue with channel notification solved." + "</li><br/>" + "</ul>" + "<p>Build 14:</p>" + "<ul>"
				+ "<li>- Click on message to copy to clipboard" + "</li><br/>"
				+ "<li>- removed the text 'receiving messages' upon incomming message for better performance" + "</li><br/>"
				+ "<li>- improved code + small cosmetic change" + "</li><br/>" + "</ul>" + "<p>Build 13:</p>" + "<ul>"
				+ "<li>-  small changed to login screen" + "</li><br/>" + "<li>- updates score online before showing highscore" + "</li><br/>" + "<li>- Click in above bar and open channel detail"
				+ "</li><br/>" + "<li>- change the channel photo (only the channel owner)" + "</li><br/>" + "</ul>" + "<p>Build 12:</p>" + "<ul>" + "<li>- URL are clickable "
				+ "</li><br/>" + "<li>- added few smileys" + "</li><br/>" + "</ul>" + "<p>Build 11:</p>" + "<ul>" + "<li>- highscores added in slot game" + "</li><br/>" + "<li>- updated the entry field"
				+ "</li><br/>" + "</ul>" + "<p>Build 10:</p>" + "<ul>" + "<li>- compress picture before upload"
				+ "</li><br/>" + "<li>- small cosmetic update" + "</li><br/>" + "</ul>" + "<p>Build 9:</p>" + "<ul>"
				+ "<li>- open Picture in single screen to zoom in/out" + "</li><br/>" + "<li>- added upload pictures"
				+ "</li><br/>" + "</ul>" + "<p>Build 8:</p>" + "<ul>" + "<li>- small changes to layout" + "</li><br/>"
				+ "<li>- added upload pictures" + "</li><br/>" + "</ul>" + "<p>Build 7:</p>" + "<ul>"
				+ "<li>- small changes to slot machine layout" + "</li><br/>" + "</ul>" + "<p>Build 6:</p>" + "<ul>"
				+ "<li>- corrected critical bug" + "</li><br/>" + "</ul>" + "<p>Build 5:</p>" + "<ul>"
				+ "<li>- reduced network traffic" + "</li><br/>" + "<li>- version tracking" + "</li><br/>"
				+ "<li>- slotmachine updated with original theme and ef theme. </li><br/>" + "</ul>" + "<p>Build 4:</p>" + "<ul>"
				+ "<li>- fix for special characters </li><br/>" + "<li>- added slotmachine</li><br/>"
				+ "<li>- added channel images</li><br/>" + "</ul>" + "<p>Build 3:</p>" + "<ul>"
				+ "<li>- solved broadcast refresh </li><br/>"
				+ "<li>- added system messages when users added to channel and leave/removed from channel.</li><br/> "
				+ "<li>- new created channels didn't appear in the list</li><br/>"
				+ "<li>- solved new created screen when new message arrived</li><br/>" + "</ul>" + "</html>";

		TextView updates = (TextView) findViewById(R.id.updates);
		// No movement method is set on this view, so it only displays the changelog.
		updates.setText(Html.fromHtml(update_text));
	}

	/**
	 * This listener is registered only on the close button, so any click it receives finishes the
	 * activity.
	 */
	@Override
	public void onClick(View view) {
		finish();

	}
}
