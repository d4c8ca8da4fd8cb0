/*
 * Shows one picture full screen in a zoomable view, loading it from a fixed upload address plus
 * the file name passed in the "Filename" intent extra.
 */
package com.ef;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

public class ViewSelectedPicture extends Activity{
	Button button;
	private String TAG = "ViewSelectedPicture -->"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewselectedpicture);
		Log.d(TAG,"onCreate ViewSelectedPicture");
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		TouchImageView img = (TouchImageView) findViewById(R.id.imageView1);
		// Limits pinch zoom to four times the original size.
		img.setMaxZoom(4f);
		// If the extra is absent this is null, and the concatenation below requests
		// ".../uploads/null".
		String Filename = getIntent().getStringExtra("Filename");
		imgLoader.DisplayImage("http://www.photo-host.example/c/api/gcmtest/uploads/" + Filename, img,0);
	}

}
