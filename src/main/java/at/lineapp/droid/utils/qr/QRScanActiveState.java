/*
 * Lists the three results QRScan.getActiveState picks from a licence's time window.
 */
package at.lineapp.droid.utils.qr;

public enum QRScanActiveState {

	IS_ACTIVE_NOW, IS_EXPIRED, IS_ACTIVE_IN_FUTURE
}
