/*
 * Binds each channel map, keyed by ChannelSelect's TAG_ constants, to a recycled
 * createchannelslist row and hands the thumbnail URL to an ImageLoader. Rows with no URL get the
 * placeholder directly; the others show the placeholder until the download is applied.
 */
package com.ef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> data;
	public ImageLoader imageLoader;

	public LazyAdapter(Context context, ArrayList<HashMap<String, String>> d) {
		mContext = context;
		data = d;
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is a row from an earlier position, so every text field and the image are set
	 * again here, or old values would show.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = LayoutInflater.from(mContext).inflate(R.layout.createchannelslist, parent, false);

		HashMap<String, String> channel = data.get(position);
		String thumbURL = channel.get(ChannelSelect.TAG_THUMB_IMAGE);

		((TextView) vi.findViewById(R.id.channelid)).setText(channel.get(ChannelSelect.TAG_ID));
		((TextView) vi.findViewById(R.id.name)).setText(channel.get(ChannelSelect.TAG_NAME));
		((TextView) vi.findViewById(R.id.description)).setText(channel.get(ChannelSelect.TAG_DESCRIPTION));
		((TextView) vi.findViewById(R.id.directprivate)).setText(channel.get(ChannelSelect.TAG_DIRECTPRIVATE));
		((TextView) vi.findViewById(R.id.list_image_url)).setText(thumbURL);

		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image);
		// A recycled row may still hold another channel's picture; an empty URL resets it here,
		// while DisplayImage shows the placeholder itself and records the URL so an older download
		// for this view is not applied.
		if (thumbURL == null || thumbURL.length() == 0)
			thumb_image.setImageResource(R.drawable.no_image);
		else
			imageLoader.DisplayImage(thumbURL, thumb_image, 0);
		return vi;
	}
}
