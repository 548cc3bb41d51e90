/*
 * Shows a live camera preview, polls it for QR codes and turns a decoded licence string into an
 * unlock. onResume builds a CameraManager for the chosen camera and a CaptureHandler wired to
 * OnDecoded, attaches both preview views, then starts a thread that requests one frame every 500
 * ms. OnDecoded checks the scan, updates the info text and traffic light, stores the code and
 * booking id, posts QRCodeUnlockedEvent and closes the screen. The camera toggle posts an event
 * that this activity receives from the bus itself; it flips the camera and runs onStop then
 * onResume to rebuild everything.
 */
package at.lineapp.droid.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.ChangeCameraOrientationEvent;
import at.lineapp.droid.events.QRCodeUnlockedEvent;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.camera.BoundingView;
import at.lineapp.droid.utils.camera.CameraManager;
import at.lineapp.droid.utils.camera.CameraPreviewView;
import at.lineapp.droid.utils.camera.CaptureHandler;
import at.lineapp.droid.utils.camera.PreviewCallback;
import at.lineapp.droid.utils.qr.QRScan;
import at.lineapp.droid.utils.qr.QRScanActiveState;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.droid.utils.ui.VibrationUtils;

import com.squareup.otto.Subscribe;

import org.slf4j.Logger;

public class QRScanActivity extends Activity {
	private static Logger Log = LogUtils.create(QRScanActivity.class);

	private TextView tvQRScanInfo;
	private TextView tvQRScanTrafficLight;

	private CameraPreviewView cameraPreview;
	
	private CameraManager cameraManager;

	/**
	 * Read in onResume to pick the back or front camera; flipped only by the camera orientation
	 * event, so the choice survives pause and resume.
	 */
	private boolean useBackCam = true;

	/**
	 * Replaced on every onResume; each PreviewCallback created by the polling loop hands its frame
	 * to this handler.
	 */
	private Handler captureHandler;
	/**
	 * The polling thread from startCapturing; interrupting it is how capture stops, both on pause
	 * and after a successful scan.
	 */
	private Thread captureThread;
	
	private View.OnClickListener toggleListener;
	private ImageView toggle;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration lets onChangeCameraOrienationEvent receive the event posted by the toggle
		// button; it is undone in onDestroy.
		UserInterfaceBus.instance().register(this);

		setContentView(R.layout.activity_qrscan);

		addOnClickListeners();

		UserInterfaceUtils.setBackgroundColor("qr_scan_bottom_bg", findViewById(R.id.lay_qr_scan_bottom));
		UserInterfaceUtils.setBackgroundColor("qr_scan_header_bg", findViewById(R.id.lay_qr_scan_header));
		UserInterfaceUtils.setTextColor("qr_scan_headline_text", (TextView) findViewById(R.id.tv_Headline));

		tvQRScanInfo = (TextView) findViewById(R.id.tv_qr_scan_info);
		UserInterfaceUtils.setTextColor("qr_scan_info_text", tvQRScanInfo);

		tvQRScanTrafficLight = (TextView) findViewById(R.id.txt_qr_scan_traffic_light);
		
