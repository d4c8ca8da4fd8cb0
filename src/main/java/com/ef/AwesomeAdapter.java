/*
 * Binds a list of message maps to chat rows, each row drawn as a speech bubble. A row whose
 * ispicture flag is "1" loads a thumbnail through ImageLoader and clears its text. Other rows get
 * smiley spans and linkified text. Rows flagged as system messages are centred in grey with no
 * bubble; other rows are right-aligned with a green bubble when the sender matches the nickname
 * preference, otherwise left-aligned in orange, and the theme preference picks the bubble drawable
 * variant. A ViewHolder kept in each view's tag spares repeated view lookups when rows are
 * recycled.
 */
package com.ef;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AwesomeAdapter extends BaseAdapter {
	/**
	 * For picture rows the message text is a file name, which is appended to this base to form the
	 * thumbnail address.
	 */
	private String url_thumb = "http://www.shoutbox-site.example/c/api/gcmtest/uploads/";
	int maxScreenWidth = 0;
	private String TAG = "AwesomeAdapter-->";
	/**
	 * The field is static, so it is shared by every adapter instance; each getView call overwrites
	 * it with the row being bound.
	 */
	public static HashMap<String, String> messages;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mMessages;
	public ImageLoader imageLoader;

	public AwesomeAdapter(Context context, ArrayList<HashMap<String, String>> jsonlist) {

		mContext = context;
		mMessages = jsonlist;
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		messages = mMessages.get(position);
		final int width;
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// The full screen width in pixels, used below to size picture thumbnails.
		width = metrics.widthPixels;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		final String nickname = sharedPrefs.getString("nickname", "");
		// When the preference is unset the theme is "2", which selects the speech_bubble_*2
		// drawables.
		final String theme = sharedPrefs.getString("theme", "2");

		ViewHolder holder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are cached in a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);

			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.shoutID = (TextView) convertView.findViewById(R.id.shoutid);
			holder.zzLayout = (RelativeLayout) convertView.findViewById(R.id.zzLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold ispicture, systemmessage and name; if a key is missing, get returns
		// null and the equals or substring call on it throws.
		if (messages.get("ispicture").equals("1")) {
			// Spaces in the file name are escaped, so "my pic.jpg" becomes "my%20pic.jpg".
			String urlStringfile = url_thumb + messages.get("message").replaceAll(" ", "%20");
			// The thumbnail is limited to the screen width minus 50, e.g. 1030 px on a 1080 px
			// screen; the text is cleared because a recycled row may still hold an earlier
			// message.
			imageLoader.DisplayImage(urlStringfile, holder.imageView1, width - 50);
			holder.message.setText("");
		} else {
			// A transparent image replaces any thumbnail left over from a recycled picture row.
			holder.imageView1.setImageResource(android.R.color.transparent);

			// Smileys
			SmileyParser.init(mContext);
			// init is called with the context on every text row, before the shared parser instance
			// is read.
			SmileyParser parser = SmileyParser.getInstance();

			holder.message.setText(parser.addSmileySpans(messages.get("message")));

			// Linkify scans the text already set on the view, so it must run after setText; ALL
			// covers web, email, phone and map patterns.
			Linkify.addLinks(holder.message, Linkify.ALL);
		}
		holder.name.setText(messages.get("name"));
		holder.date.setText(messages.get("date"));
		holder.shoutID.setText(messages.get("shoutID"));

		// These casts require every one of these views to sit in a LinearLayout; the params
		// objects are changed in place and then set back on their views.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.message.getLayoutParams();
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.name.getLayoutParams();
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) holder.date.getLayoutParams();
		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) holder.zzLayout.getLayoutParams();

		if (messages.get("systemmessage").equals("1")) {
			// A system row loses its bubble (resource 0 clears the background) and its side
			// margins, and it is centred.
			lp4.gravity = Gravity.CENTER;
			holder.message.setTextColor(Color.GRAY);
			holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.zzLayout.setBackgroundResource(0);
			lp4.rightMargin = 0;
			lp4.leftMargin = 0;
			holder.zzLayout.setLayoutParams(lp4);
		} else {
			// a recycled row may have shown a system message
			holder.message.setTextColor(Color.BLACK);
			holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// The first two characters of the name are dropped before a case-insensitive match, so
			// "xxBob" matches the nickname "bob"; a name shorter than two characters makes
			// substring throw.
			String check = messages.get("name");
			if (check.substring(2).equalsIgnoreCase(nickname)) {
				if (theme.equals("2")) {
					holder.zzLayout.setBackgroundResource(R.drawable.speech_bubble_green2);
				} else {
					holder.zzLayout.setBackgroundResource(R.drawable.speech_bubble_green);
				}
				// Rechts “grün” für lp
				lp.gravity = Gravity.RIGHT;
				lp.rightMargin = 0;
				lp.leftMargin = 0;
				lp2.gravity = Gravity.RIGHT;
				lp3.gravity = Gravity.RIGHT;
				lp4.gravity = Gravity.RIGHT;
				lp4.rightMargin = 0;
				// The own-message bubble hugs the right edge with a 40 px gap on the left, so it
				// never spans the full width.
				lp4.leftMargin = 40;
			} else {
				if (theme.equals("2")) {
					holder.zzLayout.setBackgroundResource(R.drawable.speech_bubble_orange2);
				} else {
					holder.zzLayout.setBackgroundResource(R.drawable.speech_bubble_orange);
				}

				// Links “orange” für lp
				lp.gravity = Gravity.LEFT;
				lp.leftMargin = 0;
				lp.rightMargin = 0;
				lp2.gravity = Gravity.LEFT;
				lp3.gravity = Gravity.LEFT;
				lp4.gravity = Gravity.LEFT;
				// The mirror of the own-message case: bubble on the left with a 40 px gap on the
				// right.
				lp4.rightMargin = 40;
				lp4.leftMargin = 0;
			}

			// The changed params are set back explicitly so a recycled view lays out again with
			// the new gravity and margins.
			holder.message.setLayoutParams(lp);
			holder.name.setLayoutParams(lp2);
			holder.date.setLayoutParams(lp3);
			holder.zzLayout.setLayoutParams(lp4);
		}
		return convertView;
	}

	/**
	 * The holder is stored as the row's tag and read back when Android hands a recycled row to
	 * getView.
	 */
	private static class ViewHolder {
		TextView date;
		TextView name;
		TextView message;
		TextView shoutID;
		ImageView imageView1;
		RelativeLayout zzLayout;
	}

}
