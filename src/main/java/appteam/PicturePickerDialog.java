package appteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.tutk.smarthome.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picture work of the screens that give a device or a group a picture: offering to take or
 * pick one, showing a picture file, copying it, and turning a picked gallery item into a file.
 */
public class PicturePickerDialog {

	/**
	 * Offers to take a picture with the camera app or to pick one from the gallery. The answer
	 * comes to the activity's onActivityResult under takeRequest (the picture is then in the
	 * returned file, under the app's files) or chooseRequest (its Uri in the data).
	 */
	public static File show(final Activity activity, String name, final int takeRequest, final int chooseRequest) {
		File folder = new File(activity.getFilesDir(), "pictures");
		folder.mkdirs();
		final File picture = new File(folder, name + ".jpg");
		new AlertDialog.Builder(activity).setItems(new CharSequence[] { activity.getString(R.string.txt_take_picture),
				activity.getString(R.string.txt_choose_picture) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					take.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".pictures", picture));
					take.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					activity.startActivityForResult(take, takeRequest);
				} else {
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), chooseRequest);
				}
			}
		}).show();
		return picture;
	}

	/** Pictures are shown at most this wide and high, in pixels. */
	private static final int MAX_SIDE = 512;

	/** Shows the picture, scaled down by a power of two to fit MAX_SIDE. */
	public static void setPicIntoImageView(ImageView view, File picture) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
		if (bitmap != null)
			view.setImageBitmap(bitmap);
	}

	public static void copyFileContent(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			copy(in, out);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	/**
	 * The file of a picked gallery item: its path in the media store, or else a copy of its content
	 * in the app's cache. Null when it can't be read.
	 */
	public static File getFileFromGalley(Context context, Uri uri) {
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
				return new File(cursor.getString(0));
		} catch (RuntimeException e) {
			// no media store path; the content itself is copied below
		}
		File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
		try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
			if (in == null)
				return null;
			copy(in, out);
			return copy;
		} catch (IOException e) {
			return null;
		}
	}
}