		toggle = (ImageView) findViewById(R.id.choose_camera_orientation);
		// The click does not switch cameras here but goes through the bus, so the switch always
		// runs on the UI thread in onChangeCameraOrienationEvent.
		toggleListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInterfaceBus.instance().post(new ChangeCameraOrientationEvent());
			}
		};

		toggle.setOnClickListener(toggleListener);

	}

	/**
	 * Starts the capturing in a separate thread, without blocking the UI
	 * thread.
	 */
	public void startCapturing() {
		this.captureThread = new Thread() {
			public void run() {
				try {
					// An interrupt is seen either by this flag check or as an InterruptedException
					// thrown from sleep; both end the loop, which gives at most about two decode
					// attempts per second.
					while (true) {
						if (Thread.currentThread().isInterrupted()) {
							break;
						}
						cameraManager.requestNextFrame(new PreviewCallback(captureHandler, cameraManager));
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					// NOOP //
				}
			};
		};
		this.captureThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new manager is created on every resume because onPause and onStop release the previous
		// one.
		cameraManager = new CameraManager(useBackCam ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);

		this.captureHandler = new CaptureHandler(cameraManager, this, new OnDecoded());

		this.cameraPreview = (CameraPreviewView) findViewById(R.id.qr_code_scan_camera_preview);
		this.cameraPreview.setCameraManager(this.cameraManager);
		this.cameraPreview.startPreview();

		((BoundingView) findViewById(R.id.bounding_view)).setCameraManager(this.cameraManager);

		// Polling starts only after the preview and the bounding view hold the new manager.
		startCapturing();

	}

	@Override
	protected void onPause() {
		// The loop is stopped before release so it stops requesting frames from the manager being
		// released.
		if (captureThread != null) {
			captureThread.interrupt();
		}
		cameraManager.release();

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Also called directly by the camera switch, where it frees the current camera before
		// onResume opens the other one.
		if (captureThread != null) {
			captureThread.interrupt();
		}
		cameraManager.release();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		UserInterfaceBus.instance().unregister(this);
		super.onDestroy();
	}

	public void addOnClickListeners() {
		findViewById(R.id.iv_qr_scan_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.iv_qr_scan_toggle_torch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field at click time, so the torch of whichever manager the latest
				// onResume created is toggled.
				cameraManager.toggleTorch();
			}
		});
	}

	/**
	 * switches between the back and the front camera and restarts the preview
	 *
	 * @param event
	 *            the camera orientation change request
	 */
	@Subscribe
	public void onChangeCameraOrienationEvent(ChangeCameraOrientationEvent event) {
		ThreadUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
        		// Flip first so the onResume that follows opens the other camera; onStop must run
        		// before onResume to free the current camera.
        		useBackCam = !useBackCam;
        		onStop();
        		onResume();			
			}
		});
	}

	/**
	 * Callback to get called when a barcode was decoded.
	 */
	private class OnDecoded implements CaptureHandler.OnDecodedCallback {

		/**
		 * Callback with the decoded content of the barcode.
		 */
		@Override
		public void onDecoded(final String decodedData) {
			// A null result is ignored and polling simply continues.
			if (decodedData != null) {

				Log.debug("qrcode------------------------------" + decodedData);

				try {
					// A parse failure raised as IllegalArgumentException and an invalid signature
					// both end in the catch block with the error text.
					QRScan qrScan = QRScan.createFromLicenceString(decodedData);

					if (!qrScan.isSignatureValid()) {
						throw new IllegalArgumentException();
					}

					// Version 1 codes are rejected; the text falls back to the base message after
					// 2000 ms while polling goes on.
					if (qrScan.getVersion() == 1) {
						tvQRScanInfo.setText(R.string.qr_code_scan_not_supported_version_txt);
						UserInterfaceUtils.setTextViewDelayed(QRScanActivity.this, tvQRScanInfo, getString(R.string.qr_code_scan_base_txt), 2000);
					} else {

						QRScanActiveState state = qrScan.getActiveState();

						if (state == QRScanActiveState.IS_ACTIVE_NOW || state == QRScanActiveState.IS_ACTIVE_IN_FUTURE) {

							// Polling is stopped so no later frame is decoded while the success
							// text is shown.
							if (captureThread != null) {
								captureThread.interrupt();
							}

							if (state == QRScanActiveState.IS_ACTIVE_NOW) {
								tvQRScanInfo.setText(R.string.qr_code_scan_ok_txt);

								VibrationUtils.vibrate(QRScanActivity.this, 500);

								tvQRScanTrafficLight.setBackgroundResource(R.drawable.custom_txt_traffic_light_green);
							} else if (state == QRScanActiveState.IS_ACTIVE_IN_FUTURE) {
								// The start date is inserted into the format string, so the user
								// sees when the code becomes active.
								String msgFutureOk = String.format(getString(R.string.qr_code_scan_ok_future_txt),
										QRScan.getHumanReadableDate(qrScan.getStartDate()));

								tvQRScanInfo.setText(msgFutureOk);

								tvQRScanTrafficLight.setBackgroundResource(R.drawable.custom_txt_traffic_light_green);
							}

							// Stores the raw decoded string, not the parsed object, along with its
							// booking id.
							LineappSettings.preferences.putString("qrcode", decodedData);
							LineappSettings.preferences.putString("qrcode_bookingid", qrScan.getBookingID());

							TrackingEvents.settings_qrScanned(qrScan);

							UserInterfaceBus.instance().post(new QRCodeUnlockedEvent());

							// finish is delayed 500 ms on a separate thread so the success text
							// and vibration are seen before the screen closes.
							new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(500);
										finish();
									} catch (InterruptedException e) {
                                      // NOOP
									}
								}
							}.start();

						} else {
							// States other than active now or active in future show the not-valid
							// text, then revert after 2000 ms.
							tvQRScanInfo.setText(R.string.qr_code_scan_not_valid_txt);
							UserInterfaceUtils.setTextViewDelayed(QRScanActivity.this, tvQRScanInfo, getString(R.string.qr_code_scan_base_txt), 2000);
						}
					}
				} catch (IllegalArgumentException e) {
					tvQRScanInfo.setText(R.string.qr_code_scan_error_txt);
					UserInterfaceUtils.setTextViewDelayed(QRScanActivity.this, tvQRScanInfo, getString(R.string.qr_code_scan_base_txt), 2000);
				}
			}
		};
	}

}
