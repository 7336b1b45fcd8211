// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare): hands the content to Android's share chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * show() opens Android's ACTION_SEND chooser (as a new task, so any Context will do) with the
 * title, the text plus the url, and the image file or image url. The chooser lists the apps
 * itself, so the hidden platforms, the site, the title url, silent and dialog mode and the
 * custom logo entry have no effect.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String imagePath;
	private String imageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setSite(String site) {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void addHiddenPlatform(String platform) {
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		String body = text;
		if (url != null && (body == null || !body.contains(url))) {
			body = body == null ? url : body + " " + url;
		}
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (body != null) {
			send.putExtra(Intent.EXTRA_TEXT, body);
		}
		if (imagePath != null && new File(imagePath).isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else if (imageUrl != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		}
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
