/*
 * Holds one scanned licence as a serializable value: version, line count, booking id, three
 * timestamps and a signature. createFromLicenceString parses seven comma-separated fields, and
 * getLicenceString writes them back in the same order with dates in the 12-digit yyyyMMddHHmm
 * form. isSignatureValid checks the signature against that rebuilt text minus its last field. The
 * active-state methods compare the start and end dates with the current time, and the static date
 * helpers serve parsing, formatting and display.
 */
package at.lineapp.droid.utils.qr;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint("DefaultLocale")
public class QRScan implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1548268050805582587L;

    private final static ArrayList<String> certificates = new ArrayList<String>() {
        {
        add("MIICLDCCAZWgAwIBAgIBATANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTQwODE1MDgwMDAwWhcNMTUxMTE1MDgwMDAwWjBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALORXeYfenA+NQiwnrKVf+CWllnOKfVFgydWel0KbKRLzY04WgZJhKuseyRFshFlUDqe1zXW+nRHImeIXhT+yL7f13d3ujuS5tQByqh42/TUm53ReEIOIhHiBRFsYiP6Mk0/mVh5Tulp/887oR6NCuk41MI8I2oQdrtzP3hpkua7AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAK5LQ0Pr8mB1I8WmvTVOq0BdTHKwkU7bC8KT4ZnpuT2kaXk7kwWGWT9pK0AErtTH45+BgB7z3bCgHqSyV4wgoMGOKxxMmfDhTv1LniRON5fMQo3sNeAOa4wDD4dY9zeK1pIRuHNiUR+1miJ1aHfpJ3fGzIcaS1f0eAdBLVv1uSUs=");
        add("MIICQTCCAaqgAwIBAgIBBTANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTUwODE1MDgwMDAwWhcNMTYxMTE1MDgwMDAwWjBxMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIxEzARBgNVBAMTCkxJTkVBUFAgSVQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANbdW4/gLTMZvL6LPlv6p1Naz9na6U+BeUmm8yk/WsMRvvU3SScFSLY5MHyaj5tza//gGXuTU6bU6keHtefLhQxwow4tfADQhqVeVVxj+MvjpZzzgMRpOhUBDWD8uXR0+U0gDSS9k5ZvAwrXuYghMvJFTFkeC7Df/O3IoJlKnH15AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAbQ5UIb/cf5unfqgJXHqxe9uTFT9JAK2ORoLtedtOajnsdDtX+FNEn8KC5rcveikFzhHHIxJefYEJte+mOgnj5ZDM+j6vXrKh267uS0HuydD5XVMzHtyIwusyV4JQjLBi/TjOB9n4xc67ImotLTiuzAYeQFT7Ary1Nzi1qfrxfos=");
        add("MIICYzCCAcygAwIBAgIBCTANBgkqhkiG9w0BAQ0FADCBiTELMAkGA1UEBhMCQVQxDzANBgNVBAgTBlZpZW5uYTEPMA0GA1UEBxMGVmllbm5hMRUwEwYDVQQKEwxMSU5FQVBQIEdtYkgxCzAJBgNVBAsTAklUMRAwDgYDVQQDEwdMSU5FQVBQMSIwIAYJKoZIhvcNAQkBFhNzdXBwb3J0QGxpbmVhcHAucHJvMB4XDTE2MDkwNDA4MDAwMFoXDTE4MDkwNDA4MDAwMFowZTELMAkGA1UEBhMCQVQxDzANBgNVBAgTBlZpZW5uYTEPMA0GA1UEBxMGVmllbm5hMRUwEwYDVQQKEwxMSU5FQVBQIEdtYkgxCzAJBgNVBAsTAklUMRAwDgYDVQQDEwdMSU5FQVBQMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5eLOWvUmVsBOVftnXf8Rnbgqz70OgNu4AEsQAM5ozcrkuBZc5e/iXBEVAx1ZGOLy6rY/Lc92NnV1Qtb4ggfyJWXodPIl4b/3j29fqsibDSThphLi+WwzbwwqdKeNVd/uf78zUQmDSTPnkeB7Ci3xa/V9ZiXVq85C4kfkV6kWmwQIDAQABMA0GCSqGSIb3DQEBDQUAA4GBALLK9adlnrCh0a370Wi4YXZ+nOXB5L5/TEZWAyEEK+0UMZF43wyfYWSlpH5x88WAyPjQL0wBRFw4HAD6fxcUp1cMJf7eZUXm5hA2/jys8uLdWs3e4c2TXknIXD8OLz3uppNoSjapkqI0KBuXczWzJ003xxBOg+YDr82BfSeHD9X9");
        }
    };

	/**
	 * start date
	 */
	private Calendar startDate;
	
	/**
	 * end date
	 */
	private Calendar endDate;
		
	/**
	 * booking date
	 */
	private Calendar bookingDate;
	
	/**
	 * booking id
	 */
	private String bookingID;
	
	/**
	 * version the qr code
	 */
	private int version;
	
	/**
	 * signature for validation
	 */
	private String signature;
	
	/**
	 * number of lines owned by qr code
	 */
	private int lineCount;
	
	/**
	 * returns the version, default is 0
	 * @return
	 */
	public int getVersion() {
		return version;
	}
	/**
	 * sets the version
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}	
	/**
	 * returns the number of lines
	 * @return
	 */
	public int getLineCount() {
		return lineCount;
	}
	/**
	 * sets the number of lines
	 * @param lineCount
	 */
	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}
	/**
	 * returns the booking id
	 * @return
	 */
	public String getBookingID() {
		return bookingID;
	}
	
	/**
	 * Returns the text before the first hyphen, e.g. "A1-XYZ" gives "A1". Null or empty input
	 * gives "". Input made only of hyphens splits into an empty array, the index throws, and the
	 * catch also yields "".
	 */
	public static String removeDeviceIdFromBookingId(String bookingId) {
		String strippedBooking = "";
		if (bookingId != null && !bookingId.isEmpty()) {
			try {
				strippedBooking = bookingId.split("-")[0];
			} catch (Exception ex) {
			}

		}

		return strippedBooking;
	}
	
	/**
	 * sets the booking id
	 * @param bookingID
	 */
	public void setBookingID(String bookingID) {
		this.bookingID = bookingID;
	}
	/**
	 * returns the signed string
	 * @return
	 */
	public String getSignature() {
		return signature;
	}
	/**
	 * sets the signature string
	 * @param signature
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	/**
	 * returns the booking date
	 * @return
	 */
	public Calendar getBookingDate() {
		return bookingDate;
	}
	/**
	 * sets the booking date
	 * @param bookingDate
	 */
	public void setBookingDate(Calendar bookingDate) {
		this.bookingDate = bookingDate;
	}
	/**
	 * returns the start date
	 * @return
	 */
	public Calendar getStartDate() {
		return startDate;
	}
	/**
	 * sets the start date
	 * @param startDate
	 */
	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}
	/**
	 * returns the end date
	 * @return
	 */
	public Calendar getEndDate() {
		return endDate;
	}
	/**
	 * sets the end date
	 * @param endDate
	 */
	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}	
	/**
	 * create a qr code object out of a received string
	 * @param string the encoded string received from qr code
	 * @return a qr scan object
	 * @throws IllegalArgumentException if string is null or malformed
	 */
	public static QRScan createFromLicenceString(String string) {
		if (string == null)
            throw new IllegalArgumentException();
		
		QRScan qrcode = new QRScan();
		
		// String.split drops trailing empty fields, so a string ending in a comma (empty
		// signature) yields six parts and is rejected, as is any string with extra commas.
		String[] tmp = string.split(",");
    	
    	if (tmp.length != 7)
    		throw new IllegalArgumentException();

    	// Any failure while parsing, such as a non-numeric version or count or a malformed date,
    	// becomes an IllegalArgumentException with no message or cause.
    	try {
			qrcode.setVersion(Integer.parseInt( tmp[0] ));
			qrcode.setLineCount(Integer.parseInt( tmp[1] ));
			qrcode.setBookingID( tmp[2] );
			qrcode.setBookingDate( QRScan.dateFromString( tmp[3] ));
			qrcode.setStartDate( QRScan.dateFromString( tmp[4] ));
			qrcode.setEndDate( QRScan.dateFromString( tmp[5] ));
			qrcode.setSignature( tmp[6] );
		
			return qrcode;
    	}
    	catch (Exception e) {
    		
    		throw new IllegalArgumentException();
    		
		}

	}
	
	@Override
	public String toString() {
		
		// Returns the same seven-field text that createFromLicenceString accepts.
		return getLicenceString();
	}
	
	/**
	 * Joins the fields in parse order; a null bookingID or signature appears as the text "null",
	 * and a null date throws from dateToString.
	 */
	public String getLicenceString() {
		String s = "";
		s += version+",";
		s += lineCount+",";
		s += bookingID+",";
		s += QRScan.dateToString(bookingDate)+",";
		s += QRScan.dateToString(startDate)+",";
		s += QRScan.dateToString(endDate)+",";
		s += signature;
		return s;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Calendar dateFromString( String dateString ) {
		if ( dateString.length() != 12 )
			throw new IllegalArgumentException("Format not in 'YYYYMMDDhhmm'");
		
		Calendar retVal = new GregorianCalendar();
		
		try {
			retVal.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(dateString));
			
		} catch (ParseException e) {
			throw new IllegalArgumentException("Format not in 'YYYYMMDDhhmm'");
		}
		
		return retVal;
	}
	
	/**
	 * Builds yyyyMMddHHmm by hand: Calendar.MONTH is zero-based, so 1 is added, and month, day,
	 * hour and minute below 10 get a leading zero, e.g. month index 2 and minute 5 become "03" and
	 * "05". The year is written unpadded.
	 */
	public static String dateToString ( Calendar c ) {
	    String s = "";
	    s += c.get(Calendar.YEAR);
	    if ( c.get(Calendar.MONTH)+1 < 10 )
	            s += "0";
	    s += c.get(Calendar.MONTH)+1;
	    if ( c.get(Calendar.DATE) < 10 )
	            s += "0";
	    s += c.get(Calendar.DATE);
	    if ( c.get(Calendar.HOUR_OF_DAY) < 10 )
	            s += "0";
	    s += c.get(Calendar.HOUR_OF_DAY);
	    if ( c.get(Calendar.MINUTE) < 10 )
	            s += "0";
	    s += c.get(Calendar.MINUTE);
	    return s;
	}
	
	/**
	 * Shifts Calendar's zero-based month by one and pads month and day to two digits.
	 */
	public static String getHumanReadableDate(Calendar cal) {
		String dt = "";

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);

		dt = String.format("%d-%02d-%02d", year, month + 1, day);

		return dt;
	}

	/**
	 * Same date layout followed by a 24-hour time with two-digit hour and minute.
	 */
	public static String getHumanReadableDateTime(Calendar cal) {
		String dateTime = "";

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		dateTime = String.format("%d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);

		return dateTime;

	}
	
	/**
	 * The content passed to SignatureHandler is regenerated by getLicenceString rather than taken
	 * from the scanned text, so it reflects dateToString's formatting; everything before the last
	 * comma is the first six fields.
	 */
	public boolean isSignatureValid() {
		String qrString = this.getLicenceString();
		String qrContent = qrString.substring(0, qrString.lastIndexOf(","));
		return SignatureHandler.isValidSignature(qrContent, signature);
	}
	
	/**
	 * Both comparisons are strict, so a start or end equal to the current moment counts as not
	 * active; null dates throw.
	 */
	public boolean isActiveNow() {
		Calendar today = new GregorianCalendar();
		return startDate.before(today) && endDate.after(today);
	}
	
	/**
	 * Every case other than the two tested ones falls to IS_EXPIRED, including a start equal to
	 * now and a future start paired with an end already past. Example: start one day ahead and end
	 * two days ahead gives IS_ACTIVE_IN_FUTURE.
	 */
	public QRScanActiveState getActiveState() {
		Calendar today = new GregorianCalendar();
		if (startDate.before(today) && endDate.after(today)) {
			return QRScanActiveState.IS_ACTIVE_NOW;
		} else if (startDate.after(today) && endDate.after(today)) {
			return QRScanActiveState.IS_ACTIVE_IN_FUTURE;
		} else {
			return QRScanActiveState.IS_EXPIRED;
			
		}
	}
	
}
