/*
 * Opens the camera in onResume, reads its preview size, turns the on-screen preview 90 degrees and
 * registers this activity for preview frames; onPause undoes all of it and releases the camera.
 * The preview starts only once both the camera and the surface exist, so whichever of onResume and
 * surfaceCreated comes second calls startPreview. Each frame goes through decode with the stored
 * preview size, and the first text found ends the activity.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quanetia.R;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.Show;

import java.io.IOException;

/**
 * Scans a QR code with the camera. The first code found comes back with RESULT_OK in the
 * "resultCodeServer" extra; back returns without a result.
 */
@SuppressWarnings("deprecation")
public class AcCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null before onResume, after onPause and when opening fails; the surface callbacks check it
	 * before use.
	 */
	private Camera camera;

	private SurfaceHolder holder;

	/**
	 * Set and cleared by the surface callbacks, so onResume knows whether it may start the preview
	 * at once.
	 */
	private boolean hasSurface;

	/**
	 * Read once in onResume; decode reads each frame with this size, so it must be the size the
	 * camera delivers.
	 */
	private int previewWidth, previewHeight;

	/**
	 * Frames can still arrive after finish(), so this stops a second result.
	 */
	private boolean found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_code);
		findViewById(R.id.code_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.code_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// open() gives null when there is no back camera, and throws when it is not available.
		if (camera == null) {
			Show.toast(this, R.string.devices_no_camera);
			finish();
			return;
		}
		// The size is read, not set: at 640x480 the luminance is the first 307200 bytes of a
		// frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Only the display is turned; frame bytes keep the sensor's orientation, so decode sees
		// them unturned.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// When the surface is not there yet, surfaceCreated starts the preview instead.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before the release so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// Needs an existing surface, hence the hasSurface and camera checks at the call sites.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			LogOut.e("AcCode", "startPreview: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the next surfaceCreated starts the preview again if the camera
		// is open.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (found) {
			return;
		}
		String text = decode(data, previewWidth, previewHeight);
		if (text != null) {
			found = true;
			setResult(RESULT_OK, new Intent().putExtra("resultCodeServer", text));
			finish();
		}
	}

	/**
	 * Decodes a QR code in one preview frame (NV21: its first width*height bytes are the
	 * luminance). Null when the frame holds none.
	 */
	public static String decode(byte[] data, int width, int height) {
		// A short array is rejected rather than read past: 640x480 needs at least 307200 bytes.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		// The crop is the whole frame, unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			// A frame with no readable code throws a ReaderException, which becomes null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
